/*
 * Writes one line per column of a DBF file, to a named file or to standard output. In the simple
 * style, each line is the column name, "=", and a Java class name chosen from the column type. In
 * the -dbf style, each line is the column's getDefinitionLine text. Any failure is printed as a
 * stack trace.
 */
package org.dalmevik.utils;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.dalmevik.column.DbfColumn;
import org.dalmevik.file.DbfReader;

public class CreateDef
{
	public static final int SIMPLE = 0;
	public static final int DBF_DEF = 1;

	public static void main(String[] argv)
	{
		DbfReader reader = null;
		PrintStream out = null;

		String dbfFile = null;
		String defFile = null;
		int type = SIMPLE;
		int param = 0;

		// Flags match by prefix, so "-dbfx" also selects DBF_DEF, and the last flag given wins.
		// The first two other arguments are the input and output paths, and any later ones are
		// ignored.
		for (String arg : argv) {
			if (arg.startsWith("-simple"))
				type = SIMPLE;
			else if (arg.startsWith("-dbf"))
				type = DBF_DEF;
			else if (param == 0) {
				dbfFile = arg;
				param++;
			}
			else if (param == 1) {
				defFile = arg;
				param++;
			} 
		}
		
		try {
			reader = new DbfReader(dbfFile);

			// Without a second path the lines go to the console. The finally block then closes
			// System.out too.
			if (defFile == null)
				out = System.out;
			else
				out = new PrintStream(new FileOutputStream(defFile));

			for (int i = 0; i < reader.getColumnCount(); i++) {
				DbfColumn field = reader.getColumn(i);
				if (type == SIMPLE) {
					out.print(field.getName() + "=");
					// Character and memo columns both map to String, and number columns map to
					// Integer even if they hold decimals.
					switch (field.getType()) {
						case DbfColumn.CHAR_TYPE:
							out.println("java.lang.String");
							break;
						case DbfColumn.NUMBER_TYPE:
							out.println("java.lang.Integer");
							break;
						case DbfColumn.DATE_TYPE:
							out.println("java.util.Date");
							break;
						case DbfColumn.FLOATING_TYPE:
							out.println("java.lang.Double");
							break;
						case DbfColumn.LOGICAL_TYPE:
							out.println("java.lang.Boolean");
							break;
						case DbfColumn.MEMO_TYPE:
							out.println("java.lang.String");
							break;
					}
				}
				else if (type == DBF_DEF) {
					out.println(field.getDefinitionLine());
				}
			} 
		}
		catch( Throwable t ) {
			t.printStackTrace();
		}
		finally {
		    // A failure while closing the reader skips closing out, and it is silently dropped.
		    try {
			if( reader != null )
				reader.close();
			if( out != null )
				out.close();
		    }
		    catch( Throwable t ) {}
		}
	}

}

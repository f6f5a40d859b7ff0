/*
 * Writes a three-column CSV from a DBF file, with one line for each row whose first column equals
 * the second argument. Each line holds that argument, the row's second column, and its third and
 * fifth columns joined by "+".
 */
package org.dalmevik.utils;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.dalmevik.file.DbfReader;

public class CreateScanResultCsv
{
	public static void main(String[] argv)
	{
		DbfReader reader = null;
		PrintStream out = null;

		try {
			reader = new DbfReader(argv[0]);

			// A third argument names the output file; without one the lines go to standard output.
			if (argv.length < 3)
				out = System.out;
			else
				out = new PrintStream(new FileOutputStream(argv[2]));

			out.println("SECTOR,HEX,RESULT");

			while (reader.hasNextRow()) {
				Object[] values = reader.nextRow();
				if (values[0].equals(argv[1])) {
					String hex = (String) values[1];
					out.println(argv[1] + "," + hex + "," + values[2] + "+" + values[4]);
				}
			} 
		}
		catch( Throwable t ) {
			t.printStackTrace();
		}
		finally {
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

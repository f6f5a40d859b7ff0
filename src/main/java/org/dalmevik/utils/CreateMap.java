/*
 * Reads a DBF file and writes a fixed "size=16,16" header and a blank line. It then writes one
 * line for each row whose first column equals the second argument. The third argument, if given,
 * is the output path.
 */
package org.dalmevik.utils;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.dalmevik.file.DbfReader;

public class CreateMap
{
	public static void main(String[] argv)
	{
		DbfReader reader = null;
		PrintStream out = null;
		
		try {
			reader = new DbfReader(argv[0]);
			
			if (argv.length < 3)
				out = System.out;
			else
				out = new PrintStream(new FileOutputStream(argv[2]));

			out.println("size=16,16");
			out.println();
			
			while (reader.hasNextRow()) {
				Object[] values = reader.nextRow();
				if (values[0].equals(argv[1])) {
					String hex = (String) values[1];
					// The second column is split after its first two characters, so "A1B2" gives
					// "A1,B2". The third and fifth columns are then joined with "+" at the end of
					// the line.
					out.println(hex.substring(0, 2) + "," + hex.substring(2) +",,-1,0,0,0,0,,0,0,,,0," + values[2] + "+" + values[4]);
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

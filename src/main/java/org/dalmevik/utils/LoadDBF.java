/*
 * Prints a DBF file to standard output for inspection. It first prints one line per column with
 * its index, length, name and type, then each row as comma-separated values wrapped in double
 * quotes.
 */
package org.dalmevik.utils;

import org.dalmevik.column.DbfColumn;
import org.dalmevik.file.DbfReader;

public class LoadDBF
{
	public static void main(String[] argv)
	{
		DbfReader reader = null;
		
		try {
			reader = new DbfReader(argv[0]);
	
			for( int i = 0; i < reader.getColumnCount(); i++) {
				DbfColumn field = reader.getColumn(i);
				System.out.println( "Field #" + i + " Len = " + field.getLength() + " Name = " + field.getName() + " Type = " + field.getType() );
			}

			while( reader.hasNextRow() ) {
				Object row[] = reader.nextRow();
				
				for( int i = 0; i < row.length; i++) {
					if( i > 0 )
						System.out.print(",");
					
					// String concatenation prints a null value as the text null inside the quotes.
					System.out.print("\"" + row[i] + "\"" );
				}
				System.out.println();
			}
		}
		catch( Throwable t ) {
			t.printStackTrace();
		}
		finally {
		    try {
		    	if( reader != null )
		    		reader.close();
		    }
		    catch( Throwable t ) {}
		}
	}

}

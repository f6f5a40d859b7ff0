/*
 * Converts between DBF and CSV. dump writes a header of column names, then one CSV line per DBF
 * row. createFromCsv copies a template DBF's columns and fills a new DBF from a CSV whose columns
 * are matched to template columns by name. main picks one of the two from its first argument and
 * prints any failure.
 */
package org.dalmevik.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.dalmevik.column.DbfColumn;
import org.dalmevik.file.DbfReader;
import org.dalmevik.file.DbfWriter;
import org.dalmevik.file.csv.CsvFile;

public class CsvUtil
{
	public static void dump(String filename, String outFilename) throws IOException
	{
		DbfReader reader = null;
		PrintStream out = null;
	
		try {
			reader = new DbfReader(filename);

			if (outFilename == null)
				out = System.out;
			else
				out = new PrintStream(new FileOutputStream(outFilename));

			// Column names are joined with plain commas and are not passed through encodeCsv,
			// unlike the data rows.
			for (int i = 0; i < reader.getColumnCount(); i++) {
				if (i > 0)
					out.print(",");

				DbfColumn field = reader.getColumn(i);
				out.print(field.getName());
			} 
			out.println();
			
			while (reader.hasNextRow()) {
				Object[] values = reader.nextRow();
				
				List<String> data = new ArrayList<String>();
				for (int i = 0; i < values.length; i++) {
					// Each cell is its value's toString(), in column order; a null value, such as a
					// blank date, is an empty cell.
					data.add(values[i] == null ? "" : values[i].toString());
				}
				
				out.print(TextUtil.encodeCsv(data));
				out.println();
			} 
		}
		finally {
		    if (reader != null)
				reader.close();
		    if (out != null)
				out.close();
		}
	}

	public static void createFromCsv(String templateFile, String csvFile, String outFile) throws IOException
	{
		DbfReader reader = null;
		DbfWriter writer = null;
		
		try {
			reader = new DbfReader(templateFile);
			CsvFile csv = new CsvFile(csvFile);
		
			// The template is read only for its column layout; its rows are never read.
			writer = new DbfWriter(outFile, reader.getColumns());
			// one value per template column; columns missing from the CSV get an empty value
			Object[] values = new Object[reader.getColumnCount()];
			
			for (int i = 0; i < csv.getRowCount(); i++) {
				for (int j = 0; j < reader.getColumnCount(); j++) {
					DbfColumn field = reader.getColumn(j);
					// Because matching is by name, CSV column order does not matter, and CSV
					// columns with no template column of the same name are ignored.
					int col = csv.getColumnIndex(field.getName());
					if (col < 0) {
						values[j] = field.valueOf("");
					}
					else {
						values[j] = field.valueOf(csv.getValueAt(i, col));
					}
				}
				
				// The same values array is refilled and passed for every row.
				writer.addRecord(values);
			} 

		}
		finally {
		    if (reader != null)
				reader.close();
		    if (writer != null)
				writer.close();
		}
	}
	
	public static void main(String[] argv)
	{
		// "dump" takes a DBF path and an optional output path. "create" takes template, CSV and
		// output paths. Any other command does nothing.
		if (argv[0].equals("dump"))
		{
			try {
				if (argv.length < 3)
					CsvUtil.dump(argv[1], null);
				else
					CsvUtil.dump(argv[1], argv[2]);
			}
			catch( Throwable t ) {
				t.printStackTrace();
			}
		}
		else if (argv[0].equals("create"))
		{
			try {
				CsvUtil.createFromCsv(argv[1], argv[2], argv[3]);
			}
			catch( Throwable t ) {
				t.printStackTrace();
			}
		}
	}

}

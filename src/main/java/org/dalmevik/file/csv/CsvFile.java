package org.dalmevik.file.csv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.dalmevik.utils.TextUtil;

public class CsvFile {

	/**
	 * One field list per text line; with hasHeader, lines[0] is the header and row n is lines[n +
	 * 1].
	 */
	List<String>[] lines;
	boolean hasHeader;
	String csvFilename;

	public CsvFile(String filename) throws IOException {
		this(filename, true);
	}

	public CsvFile(String filename, boolean hasHeader) throws IOException {
		this.hasHeader = hasHeader;
		load(filename);
	}

	public CsvFile(InputStream file) throws IOException {
		this(file, true);
	}

	public CsvFile(InputStream file, boolean hasHeader) throws IOException {
		this.hasHeader = hasHeader;
		load(file);
	}

	public String getFilename() {
		return csvFilename;
	}

	protected void load(InputStream file) throws IOException {
		// Uses the platform default charset.
		load(new InputStreamReader(file));
	}

	protected void load(String filename) throws IOException {
		load(new FileReader(filename));
		// Set only after a successful load; the stream constructors leave it null, so save() has
		// no target for them.
		csvFilename = filename;
	}

	protected void load(Reader reader) throws IOException {

		BufferedReader in = null;
		ArrayList tmp = new ArrayList();

		try {
			String line;
			in = new BufferedReader(reader);

			// Each line is parsed on its own, so a quoted field cannot span lines. The reader is
			// closed afterwards, including a caller's stream.
			while ((line = in.readLine()) != null) {
				List<String> columns = TextUtil.parseCsv(line);
				tmp.add(columns);
			}

			lines = (ArrayList[]) tmp.toArray(new ArrayList[0]);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public void save() throws IOException {
		// Overwrites the whole file. CRLF follows every row, including the last.
		Writer writer = new FileWriter(csvFilename);
		try {
			for (int i = 0; i < lines.length; i++) {
				writer.write(TextUtil.encodeCsv(lines[i]));
				writer.write("\r\n");
			}
		} finally {
			writer.close();
		}

	}

	/**
	 * Retrieves the record (row) count.
	 * 
	 * @return the record (row) count
	 */
	public int getRowCount() {
		if (hasHeader) {
			// An empty file with hasHeader gives -1.
			return lines.length - 1;
		} else {
			return lines.length;
		}
	}

	/**
	 * Retrieves the column count within a record (row).
	 * 
	 * @return the column count
	 */
	public int getColumnCount() {
		if (lines.length == 0) {
			return 0;
		}
		// Taken from the first line only; other rows may be shorter or longer.
		return lines[0].size();
	}

	/**
	 * Retrieves the list of column names in the file. Returns null if does not
	 * have column names
	 * 
	 * @return the list of column names in the file or null.
	 */
	public List getColumns() {
		if (!hasHeader) {
			return null;
		}
		if (lines.length == 0) {
			return null;
		}
		return lines[0];
	}

	/**
	 * Returns column index for the column with the given name. Returns -1 is no
	 * such column exist
	 */
	public int getColumnIndex(String column) {
		if (!hasHeader) {
			return -1;
		}
		if (lines.length == 0) {
			return -1;
		}
		return lines[0].indexOf(column);
	}

	/**
	 * Retrieves a field value by the position of the column and the position of
	 * the record (row). Throws an IndexOutOfBoundsException if arguments are
	 * out of the boundaries.
	 * 
	 * @param row
	 *            - the position of the record
	 * @param col
	 *            - the position of the column
	 */
	public String getValueAt(int row, int col) {
		if (hasHeader) {
			row++;
		}
		return lines[row].get(col);
	}

	/**
	 * Returns value of the cell of the column which name is specified and which
	 * belongs to the row with given index
	 * 
	 * @param row
	 *            the position of the record
	 * @param colName
	 *            the name of the column
	 * @return string value of the cell or null if the column doesn't exists
	 */
	public String getValueAt(int row, String colName) {
		if (!hasHeader) {
			return null;
		}
		if (lines.length == 0) {
			return null;
		}
		row++;
		int colIndex = getColumnIndex(colName);
		if (colIndex < 0) {
			return null;
		}
		return lines[row].get(colIndex);
	}

	/**
	 * Updates value in a cell of the row and column specified
	 * 
	 */
	public void setValueAt(int row, int col, String value) {
		if (hasHeader) {
			row++;
		}
		lines[row].set(col, value);
	}

	/**
	 * Updates the value of cell in the specified row of the specified column
	 * with given name.
	 */
	public void setValueAt(int row, String colName, String value) {
		if (!hasHeader) {
			return;
		}
		if (lines.length == 0) {
			return;
		}
		row++;
		// An unknown name gives index -1, which List.set rejects with IndexOutOfBoundsException.
		lines[row].set(getColumnIndex(colName), value);
	}

	/**
	 * Searches a group of records that contain the specified value in the
	 * column with the provided name. Returns a list of numbers of records with
	 * the search value, or null in case no records with such value found.
	 * 
	 * @param colName
	 *            name of the column with the search value
	 * @param value
	 *            the value to search
	 * @return list of numbers of the records having the searching value in the
	 *         specified column
	 */
	public int[] findRecords(String colName, String value) {
		if (!hasHeader) {
			return null;
		}
		int colIndex = getColumnIndex(colName);
		if (colIndex < 0) {
			return null;
		}

		List recs = new ArrayList();
		// Starts at 1 to skip the header; i - 1 is the row number used by getValueAt.
		for (int i = 1; i < lines.length; i++) {
			if (value.equals(lines[i].get(colIndex))) {
				recs.add(new Integer(i - 1));
			}
		}

		// No match gives null, not an empty array.
		if (recs.size() == 0) {
			return null;
		}

		int[] results = new int[recs.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = (Integer) recs.get(i);
		}

		return results;
	}

	/**
	 * Adds an empty row to the end of this csv file and returns it's number
	 * 
	 * @return the number of new row or -1 if can't add
	 */
	public int addRecord() {
		if (lines == null || lines.length == 0) {
			return -1;
		}
		// New rows match the width of the first line.
		return addRecord(lines[0].size());
	}

	/**
	 * Adds new row with numOfCols empty cells
	 * 
	 * @param numOfCols
	 *            number of cells in the row
	 * @return the number of new row
	 */
	public int addRecord(int numOfCols) {
		// Copies the whole array on every call.
		int i;
		int numOfRows = 1;
		if (lines != null) {
			numOfRows = lines.length + 1;
		}
		ArrayList[] newLines = new ArrayList[numOfRows];
		if (lines != null) {
			System.arraycopy(lines, 0, newLines, 0, numOfRows - 1);
		}
		ArrayList newList = new ArrayList();
		for (i = 0; i < numOfCols; i++) {
			newList.add("");
		}
		newLines[numOfRows - 1] = newList;
		lines = newLines;
		// The row number that getValueAt uses does not count a header line.
		return hasHeader ? numOfRows - 2 : numOfRows - 1;
	}

	/**
	 * Deletes the row from the file.
	 * 
	 * @param row
	 *            the position of the record
	 * @return true or false if succeded or not
	 */
	public boolean deleteRecord(int row) {
		if (hasHeader) {
			row++;
		}
		if (lines == null) {
			return false;
		}
		if (row < 0) {
			return false;
		}
		if (row >= lines.length) {
			return false;
		}
		ArrayList[] newLines = new ArrayList[(lines.length - 1)];
		System.arraycopy(lines, 0, newLines, 0, row);
		System.arraycopy(lines, row + 1, newLines, row, lines.length - row - 1);
		lines = newLines;
		return true;
	}

	/**
	 * 
	 *  Export the CSV data to JSON format
	 *  
	 * @param jsonAttributeName
	 *            the name of the attribute holding the rows
	 * @return the JSON text
	 */
	public String toJson(String jsonAttributeName) {

		StringBuilder builder = new StringBuilder();
		builder.append("{ \"");
		builder.append(jsonAttributeName);
		builder.append("\" : [");

		int i = 0;
		if (this.hasHeader)
			i++;

		boolean first = true;
		if (lines != null) {
			for (; i < lines.length; i++) {

				if (first) {
					first = false;
				} else {
					builder.append(",\n");
				}

				if (this.hasHeader) {
					builder.append("    {\n");
					// A cell missing from a short row is written as an empty string.
					for (int col = 0; col < lines[0].size(); col++) {

						if (col != 0)
							builder.append(", ");

						builder.append('"');
						builder.append(escapeJsonString(String.valueOf(lines[0].get(col))));
						builder.append("\" : \"");
						if (col < lines[i].size()) {
							// A null cell is written as the text null inside the quotes.
							if (lines[i].get(col) == null) {
								builder.append(lines[i].get(col));

							} else {
								builder.append(escapeJsonString(lines[i].get(col)
										.toString()));
							}
						}

						builder.append("\"");
					}
					builder.append("    }");
				} else {
					builder.append("    [");
					for (int col = 0; col < lines[i].size(); col++) {

						if (col != 0)
							builder.append(", ");

						builder.append("\"");
						if (lines[i].get(col) == null) {
							builder.append(lines[i].get(col));
						} else {
							builder.append(escapeJsonString(lines[i].get(col)
									.toString()));
						}
						builder.append("\"");
					}

					builder.append("    ]");
				}
			}
		}

		builder.append("\n");
		builder.append("  ]\n");
		builder.append("}\n");

		return builder.toString();
	}

	/**
	 * Quote and backslash are escaped with a backslash, and control characters as their four-digit
	 * hex code; every other character is copied as is.
	 */
	static String escapeJsonString(String str) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\"' || ch == '\\') {
				builder.append('\\');
			} else if (ch < ' ') {
				builder.append(String.format("\\u%04x", (int) ch));
				continue;
			}

			builder.append(ch);
		}

		return builder.toString();
	}

}

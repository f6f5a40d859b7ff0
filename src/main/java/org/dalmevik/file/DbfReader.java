package org.dalmevik.file;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dalmevik.column.DbfColumn;

/**
 * <code>DbfReader</code> reads the DBF file.
 * <pre><code>
 * DbfReader dbf = new DbfReader("e:\\test.dbf");
 * for (int i = 0; i &lt; dbf.getColumnCount(); i++)
 * 	System.out.println(dbf.getColumn(i).getName() + ": " + dbf.getColumn(i).getType());
 *
 * while(dbf.hasNextRow()) {
 * 	Object[] row = dbf.nextRow();
 * 	for (int i = 0; i &lt; row.length; i++)
 * 		System.out.print(row[i] + ",");
 * 	System.out.println();
 * }
 * </code></pre>
 */
public class DbfReader {
	/**
	 * A fixed header and each column descriptor are both this size, so the record offset can be
	 * turned into a column count.
	 */
	static final int HEADER_SIZE = 32;	// the fixed size of the DBF file header
	
	private DataInputStream stream = null;
	private DbfColumn[] columns = null;
	private byte[] nextRow = null;
	@SuppressWarnings("unused")
	private byte fileType;
	private int firstRecordPosition;
	
	public DbfReader(String filename) throws IOException {
		FileInputStream inputstream = new FileInputStream(filename);
		try {
			init(inputstream);
		}
		catch (IOException e) {
			inputstream.close();
			throw e;
		}
	}

	public DbfReader(InputStream inputstream) throws IOException {
		init(inputstream);
	}
	
	/**
	 * Reads the header and all column descriptors, then reads one record ahead so hasNextRow() can
	 * answer without touching the stream.
	 */
	private void init(InputStream inputstream) throws IOException {
		this.stream = new DataInputStream(inputstream);
		
		// reads header and determines the columns information
		int numOfColumns = readHeader();
		// A record offset of 0 makes readHeader return -1, because (0 - 1) / 32 truncates to 0.
		if (numOfColumns < 0) {
			throw new IOException("Bad first record position");
		}
		
		// the header position of the first column
		int currentPos = HEADER_SIZE;
		
		columns = new DbfColumn[numOfColumns];
		
		// the record size and the deleted flag
		int recordSize = 1;
		
		// reading column headers
		for (int k = 0; k < numOfColumns; k++) {
			columns[k] = readColumnHeader();
			recordSize += columns[k].getLength();
			currentPos += HEADER_SIZE;
		}
		
		// As far as the Header is fixed length of 32 bytes and the column information is the next
		// makes sure that the former sizes is less than the position of the first record
		if (currentPos > this.firstRecordPosition) {
			throw new IOException("Bad first record position");
		}
		
		// jump to the first record position
		byte[] skipped = new byte[this.firstRecordPosition - currentPos];
		try {
			stream.readFully(skipped);
		} 
		catch (EOFException eofexception) {
			// A file that ends here still exposes its columns but has no rows.
			stream.close();
			return;
		}
		
		// read the first record just to know whether has at least one
		nextRow = new byte[recordSize];
		try {
			stream.readFully(nextRow);
		}
		catch (EOFException eofexception) {
			// A trailing partial record is dropped, since readFully throws EOFException on a short
			// read.
			nextRow = null;
			stream.close();
		}
	}
	
	/**
	 * Reads the file header.
	 * @return the number of columns in the file
	 * @throws IOException the input stream is failed on initializing
	 */
	private int readHeader() throws IOException{
		// Reads the first 16 bytes
		byte[] byteBuffer = new byte[16];
		stream.readFully(byteBuffer);
		
		// Determines the file type
		int type = byteBuffer[0];
		
		// Determines position of the first data record.
		// Bytes 8-9 hold it.
		int i = byteBuffer[8];
		// Bytes are signed, so adding 256 maps them to 0..255.
		if (i < 0) {
			i += 256;
		}
		// Little-endian: bytes 0x61, 0x00 give 97.
		i += 256 * (byteBuffer[9] & 0xFF);
		this.firstRecordPosition = i;
		
		// The Fixed HeaderSize is 32 bytes.
		i--;
		// One 32-byte header, one 32-byte block per column, plus a terminator byte: 97 gives (96 /
		// 32) - 1 = 2 columns.
		i /= HEADER_SIZE;
		i--;
		
		// Determines size of each record (bytes 10-11)
		int len = byteBuffer[10];
		if (len < 0) {
			len += 256;
		}
		len += 256 * byteBuffer[11];
		
		// Reads the remaining 16 bytes of the header
		stream.readFully(byteBuffer);
		
		// Returns the number of columns
		return i;
	}
	
	/**
	 * Reads the column information. 
	 * @return the column information
	 * @throws IOException the input stream is failed on reading 
	 */
	private DbfColumn readColumnHeader() throws IOException{
		// A record of column header information is in total of 32 bytes
		// Reads bytes 0-15 to byteBuffer
		byte[] byteBuffer = new byte[16];
		stream.readFully(byteBuffer);
		
		// Column name. Has 10 characters max. The evaluation of '\0' is for a case of shorter name.
		StringBuffer buf = new StringBuffer(10);
		// Bytes are cast to char one by one, with no charset decoding; the name stops at the first
		// zero byte or after 10 bytes.
		for (int i = 0; i < 10 && byteBuffer[i] != 0; i++) {
			buf.append((char)byteBuffer[i]);
		}
		
		// column type
		char type = (char)byteBuffer[11];
		
		// Bytes 16-31 correspond to byteBuffer
		stream.readFully(byteBuffer);
		
		// The length of the column
		int length = byteBuffer[0];
		
		// The decimal count
		int decimalCount = byteBuffer[1];
		
		if (length < 0) {
			length += 256;
		}
		if (decimalCount < 0) {
			decimalCount += 256;
		}
		
		// Character columns use both bytes for the length
		if (type == DbfColumn.CHAR_TYPE) {
			// For 'C' the decimal byte is the high byte of the length: 0x2C, 0x01 give 300.
			length += 256 * decimalCount;
			decimalCount = 0; 
		}
		
		// Returns the respective column instance
		return DbfColumn.getDbfColumn(buf.toString(), type, length, decimalCount);
	}
	
	/**
	 * Retrieves the column count.
	 * @return the column count
	 */
	public int getColumnCount() {
		return columns.length;
	}
	
	/**
	 * Retrieves the column with the specified index.
	 * @param i the index of the column within the column list
	 * @return the column with the specified index
	 */
	public DbfColumn getColumn(int i) {
		return columns[i];
	}
	
	/**
	 * Retrieves the array of column structures in the file.
	 * @return the array of column structures in the file
	 */
	public DbfColumn[] getColumns() {
		return columns;
	}
	
	/**
	 * Retrieves the index of a column in the list of columns by the column name, -1 will be returned
	 * in case the column with the specified name does not exist in the file.
	 * @param name the column name
	 * @return the index of a column in the list of columns
	 */
	public int getColumnIndex(String name) {
		if (columns == null) {
			return -1;
		}
		
		for (int i = 0; i < columns.length; i++) {
			// Exact, case-sensitive match; the first match wins, and a null name throws
			// NullPointerException.
			if (name.equals(columns[i].getName())) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Checks whether nextRow has data.
	 * @return true if nextRow has data, otherwise false.
	 */
	public boolean hasNextRow() {
		return nextRow != null;
	}
	
	/**
	 * Retrieves the next row of data from file if it has any or throws EOFException.
	 * The next row is represented by an object array
	 * @return the next row of data
	 * @throws IOException on reading data from the input
	 */
	public Object[] nextRow() throws IOException {
		if (!hasNextRow())
			throw new EOFException("No more records available.");
		
		Object[] values = new Object[columns.length];
		
		// 1, not 0. 0 is for the deleted flag
		int offset = 1; 
		
		// Processes next row data
		for (int j = 0; j < values.length; j++) {
			// Field length
			int length = columns[j].getLength();
			
			// Read the column value as text
			values[j] = columns[j].valueOf(new String(nextRow, offset, length));
			
			// Advance to the next field
			offset += length;
		}

		// Rewrite the next data row
		try {
			// Values are already built from Strings, so overwriting the buffer leaves them
			// unchanged. On EOF the stream stays open until close().
			stream.readFully(nextRow);
		} 
		catch (EOFException eof) {
			// Just no more data
			nextRow = null;
		}
		
		return values;
	}
	
	/**
	 * Closes the input stream.
	 */
	public void close() {
		// Clearing the look-ahead makes hasNextRow() false after close. Close errors are ignored.
		nextRow = null;
		try {
			if (stream != null) {
				stream.close();
			}
		} 
		catch (IOException e) {
		}
	}
}

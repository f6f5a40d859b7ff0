package org.dalmevik.file;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

import org.dalmevik.column.DbfColumn;

/**
 * <code>DbfWriter</code> writes a dBase III file in the layout that <code>DbfReader</code> reads.
 * <pre><code>
 * DbfWriter dbf = new DbfWriter("e:\\test.dbf", columns);
 * dbf.addRecord(new Object[] { "A", new Long(1) });
 * dbf.close();
 * </code></pre>
 */
public class DbfWriter {
	private RandomAccessFile file = null;
	private DbfColumn[] columns = null;
	private int recordCount = 0;

	/**
	 * Creates the file and writes its header and column descriptors. The record count in the
	 * header stays 0 until close().
	 * @param filename the file to write
	 * @param columns the columns of every record
	 * @throws IOException the file cannot be written
	 */
	public DbfWriter(String filename, DbfColumn[] columns) throws IOException {
		this.columns = columns;
		this.file = new RandomAccessFile(filename, "rw");
		file.setLength(0);

		// the record size and the deleted flag
		int recordSize = 1;
		for (int k = 0; k < columns.length; k++) {
			recordSize += columns[k].getLength();
		}

		// The fixed header, a descriptor per column and the terminator byte; unset bytes stay 0
		ByteBuffer header = ByteBuffer.allocate(DbfReader.HEADER_SIZE * (columns.length + 1) + 1);
		header.order(ByteOrder.LITTLE_ENDIAN);

		// dBase III without memo, then the date of the last update
		Calendar today = Calendar.getInstance();
		header.put((byte) 0x03);
		header.put((byte) (today.get(Calendar.YEAR) - 1900));
		header.put((byte) (today.get(Calendar.MONTH) + 1));
		header.put((byte) today.get(Calendar.DAY_OF_MONTH));
		header.putInt(0);
		header.putShort((short) header.capacity());
		header.putShort((short) recordSize);

		for (int k = 0; k < columns.length; k++) {
			int pos = DbfReader.HEADER_SIZE * (k + 1);
			header.position(pos);
			header.put(columns[k].getName().getBytes());
			header.put(pos + 11, (byte) columns[k].getType());
			header.put(pos + 16, (byte) columns[k].getLength());
			// Character columns keep the high byte of the length in the decimal count
			if (columns[k].getType() == DbfColumn.CHAR_TYPE) {
				header.put(pos + 17, (byte) (columns[k].getLength() >> 8));
			}
			else {
				header.put(pos + 17, (byte) columns[k].getDecimalCount());
			}
		}
		header.put(header.capacity() - 1, (byte) 0x0D);

		file.write(header.array());
	}

	/**
	 * Writes a record: a blank deleted flag, then each value as its column writes it.
	 * @param values one value per column, in column order
	 * @throws IOException on writing to the file
	 */
	public void addRecord(Object[] values) throws IOException {
		StringBuffer buf = new StringBuffer(" ");
		for (int j = 0; j < columns.length; j++) {
			buf.append(columns[j].toString(values[j]));
		}
		file.write(buf.toString().getBytes());
		recordCount++;
	}

	/**
	 * Writes the end-of-file mark and the record count, then closes the file.
	 * @throws IOException on writing to the file
	 */
	public void close() throws IOException {
		file.write(0x1A);
		file.seek(4);
		file.writeInt(Integer.reverseBytes(recordCount));
		file.close();
	}
}

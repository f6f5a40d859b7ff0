/*
 * Before each test a five-column, two-record DBF is written into a fresh temporary folder. The
 * tests read it back through DbfReader and DbfDataFile and check its raw bytes. They also feed
 * broken headers to DbfReader and expect an IOException.
 */
package org.dalmevik.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.dalmevik.column.DbfColumn;
import org.dalmevik.column.DbfDateColumn;
import org.dalmevik.data.DbfData;
import org.dalmevik.data.DbfDataFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A DBF written by DbfWriter, read back by DbfReader and DbfDataFile.
 */
public class DbfFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dbf;
	private String note;

	@Before
	public void writeDbf() throws Exception {
		dbf = tmp.getRoot() + "/all.dbf";
		// %300s left-pads "end" to 300 characters and the spaces turn into x. The 300-character
		// value fills the NOTE column exactly, and that width needs more than one byte.
		note = String.format("%300s", "end").replace(' ', 'x');
		DbfColumn[] columns = { DbfColumn.getDbfColumn("NOTE", 'C', 300, 0),
				DbfColumn.getDbfColumn("COUNT", 'N', 4, 0), DbfColumn.getDbfColumn("RATE", 'F', 7, 2),
				DbfColumn.getDbfColumn("DAY", 'D', 8, 0), DbfColumn.getDbfColumn("OK", 'L', 1, 0) };
		DbfWriter writer = new DbfWriter(dbf, columns);
		// The second record leaves the date and logical values null. These read back as null and
		// FALSE.
		writer.addRecord(new Object[] { note, new Long(42), new Double(-3.5),
				DbfDateColumn.getDbfDateFormatter().parse("20260115"), Boolean.TRUE });
		writer.addRecord(new Object[] { "b", new Long(-7), new Double(0.25), null, null });
		writer.close();
	}

	@Test
	public void readerReadsWhatWriterWrote() throws Exception {
		DbfReader reader = new DbfReader(new FileInputStream(dbf));
		assertEquals(5, reader.getColumnCount());
		assertEquals(300, reader.getColumn(0).getLength());
		assertEquals("RATE=F.7.2", reader.getColumn(2).getDefinitionLine());
		assertEquals(3, reader.getColumnIndex("DAY"));
		// Column lookup is case-sensitive, so "day" is not found.
		assertEquals(-1, reader.getColumnIndex("day"));

		Object[] row = reader.nextRow();
		assertEquals(note, row[0]);
		assertEquals(new Long(42), row[1]);
		assertEquals(new Double(-3.5), row[2]);
		assertEquals("20260115", DbfDateColumn.getDbfDateFormatter().format(row[3]));
		assertEquals(Boolean.TRUE, row[4]);
		row = reader.nextRow();
		assertEquals("b", row[0]);
		assertEquals(new Long(-7), row[1]);
		assertNull(row[3]);
		assertEquals(Boolean.FALSE, row[4]);
		// After the last record hasNextRow is false, and reading further throws EOFException.
		assertFalse(reader.hasNextRow());
		try {
			reader.nextRow();
			fail();
		} catch (EOFException e) {
		}
		reader.close();
	}

	@Test
	public void writerHeaderHoldsSizesCountAndEndMark() throws Exception {
		byte[] data = Files.readAllBytes(Paths.get(dbf));
		// The header is 32 fixed bytes plus 32 for each of 5 columns plus the terminator, 193 in
		// all. A record is 1 + 300 + 4 + 7 + 8 + 1 = 321 bytes. With the end mark the file is 193
		// + 642 + 1 = 836 bytes.
		int headerSize = 32 * 6 + 1, recordSize = 1 + 300 + 4 + 7 + 8 + 1;
		assertEquals(headerSize + 2 * recordSize + 1, data.length);
		assertEquals(3, data[0]);
		// Bytes 4-7 hold the count 2 in little-endian order, patched in by close(). Bytes 8-9 hold
		// the header size 193. Bytes 10-11 hold 321 as 65 and 1.
		assertArrayEquals(new byte[] { 2, 0, 0, 0, (byte) headerSize, 0, (byte) recordSize, 1 },
				Arrays.copyOfRange(data, 4, 12));
		// the 'C' column's length 300 in its low byte and, where the decimal count goes, its high byte
		assertArrayEquals(new byte[] { 'C', 0, 0, 0, 0, 44, 1 }, Arrays.copyOfRange(data, 43, 50));
		// The header ends with 0x0D, the first record starts with a blank deleted flag, and the
		// file ends with 0x1A.
		assertEquals(0x0D, data[headerSize - 1]);
		assertEquals(' ', data[headerSize]);
		assertEquals(0x1A, data[data.length - 1]);
	}

	@Test
	public void brokenHeaderIsIOException() throws Exception {
		// a first record position of 0, a header cut short, two columns announced and none there
		byte[] noColumns = new byte[32];
		// The header size is set to 97, which is 32 + 2 × 32 + 1.
		noColumns[8] = 97;
		byte[][] broken = { new byte[32], new byte[20], noColumns };
		for (int i = 0; i < broken.length; i++) {
			try {
				new DbfReader(new ByteArrayInputStream(broken[i]));
				fail("case " + i);
			} catch (IOException e) {
			}
		}
	}

	@Test
	public void dataFileReadsRowsByName() throws Exception {
		// DbfDataFile accepts a path or a stream, and its rows give values by column name.
		List<DbfData> rows = new DbfDataFile(dbf).getRows();
		assertEquals(2, rows.size());
		assertEquals(new Long(42), rows.get(0).getValue("COUNT"));
		assertEquals("b", new DbfDataFile(new FileInputStream(dbf)).getRows().get(1).getValue("NOTE"));
	}
}

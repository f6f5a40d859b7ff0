/*
 * Tests CsvFile, which reads a CSV with or without a header line and finds, edits, adds, deletes
 * and saves rows. The tests also check JSON output, TextUtil quoting in both directions, and
 * ManagedCsvFile. ManagedCsvFile hands out one shared instance per path, counts its uses and saves
 * a change only when the last use is released.
 */
package org.dalmevik.file.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.dalmevik.utils.TextUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CSV files read, edited, saved, shared and turned into JSON.
 */
public class CsvFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text in the platform encoding to a new file inside the temporary folder.
	 */
	private File write(String text) throws Exception {
		File file = tmp.newFile();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void csvFileReadsEditsAndSaves() throws Exception {
		// The second data row's NOTE is quoted because it holds a comma and doubled quotes, and it
		// reads back as a, "b".
		File file = write("NAME,NOTE\nann,\"a, \"\"b\"\"\"\nbob,x\n");
		CsvFile csv = new CsvFile(file.getPath());
		assertEquals(2, csv.getRowCount());
		assertEquals(2, csv.getColumnCount());
		assertEquals(Arrays.asList("NAME", "NOTE"), csv.getColumns());
		assertEquals(1, csv.getColumnIndex("NOTE"));
		assertEquals("a, \"b\"", csv.getValueAt(0, 1));
		assertEquals("bob", csv.getValueAt(1, "NAME"));
		// An unknown column name gives null. findRecords gives the indexes of matching rows, or
		// null when none match.
		assertNull(csv.getValueAt(1, "AGE"));
		assertArrayEquals(new int[] { 1 }, csv.findRecords("NAME", "bob"));
		assertNull(csv.findRecords("NAME", "cy"));

		csv.setValueAt(1, "NOTE", "y,z");
		// The new row's index equals the row count before adding, here 2. After row 0 is deleted
		// the rows shift, so index 2 no longer exists and deleting it returns false.
		int row = csv.addRecord();
		assertEquals(2, row);
		csv.setValueAt(row, 0, "cy");
		assertEquals("cy", csv.getValueAt(row, "NAME"));
		assertEquals(true, csv.deleteRecord(0));
		assertEquals(false, csv.deleteRecord(2));
		csv.save();
		// Saving writes CRLF line ends and quotes "y,z". It writes the added row's unset cell as
		// empty.
		assertEquals("NAME,NOTE\r\nbob,\"y,z\"\r\ncy,\r\n", read(file));
	}

	@Test
	public void csvQuotingGoesBothWays() {
		// The two trailing commas give two empty fields.
		assertEquals(Arrays.asList("a", "b,c", "d\"e", "", ""), TextUtil.parseCsv("a,\"b,c\",\"d\"\"e\",,"));
		List<String> values = Arrays.asList("plain", "x\"y", "two\nlines", "");
		// Only values with a comma, a quote or a line break are quoted, so the empty last value
		// leaves a trailing comma. Parsing the encoded line gives the same list back.
		assertEquals("plain,\"x\"\"y\",\"two\nlines\",", TextUtil.encodeCsv(values));
		assertEquals(values, TextUtil.parseCsv(TextUtil.encodeCsv(values)));
	}

	@Test
	public void fileWithoutHeaderCountsEveryLine() throws Exception {
		// With false the first line is data, so there are no column names and every lookup by name
		// gives -1.
		CsvFile csv = new CsvFile(new ByteArrayInputStream("a,b\nc,\"d\"\"\"\n".getBytes()), false);
		assertEquals(2, csv.getRowCount());
		assertNull(csv.getColumns());
		assertEquals(-1, csv.getColumnIndex("a"));
		assertEquals("a", csv.getValueAt(0, 0));
		assertEquals(2, csv.addRecord());
		csv.setValueAt(2, 1, "e");
		// Without a header each row becomes an array. The added row's unset first cell is "", and
		// the quote in d" is escaped.
		assertEquals("{ \"rows\" : [    [\"a\", \"b\"    ],\n    [\"c\", \"d\\\"\"    ],\n    [\"\", \"e\"    ]\n  ]\n}\n",
				csv.toJson("rows"));
	}

	@Test
	public void toJsonWithHeaderNamesTheCells() throws Exception {
		// With a header each row becomes an object keyed by column name. The short row "2" gets ""
		// for B, and the backslash is escaped.
		CsvFile csv = new CsvFile(new ByteArrayInputStream("A,B\n1,x\\y\n2\n".getBytes()));
		assertEquals("{ \"rows\" : [    {\n\"A\" : \"1\", \"B\" : \"x\\\\y\"    },\n    {\n\"A\" : \"2\", \"B\" : \"\"    }\n  ]\n}\n",
				csv.toJson("rows"));
	}

	@Test
	public void managedFileIsSavedWhenTheLastUseOfAChangeIsReleased() throws Exception {
		File file = write("NAME\nann\n");
		ManagedCsvFile first = ManagedCsvFile.getFile(file.getPath());
		ManagedCsvFile second = ManagedCsvFile.getFile(file.getPath());
		// Both calls return one instance, and its count is 2.
		assertSame(first, second);
		assertEquals(2, first.getUsageCount());

		// Releasing both uses without a change leaves the file untouched, with its LF line ends.
		// getFile still returns the same instance and raises the count to 1.
		ManagedCsvFile.releaseFile(second);
		ManagedCsvFile.releaseFile(first);
		assertEquals("NAME\nann\n", read(file));
		assertSame(first, ManagedCsvFile.getFile(file.getPath()));

		first.setValueAt(0, 0, "bob");
		// The edit and this second getFile give a count of 2. The first release keeps the old
		// content, and the second release writes the file with CRLF ends.
		ManagedCsvFile.getFile(file.getPath());
		ManagedCsvFile.releaseFile(first);
		assertEquals("NAME\nann\n", read(file));
		ManagedCsvFile.releaseFile(first);
		assertEquals("NAME\r\nbob\r\n", read(file));
		// After the save, the next getFile has a count of 1 and sees the edited value.
		ManagedCsvFile reloaded = ManagedCsvFile.getFile(file.getPath());
		assertEquals(1, reloaded.getUsageCount());
		assertEquals("bob", reloaded.getValueAt(0, 0));
	}
}

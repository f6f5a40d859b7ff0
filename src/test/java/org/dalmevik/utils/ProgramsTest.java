/*
 * Before each test a DBF with five columns and three records is written: two records in sector A1
 * and one in B2. Each test runs one command-line program's main on that file and checks what the
 * program prints or writes. Written files are compared after removing CR, so either line end
 * passes. Printed output is split on an optional CR for the same reason.
 */
package org.dalmevik.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.dalmevik.column.DbfColumn;
import org.dalmevik.file.DbfReader;
import org.dalmevik.file.DbfWriter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each program on a small DBF, as a user starts it.
 */
public class ProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dbf;

	@Before
	public void writeDbf() throws Exception {
		dbf = tmp.getRoot() + "/scan.dbf";
		// Every column comes from a definition line of name=type.length.decimals.
		DbfColumn[] columns = { DbfColumn.createDbfColumnFromLine("SECTOR=C.4.0"),
				DbfColumn.createDbfColumnFromLine("HEX=C.4.0"), DbfColumn.createDbfColumnFromLine("RESULT=C.8.0"),
				DbfColumn.createDbfColumnFromLine("HITS=N.5.0"), DbfColumn.createDbfColumnFromLine("LEVEL=N.6.2") };
		DbfWriter writer = new DbfWriter(dbf, columns);
		writer.addRecord(new Object[] { "A1", "0A3F", "FOUND", new Long(12), new Double(1.5) });
		writer.addRecord(new Object[] { "B2", "2F00", "EMPTY", new Long(0), new Double(0) });
		writer.addRecord(new Object[] { "A1", "1C2D", "FOUND", new Long(7), new Double(12.25) });
		writer.close();
	}

	private String read(String outName) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), outName).toPath()));
	}

	@Test
	public void loadDbfPrintsColumnsThenRows() throws Exception {
		// LoadDBF prints to System.out, so output is captured. The finally block restores the
		// stream even if the program throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			LoadDBF.main(new String[] { dbf });
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().split("\r?\n");
		assertEquals("Field #0 Len = 4 Name = SECTOR Type = C", lines[0]);
		assertEquals("Field #4 Len = 6 Name = LEVEL Type = N", lines[4]);
		assertEquals("\"A1\",\"0A3F\",\"FOUND\",\"12\",\"1.5\"", lines[5]);
		// The output is 5 field lines and then 3 rows with every value quoted, 8 lines in all.
		assertEquals(8, lines.length);
	}

	@Test
	public void createDefWritesSimpleAndDbfLines() throws Exception {
		String def = tmp.getRoot() + "/def.txt";
		// Without an option each column is written as its name and a Java class name, and N.5.0
		// maps to Integer.
		CreateDef.main(new String[] { dbf, def });
		String[] lines = read("def.txt").split("\r?\n");
		assertEquals("SECTOR=java.lang.String", lines[0]);
		assertEquals("HITS=java.lang.Integer", lines[3]);

		// With -dbf, each line is a column definition. Each line must rebuild a column whose
		// definition equals the reader's column at the same position.
		CreateDef.main(new String[] { "-dbf", dbf, def });
		lines = read("def.txt").split("\r?\n");
		assertEquals("LEVEL=N.6.2", lines[4]);
		DbfReader reader = new DbfReader(dbf);
		for (int i = 0; i < lines.length; i++) {
			DbfColumn column = DbfColumn.createDbfColumnFromLine(lines[i]);
			assertEquals(reader.getColumn(i).getDefinitionLine(), column.getDefinitionLine());
		}
		reader.close();
	}

	@Test
	public void createMapWritesTheSectorsRows() throws Exception {
		// Only the A1 rows appear after the size line and a blank line. HEX is split into two
		// 2-character parts, and RESULT and LEVEL are joined by '+'.
		CreateMap.main(new String[] { dbf, "A1", tmp.getRoot() + "/map.txt" });
		assertEquals("size=16,16\n\n0A,3F,,-1,0,0,0,0,,0,0,,,0,FOUND+1.5\n1C,2D,,-1,0,0,0,0,,0,0,,,0,FOUND+12.25\n",
				read("map.txt").replace("\r", ""));
	}

	@Test
	public void createScanResultCsvWritesTheSectorsRows() throws Exception {
		// Only the B2 row is kept. LEVEL is written as a Double, so 0 appears as "0.0".
		CreateScanResultCsv.main(new String[] { dbf, "B2", tmp.getRoot() + "/scan.csv" });
		assertEquals("SECTOR,HEX,RESULT\nB2,2F00,EMPTY+0.0\n", read("scan.csv").replace("\r", ""));
	}

	@Test
	public void csvDumpWritesHeaderAndRows() throws Exception {
		// dump writes the column names and every record. Longs are written as whole numbers and
		// Doubles with a decimal point.
		CsvUtil.main(new String[] { "dump", dbf, tmp.getRoot() + "/dump.csv" });
		assertEquals("SECTOR,HEX,RESULT,HITS,LEVEL\nA1,0A3F,FOUND,12,1.5\nB2,2F00,EMPTY,0,0.0\nA1,1C2D,FOUND,7,12.25\n",
				read("dump.csv").replace("\r", ""));

		// a blank date is an empty cell
		String dated = tmp.getRoot() + "/dated.dbf";
		DbfWriter writer = new DbfWriter(dated, new DbfColumn[] { DbfColumn.createDbfColumnFromLine("SCANNED=D.8.0") });
		writer.addRecord(new Object[] { null });
		writer.close();
		CsvUtil.main(new String[] { "dump", dated, tmp.getRoot() + "/dated.csv" });
		// The date record written from null appears as an empty line after the header.
		assertEquals("SCANNED\n\n", read("dated.csv").replace("\r", ""));
	}

	@Test
	public void csvCreateMatchesColumnsByName() throws Exception {
		FileWriter csv = new FileWriter(tmp.getRoot() + "/in.csv");
		csv.write("HEX,LEVEL,SECTOR\n\"0C01\",3.5,C3\n0C02,,C3\n");
		csv.close();
		String out = tmp.getRoot() + "/out.dbf";
		// The columns come from the existing DBF, and the CSV columns are matched by name in any
		// order. Missing RESULT and HITS become "" and 0, a blank LEVEL becomes 0.0, and the
		// quotes around "0C01" are removed.
		CsvUtil.main(new String[] { "create", dbf, tmp.getRoot() + "/in.csv", out });

		DbfReader reader = new DbfReader(out);
		assertEquals(5, reader.getColumnCount());
		assertEquals("[C3, 0C01, , 0, 3.5]", Arrays.asList(reader.nextRow()).toString());
		assertEquals("[C3, 0C02, , 0, 0.0]", Arrays.asList(reader.nextRow()).toString());
		assertEquals(false, reader.hasNextRow());
		reader.close();
	}
}

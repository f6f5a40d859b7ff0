/*
 * Tests for DbfColumn: building a column from a definition line or from name, type, length and
 * decimals; the limits each type enforces; and how each type writes a value to its fixed-width
 * field with toString and reads it back with valueOf. Each test builds its own columns and shares
 * no state. One assertion changes the default Locale and restores it in a finally block.
 */
package org.dalmevik.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.util.Locale;

import org.junit.Test;

/**
 * Column definitions, each type's checks, and its values written and read.
 */
public class DbfColumnTest {
	@Test
	public void definitionLinesAndJson() {
		// "PRICE=N.8.2" splits into name PRICE, type N, length 8 and decimals 2. The definition
		// line must come back unchanged. The JSON quotes every value and ends with a space.
		DbfColumn column = DbfColumn.createDbfColumnFromLine("PRICE=N.8.2");
		assertEquals(DbfNumberColumn.class, column.getClass());
		assertEquals("PRICE=N.8.2", column.getDefinitionLine());
		assertEquals("{ \"name\" : \"PRICE\", \"type\" : \"N\", \"length\" : \"8\", \"decimalCount\" : \"2\"} ",
				column.getJsonDefinition());
		// Type F yields a DbfFloatingColumn and type M yields a DbfMemoColumn, whether built by
		// getDbfColumn or from a line.
		assertEquals(DbfFloatingColumn.class, DbfColumn.getDbfColumn("F", 'F', 8, 2).getClass());
		assertEquals(DbfMemoColumn.class, DbfColumn.createDbfColumnFromLine("M=M.10.0").getClass());

		// A null line, a line without '=', and a definition without its decimal part all give null
		// rather than an exception.
		assertNull(DbfColumn.createDbfColumnFromLine(null));
		assertNull(DbfColumn.createDbfColumnFromLine("PRICE N.8.2"));
		assertNull(DbfColumn.createDbfColumnFromLine("PRICE=N.8"));
	}

	/**
	 * The check passes only if getDbfColumn throws InvalidParameterException. The fail message
	 * names the definition that was wrongly accepted. Any other exception propagates and fails the
	 * test.
	 */
	private void rejected(String name, char type, int length, int decimals) {
		try {
			DbfColumn.getDbfColumn(name, type, length, decimals);
			fail(name + "=" + type + "." + length + "." + decimals);
		} catch (InvalidParameterException e) {
		}
	}

	@Test
	public void eachTypeChecksItsWidthAndDecimals() {
		// A 13-character name is rejected, as is a character column of width 0.
		rejected("NAME_TOO_LONG", 'C', 5, 0);
		rejected("X", 'C', 0, 0);
		// The decimal count must be at least 0 and smaller than the width, so 5 decimals in 5
		// places fail.
		rejected("X", 'N', 5, -1);
		rejected("X", 'N', 5, 5);
		// Q is not a known type, and a character column may not have decimals.
		rejected("X", 'Q', 5, 0);
		rejected("X", 'C', 5, 1);
		// Width 21 is refused for N while width 20 with 4 decimals is accepted.
		rejected("X", 'N', 21, 0);
		// A date must be 8 wide with no decimals, a logical 1 wide with no decimals, and a memo of
		// width 8 fails where width 10 is accepted.
		rejected("X", 'D', 10, 0);
		rejected("X", 'D', 8, 1);
		rejected("X", 'L', 2, 0);
		rejected("X", 'L', 1, 1);
		rejected("X", 'M', 8, 0);
		assertEquals(20, DbfColumn.getDbfColumn("X", 'N', 20, 4).getLength());
	}

	@Test
	public void eachTypeWritesAndReadsItsValues() throws Exception {
		DbfColumn chars = DbfColumn.getDbfColumn("C", 'C', 4, 0);
		// Text is padded on the right to the width, so "ab" becomes "ab  " and null becomes four
		// spaces. Reading trims both sides, and five characters into four throw.
		assertEquals("ab  ", chars.toString("ab"));
		assertEquals("    ", chars.toString(null));
		assertEquals("ab", chars.valueOf(" ab "));
		try {
			chars.toString("abcde");
			fail();
		} catch (InvalidParameterException e) {
		}

		DbfColumn number = DbfColumn.getDbfColumn("N", 'N', 6, 2);
		// 3.14159 is rounded to 2 decimals and right-aligned in 6 places, giving two spaces then
		// "3.14". Null writes as "     0".
		assertEquals("  3.14", number.toString(new Double(3.14159)));
		assertEquals("     0", number.toString(null));
		// The output must keep '.' under a locale whose decimal separator is ','. Restoring the
		// default keeps other tests unaffected.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("  3.14", number.toString(new Double(3.14159)));
		} finally {
			Locale.setDefault(locale);
		}
		// A leading space is allowed when reading. Writing -12345.5 needs "-12345.50", which is 9
		// characters and too wide for 6.
		assertEquals(new Double(-1.5), number.valueOf(" -1.5"));
		try {
			number.toString(new Double(-12345.5));
			fail();
		} catch (InvalidParameterException e) {
		}
		// With 0 decimals values read as Long, and blanks read as 0. "1.5" throws
		// NumberFormatException, not InvalidParameterException.
		DbfColumn integer = DbfColumn.getDbfColumn("I", 'N', 3, 0);
		assertEquals(new Long(0), integer.valueOf("   "));
		try {
			integer.valueOf("1.5");
			fail();
		} catch (NumberFormatException e) {
		}

		// Eight-digit year-month-day text survives a read and write round trip. Blanks read as
		// null, and other text is rejected.
		DbfColumn date = DbfColumn.getDbfColumn("D", 'D', 8, 0);
		assertEquals("20261231", date.toString(date.valueOf("20261231")));
		assertNull(date.valueOf("        "));
		try {
			date.valueOf("Dec 2026");
			fail();
		} catch (InvalidParameterException e) {
		}

		// True writes "Y" and null writes "N". Reading accepts lower-case "t", reads a blank as
		// false and rejects "?".
		DbfColumn logical = DbfColumn.getDbfColumn("L", 'L', 1, 0);
		assertEquals("Y", logical.toString(Boolean.TRUE));
		assertEquals("N", logical.toString(null));
		assertEquals(Boolean.TRUE, logical.valueOf("t"));
		assertEquals(Boolean.FALSE, logical.valueOf(" "));
		try {
			logical.valueOf("?");
			fail();
		} catch (InvalidParameterException e) {
		}

		// A memo writes nothing (null), and reading trims the stored block reference.
		DbfColumn memo = DbfColumn.getDbfColumn("M", 'M', 10, 0);
		assertNull(memo.toString("text"));
		assertEquals("0000000012", memo.valueOf("0000000012 "));
	}
}

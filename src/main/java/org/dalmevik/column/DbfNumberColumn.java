package org.dalmevik.column;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Represents a Number type database field in a DBF file.
 * 
 */
public class DbfNumberColumn extends DbfColumn {
	/**
	 * Constructor
	 * 
	 * @param colName
	 *            column name
	 * @param colWidth
	 *            column width
	 * @param colDecimalCount
	 *            decimal count
	 */
	public DbfNumberColumn(String colName, int colWidth, int colDecimalCount) {
		super(colName, colWidth, colDecimalCount);
		// Widths of 21 or more are rejected, so a number field holds at most 20 characters.
		if (colWidth >= MAX_DIGITS)
			throw new InvalidParameterException(
					"The column width should be less than 21 digits for numeric fields. Got: " + colWidth);
	}

	public char getType() {
		return NUMBER_TYPE;
	}

	/**
	 * Returns the string representation of the given value in the field format. The field is right justified.
	 * 
	 * @param obj
	 * @return field string
	 */
	public String toString(Object obj) {
		if (obj == null)
			obj = new Double(0);
		if (obj instanceof Number) {
			Number number = (Number) obj;

			// Builds a '#' pattern as wide as the column, with '.' placed so the decimals fill the
			// last positions. For example, width 6 with 2 decimals gives "###.##", so 3.14159 is
			// written as "  3.14".
			StringBuffer buf = new StringBuffer(getLength());

			for (int i = 0; i < getLength(); i++)
				buf.append("#");

			// put in the decimal marker
			if (getDecimalCount() > 0)
				buf.setCharAt(getLength() - getDecimalCount() - 1, '.');

			DecimalFormat decimalformat = new DecimalFormat(buf.toString(), new DecimalFormatSymbols(Locale.US));

			String formatted = decimalformat.format(number);

			// A minus sign counts toward the width. A value wider than the column throws rather
			// than being cut.
			int padCount = getLength() - formatted.length();

			if (padCount < 0)
				throw new InvalidParameterException("Value " + number + " cannot fit in pattern: '" + buf + "'.");

			StringBuffer spaces = new StringBuffer(padCount);
			for (int j = 0; j < padCount; j++)
				spaces.append(" ");

			return spaces + formatted;
		} else {
			throw new InvalidParameterException("Expected a Number, got " + obj.getClass() + ".");
		}
	}

	/**
	 * Parses the value as a Long when there are no decimals, otherwise as a Double. An empty value gives zero.
	 * 
	 * @param value
	 * @return parsed number
	 */
	public Object valueOf(String value) {
		// A blank field reads as 0. With no decimals the text is parsed as a Long, so "1.5" throws
		// NumberFormatException.
		value = value.trim();
		if (value.equals(""))
			value = "0";

		// check if we ought to be treating the number as an integer
		if (getDecimalCount() == 0)
			return new Long(value);
		else
			return new Double(value);
	}
}

package org.dalmevik.column;

import java.security.InvalidParameterException;

/**
 * Represents a DBase Memo field.
 * 
 */
public class DbfMemoColumn extends DbfColumn {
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
	public DbfMemoColumn(String colName, int colWidth, int colDecimalCount) {
		// Only the width is checked here. Any decimal count that the base constructor allows is
		// kept.
		super(colName, colWidth, colDecimalCount);

		// memo fields have a fixed width
		if (colWidth != MEMO_FIELD_LENGTH) {
			throw new InvalidParameterException("Invalid Column Width. Width Found: " + colWidth);
		}
	}

	public char getType() {
		return MEMO_TYPE;
	}

	public String toString(Object obj) {
		return null;
	}

	public Object valueOf(String value) {
		// Returns the raw field text, trimmed and not interpreted.
		value = value.trim();
		return value;
	}
}

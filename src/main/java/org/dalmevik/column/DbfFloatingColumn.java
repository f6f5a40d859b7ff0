package org.dalmevik.column;

/**
 * Represents a Floating point database field in a DBF file.
 * 
 */
public class DbfFloatingColumn extends DbfNumberColumn {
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
	public DbfFloatingColumn(String colName, int colWidth, int colDecimalCount) {
		// The width limit, formatting and parsing all come from DbfNumberColumn; only the type
		// code differs.
		super(colName, colWidth, colDecimalCount);
	}

	/**
	 * @return the type code FLOATING_TYPE
	 */
	public char getType() {
		return FLOATING_TYPE;
	}
}

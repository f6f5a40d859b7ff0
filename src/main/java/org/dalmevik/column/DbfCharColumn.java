package org.dalmevik.column;

import java.security.InvalidParameterException;

/**
 * Represents a Character type database field in a DBF file.
 * 
 * 
 */
public class DbfCharColumn extends DbfColumn {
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
    public DbfCharColumn(String colName, int colWidth, int colDecimalCount) {
        super(colName, colWidth, colDecimalCount);

        // Any positive width is accepted here, but the decimal count must be zero.
        if (colDecimalCount != 0)
            throw new InvalidParameterException(
                    "Invalid Decimal Count: Character columns should have a decimal count should be 0. Decimal Count : "
                            + colDecimalCount);
    }

    /**
     * @return the type code CHAR_TYPE
     */
    public char getType() {
        return CHAR_TYPE;
    }

    /**
     * Returns a String padded with spaces to make it the correct length.
     * 
     * @param obj
     * @return string value
     */
    public String toString(Object obj) {
        // A null value is written as an empty field, which comes out as all spaces.
        if (obj == null)
            obj = "";
        if (obj instanceof String) {
            String s = (String) obj;

            // make sure the string isn't too long
            if (s.length() <= getLength()) {
                StringBuffer buf = new StringBuffer(getLength() - s.length());

                // fill the rest with spaces
                for (int j = 0; j < getLength() - s.length(); j++)
                    buf.append(' ');

                return s + buf;
            } else {
                throw new InvalidParameterException("'" + obj + "' is longer than " + getLength() + " characters.");
            }
        } else {
            throw new InvalidParameterException("Expected a String, got " + obj.getClass() + ".");
        }
    }

    /**
     * Returns the stored value with surrounding whitespace removed.
     * 
     * @param value
     * @return trimmed value
     */
    public Object valueOf(String value) {
        // The padding is removed on read, so "ab   " comes back as "ab". Leading spaces in the
        // stored value are lost as well.
        value = value.trim();
        return value;
    }
}

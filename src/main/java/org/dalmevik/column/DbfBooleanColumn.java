/*
 * Converts between Java Boolean values and a one-character DBF logical field. The constructor adds
 * a width of exactly 1 and a decimal count of 0 to the base checks, toString writes "Y" or "N",
 * and valueOf accepts several spellings in either case.
 */
package org.dalmevik.column;

import java.security.InvalidParameterException;

/**
 * Represents a Boolean type database field in a DBF file.
 * 
 * 
 */
public class DbfBooleanColumn extends DbfColumn {
    /**
     * Constructor
     * 
     * @param colName
     *            column name
     * @param colLen
     *            column length
     * @param colDecimalCount
     *            decimal count
     */
    public DbfBooleanColumn(String colName, int colLen, int colDecimalCount) {
        super(colName, colLen, colDecimalCount);
        // Runs after the base constructor, so a length of 0 is already rejected there; this only
        // narrows the accepted widths to 1.
        if (colLen != BOOL_FIELD_LENGTH)
            throw new InvalidParameterException(
                    "The column length should be 1 characater for logical cols. Got: " + colLen);
        if (colDecimalCount != 0)
            throw new InvalidParameterException("The column " + colName
                    + " decimal count should be 0 for character, logical, and date cols. Got: " + colDecimalCount);
    }

    public char getType() {
        return LOGICAL_TYPE;
    }

    public String toString(Object obj) {
        // A null value is written as false, so it comes out as "N".
        if (obj == null)
            obj = new Boolean(false);
        if (obj instanceof Boolean) {
            Boolean b = (Boolean) obj;
            return b.booleanValue() ? "Y" : "N";
        } else {
            throw new InvalidParameterException("Expected a Boolean, got " + obj.getClass() + ".");
        }
    }

    public Object valueOf(String value) {
        value = value.trim();
        // Input is trimmed and then matched without regard to case, so " yes " gives true; a blank
        // field gives false, never null, and any other text, such as "1", throws.
        if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("T") || value.equalsIgnoreCase("YES")
                || value.equalsIgnoreCase("TRUE"))
            return new Boolean(true);
        else if (value.equals("") || value.equalsIgnoreCase("N") || value.equalsIgnoreCase("F")
                || value.equalsIgnoreCase("NO") || value.equalsIgnoreCase("FALSE"))
            return new Boolean(false);
        else
            throw new InvalidParameterException("Unrecognized value for logical col " + getName() + " : " + value);
    }
}

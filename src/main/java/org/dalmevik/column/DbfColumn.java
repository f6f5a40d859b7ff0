/*
 * Base type for DBF columns: it holds a name, width and decimal count, checked once in the
 * constructor, and each subclass gives the type code and the conversion between field text and
 * Java values. A column definition can be turned into text as "NAME=T.len.dec" by
 * getDefinitionLine and read back by createDbfColumnFromLine. That parser hands the pieces to
 * getDbfColumn, which picks the subclass from the type character, and the subclass then adds its
 * own width and decimal rules after the base checks here.
 */
package org.dalmevik.column;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;

/**
 * Database column information. Each column in a database is represented by an instance of this class.
 * 
 */

public abstract class DbfColumn {
    /**
     * Column object types.
     */
    public static final char CHAR_TYPE = 'C';
    /**
     * These codes are the type characters written in definition lines and matched by getDbfColumn.
     */
    public static final char NUMBER_TYPE = 'N';
    public static final char LOGICAL_TYPE = 'L';
    public static final char FLOATING_TYPE = 'F';
    public static final char DATE_TYPE = 'D';
    public static final char MEMO_TYPE = 'M';

    /**
     * Set only in the constructor, and with no setters, so a column's shape stays fixed after it
     * is created.
     */
    private String name;
    private int length;
    private int decimalCount;

    public static DbfColumn createDbfColumnFromLine(String line) {
        if (line == null)
            return null;
        // The name is everything before the first '=', so a line with no '=' gives null instead of
        // a column.
        int index = line.indexOf("=");
        if (index < 0)
            return null;

        String colName = line.substring(0, index);

        char colType = ' ';
        int colLen = 0;
        int colDecCount = 0;
        // StringTokenizer merges repeated dots, so "C..10.0" still gives the three tokens C, 10
        // and 0; tokens after the third are counted but ignored.
        StringTokenizer tokenizer = new StringTokenizer(line.substring(index + 1), ".");
        int param = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            switch (param) {
            case 0:
                // Only the first character of the type token is used, so "Char" is read as 'C'.
                colType = token.charAt(0);
                break;
            case 1:
                try {
                    // If the length can't be parsed it stays 0, and the constructor then rejects
                    // it as not positive.
                    colLen = Integer.valueOf(token.trim());
                } catch (Throwable e) {
                }
                break;
            case 2:
                try {
                    // If the decimal count cannot be parsed it becomes -1, which the constructor
                    // then rejects.
                    colDecCount = Integer.valueOf(token.trim());
                } catch (Throwable e) {
                    colDecCount = -1;
                }
                break;
            }
            param++;
        }
        // Fewer than three tokens, as in "NAME=C.10", gives null. For example, "PRICE=N.8.2" gives
        // name PRICE, type N, length 8 and decimals 2, which builds a DbfNumberColumn.
        if (param < 3)
            return null;

        return getDbfColumn(colName, colType, colLen, colDecCount);
    }

    /**
     * Any type character other than the six codes throws; subclass constructors may also throw
     * when the length or decimal count breaks their own rules.
     */
    public static DbfColumn getDbfColumn(String colName, char colType, int colLen, int colDecimalCount) {
        switch (colType) {
        default:
            throw new InvalidParameterException("The col type is not a valid. Got: " + colType);
        case CHAR_TYPE:
            return new DbfCharColumn(colName, colLen, colDecimalCount);
        case DATE_TYPE:
            return new DbfDateColumn(colName, colLen, colDecimalCount);
        case FLOATING_TYPE:
            return new DbfFloatingColumn(colName, colLen, colDecimalCount);
        case LOGICAL_TYPE:
            return new DbfBooleanColumn(colName, colLen, colDecimalCount);
        case MEMO_TYPE:
            return new DbfMemoColumn(colName, colLen, colDecimalCount);
        case NUMBER_TYPE:
            return new DbfNumberColumn(colName, colLen, colDecimalCount);
        }
    }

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
    public DbfColumn(String colName, int colLen, int colDecimalCount) {
        if (colName.length() > MAX_NAME_LENGTH)
            throw new InvalidParameterException("The col name is more than " + MAX_NAME_LENGTH
                    + " characters long: " + colName);

        // The order of checks decides which message is thrown first: name length, then positive
        // length, then decimal count.
        if (colLen < 1)
            throw new InvalidParameterException("The col length should be a positive integer. Got: " + colLen);

        if (colDecimalCount < 0)
            throw new InvalidParameterException("The col decimal count should not be a negative integer. Got: "
                    + colDecimalCount);

        // subtract a character for the decimal
        if (colDecimalCount > colLen - 1)
            throw new InvalidParameterException("The col decimal count should be less than the length - 1. Got: "
                    + colDecimalCount);

        name = colName;
        length = colLen;
        decimalCount = colDecimalCount;
    }

    /*
     * This should return the char that represents the type of this field. This indicates how the column should be read.
     */
    public abstract char getType();

    public abstract String toString(Object value);

    public abstract Object valueOf(String value);

    public String getName() {
        return this.name;
    }

    public int getLength() {
        return this.length;
    }

    public int getDecimalCount() {
        return this.decimalCount;
    }

    /**
     * Gives only the name; the one-argument toString is the field conversion.
     */
    public String toString() {
        return name;
    }

    /**
     * Produces "NAME=C.10.0", with dots between the type, length and decimal count, as
     * createDbfColumnFromLine reads it.
     */
    public String getDefinitionLine() {
        StringBuilder builder = new StringBuilder();
        builder.append(getName());
        builder.append('=');
        builder.append(getType());
        builder.append('.');
        builder.append(getLength());
        builder.append('.');
        builder.append(getDecimalCount());
        return builder.toString();
    }

    /**
     * All four values are written as JSON strings, for example { "name" : "PRICE", "type" : "N",
     * "length" : "8", "decimalCount" : "2"} with a trailing space.
     */
    public String getJsonDefinition() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ \"name\" : \"");
        builder.append(getName());
        builder.append("\", ");
        builder.append("\"type\" : \"");
        builder.append(getType());
        builder.append("\", ");
        builder.append("\"length\" : \"");
        builder.append(getLength());
        builder.append("\", ");
        builder.append("\"decimalCount\" : \"");
        builder.append(getDecimalCount());
        builder.append("\"} ");
        return builder.toString();
    }

    /**
     * Limits checked by the constructors: names of up to 10 characters, number widths below 21,
     * and fixed widths of 8 for date, 10 for memo and 1 for logical fields.
     */
    public final int MAX_NAME_LENGTH = 10;
    public final int MAX_DIGITS = 21;
    public final int DATE_FIELD_LENGTH = 8;
    public final int MEMO_FIELD_LENGTH = 10;
    public final int BOOL_FIELD_LENGTH = 1;
}

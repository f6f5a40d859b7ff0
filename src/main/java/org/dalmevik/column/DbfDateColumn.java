package org.dalmevik.column;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents a Date type database field in a DBF file.
 * 
 */
public class DbfDateColumn extends DbfColumn {

	/**
	 * @return A SimpleDateFormat that is used for date input and output.
	 */
	public static SimpleDateFormat getDbfDateFormatter() {
		// Returns a new instance on every call, because a SimpleDateFormat holds mutable parsing
		// state.
		return new SimpleDateFormat("yyyyMMdd");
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
	public DbfDateColumn(String colName, int colLen, int colDecimalCount) {
		super(colName, colLen, colDecimalCount);
		// A date is stored as eight digits in the form yyyyMMdd.
		if (colLen != DATE_FIELD_LENGTH)
			throw new InvalidParameterException("The column length should be 8 characaters for date cols. Got: "
					+ colLen);
		if (colDecimalCount != 0)
			throw new InvalidParameterException("The column " + colName
					+ " decimal count should be 0 for character, logical, and date cols. Got: " + colDecimalCount);
	}

	public char getType() {
		return DATE_TYPE;
	}

	public String toString(Object obj) {
		// A null value is written as a blank field, which valueOf reads back as null.
		if (obj == null)
			return "        ";
		if (obj instanceof Date) {
			Date date = (Date) obj;

			// Date has 3 fields: year, month, and day
			SimpleDateFormat dbfDateFormat = getDbfDateFormatter();

			return dbfDateFormat.format(date);
		} else {
			throw new InvalidParameterException("Expected a Date, got " + obj.getClass() + ".");
		}
	}

	/**
	 * Parses a yyyyMMdd date; an empty value gives null.
	 * 
	 * @param value
	 * @return parsed date or null
	 */
	public Object valueOf(String value) {
		// A blank field reads as null. Text that cannot be parsed throws InvalidParameterException
		// instead of ParseException.
		value = value.trim();
		SimpleDateFormat formatter = getDbfDateFormatter();
		try {
			if ("".equals(value))
				return null;
			else
				return formatter.parse(value);
		} catch (ParseException parseexception) {
			throw new InvalidParameterException("Date <" + value + "> in invalid format");
		}
	}
}

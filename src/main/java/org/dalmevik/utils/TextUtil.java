package org.dalmevik.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a CSV line into its fields and joins fields back into a CSV line.
 */
public class TextUtil
{
	/**
	 * Returns the fields of one CSV line. Commas separate the fields; a field in double quotes may
	 * hold commas, and a doubled quote inside it stands for one quote.
	 * 
	 * @param line
	 *            the CSV line
	 * @return the fields, without their enclosing quotes
	 */
	public static List<String> parseCsv(String line)
	{
		ArrayList<String> fields = new ArrayList<String>();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append(c);
					i++;
				}
				else
					quoted = !quoted;
			}
			else if (c == ',' && !quoted) {
				fields.add(field.toString());
				field.setLength(0);
			}
			else
				field.append(c);
		}
		fields.add(field.toString());
		return fields;
	}

	/**
	 * Joins the values with commas. A value that holds a comma, a quote or a line break is put in
	 * quotes, with its quotes doubled.
	 * 
	 * @param values
	 *            the fields of the line
	 * @return the CSV line, without a line end
	 */
	public static String encodeCsv(List<String> values)
	{
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				buf.append(",");

			String value = values.get(i);
			if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
					|| value.indexOf('\r') >= 0)
				buf.append('"').append(value.replace("\"", "\"\"")).append('"');
			else
				buf.append(value);
		}
		return buf.toString();
	}
}

/*
 * Holds one row as a map from column name to value.
 */
package org.dalmevik.data;

import java.util.HashMap;

import org.dalmevik.column.DbfColumn;

public class DbfData {
	HashMap data = new HashMap();

	public DbfData(DbfColumn[] cols, Object[] values) {
		for (int i = 0; i < cols.length; i++) {
			// Columns and values are paired by index; a repeated column name keeps only the last
			// value.
			data.put(cols[i].getName(), values[i]);
		}
	}

	public Object getValue(String colName) {
		return data.get(colName);
	}

	public void setValue(String colName, Object value) {
		data.put(colName, value);
	}
}

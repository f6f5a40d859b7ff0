/*
 * Reads every row from a DbfReader into memory as DbfData objects. For each row it pairs the
 * reader's columns with the row's values, until hasNextRow is false. Subclasses can override
 * createObject to store a different row type.
 */
package org.dalmevik.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dalmevik.column.DbfColumn;
import org.dalmevik.file.DbfReader;

public class DbfDataFile {
	List<DbfData> rows;

	public DbfDataFile(String fileName) throws IOException {
		DbfReader reader = new DbfReader(fileName);
		rows = new ArrayList();
		while (reader.hasNextRow()) {
			addRow(reader.getColumns(), reader.nextRow());
		}
		// Only this constructor closes the reader, after the last row is read.
		reader.close();
	}

	public DbfDataFile(InputStream inputStream) throws IOException {
		DbfReader reader = new DbfReader(inputStream);
		rows = new ArrayList();
		while (reader.hasNextRow()) {
			addRow(reader.getColumns(), reader.nextRow());
		}
	}

	public void addRow(DbfColumn[] cols, Object[] values) {
		if (rows == null) {
			rows = new ArrayList();
		}
		rows.add(createObject(cols, values));
	}

	/**
	 * Called once for each row by addRow.
	 */
	protected DbfData createObject(DbfColumn[] cols, Object[] values) {
		return new DbfData(cols, values);
	}

	public List<DbfData> getRows() {
		return rows;
	}

}

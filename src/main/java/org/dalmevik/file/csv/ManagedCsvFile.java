/*
 * Keeps one shared, loaded instance per file name in a static map, so every caller of getFile for
 * the same name edits the same rows. Each getFile adds one to the instance's usage count and each
 * releaseFile takes one away. The overridden edit methods mark the instance dirty, and it is
 * written back to its file only when the last user releases it.
 */
package org.dalmevik.file.csv;

import java.io.IOException;
import java.util.HashMap;

public class ManagedCsvFile extends CsvFile {
	
	public static final int READONLY = 0;
	public static final int READWRITE = 1;
	
	static HashMap<String,ManagedCsvFile> files; 
	boolean dirty;
	int usageCount;
	
	private ManagedCsvFile(String filename) throws IOException {
		super(filename);
	}

	private ManagedCsvFile(String filename, boolean hasHeader) throws IOException {
		super(filename, hasHeader);
	}

	public void markDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}
	
	public synchronized int incrementUsageCount() {
		return ++usageCount;
	}

	public synchronized int decrementUsageCount() {
		return --usageCount;
	}

	public synchronized int getUsageCount() {
		return usageCount;
	}

	public static synchronized ManagedCsvFile getFile(String filename) throws IOException {
		return getFile(filename, true);
	}

	/**
	 * Returns the shared instance for the file, loading it on first use, and
	 * increments its usage count.
	 */
	public static synchronized ManagedCsvFile getFile(String filename, boolean hasHeader) throws IOException {
		if (files == null) {
			files = new HashMap<String,ManagedCsvFile>();
		}
		
		ManagedCsvFile file = files.get(filename);

		// A cached instance is returned as is, so a later hasHeader argument is ignored for that
		// name.
		if (file == null) {
			file = new ManagedCsvFile(filename, hasHeader);
			files.put(filename, file);
		}
		
		file.incrementUsageCount();
		return file;
	}

	/**
	 * Decrements the usage count; once unused, a modified file is saved and
	 * dropped from the shared instances.
	 */
	public static synchronized void releaseFile(ManagedCsvFile file) throws IOException {
		if (file == null) {
			return;
		}
		
		file.decrementUsageCount();

		// Two getFile calls give a count of 2; the first release leaves 1 and saves nothing.
		if (file.getUsageCount() == 0 && file.isDirty()) {
			try {
				file.save();
				files.remove(file.getFilename());
			} 
			catch (IOException io) {
				// Restoring the count keeps the file held and still in the map, so the release can
				// be retried.
				file.incrementUsageCount();
				throw io;
			}
		}
		
	}
	
	@Override
	public void setValueAt(int row, int col, String value) {
		super.setValueAt(row, col, value);
		markDirty();
	}

	@Override
	public void setValueAt(int row, String colName, String value) {
		super.setValueAt(row, colName, value);
		markDirty();
	}

	@Override
	public int addRecord(int numOfCols) {
		// The base addRecord() calls this override, so it marks dirty too.
		int result = super.addRecord(numOfCols);
		markDirty();
		return result;
	}

	@Override
	public boolean deleteRecord(int row) {
		boolean result = super.deleteRecord(row);
		if (result) {
			markDirty();
		}
		return result;
	}


}

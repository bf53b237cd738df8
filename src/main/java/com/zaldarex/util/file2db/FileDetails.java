package com.zaldarex.util.file2db;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Describes one delimited file to be loaded as a table: its columns, their types by column
 * position, the delimiter and the key columns to be indexed.
 */
public class FileDetails {
	
	final String tableName;
	final String[] columns;
	final Map<Object, String> types;
	final String delimiter;
	final List<Object> keys;
	final File file;
	
	private FileDetails(final String tableName, final String[] columns,
			final Map<Object, String> types, final String delimiter, final List<Object> keys,
			final File file) {
		this.tableName = tableName;
		this.columns = columns;
		this.types = types;
		this.delimiter = delimiter;
		this.keys = keys;
		this.file = file;
	}
	
	/**
	 * Integer keys count from the first column after the inserted _GH_FNP.../_GH_FNH columns;
	 * String keys are column names. A column with no type is loaded as VARCHAR.
	 */
	public static FileDetails create(final String tableName, final String[] columns,
			final Map<Object, String> types, final String delimiter, final List<Object> keys,
			final File file) {
		return new FileDetails(tableName, columns, types, delimiter, keys, file);
	}
}

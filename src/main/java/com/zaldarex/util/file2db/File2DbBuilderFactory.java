package com.zaldarex.util.file2db;

public class File2DbBuilderFactory {
	
	/**
	 * Each builder creates a new in-process HSQLDB database for every connection it builds.
	 */
	public static File2DbBuilder createHSqlDbBuilder() {
		return new File2DbBuilder();
	}
}

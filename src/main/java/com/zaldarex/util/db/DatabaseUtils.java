/*
 * Turns a column identifier, either a zero-based Integer index or a String name, into an SQL
 * column reference. getColumnName resolves a name through getColumnIndex first, so both share one
 * lookup, and any other identifier type raises IllegalArgumentException.
 */
package com.zaldarex.util.db;

public class DatabaseUtils {
	
	public static String getColumnName(final String[] columns, final Object columnId) {
		if (columnId instanceof Integer) {
			final int index = ((Integer)columnId).intValue();
			String name = null;
			if (index < columns.length)
				name = columns[index];
			// An index with no name in range falls back to COL plus the index; with columns
			// {"a","b"}, an unmatched "c" resolves to 2 and gives COL2.
			return name != null ? "\"" + name + "\"" : "COL" + index;
		} else if (columnId instanceof String) {
			return getColumnName(columns, getColumnIndex(columns, columnId));
		} else {
			throw new IllegalArgumentException("Unknown column type: " + columnId);
		}
	}

	public static Integer getColumnIndex(final String[] columns, final Object columnName) {
		if (columnName instanceof Integer) {
			return (Integer)columnName;
		} else if (columnName instanceof String) {
			Integer index = 0;
			for (final String name : columns) {
				if (((String)columnName).equals(name))
					return index;
				index += 1;
			}
			// Name matching here is case-sensitive, and an unmatched name returns columns.length.
			return index;
		} else {
			throw new IllegalArgumentException("Unknown column type: " + columnName);
		}
	}
}

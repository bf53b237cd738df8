/*
 * Grouping options, each holding an SQL aggregate function name; NONE holds null.
 */
package com.zaldarex.util.diff;

public enum GroupFunction {
	NONE(null),
	
	SUM("sum");
	
	private final String sqlFunction;
	
	GroupFunction(final String sqlFunction) {
		this.sqlFunction = sqlFunction;
	}
	
	public String asSqlFunction() { return sqlFunction; }
}

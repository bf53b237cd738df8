package com.zaldarex.util.diff;

import java.util.List;

/**
 * This interface represents a disjoint between the left and right hand side data sources.
 */
public interface Difference {
	
	/**
	 * Never null, because DifferenceImpl falls back to CONFLICTING.
	 */
	DifferenceType getType();
	
	/**
	 * Returns the join key values.
	 * <p>
	 * This information is stored as a list to help deal with multiple joins columns.
	 * 
	 * @return list of join values
	 */
	List<Object> getKeys();
	
	List<Object> getLeftValues();
	List<Object> getRightValues();
	/**
	 * Zero-based indexes into the value lists where the left and right values did not compare
	 * equal.
	 */
	List<Integer> getConflicts();
	
	String getLeftHandFile();
	String getRightHandFile();
}

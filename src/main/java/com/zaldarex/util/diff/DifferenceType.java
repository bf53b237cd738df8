package com.zaldarex.util.diff;

/**
 * Represents the type of this difference.
 */
public enum DifferenceType {
	
	/**
	 * Join keys are missing on the right.
	 */
	ONLY_ON_LEFT,
	
	/**
	 * Join keys are missing on the left.
	 */
	ONLY_ON_RIGHT,
	
	/**
	 * Join keys were found on both sides, but there were one or more conflicting
	 * comparison columns.
	 */
	CONFLICTING
}

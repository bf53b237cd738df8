package com.zaldarex.util.diff;

import java.util.Iterator;

/**
 * Represents the results of a diff.
 * <br>
 * With large result sets, it is not reasonable to always return the entire group of results. Instead, only a limited
 * number of differences is kept in memory. The results have also
 * been divided into conflicting rows, and rows missing on either the left or right side.
 */
public interface DiffResult extends Iterable<Difference> {
	
	/**
	 * Returns the total number of differences that were processed.
	 * 
	 * @return the total number of differences processed
	 */
	long getCount();
	
	/**
	 * Valid indexes run from 0 to getAvailableDifferenceCount() - 1.
	 */
	Difference getDifference(int index);
	
	/**
	 * Returns an iterator on the {@code Difference}s.
	 * <p>
	 * Although there may be more differences, this iterator will only be able to view/return
	 * those that were loaded into memory.
	 * 
	 * @return iterator for the available {@code Difference}s
	 */
	@Override
	Iterator<Difference> iterator();
	
	/**
	 * Counts rows with a CONFLICTING type, including rows past the in-memory cap.
	 */
	long getDiffCount();
	
	int getAvailableDifferenceCount();
	
	/**
	 * Counts conflicting columns, not rows. A row with two unequal comparisons adds 2.
	 */
	long getConflictCount();
	
	/**
	 * Counts rows of type ONLY_ON_RIGHT.
	 */
	long getMissingOnLeftCount();
	
	long getMissingOnRightCount();
}

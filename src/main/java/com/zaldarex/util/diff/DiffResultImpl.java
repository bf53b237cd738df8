/*
 * Reads every row of a ResultSet, builds a DifferenceImpl from each, and tallies the rows by
 * difference type. Only a capped number of differences is kept in memory. The cap, MAX_DIFF_COUNT,
 * applies to each type separately, so up to three times the cap can be held. All counters are
 * filled in the constructor and the kept list is frozen, so the getters report fixed values.
 */
package com.zaldarex.util.diff;

import com.zaldarex.util.diff.cfg.PhysicalStructure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DiffResultImpl implements DiffResult {
	
	private static final int MAX_DIFF_COUNT;
	static {
		final Integer max = Integer.getInteger(DiffResult.class.getName() + ".MAX_DIFF_COUNT");
		// The cap comes from the system property named after DiffResult plus ".MAX_DIFF_COUNT". A
		// missing or unparsable value, or one below 1, falls back to 100000.
		MAX_DIFF_COUNT = max != null && max.intValue() >= 1 ? max.intValue() : 100000;
	}
	
	private final List<Difference> differences;
	
	private long count = 0;
	private long diffCount = 0;
	private long conflictCount = 0;
	private long missingOnLeftCount = 0;
	private long missingOnRightCount = 0;
	
	public DiffResultImpl(final DiffConfiguration cfg, final ResultSet set,
			final PhysicalStructure lhs, final PhysicalStructure rhs) throws SQLException {
		final List<Difference> diffs = new LinkedList<Difference>();
		while (set.next()) {
			final Difference diff = new DifferenceImpl(cfg, set, lhs, rhs);
			// count includes rows past the cap, so it can exceed getAvailableDifferenceCount().
			count += 1;
			try {
				switch (diff.getType()) {
					case CONFLICTING : {
						diffCount += 1;
						// Adds the number of mismatched columns in the row, not one per row, so a
						// row with two failed comparisons adds 2.
						conflictCount += diff.getConflicts().size();
						if (diffCount <= MAX_DIFF_COUNT)
							diffs.add(diff);
					} break;
					case ONLY_ON_LEFT : {
						// A row present only on the left is one the right side lacks, so it counts
						// toward missingOnRightCount.
						missingOnRightCount += 1;
						if (missingOnRightCount <= MAX_DIFF_COUNT)
							diffs.add(diff);
					} break;
					case ONLY_ON_RIGHT : {
						missingOnLeftCount += 1;
						if (missingOnLeftCount <= MAX_DIFF_COUNT)
							diffs.add(diff);
					} break;
				}
			} catch (Throwable t) {
				throw t;
			}
		}
		// Copying into an ArrayList gives getDifference constant-time index access, and the
		// unmodifiable wrapper makes the result read-only.
		this.differences = Collections.unmodifiableList(new ArrayList<Difference>(diffs));
	}
	
	@Override
	public long getCount() { return count; }
	
	@Override
	public long getDiffCount() { return diffCount; }
	
	@Override
	public long getMissingOnLeftCount() { return missingOnLeftCount; }
	
	@Override
	public long getMissingOnRightCount() { return missingOnRightCount; }
	
	@Override
	public long getConflictCount() { return conflictCount; }
	
	@Override
	public int getAvailableDifferenceCount() {
		return differences.size();
	}
	
	@Override
	public Difference getDifference(final int index) { return differences.get(index); }
	
	@Override
	public Iterator<Difference> iterator() { return differences.iterator(); }
	
	@Override
	public String toString() {
		return new StringBuilder()
			.append("DiffResult{")
			.append(diffCount)
			.append(" differing rows, with ")
			.append(conflictCount)
			.append(" conflicts. ")
			.append(differences.size())
			.append(" differences available}")
			.toString();
	}
}

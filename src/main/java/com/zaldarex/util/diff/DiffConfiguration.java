/*
 * Collects the settings for a diff: two side structures labelled "lhs" and "rhs", join keys, value
 * comparisons, filters and a grouping function. The accessors return the live internal objects, so
 * anything set through them lands directly in this configuration. validate() checks it before use
 * and throws DiffConfigurationException on the first problem. It requires a delimiter and columns
 * on each side, keys and comparisons in equal numbers on both sides, and Integer or String column
 * references that resolve against their own side.
 */
package com.zaldarex.util.diff;

import com.zaldarex.util.diff.cfg.ComparisonInformation;
import com.zaldarex.util.diff.cfg.FilterInformation;
import com.zaldarex.util.diff.cfg.JoinInformation;
import com.zaldarex.util.diff.cfg.LogicalStructure;
import com.zaldarex.util.diff.internal.ComparisonInformationImpl;
import com.zaldarex.util.diff.internal.ComparisonInformationImpl.Comparison;
import com.zaldarex.util.diff.internal.Filter;
import com.zaldarex.util.diff.internal.FilterInformationImpl;
import com.zaldarex.util.diff.internal.JoinInformationImpl;
import com.zaldarex.util.diff.internal.LogicalStructureImpl;

/**
 * Contains all of the information required to build up a plan for how the diff is generated.
 * @see LogicalStructure
 * @see JoinInformation
 * @see ComparisonInformation
 */
public class DiffConfiguration {
	
	/**
	 * validate reads each side's delimiter and columns fields directly, so both must be set before
	 * validation passes.
	 */
	final LogicalStructureImpl left = new LogicalStructureImpl("lhs");
	final LogicalStructureImpl right = new LogicalStructureImpl("rhs");
	
	/**
	 * Keys are held as parallel left and right lists, and the key at a position on the left pairs
	 * with the key at the same position on the right. That pairing is why validate requires equal
	 * sizes.
	 */
	final JoinInformationImpl joins = new JoinInformationImpl();
	
	/**
	 * Kept per side like the keys. DifferenceImpl uses only the left list's Comparison objects to
	 * judge each value pair.
	 */
	final ComparisonInformationImpl comparisons = new ComparisonInformationImpl();
	
	final FilterInformationImpl filters = new FilterInformationImpl();
	
	/**
	 * Defaults to NONE rather than null. groupBy(...) rejects null, so this field is never null.
	 */
	GroupFunction groupBy = GroupFunction.NONE;
	
	public LogicalStructure leftHandSide() { return left; }
	public LogicalStructure rightHandSide() { return right; }
	
	public JoinInformation keys() { return joins; }
	
	public ComparisonInformation comparisons() { return comparisons; }
	
	public void groupBy(final GroupFunction groupBy) {
		if (groupBy == null)
			throw new IllegalArgumentException("Null GroupFunction specified");
		this.groupBy = groupBy;
	}
	
	public FilterInformation filter() { return filters; }
	
	/**
	 * Checks run in a fixed order and stop at the first failure. A configuration with no left
	 * delimiter and no keys reports only the missing delimiter.
	 */
	void validate() throws DiffConfigurationException {
		// An empty delimiter string counts as missing.
		if (left.delimiter == null || left.delimiter.length() == 0) {
			throw new DiffConfigurationException("Missing delimiter on left hand side");
		} else if (right.delimiter == null || right.delimiter.length() == 0) {
			throw new DiffConfigurationException("Missing delimiter on right hand side");
		}
		
		if (left.columns == null || left.columns.length == 0) {
			throw new DiffConfigurationException("Missing columns on left hand side");
		} else if (right.columns == null || right.columns.length == 0) {
			throw new DiffConfigurationException("Missing columns on right hand side");
		}
		
		// Only the left key list is tested for emptiness. An empty left list with a non-empty
		// right list fails here, before the size comparison.
		if (joins.left.isEmpty()) {
			throw new DiffConfigurationException("No keys specified");
		} else if (joins.left.size() != joins.right.size()) {
			throw new DiffConfigurationException("DIfferent number of keys on either side");
		}
		
		// Integer keys are zero-based and must lie in 0 to columns.length - 1, so with three
		// columns index 3 is rejected. String keys match a column ignoring case, so "ID" matches
		// "id". Keys of any other type pass unchecked.
		for (final Object key : joins.left) {
			if (key instanceof Integer) {
				final int index = ((Integer)key).intValue();
				if (index < 0 || index >= left.columns.length)
					throw new DiffConfigurationException("Invalid key index on left hand side: " + index);
			} else if (key instanceof String) {
				String found = null;
				for (final String column : left.columns) {
					if (((String)key).equalsIgnoreCase(column)) {
						found = column;
						break;
					}
				}
				if (found == null)
					throw new DiffConfigurationException("Invalid key on left hand side: " + key);
			}
		}
		
		// Applies the same index-range and case-insensitive name rules to the right keys, against
		// the right columns.
		for (final Object key : joins.right) {
			if (key instanceof Integer) {
				final int index = ((Integer)key).intValue();
				if (index < 0 || index >= right.columns.length)
					throw new DiffConfigurationException("Invalid key index on right hand side: " + index);
			} else if (key instanceof String) {
				String found = null;
				for (final String column : right.columns) {
					if (((String)key).equalsIgnoreCase(column)) {
						found = column;
						break;
					}
				}
				if (found == null)
					throw new DiffConfigurationException("Invalid key on right hand side: " + key);
			}
		}
		
		// Like keys, comparisons need a non-empty left list and the same count on both sides.
		if (comparisons.left.isEmpty()) {
			throw new DiffConfigurationException("No comparisons specified");
		} else if (comparisons.left.size() != comparisons.right.size()) {
			throw new DiffConfigurationException("DIfferent number of comparisons on either side");
		}
		
		// Each entry's primary is its own side's column. Integer columns are range checked and
		// String columns are matched ignoring case. Other types are not checked here.
		for (final Comparison entry : comparisons.left) {
			final Object comparison = entry.primary;
			if (comparison instanceof Integer) {
				final int index = ((Integer)comparison).intValue();
				if (index < 0 || index >= left.columns.length)
					throw new DiffConfigurationException("Invalid comparison index on left hand side: " + index);
			} else if (comparison instanceof String) {
				String found = null;
				for (final String column : left.columns) {
					if (((String)comparison).equalsIgnoreCase(column)) {
						found = column;
						break;
					}
				}
				if (found == null)
					throw new DiffConfigurationException("Invalid comparison on left hand side: " + comparison);
			}
		}
		
		for (final Comparison entry : comparisons.right) {
			final Object comparison = entry.primary;
			if (comparison instanceof Integer) {
				final int index = ((Integer)comparison).intValue();
				if (index < 0 || index >= right.columns.length)
					throw new DiffConfigurationException("Invalid comparison index on right hand side: " + index);
			} else if (comparison instanceof String) {
				String found = null;
				for (final String column : right.columns) {
					if (((String)comparison).equalsIgnoreCase(column)) {
						found = column;
						break;
					}
				}
				if (found == null)
					throw new DiffConfigurationException("Invalid comparison on right hand side: " + comparison);
			}
		}
		
		// Filters are checked by column only, using the same rules. No size match between the two
		// filter lists is required, so either side may have none.
		for (final Filter c : filters.left) {
			if (c.getColumn() instanceof Integer) {
				final int index = ((Integer)c.getColumn()).intValue();
				if (index < 0 || index >= left.columns.length)
					throw new DiffConfigurationException("Invalid filter index on left hand side: " + index);
			} else if (c.getColumn() instanceof String) {
				String found = null;
				for (final String column : left.columns) {
					if (((String)c.getColumn()).equalsIgnoreCase(column)) {
						found = column;
						break;
					}
				}
				if (found == null)
					throw new DiffConfigurationException("Invalid filter on left hand side: " + c.getColumn());
			}
		}
		
		// Right-side filters are checked against the right columns.
		for (final Filter c : filters.right) {
			if (c.getColumn() instanceof Integer) {
				final int index = ((Integer)c.getColumn()).intValue();
				if (index < 0 || index >= right.columns.length)
					throw new DiffConfigurationException("Invalid filter index on right hand side: " + index);
			} else if (c.getColumn() instanceof String) {
				String found = null;
				for (final String column : right.columns) {
					if (((String)c.getColumn()).equalsIgnoreCase(column)) {
						found = column;
						break;
					}
				}
				if (found == null)
					throw new DiffConfigurationException("Invalid filter on right hand side: " + c.getColumn());
			}
		}
	}
}

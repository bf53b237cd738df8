/*
 * Builds one difference from the current ResultSet row. The row holds n left key columns, n right
 * key columns, left/right value pairs, then a left and a right file handle. A null left key marks
 * the row ONLY_ON_RIGHT. Otherwise a null right key gives ONLY_ON_LEFT, and two non-null keys give
 * CONFLICTING. Each value pair is judged by the left-side Comparison at the same position, and
 * mismatches are recorded by zero-based pair index. Handles become file names through the two
 * PhysicalStructure objects.
 */
package com.zaldarex.util.diff;

import com.zaldarex.util.diff.cfg.PhysicalStructure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class DifferenceImpl implements Difference {
	
	private final DifferenceType type;
	private final List<Object> keys;
	private final List<Object> leftValues;
	private final List<Object> rightValues;
	private final List<Integer> conflicts;
	private final String leftHandFile;
	private final String rightHandFile;
	
	public DifferenceImpl(final DiffConfiguration cfg, final ResultSet set,
			final PhysicalStructure lhs, final PhysicalStructure rhs) throws SQLException {
		final int colCount = set.getMetaData().getColumnCount();
		
		DifferenceType type = null;
		final List<Object> keys = new LinkedList<Object>();
		final int n = cfg.joins.left.size();
		// With several keys the type is reassigned on each pass, so the last key column decides
		// it. The key list takes the left value, or the right value where the left is null.
		for (int i = 1; i <= n; i += 1) {
			final Object object = set.getObject(i);
			if (object == null) {
				type = DifferenceType.ONLY_ON_RIGHT;
				keys.add(set.getObject(i + n));
			} else {
				keys.add(object);
				type = set.getObject(i + n) != null ? DifferenceType.CONFLICTING 
						: DifferenceType.ONLY_ON_LEFT;
			}
		}
		this.keys = Collections.unmodifiableList(keys);
		// With no keys the loop never runs, so type stays null and defaults to CONFLICTING.
		this.type = type != null ? type : DifferenceType.CONFLICTING;
		
		final List<Object> leftValues = new ArrayList<Object>();
		final List<Object> rightValues = new ArrayList<Object>();
		final List<Integer> conflicts = new LinkedList<Integer>();
		// One key is added per loop pass, so this equals 2n, the number of key columns.
		final int offset = keys.size() * 2;
		// value columns come in left/right pairs, followed by the two file handle columns
		for (int i = 1, limit = colCount - offset - 2; i < limit; i += 2) {
			// With one key and two comparisons the row has 8 columns, so offset is 2 and limit is
			// 4. i then takes 1 and 3, reading columns 3/4 and 5/6 as pairs 0 and 1.
			final Object left = set.getObject(offset + i);
			leftValues.add(left);
			final Object right = set.getObject(offset + i + 1);
			rightValues.add(right);
			final int index = (i - 1) / 2;
			try {
				// A false result from the Comparison at this pair index records the pair as a
				// conflict.
				if (!cfg.comparisons.left.get(index).compare(left, right))
					conflicts.add(index);
			} catch (Exception e) {
				// a pair that can't be compared counts as a conflict
				conflicts.add(index);
			}
		}
		this.leftValues = Collections.unmodifiableList(leftValues);
		this.rightValues = Collections.unmodifiableList(rightValues);
		this.conflicts = Collections.unmodifiableList(conflicts);
		
		// The last two columns hold integer handles for the left and right sources, which each
		// side's PhysicalStructure maps back to a file name.
		final int lhsHandle = set.getInt(colCount - 1);
		final int rhsHandle = set.getInt(colCount);
		leftHandFile = lhs.getOriginalFilename(lhsHandle);
		rightHandFile = rhs.getOriginalFilename(rhsHandle);
	}
	
	@Override
	public DifferenceType getType() { return type; }
	
	@Override
	public List<Object> getKeys() { return keys; }
	
	@Override
	public List<Object> getLeftValues() { return leftValues; }
	
	@Override
	public List<Object> getRightValues() { return rightValues; }
	
	@Override
	public List<Integer> getConflicts() { return conflicts; }
	
	@Override
	public String getLeftHandFile() { return leftHandFile; }
	
	@Override
	public String getRightHandFile() { return rightHandFile; }
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// For CONFLICTING rows every value pair is printed with " != ", including pairs that
		// matched. One-sided rows show only the keys and that side's file.
		switch (type) {
			case CONFLICTING : {
				sb.append("Difference{");
				sb.append(keys);
				sb.append(" [");
				for (int i = 0; i < leftValues.size(); i += 1) {
					sb.append(leftValues.get(i));
					sb.append(" != ");
					sb.append(rightValues.get(i));
					sb.append(i == leftValues.size() - 1 ? "" : ", ");
				}
				sb.append("] (from \"");
				sb.append(leftHandFile);
				sb.append("\" and \"");
				sb.append(rightHandFile);
				sb.append("\")}");
				return sb.toString();
			}
			case ONLY_ON_LEFT : {
				sb.append("Difference{");
				sb.append(keys);
				sb.append(" is missing on right");
				sb.append("} (defined in \"");
				sb.append(leftHandFile);
				sb.append("\")}");
				return sb.toString();
			}
			case ONLY_ON_RIGHT : {
				sb.append("Difference{");
				sb.append(keys);
				sb.append(" is missing on left");
				sb.append("} (defined in \"");
				sb.append(rightHandFile);
				sb.append("\")}");
				return sb.toString();
			}
			// No current DifferenceType constant reaches this branch.
			default : throw new Error("Unknown difference type: " + type);
		}
	}
}

/*
 * Checks that building a DiffEngine validates its DiffConfiguration. Each case starts from a fresh
 * valid setup, breaks one setting and expects that exact DiffConfigurationException message.
 */
package com.zaldarex.util.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldarex.util.diff.cfg.FilterType;

import org.junit.Test;

public class DiffConfigurationTest {
	
	/**
	 * Two named columns per side, comma delimited, key column 0 and an equality comparison on
	 * column 1. The first test line expects the engine to accept this, so each later rejection
	 * comes from its single change.
	 */
	private static DiffConfiguration valid() {
		final DiffConfiguration cfg = new DiffConfiguration();
		cfg.leftHandSide().columns("id", "value").delimiter(',');
		cfg.rightHandSide().columns("id", "value").delimiter(',');
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1);
		return cfg;
	}
	
	/**
	 * The test fails if construction succeeds, and also fails through assertEquals if the
	 * rejection carries any other message.
	 */
	private static void assertRejected(final DiffConfiguration cfg, final String message) {
		try {
			new DiffEngine(cfg);
			fail("accepted, expected: " + message);
		} catch (final DiffConfigurationException e) {
			assertEquals(message, e.getMessage());
		}
	}
	
	@Test
	public void validateReportsEachConfigurationError() throws Exception {
		new DiffEngine(valid());
		
		DiffConfiguration cfg = valid();
		cfg.leftHandSide().delimiter("");
		assertRejected(cfg, "Missing delimiter on left hand side");
		
		cfg = valid();
		cfg.rightHandSide().delimiter("");
		assertRejected(cfg, "Missing delimiter on right hand side");
		
		cfg = valid();
		cfg.leftHandSide().columns();
		assertRejected(cfg, "Missing columns on left hand side");
		
		cfg = valid();
		cfg.rightHandSide().columns();
		assertRejected(cfg, "Missing columns on right hand side");
		
		cfg = valid();
		cfg.joins.left.clear();
		cfg.joins.right.clear();
		assertRejected(cfg, "No keys specified");
		
		cfg = valid();
		cfg.joins.right.add(1);
		assertRejected(cfg, "DIfferent number of keys on either side");
		
		cfg = valid();
		// add(0, 2) pairs left column 0 with right column 2. The right side has only two columns,
		// so the message names the right side and index 2.
		cfg.keys().add(0, 2);
		assertRejected(cfg, "Invalid key index on right hand side: 2");
		
		cfg = valid();
		cfg.comparisons().addEquality("nope");
		assertRejected(cfg, "Invalid comparison on left hand side: nope");
		
		cfg = valid();
		cfg.filter().addLeft(5, "x", FilterType.EQUAL);
		assertRejected(cfg, "Invalid filter index on left hand side: 5");
	}
}

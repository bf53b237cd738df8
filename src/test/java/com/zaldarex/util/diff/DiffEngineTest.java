/*
 * Runs DiffEngine end to end on small delimited files written into a JUnit temporary folder, then
 * checks the returned DiffResult, its counts and the texts sent to a ProgressMonitor. Each test
 * builds a DiffConfiguration, creates the engine, and calls process with each side given as a
 * path, a list of paths or a file-name glob. Some tests set column types only after the engine
 * exists and still expect those types to apply.
 */
package com.zaldarex.util.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldarex.util.diff.cfg.FilterType;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffEngineTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/** Keeps every message, each prefixed with its level. */
	static class RecordingMonitor implements ProgressMonitor {
		/**
		 * Messages are kept in arrival order, so a test can compare the whole list or search it
		 * for one entry.
		 */
		final List<String> messages = new ArrayList<String>();
		@Override public void onError(final String message) { messages.add("ERROR " + message); }
		@Override public void onDebug(final String message) { messages.add("DEBUG " + message); }
		@Override public void onInfo(final String message) { messages.add("INFO " + message); }
		@Override public void onWarning(final String message) { messages.add("WARNING " + message); }
	}
	
	/**
	 * The content is encoded with the platform default charset. The path comes back as a String,
	 * the form that process is called with.
	 */
	private String write(final String name, final String content) throws Exception {
		final File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes());
		return file.getPath();
	}
	
	/**
	 * Columns are given only as a count. The logging test shows that index 1 is reported as COL2.
	 */
	private static DiffConfiguration csv(final int leftColumns, final int rightColumns) {
		final DiffConfiguration cfg = new DiffConfiguration();
		cfg.leftHandSide().columns(leftColumns).delimiter(',');
		cfg.rightHandSide().columns(rightColumns).delimiter(',');
		return cfg;
	}
	
	/**
	 * Returns the one difference of the given type. A second match fails the first assertion
	 * because found is no longer null, and no match fails the second.
	 */
	private static Difference only(final DiffResult result, final DifferenceType type) {
		Difference found = null;
		for (final Difference difference : result) {
			if (difference.getType() == type) {
				assertEquals("one " + type + " in " + result, null, found);
				found = difference;
			}
		}
		assertTrue("no " + type, found != null);
		return found;
	}
	
	@Test
	public void keysAndEqualityComparisonsFindConflictsAndRowsOnOneSide() throws Exception {
		// Left keys 1, 2, 3 meet right keys 1, 2, 4. Key 2 differs in column 2 (20 against 21),
		// giving one conflict; 3 is left only and 4 right only. That is three differences but one
		// differing row. getConflicts holds positions in the comparison list, so [1] is the second
		// comparison, on column 2.
		final DiffConfiguration cfg = csv(3, 3);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1).addEquality(2);
		final DiffResult result = new DiffEngine(cfg).process(
				write("l.csv", "1,x,10\n2,y,20\n3,z,30\n"),
				write("r.csv", "1,x,10\n2,y,21\n4,w,40\n"), ProgressMonitor.NULL);
		
		final Difference conflict = only(result, DifferenceType.CONFLICTING);
		assertEquals(Arrays.asList("2"), conflict.getKeys());
		assertEquals(Arrays.asList("y", "20"), conflict.getLeftValues());
		assertEquals(Arrays.asList("y", "21"), conflict.getRightValues());
		assertEquals(Arrays.asList(1), conflict.getConflicts());
		assertEquals(Arrays.asList("3"), only(result, DifferenceType.ONLY_ON_LEFT).getKeys());
		assertEquals(Arrays.asList("4"), only(result, DifferenceType.ONLY_ON_RIGHT).getKeys());
		assertEquals(3, result.getCount());
		assertEquals(1, result.getDiffCount());
		assertEquals(1, result.getConflictCount());
		assertEquals(1, result.getMissingOnRightCount());
		assertEquals(1, result.getMissingOnLeftCount());
	}
	
	@Test
	public void namedColumnsAndHeaderRows() throws Exception {
		// One header row is skipped on the left and two on the right, so the dash line never
		// reaches the diff. The name amount is column 2 on the left and column 1 on the right;
		// only key 2 differs, 6 against 7.
		final DiffConfiguration cfg = new DiffConfiguration();
		cfg.leftHandSide().columns("id", "name", "amount").delimiter(";").headerRows(1);
		cfg.rightHandSide().columns("id", "amount").delimiter(";").headerRows(2);
		cfg.keys().add("id");
		cfg.comparisons().addEquality("amount");
		final DiffResult result = new DiffEngine(cfg).process(
				write("l.csv", "id;name;amount\n1;a;5\n2;b;6\n"),
				write("r.csv", "ID;AMOUNT\n--;--\n1;5\n2;7\n"), ProgressMonitor.NULL);
		
		assertEquals(1, result.getCount());
		assertEquals(Arrays.asList("2"), only(result, DifferenceType.CONFLICTING).getKeys());
	}
	
	@Test
	public void severalFilesPerSideByListAndGlobWithFilenamePatternKey() throws Exception {
		// The second key part is the number captured from the right file name. Left keys are
		// (a,1), (b,2), (c,1); right keys are (a,1), (c,1), (b,2), (a,2). Only (c,1) differs, 30
		// against 31, and (a,2) is right only, so there are two differences.
		final DiffConfiguration cfg = csv(3, 2);
		cfg.keys().add(0, 0).add(1, Pattern.compile("r_(\\d+)\\.csv"));
		cfg.comparisons().addEquality(2, 1);
		write("r_1.csv", "a,10\nc,31\n");
		write("r_2.csv", "b,20\na,5\n");
		final DiffResult result = new DiffEngine(cfg).process(
				Arrays.asList(write("l1.csv", "a,1,10\nb,2,20\n"), write("l2.csv", "c,1,30\n")),
				new File(folder.getRoot(), "r_*.csv").getPath(), ProgressMonitor.NULL);
		
		assertEquals(2, result.getCount());
		final Difference conflict = only(result, DifferenceType.CONFLICTING);
		assertEquals(Arrays.asList("c", "1"), conflict.getKeys());
		assertTrue(conflict.getLeftHandFile().endsWith("l2.csv"));
		assertTrue(conflict.getRightHandFile().endsWith("r_1.csv"));
		assertEquals(Arrays.asList("a", "2"), only(result, DifferenceType.ONLY_ON_RIGHT).getKeys());
	}
	
	@Test
	public void numericThresholdBetweenDifferentColumnPositions() throws Exception {
		// Left column 2 is compared with right column 1 within 0.5. 10.0 against 10.4 passes; 20.0
		// against 20.6 does not, so only key 2 conflicts.
		final DiffConfiguration cfg = csv(3, 2);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(2, 1, 0.5);
		final DiffResult result = new DiffEngine(cfg).process(
				write("l.csv", "1,apple,10.0\n2,pear,20.0\n"),
				write("r.csv", "1,10.4\n2,20.6\n"), ProgressMonitor.NULL);
		
		assertEquals(1, result.getCount());
		final Difference conflict = only(result, DifferenceType.CONFLICTING);
		assertEquals(Arrays.asList("2"), conflict.getKeys());
		assertEquals(Arrays.asList(0), conflict.getConflicts());
		
		// Integer values, typed after the engine is built, can't be compared as doubles: the pair
		// still counts as a conflict.
		final DiffConfiguration typed = csv(3, 2);
		typed.keys().add(0);
		typed.comparisons().addEquality(2, 1, 0.5);
		final DiffEngine engine = new DiffEngine(typed);
		typed.leftHandSide().setColumnType(2, "INTEGER");
		typed.rightHandSide().setColumnType(1, "INTEGER");
		final DiffResult integers = engine.process(
				write("li.csv", "1,apple,10\n2,pear,20\n"), write("ri.csv", "1,10\n2,23\n"), ProgressMonitor.NULL);
		assertEquals(Arrays.asList(0), only(integers, DifferenceType.CONFLICTING).getConflicts());
		assertEquals(1, integers.getConflictCount());
	}
	
	@Test
	public void filtersKeepEqualAndNotEqualRowsAndBoundTheKeyCheck() throws Exception {
		// The left keeps rows whose column 1 equals keep; the right keeps rows whose column 1 is
		// not drop. Keys 1 and 3 remain on both sides. Key 1 differs, 10 against 11, and no row is
		// left on one side only.
		final DiffConfiguration cfg = csv(3, 3);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(2);
		cfg.filter().addLeft(1, "keep", FilterType.EQUAL).addRight(1, "drop", FilterType.NOT_EQUAL);
		// Key 2 is not unique on the left, but its rows are filtered out.
		final DiffResult result = new DiffEngine(cfg).process(
				write("l.csv", "1,keep,10\n2,drop,20\n2,drop,21\n3,keep,30\n"),
				write("r.csv", "1,keep,11\n2,drop,99\n3,keep,30\n4,drop,40\n"), ProgressMonitor.NULL);
		
		assertEquals(1, result.getCount());
		assertEquals(Arrays.asList("1"), only(result, DifferenceType.CONFLICTING).getKeys());
	}
	
	@Test
	public void groupBySumComparesTheRightTotals() throws Exception {
		// Rows sharing a key are summed. For a, 10+20=30 matches the left. For b, 4+5=9 against 10
		// is the conflict, and c is left only. The sums come back as doubles.
		final DiffConfiguration cfg = csv(2, 2);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1);
		cfg.groupBy(GroupFunction.SUM);
		final DiffResult result = new DiffEngine(cfg).process(
				write("l.csv", "a,30\nb,10\nc,5\n"),
				write("r.csv", "a,10\na,20\nb,4\nb,5\n"), ProgressMonitor.NULL);
		
		assertEquals(2, result.getCount());
		final Difference conflict = only(result, DifferenceType.CONFLICTING);
		assertEquals(Arrays.asList("b"), conflict.getKeys());
		assertEquals(Arrays.asList(10.0), conflict.getLeftValues());
		assertEquals(Arrays.asList(9.0), conflict.getRightValues());
		assertEquals(Arrays.asList("c"), only(result, DifferenceType.ONLY_ON_LEFT).getKeys());
	}
	
	@Test
	public void keysThatAreNotUniqueStopTheDiff() throws Exception {
		// Key 1 occurs twice on the left, so process throws instead of returning. Before that, it
		// reports the key columns and the left table, LHS, at error level.
		final DiffConfiguration cfg = csv(2, 2);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1);
		final RecordingMonitor monitor = new RecordingMonitor();
		try {
			new DiffEngine(cfg).process(write("l.csv", "1,a\n1,b\n"), write("r.csv", "1,a\n"), monitor);
			fail("keys are not unique");
		} catch (final DiffProcessException e) {
			assertEquals("The defined keys did not uniquely identify the records", e.getMessage());
		}
		assertTrue(monitor.messages.toString(),
				monitor.messages.contains("ERROR The keys 0 do not identify unique records in table LHS"));
	}
	
	@Test
	public void dateTimeColumnsInDifferentFormats() throws Exception {
		// Each side parses column 1 with its own SimpleDateFormat pattern into a TIMESTAMP, so
		// equal instants match even though their text differs. Key b is one second apart.
		final DiffConfiguration cfg = csv(2, 2);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1);
		cfg.leftHandSide().setColumnType(1, "TIMESTAMP", "yyyy-MM-dd'T'HH:mm:ss");
		cfg.rightHandSide().setColumnType(1, "TIMESTAMP", "dd/MM/yyyy HH:mm:ss");
		final DiffResult result = new DiffEngine(cfg).process(
				write("l.csv", "a,2024-01-02T10:00:00\nb,2024-01-02T11:00:00\n"),
				write("r.csv", "a,02/01/2024 10:00:00\nb,02/01/2024 11:00:01\n"), ProgressMonitor.NULL);
		
		assertEquals(1, result.getCount());
		final Difference conflict = only(result, DifferenceType.CONFLICTING);
		assertEquals(Arrays.asList("b"), conflict.getKeys());
		assertEquals(Arrays.asList(0), conflict.getConflicts());
		
		// The pattern is converted when it is set. The letter z has no element, and 17 is the
		// offset where the run of z starts.
		try {
			cfg.leftHandSide().setColumnType(1, "TIMESTAMP", "yyyy-MM-dd HH:mm zzz");
			fail("time zones have no HSQLDB format element");
		} catch (final ParseException e) {
			assertEquals(17, e.getErrorOffset());
		}
	}
	
	@Test
	public void dateTimeThresholdInSecondsEitherWay() throws Exception {
		// A threshold of 5.0 on timestamps counts seconds. Key a is 3 s apart and matches. Key b
		// is 9 s apart and key c 10 s, with the right value earlier, so the difference counts in
		// either direction. The loop sets the formats before and then after building the engine,
		// and expects the same result.
		for (final boolean formatsFirst : new boolean[] { true, false }) {
			final DiffConfiguration cfg = csv(2, 2);
			cfg.keys().add(0);
			cfg.comparisons().addEquality(1, 5.0);
			if (formatsFirst)
				setDateFormats(cfg);
			final DiffEngine engine = new DiffEngine(cfg);
			if (!formatsFirst)
				setDateFormats(cfg);
			final DiffResult result = engine.process(
					write("l.csv", "a,2024-01-02 10:00:00\nb,2024-01-02 11:00:00\nc,2024-01-02 12:00:00\n"),
					write("r.csv", "a,02/01/2024 10:00:03\nb,02/01/2024 11:00:09\nc,02/01/2024 11:59:50\n"),
					ProgressMonitor.NULL);
			
			assertEquals(2, result.getCount());
			for (final Difference difference : result) {
				assertEquals(DifferenceType.CONFLICTING, difference.getType());
				assertFalse(difference.getKeys().contains("a"));
				assertEquals(Arrays.asList(0), difference.getConflicts());
			}
		}
	}
	
	private static void setDateFormats(final DiffConfiguration cfg) throws ParseException {
		cfg.leftHandSide().setColumnType(1, "TIMESTAMP", "yyyy-MM-dd HH:mm:ss");
		cfg.rightHandSide().setColumnType(1, "TIMESTAMP", "dd/MM/yyyy HH:mm:ss");
	}
	
	@Test
	public void everyLoggingOptionReportsFilledInTexts() throws Exception {
		// Every logging option is on, and a sample of the texts is checked. The expected glob
		// message shows the pattern as a regular expression with its literal parts quoted. The
		// NOT_EQUAL filter drops row 3,x, and the logged WHERE clause keeps NULLs. Key 2 conflicts
		// (b against c), and 4 and 5 are right only.
		final DiffConfiguration cfg = csv(2, 2);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1);
		cfg.filter().addLeft(1, "x", FilterType.NOT_EQUAL);
		final DiffEngine engine = new DiffEngine(cfg);
		engine.setConfigLogLevel(DiffEngine.ConfigLogLevel.FULL);
		engine.setLogFileDetails(true);
		engine.setLogPreFilterRowCount(true);
		engine.setLogPostFilterRowCount(true);
		engine.setLogRowCountWithDifferences(true);
		engine.setLogRowCountOnlyOnLHS(true);
		engine.setLogRowCountOnlyOnRHS(true);
		final RecordingMonitor monitor = new RecordingMonitor();
		write("l_1.csv", "1,a\n2,b\n3,x\n");
		engine.process(new File(folder.getRoot(), "l_*.csv").getPath(),
				write("r.csv", "1,a\n2,c\n4,d\n5,e\n"), monitor);
		
		final String all = String.join("\n", monitor.messages);
		assertFalse(all, all.contains("NLS missing message"));
		for (final String expected : new String[] {
				"INFO Found 1 file(s) matching pattern \\Ql_\\E.*\\Q.csv\\E for the left hand side",
				"DEBUG Created temporary file cdbfile-",
				"INFO Appending file l_1.csv",
				"INFO Comparing left column COL2 with right column COL2",
				"INFO Matching left key column COL1 with right key column COL1",
				"INFO 3 left hand side rows before the filter",
				"INFO 4 right hand side rows before the filter",
				"INFO 2 left hand side rows after the filter WHERE ((LHS.COL2<>'x' OR LHS.COL2 IS NULL) )",
				"INFO 4 right hand side rows after the filter",
				"INFO 1 row has conflicts",
				"INFO 0 rows are on the left hand side only",
				"INFO 2 rows are on the right hand side only",
				"DEBUG Deleted temporary file cdbfile-" }) {
			assertTrue(expected + " in\n" + all, all.contains(expected));
		}
	}
	
	@Test
	public void aMissingInputFileIsReportedWithItsCause() throws Exception {
		// A missing left file makes process throw a DiffProcessException whose cause is the
		// FileNotFoundException. The monitor receives exactly one error, which names the cause and
		// the path. The second case expects the same exception message form, reported as no files
		// found.
		final DiffConfiguration cfg = csv(2, 2);
		cfg.keys().add(0);
		cfg.comparisons().addEquality(1);
		final RecordingMonitor monitor = new RecordingMonitor();
		final String missing = new File(folder.getRoot(), "missing.csv").getPath();
		try {
			new DiffEngine(cfg).process(missing, Collections.singletonList(write("r.csv", "1,a\n")), monitor);
			fail("the left file is missing");
		} catch (final DiffProcessException e) {
			assertEquals("Failed to concatenate the left hand side files", e.getMessage());
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
		assertEquals(Arrays.asList("ERROR Failed to concatenate the left hand side files. Caused by "
				+ "FileNotFoundException: File not found: " + missing + "."), monitor.messages);
		
		// A pattern in a missing folder matches no file.
		monitor.messages.clear();
		try {
			new DiffEngine(cfg).process(write("l.csv", "1,a\n"), new File(missing, "r_*.csv").getPath(), monitor);
			fail("the right folder is missing");
		} catch (final DiffProcessException e) {
			assertEquals("Failed to concatenate the right hand side files", e.getMessage());
		}
		assertEquals(Arrays.asList("ERROR Failed to concatenate the right hand side files. Caused by "
				+ "FileNotFoundException: No files found for the right hand side."), monitor.messages);
	}
}

/*
 * Starts the Usage, DataGenerator and CSVDiff programs as separate JVMs on the running java and
 * class path, and checks their exit code and printed output. DataGenerator first produces the two
 * files that CSVDiff then compares.
 */
package com.zaldarex.util.diff.internal.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the programs as their users do: in a working folder of their own, on this class path.
 */
public class ProgramsTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Standard error is merged into the output, which is read to its end before waiting, so the
	 * child cannot stall on a full pipe. A nonzero exit fails with the output as the message.
	 */
	private static String run(final File directory, final Class<?> program) throws Exception {
		final Process process = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), program.getName())
				.directory(directory).redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(output, 0, process.exitValue());
		return output;
	}
	
	@Test
	public void usageDiffsTheShippedFiles() throws Exception {
		final String output = run(new File("examples/usage"), Usage.class);
		
		assertTrue(output, output.contains("DiffResult{1 differing rows, with 1 conflicts. 3 differences available}"));
		assertTrue(output, output.contains("Difference{[b, 1] [20 != 25]"));
		assertTrue(output, output.contains("Difference{[d, 2] is missing on right}"));
		assertTrue(output, output.contains("Difference{[a, 2] is missing on left}"));
	}
	
	@Test
	public void csvDiffComparesTwoGeneratedFiles() throws Exception {
		final File working = folder.newFolder("working");
		// Each run writes data.csv into the root, so it is moved into the working folder under the
		// next name before the following run.
		for (final String name : new String[] { "data.csv", "data2.csv" }) {
			run(folder.getRoot(), DataGenerator.class);
			Files.move(new File(folder.getRoot(), "data.csv").toPath(), new File(working, name).toPath());
		}
		// Expects 1000 pipe-separated rows of 30 fields, whose first two fields together are
		// unique.
		final List<String> rows = Files.readAllLines(new File(working, "data.csv").toPath());
		assertEquals(1000, rows.size());
		final Set<String> keys = new HashSet<String>();
		for (final String row : rows) {
			final String[] fields = row.split("\\|");
			assertEquals(30, fields.length);
			assertTrue(row, keys.add(fields[0] + "|" + fields[1]));
		}
		
		final String output = run(folder.getRoot(), CSVDiff.class);
		
		// Matched rows differ in their random COL5; the rest are on one side only.
		final Matcher results = Pattern.compile("(\\d+) results").matcher(output);
		assertTrue(output, results.find());
		final int different = Integer.parseInt(results.group(1));
		assertTrue(output, results.find());
		final int missing = Integer.parseInt(results.group(1));
		assertTrue(output, different > 500 && different + missing >= 1000);
	}
}

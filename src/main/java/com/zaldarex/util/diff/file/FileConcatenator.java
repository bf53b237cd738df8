package com.zaldarex.util.diff.file;

import com.zaldarex.util.diff.ProgressMonitor;
import com.zaldarex.util.diff.cfg.LogicalStructure;
import com.zaldarex.util.diff.cfg.PhysicalStructure;
import com.zaldarex.util.diff.internal.DiffEngineLog;
import com.zaldarex.util.diff.internal.JoinInformationImpl;
import com.zaldarex.util.diff.internal.LogicalStructureImpl;
import com.zaldarex.util.nls.GHMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Merges input files into one temporary file. Each kept line is prefixed with values taken from
 * the filename and an integer handle for the source file. concatenate mutates the given
 * LogicalStructure and join list, so a second call would insert another _GH_FNH column.
 */
public class FileConcatenator {
	private static final File tempDir = new File(System.getProperty("java.io.tmpdir"));
	private static final String newLine = System.getProperty("line.separator");
	private static final Logger logger = DiffEngineLog.logger;
	/**
	 * Keeps temp filenames distinct when several are created in the same millisecond in this JVM.
	 */
	private static final AtomicInteger uid = new AtomicInteger();

	/**
	 * Helper class that can filter files using DOS-like <tt>'*'</tt>
	 * wildcard pattern.
	 *
	 */
	public static class FileFilter implements FilenameFilter {
		/** The compiled pattern built from the filename filter passed to constructor */
		private final Pattern pattern;

		/** Constructs a FilenameFilter helper */
		public FileFilter(String filenameFilter) {
			// Only * is a wildcard: "data*.csv" becomes \Qdata\E.*\Q.csv\E, so dots, ? and other
			// regex characters match literally.
			pattern = Pattern.compile("\\Q" + filenameFilter.replaceAll("\\*", "\\\\E.*\\\\Q") + "\\E");	// Quote everything but the *'s
		}

		/** Returns true if the name matches the pattern passed to the constructor */
		@Override
		public boolean accept(File dir, String name) {
			// matches() requires the whole name to match, not just a substring.
			return pattern.matcher(name).matches();
		}

		@Override
		public String toString() {
			return pattern.pattern();
		}
	}

	/** The expanded (globs replaced) list of files in the concatenation */
	private final List<String> files;
	/** Struct describing the structure of the logical file */
	private final LogicalStructureImpl logicalStructure;
	/** The list of joins */
	private final List<Object> joins;
	/**
	 * The maximum line length in chars; lines exceeding this are skipped with warnings.
	 * Set with system property gh.filecompare.maxlinelength
	 */
	private final int maxLineLength = Integer.getInteger("gh.filecompare.maxlinelength", 10000);

	/**
	 * Creates a new Concatenator for the given filenames and structural information
	 *
	 * @param logicalStructure
	 *            the structure of the logical file
	 * @param filenames
	 *            a list containing the filenames to be concatenated
	 * @param joins
	 *            a list of the joins from Co-ordinator to apply
	 * @param monitor
	 *            the progress monitor for UI display
	 * @param label
	 *            the label included in the message about matched files
	 * @param logFileInfo
	 *            true to report the files found for each pattern
	 */
	public FileConcatenator(LogicalStructure logicalStructure, List<String> filenames, List<Object> joins, ProgressMonitor monitor, String label, boolean logFileInfo) {
		this.logicalStructure = (LogicalStructureImpl) logicalStructure;
		this.joins = joins;
		// Copied so glob expansion never modifies the caller's list.
		this.files = new LinkedList<String>(filenames);

		// Glob expansion
		ListIterator<String> filenameIterator = files.listIterator();
		while (filenameIterator.hasNext()) {
			// If the filename contains any *'s, we need to glob list of files
			String filename = filenameIterator.next();
			// Only the final name component is globbed; the parent directory path is used as
			// given.
			if (filename.contains("*")) {
				File fileSpec = new File(filename);

				FileFilter filter = new FileFilter(fileSpec.getName());
				// The pattern entry is replaced in place by its matches, keeping list order.
				// ListIterator.add inserts before the cursor, so added names are not revisited by
				// next().
				filenameIterator.remove();

				// Matches are added in listFiles order, which is not guaranteed to be sorted. A folder
				// that is missing or can't be listed matches nothing.
				File[] expandedFilenames = fileSpec.getAbsoluteFile().getParentFile().listFiles(filter);
				if (expandedFilenames == null)
					expandedFilenames = new File[0];
				logger.fine("Finding files matching pattern: " + filter.pattern.pattern() + " (" + expandedFilenames.length + ")");
				int count = 0;
				for (File file : expandedFilenames) {
					count++;
					filenameIterator.add(file.getPath());
				}
				// A pattern matching nothing just drops the entry; this message, reporting a count
				// of 0, is the only sign of it.
				if (logFileInfo)
					monitor.onInfo(MessageFormat.format(GHMessages.FileConcatenator_foundFilesMatchingPattern, count, filter.pattern.pattern(), label));
			}
		}

	}

	/** Returns the list of the filenames being concatenated */
	public List<String> getFiles() {
		return files;
	}

	/**
	 * Concatenates the given filenames into one temporary file, returning the descriptor.
	 *
	 * @param monitor
	 *            the progress monitor for UI display
	 * @param logFileInfo
	 *            true to report the temporary file and each file being appended
	 *
	 * @throws IOException
	 *             if a file can't be read or written, or a filename pattern doesn't match
	 */
	public PhysicalStructure concatenate(ProgressMonitor monitor, boolean logFileInfo) throws IOException {

		// Create file
		File concatFile = createDestinationFile();
		logger.fine("Created temporary file for concatenation: " + concatFile);
		if (logFileInfo)
			monitor.onDebug(MessageFormat.format(GHMessages.FileConcatenator_createdTemporaryFileForConcatWithName, concatFile.getName()));

		// Identify filename handles in the joins
		Map<String, Pattern> pseudoCols = new HashMap<String, Pattern>();
		int pc = 0;
		ListIterator<Object> joinIterator = joins.listIterator();
		while (joinIterator.hasNext()) {
			Object join = joinIterator.next();
			if (join instanceof JoinInformationImpl.FilenameHandle) {
				JoinInformationImpl.FilenameHandle fh = (JoinInformationImpl.FilenameHandle) join;
				// Each filename-pattern join is replaced by the name _GH_FNP0, _GH_FNP1, ... in
				// join order, so the join refers to a column by name.
				String sourceProxyColName = "_GH_FNP" + (pc++); // Call these fields pseudo-columns as they are not
																// present in the files, FNP == FileNamePattern
				pseudoCols.put(sourceProxyColName, fh.pattern);
				joinIterator.set(sourceProxyColName);
			}
		}
		// Pseudo-columns go first, named by index to match the order assigned above. For example,
		// columns [a,b] with two patterns become [_GH_FNP0,_GH_FNP1,a,b].
		if (!pseudoCols.isEmpty()) {
			int px = pseudoCols.size();
			String[] newCols = new String[logicalStructure.columns.length + px];
			for (int i = 0; i < px; i++)
				newCols[i] = "_GH_FNP" + i;
			System.arraycopy(logicalStructure.columns, 0, newCols, px, logicalStructure.columns.length);
			logicalStructure.columns = newCols;
		}

		// Insert file-handle column
		String[] newCols = new String[logicalStructure.columns.length + 1];
		System.arraycopy(logicalStructure.columns, 0, newCols, 0, pseudoCols.size());
		newCols[pseudoCols.size()] = "_GH_FNH";
		System.arraycopy(logicalStructure.columns, pseudoCols.size(), newCols, pseudoCols.size() + 1, logicalStructure.columns.length - pseudoCols.size());
		logicalStructure.setColumnType(-1, "INTEGER"); // force type
		logicalStructure.columns = newCols;

		// Inserted count is the pseudo-columns plus the handle column.
		PhysicalStructureImpl physicalStructure = new PhysicalStructureImpl(concatFile, pseudoCols.size() + 1);

		// Create writer
		Writer writer = new FileWriter(concatFile);
		try {
			for (String sourceFilename : files) {
				logger.fine("Appending contents of " + sourceFilename);

				// Map source filename to handle
				Object filenameHandle = physicalStructure.storeOriginalFilename(sourceFilename);
				String fileName = new File(sourceFilename).getName();

				// Display that we are about to start appending the file
				if (logFileInfo)
					monitor.onInfo(MessageFormat.format(GHMessages.FileConcatenator_appendingFile, fileName));

				// Walking joins in order yields values in _GH_FNP0, _GH_FNP1 order. Entries that
				// are not pseudo-column names find no pattern and are skipped.
				StringBuilder pseudoCol = new StringBuilder();
				for (Object join : joins) {
					Pattern pattern = pseudoCols.get(join);
					if (pattern != null) {
						Matcher matcher = pattern.matcher(fileName);
						// The pattern must match the whole base filename; find() only picks which
						// error message to give.
						if (!matcher.matches()) {
							if (pattern.matcher(fileName).find())
								throw new IOException(MessageFormat.format(GHMessages.FileConcatenator_patternMustMatchEntireFilenam, pattern.pattern(), fileName));
							else
								throw new IOException(MessageFormat.format(GHMessages.FileConcatenator_cantMatchPatternAgainstFilename, pattern.pattern(), fileName));
						}
						// Group 1 supplies the value: sales_(\w+)\.csv on sales_east.csv yields
						// east.
						if (matcher.groupCount() == 0)
							throw new IOException(GHMessages.FileConcatenator_filenamePatternMustContainGroup + pattern.pattern());
						pseudoCol.append(matcher.group(1));
						pseudoCol.append(logicalStructure.delimiter);
					}
				}

				// Setup filename header
				char[] header = (pseudoCol.toString() + filenameHandle + logicalStructure.delimiter).toCharArray();
				char[] newLineChars = newLine.toCharArray();

				// Append file
				if (!new File(sourceFilename).exists())
					throw new FileNotFoundException(GHMessages.FileConcatenator_fileNotFound + sourceFilename);
				// Reading and writing use the platform default charset.
				BufferedReader reader = new BufferedReader(new FileReader(sourceFilename));
				try {
					// Skip over headers
					for (int i = 0; i < logicalStructure.headerRowCount; i++) {
						String line = reader.readLine();
						if (line == null)
							break;
					}

					// Read source into result, dropping blank and excessively long lines (and report on them)
					String line;
					// Counts lines after the headers, so reported line numbers exclude header
					// rows.
					long filePosition = 0;
					int blankLinesDropped = 0;
					int excessivelyLongLinesDropped = 0;
					while ((line = reader.readLine()) != null) {
						filePosition++;
						if (line.isEmpty()) {
							// Only the first 10 of each kind are reported one by one; totals come
							// in a single warning after the file.
							if (blankLinesDropped < 10)
								monitor.onDebug(MessageFormat.format(GHMessages.FileConcatenator_skippingOverLineNoAsItsBlank, filePosition));
							blankLinesDropped++;
							continue;
						}
						// Length is in chars; the default limit is 10000.
						if (line.length() > maxLineLength) {
							if (excessivelyLongLinesDropped < 10)
								monitor.onDebug(MessageFormat.format(GHMessages.FileConcatenator_skippingOverLineNoAsItsExcessivelyLongChars, filePosition, line.length()));
							excessivelyLongLinesDropped++;
							continue;
						}
						writer.write(header);		// Prepend filename columns and handle to each line
						writer.write(line);
						writer.write(newLineChars);
					}
					if (blankLinesDropped > 0)
						monitor.onWarning(MessageFormat.format(GHMessages.FileConcatenator_skippedOverLinesInFile, blankLinesDropped, fileName));
					if (excessivelyLongLinesDropped > 0)
						monitor.onWarning(MessageFormat.format(GHMessages.FileConcatenator_skippedOverExcessivelyLongLineInFile, excessivelyLongLinesDropped, fileName));
				} finally {
					reader.close();
				}
			}
			// The writer is closed in finally, so the file is complete only once this returns.
			return physicalStructure;
		} finally {
			writer.close();
		}
	}

	/** Creates a temp file that will be concatenated, returns it */
	private File createDestinationFile() throws IOException {
		// Name is cdbfile-<millis>-<counter> in java.io.tmpdir. deleteOnExit removes the file only
		// when the JVM exits normally.
		StringBuilder builder = new StringBuilder();
		builder.append(tempDir.getAbsolutePath());
		builder.append(File.separatorChar);
		builder.append("cdbfile-");
		builder.append(System.currentTimeMillis());
		builder.append("-").append(uid.incrementAndGet());

		File file = new File(builder.toString());
		file.createNewFile();
		file.deleteOnExit();
		return file;
	}
}

package com.zaldarex.util.diff;

import com.zaldarex.util.db.DatabaseUtils;
import com.zaldarex.util.diff.cfg.PhysicalStructure;
import com.zaldarex.util.diff.file.FileConcatenator;
import com.zaldarex.util.diff.internal.ComparisonInformationImpl.Comparison;
import com.zaldarex.util.diff.internal.ComparisonInformationImpl.EqualityComparison;
import com.zaldarex.util.diff.internal.DiffEngineLog;
import com.zaldarex.util.diff.internal.Filter;
import com.zaldarex.util.diff.internal.LogicalStructureImpl;
import com.zaldarex.util.file2db.File2DbBuilder;
import com.zaldarex.util.file2db.File2DbBuilderFactory;
import com.zaldarex.util.file2db.FileDetails;
import com.zaldarex.util.nls.GHMessages;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

public class DiffEngine {
	/**
	 * Level of configuration messages to be logged.
	 */
	public enum ConfigLogLevel {
		/**
		 * Don't log any config based messages.
		 */
		NONE,
		/**
		 * Log basic config messages (default).
		 */
		BASIC,
		/**
		 * Log all config messages, which includes a list of all comparisons.
		 */
		FULL
	}

	/** Configuration settings */
	private final DiffConfiguration cfg;
	/** Logger used to track intermediary steps */
	private static final Logger logger = DiffEngineLog.logger;

	/**
	 * The level of config information logged.
	 */
	private ConfigLogLevel configLogLevel = ConfigLogLevel.BASIC;

	/**
	 * Flag for whether the progress monitor should get information about each
	 * individual file and the number of records it contains.
	 */
	private boolean logFileDetails = false;

	/**
	 * Flag for whether the progress monitor should get information about how many
	 * records exist in the database before the filter has been applied.
	 */
	private boolean logPreFilterRowCount = false;

	/**
	 * Flag for whether the progress monitor should get information about how many
	 * records exist in the database after the filter has been applied.
	 */
	private boolean logPostFilterRowCount = false;

	/**
	 * Flag for whether the progress monitor should get information about how many
	 * rows with differences were identified.
	 */
	private boolean logRowCountWithDifferences = false;

	/**
	 * Flag for whether the progress monitor should get information about how many
	 * rows exist in LHS file but not in RHS file (based on the key).
	 */
	private boolean logRowCountOnlyOnLHS = false;

	/**
	 * Flag for whether the progress monitor should get information about how many
	 * rows exist in RHS file but not in LHS file (based on the key).
	 */
	private boolean logRowCountOnlyOnRHS = false;

	/**
	 * Constructs a new {@link DiffEngine}
	 * 
	 * @param cfg The configuartion.
	 * @throws DiffConfigurationException If the configuration is not valid.
	 */
	public DiffEngine(DiffConfiguration cfg) throws DiffConfigurationException {
		// A null configuration is rejected before anything is read from it.
		if (cfg == null) {
			throw new IllegalArgumentException(GHMessages.DiffEngine_diffConfigNull);
		}
		this.cfg = cfg;

		// Threshold and grouped comparison columns are loaded as doubles
		for (Comparison c : cfg.comparisons.left) {
			// Every comparison must be an EqualityComparison; any other type fails here with
			// ClassCastException.
			final EqualityComparison comp = (EqualityComparison) c;

			// Columns are forced to DOUBLE only when a threshold applies or grouping is on, since
			// both use SQL arithmetic or aggregates on the values.
			if (comp.threshold == null && cfg.groupBy == GroupFunction.NONE) {
				continue;
			}

			// Threshold settings must be of numeric data, except on date-time columns with a format.
			// The primary is the left column and the secondary the right one.
			final Integer leftIndex = DatabaseUtils.getColumnIndex(cfg.left.columns, comp.primary);
			if (!cfg.left.formats.containsKey(leftIndex))
				cfg.left.setColumnType(leftIndex.intValue(), "DOUBLE");
			final Integer rightIndex = DatabaseUtils.getColumnIndex(cfg.right.columns, comp.secondary);
			if (!cfg.right.formats.containsKey(rightIndex))
				cfg.right.setColumnType(rightIndex.intValue(), "DOUBLE");
		}

		// Validation runs after the types are forced, so it sees the DOUBLE settings.
		cfg.validate();
	}

	/**
	 * Processes the given files and attempts to find all diferences.
	 * 
	 * @param lhsFileName The LHS file to be processed.
	 * @param rhsFileName The RHS file to be processed.
	 * @param progressMonitor Dispatcher of progress to listeners.
	 * @return The result of the diff.
	 * @throws DiffProcessException If an error occurs finding the differences.
	 */
	public DiffResult process(String lhsFileName, String rhsFileName,
			ProgressMonitor progressMonitor) throws DiffProcessException {
		// Single names are wrapped as one-element lists, and every overload ends in the list-based
		// process.
		return process(Collections.singletonList(lhsFileName), Collections
				.singletonList(rhsFileName), progressMonitor);
	}

	/**
	 * Processes the given files and attempts to find all diferences.
	 * 
	 * @param lhsFileNames The LHS files to be processed.
	 * @param rhsFileName The RHS file to be processed.
	 * @param progressMonitor Dispatcher of progress to listeners.
	 * @return The result of the diff.
	 * @throws DiffProcessException If an error occurs finding the differences.
	 */
	public DiffResult process(List<String> lhsFileNames, String rhsFileName,
			ProgressMonitor progressMonitor) throws DiffProcessException {
		return process(lhsFileNames,
				Collections.singletonList(rhsFileName),
				progressMonitor);
	}

	/**
	 * Processes the given files and attempts to find all diferences.
	 * 
	 * @param lhsFileName The LHS file to be processed.
	 * @param rhsFileNames The RHS files to be processed.
	 * @param progressMonitor Dispatcher of progress to listeners.
	 * @return The result of the diff.
	 * @throws DiffProcessException If an error occurs finding the differences.
	 */
	public DiffResult process(String lhsFileName, List<String> rhsFileNames,
			ProgressMonitor progressMonitor) throws DiffProcessException {
		return process(Collections.singletonList(lhsFileName),
				rhsFileNames,
				progressMonitor);
	}

	/**
	 * Processes the given files and attempts to find all diferences.
	 * 
	 * @param lhsFileNames The LHS files to be processed.
	 * @param rhsFileNames The RHS files to be processed.
	 * @param progressMonitor Dispatcher of progress to listeners.
	 * @return The result of the diff.
	 * @throws DiffProcessException If an error occurs finding the differences.
	 */
	public DiffResult process(List<String> lhsFileNames,
			List<String> rhsFileNames, ProgressMonitor progressMonitor)
			throws DiffProcessException {
		logger.fine("Initialising diff engine");

		/* Concatenate the LHS files into a single physical file. */
		PhysicalStructure lhsFiles;
		try {
			FileConcatenator lhs =
					new FileConcatenator(cfg.left, lhsFileNames, cfg.joins.left,
							progressMonitor, GHMessages.DiffEngine_fileConcatLabelLHS,
							logFileDetails);
			// An empty file list becomes an exception so it goes through the same reporting path
			// as any other concatenation failure.
			if (lhs.getFiles().isEmpty()) {
				throw new FileNotFoundException(GHMessages.DiffEngine_noFilesLHS);
			}
			lhsFiles = lhs.concatenate(progressMonitor, logFileDetails);
		} catch (Throwable t) {
			/*
			 * Report the failure with all its causes and re-throw the appropriate
			 * exception.
			 */
			StringBuilder sb = new StringBuilder();
			sb.append(GHMessages.DiffEngine_failedToConcatenateLHSFiles);

			{
				Object[] args = { t.getMessage(), t.getClass().getSimpleName() };
				sb.append(MessageFormat.format(
						GHMessages.DiffEngine_causedByThrowableInfo, args));
			}

			// Each nested cause is appended, skipping causes with null or blank messages. The
			// top-level throwable is always included.
			Throwable cause = t.getCause();
			while (cause != null) {
				if (cause.getMessage() != null
						&& !cause.getMessage().trim().isEmpty()) {
					Object[] args = { cause.getMessage(),
							cause.getClass().getSimpleName() };
					sb.append(MessageFormat.format(
							GHMessages.DiffEngine_causedByThrowableInfo, args));
				}

				cause = cause.getCause();
			}

			progressMonitor.onError(sb.toString());
			// The monitor gets the full cause chain as text, and the original throwable is kept as
			// the cause.
			throw new DiffProcessException(
					GHMessages.DiffEngine_failedToConcatFilesLHS, t);
		}

		PhysicalStructure rhsFiles;
		try {
			FileConcatenator rhs =
					new FileConcatenator(cfg.right, rhsFileNames, cfg.joins.right,
							progressMonitor, GHMessages.DiffEngine_fileConcatLabelRHS,
							logFileDetails);
			if (rhs.getFiles().isEmpty()) {
				throw new FileNotFoundException(GHMessages.DiffEngine_noFilesRHS);
			}
			rhsFiles = rhs.concatenate(progressMonitor, logFileDetails);
		} catch (Throwable t) {
			/*
			 * Report the failure with all its causes and re-throw the appropriate
			 * exception.
			 */
			StringBuilder sb = new StringBuilder();
			sb.append(GHMessages.DiffEngine_failedToConcatenateRHSFiles);
			{
				Object[] args = { t.getMessage(), t.getClass().getSimpleName() };
				sb.append(MessageFormat.format(
						GHMessages.DiffEngine_causedByThrowableInfo, args));
			}

			Throwable cause = t.getCause();
			while (cause != null) {
				if (cause.getMessage() != null
						&& !cause.getMessage().trim().isEmpty()) {
					Object[] args = { cause.getMessage(),
							cause.getClass().getSimpleName() };
					sb.append(MessageFormat.format(
							GHMessages.DiffEngine_causedByThrowableInfo, args));
				}

				cause = cause.getCause();
			}

			progressMonitor.onError(sb.toString());
			throw new DiffProcessException(
					GHMessages.DiffEngine_failedToConcatFilesRHS, t);
		}

		/* Ensure the column types for the loading are also shifted. */
		Map<Object, String> shiftedLHSTypes = new HashMap<Object, String>();
		// Types were configured against the original column positions. Integer keys are moved by
		// the number of columns inserted during concatenation so they match the loaded table, e.g.
		// a type at index 2 with 1 inserted column is registered at index 3. Name keys are copied
		// unchanged.
		for (Entry<Object, String> entry : cfg.left.types.entrySet()) {
			if (entry.getKey() instanceof Integer) {
				Integer shifted =
						Integer.valueOf(((Integer) entry.getKey()).intValue()
								+ lhsFiles.getInsertedColumnCount());
				shiftedLHSTypes.put(shifted, entry.getValue());
			} else {
				shiftedLHSTypes.put(entry.getKey(), entry.getValue());
			}
		}

		Map<Object, String> shiftedRHSTypes = new HashMap<Object, String>();
		// This is the same shift using the RHS inserted column count, which can differ from the
		// LHS count.
		for (Entry<Object, String> entry : cfg.right.types.entrySet()) {
			if (entry.getKey() instanceof Integer) {
				Integer shifted =
						Integer.valueOf(((Integer) entry.getKey()).intValue()
								+ rhsFiles.getInsertedColumnCount());
				shiftedRHSTypes.put(shifted, entry.getValue());
			} else {
				shiftedRHSTypes.put(entry.getKey(), entry.getValue());
			}
		}

		/* If the user wishes to know which comparisons have been made, log this. */
		/* Also log details of the key column. */
		switch (configLogLevel) {
			// Unknown levels log nothing, the same as NONE.
			default:
			case NONE:
				break;

			// FULL has no break, so after listing comparisons it falls through into BASIC. Key
			// columns are therefore logged at every level except NONE.
			case FULL:
				for (Comparison comparison : cfg.comparisons.left) {
					try {
						progressMonitor
								.onInfo(MessageFormat
										.format(
												GHMessages.DiffEngine_comparisonColumns,
												getColumnName(cfg.left, lhsFiles, comparison.primary),
												getColumnName(cfg.right, rhsFiles, comparison.secondary)));
					} catch (Throwable e) {
						progressMonitor
								.onWarning(GHMessages.DiffEngine_failedToListAllComparisonFields);
						// This leaves only the comparison loop; control still falls through to key
						// logging.
						break;
					}
				}

			case BASIC:
				try {
					Iterator<Object> lChkItr = cfg.joins.left.iterator();
					Iterator<Object> rChkItr = cfg.joins.right.iterator();
					// Right keys are taken in step with left keys. If the right list is shorter,
					// the NoSuchElementException is caught below and reported as a warning; extra
					// right keys are never listed.
					while (lChkItr.hasNext()) {
						progressMonitor
								.onInfo(MessageFormat
										.format(
												GHMessages.DiffEngine_matchedKeyColumns,
												getColumnName(cfg.left, lhsFiles, lChkItr.next()),
												getColumnName(cfg.right, rhsFiles, rChkItr.next())));
					}
				} catch (Throwable e) {
					progressMonitor
							.onWarning(GHMessages.DiffEngine_failedToListAllKeyFields);
				}
		}

		/* Now we can load the concatenated files into the database. */
		File2DbBuilder b =
				File2DbBuilderFactory
						.createHSqlDbBuilder()
						.addFileDetails(
								FileDetails.create(cfg.left.name, cfg.left.columns,
										shiftedLHSTypes, cfg.left.delimiter, cfg.joins.left,
										lhsFiles.getPhysicalFile()))
						.addFileDetails(
								FileDetails.create(cfg.right.name, cfg.right.columns,
										shiftedRHSTypes, cfg.right.delimiter, cfg.joins.right,
										rhsFiles.getPhysicalFile()));

		/* Process all the data. */
		Connection conn = null;
		try {
			conn = b.buildConnection();

			final DiffResult result =
					diff(conn, lhsFiles, rhsFiles, progressMonitor);

			/* Log the meta information. */
			if (this.logRowCountWithDifferences) {
				// A count of exactly 1 selects the singular message; 0 and larger counts use the
				// plural one.
				if (result.getDiffCount() == 1) {
					Object[] args = { Long.valueOf(result.getDiffCount()) };
					progressMonitor.onInfo(MessageFormat.format(
							GHMessages.DiffEngine_rowWithConflicts, args));
				} else {
					Object[] args = { Long.valueOf(result.getDiffCount()) };
					progressMonitor.onInfo(MessageFormat.format(
							GHMessages.DiffEngine_rowsWithConflicts, args));
				}
			}

			if (this.logRowCountOnlyOnLHS) {
				// Rows only on the LHS are those counted as missing on the right.
				if (result.getMissingOnRightCount() == 1) {
					Object[] args = { Long.valueOf(result.getMissingOnRightCount()) };
					progressMonitor.onInfo(MessageFormat.format(
							GHMessages.DiffEngine_lhsRowNotOnRHS, args));
				} else {
					Object[] args = { Long.valueOf(result.getMissingOnRightCount()) };
					progressMonitor.onInfo(MessageFormat.format(
							GHMessages.DiffEngine_lhsRowsNotOnRHS, args));
				}
			}

			if (this.logRowCountOnlyOnRHS) {
				if (result.getMissingOnLeftCount() == 1) {
					Object[] args = { Long.valueOf(result.getMissingOnLeftCount()) };
					progressMonitor.onInfo(MessageFormat.format(
							GHMessages.DiffEngine_rhsRowNotOnLHS, args));
				} else {
					Object[] args = { Long.valueOf(result.getMissingOnLeftCount()) };
					progressMonitor.onInfo(MessageFormat.format(
							GHMessages.DiffEngine_rhsRowsNotOnLHS, args));
				}
			}

			return result;
		} catch (DiffProcessException dpe) {
			// A DiffProcessException, such as non-unique keys, is passed on unwrapped and without
			// the SQL failure report.
			throw dpe;
		} catch (Throwable t) {
			/*
			 * Report the failure with all its causes and re-throw the appropriate
			 * exception.
			 */
			StringBuilder sb = new StringBuilder();
			sb.append(GHMessages.DiffEngine_failedToFindDifferencesDueToSqlFailure);
			{
				Object[] args = { t.getMessage(), t.getClass().getSimpleName() };
				sb.append(MessageFormat.format(
						GHMessages.DiffEngine_causedByThrowableInfo, args));
			}

			Throwable cause = t.getCause();
			while (cause != null) {
				if (cause.getMessage() != null
						&& !cause.getMessage().trim().isEmpty()) {
					Object[] args = { cause.getMessage(),
							cause.getClass().getSimpleName() };
					sb.append(MessageFormat.format(
							GHMessages.DiffEngine_causedByThrowableInfo, args));
				}

				cause = cause.getCause();
			}

			progressMonitor.onError(sb.toString());
			throw new DiffProcessException(
					GHMessages.DiffEngine_failedToCompareFiles, t);
		} finally {
			/* Clean-up resources used in the loading, etc. process. */
			if (conn != null) {
				// Close failures are ignored so they cannot replace the result or the original
				// exception.
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}

			try {
				// Temporary concatenated files are kept only when preserveConcatenatedFiles is
				// set. Delete failures are silent, and only successful deletions are logged.
				if (!DiffEngineLog.preserveConcatenatedFiles) {
					if (lhsFiles.getPhysicalFile().delete()) {
						if (logFileDetails) {
							Object[] args = { lhsFiles.getPhysicalFile().getName() };
							progressMonitor.onDebug(MessageFormat.format(
									GHMessages.DiffEngine_deletedTemporaryFile, args));
						}
					}
					if (rhsFiles.getPhysicalFile().delete()) {
						if (logFileDetails) {
							Object[] args = { rhsFiles.getPhysicalFile().getName() };
							progressMonitor.onDebug(MessageFormat.format(
									GHMessages.DiffEngine_deletedTemporaryFile, args));
						}
					}
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Sets the level of config information that will be logged.
	 * 
	 * @param level The level of config information.
	 */
	public void setConfigLogLevel(ConfigLogLevel level) {
		// A null level is ignored and the current level kept.
		if (level != null) {
			this.configLogLevel = level;
		}
	}

	/**
	 * Sets the flag for whether the progress monitor should get information about
	 * each individual file and the number of records it contains.
	 * 
	 * @param logFileDetails If file details should be logged or not.
	 */
	public void setLogFileDetails(boolean logFileDetails) {
		this.logFileDetails = logFileDetails;
	}

	/**
	 * Sets the flag for whether the progress monitor should get information about
	 * the number of rows before filters are applied.
	 * 
	 * @param logRowCount If row count details should be logged or not.
	 */
	public void setLogPreFilterRowCount(boolean logRowCount) {
		this.logPreFilterRowCount = logRowCount;
	}

	/**
	 * Sets the flag for whether the progress monitor should get information about
	 * the number of rows after filters are applied.
	 * 
	 * @param logRowCount If row count details should be logged or not.
	 */
	public void setLogPostFilterRowCount(boolean logRowCount) {
		this.logPostFilterRowCount = logRowCount;
	}

	/**
	 * Sets the flag for whether the progress monitor should get information about
	 * the number of rows where differences were identified.
	 * 
	 * @param logRowCount If row count details should be logged or not.
	 */
	public void setLogRowCountWithDifferences(boolean logRowCount) {
		this.logRowCountWithDifferences = logRowCount;
	}

	/**
	 * Sets the flag for whether the progress monitor should get information about
	 * the number of rows that only exist in the LHS.
	 * 
	 * @param logRowCount If row count details should be logged or not.
	 */
	public void setLogRowCountOnlyOnLHS(boolean logRowCount) {
		this.logRowCountOnlyOnLHS = logRowCount;
	}

	/**
	 * Sets the flag for whether the progress monitor should get information about
	 * the number of rows that only exist in the RHS.
	 * 
	 * @param logRowCount If row count details should be logged or not.
	 */
	public void setLogRowCountOnlyOnRHS(boolean logRowCount) {
		this.logRowCountOnlyOnRHS = logRowCount;
	}

	/**
	 * Finds all the differences between the given two files.
	 * 
	 * @param conn The open connection to the HSQLDB database that contains
	 *          processed files.
	 * @param lhs The LHS files being processed.
	 * @param rhs The RHS files being processed.
	 * @param progressMonitor Listener who is notified of any progress or messages
	 *          to be logged.
	 * @return The result of the comparison.
	 * @throws SQLException If a problem occurs executing the SQL.
	 * @throws DiffProcessException If unexpected state is discovered.
	 */
	protected DiffResult diff(Connection conn, PhysicalStructure lhs,
			PhysicalStructure rhs, ProgressMonitor progressMonitor)
			throws SQLException, DiffProcessException {
		/* We record the number of rows before filters are applied. */
		if (this.logPreFilterRowCount) {
			Statement statement = null;

			try {
				// These counts cover the whole loaded table, before any filter.
				statement = conn.createStatement();
				ResultSet rs =
						statement.executeQuery("SELECT COUNT(*) FROM " + cfg.left.name); //$NON-NLS-1$
				rs.next();

				Object[] args = { Integer.valueOf(rs.getInt(1)) };
				progressMonitor.onInfo(MessageFormat.format(
						GHMessages.DiffEngine_lhsRowsCountBeforeFilter, args));
			} catch (Throwable t) {
				progressMonitor
						.onWarning(GHMessages.DiffEngine_failedToCalculateLHSRowsCountBeforeFilter);
			} finally {
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
					}
				}
			}

			try {
				statement = conn.createStatement();
				ResultSet rs =
						statement.executeQuery("SELECT COUNT(*) FROM " + cfg.right.name); //$NON-NLS-1$
				rs.next();

				Object[] args = { Integer.valueOf(rs.getInt(1)) };
				progressMonitor.onInfo(MessageFormat.format(
						GHMessages.DiffEngine_rhsRowsCountBeforeFilter, args));
			} catch (Throwable t) {
				progressMonitor
						.onWarning(GHMessages.DiffEngine_failedToCalculateRHSRowsCountBeforeFilter);
			} finally {
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
					}
				}
			}
		}

		/* Define the query to take place. First the list of columns. */
		StringBuilder sql = new StringBuilder("SELECT "); //$NON-NLS-1$
		// The result columns come in this order: left keys, right keys, each comparison pair (left
		// then right), then the two _GH_FNH columns. DiffResultImpl receives this result set, so
		// reordering here changes what it sees at each position.
		List<String> lhsKeyColumns = new LinkedList<String>();
		for (Iterator<Object> keys = cfg.joins.left.iterator(); keys.hasNext();) {
			Object keyColumn = keys.next();

			sql.append(cfg.left.name).append(".");
			sql.append(getColumnName(cfg.left, lhs, keyColumn));
			lhsKeyColumns.add(getColumnName(cfg.left, lhs, keyColumn));

			sql.append(",");
		}
		List<String> rhsKeyColumns = new LinkedList<String>();
		for (Iterator<Object> keys = cfg.joins.right.iterator(); keys.hasNext();) {
			Object keyColumn = keys.next();

			sql.append(cfg.right.name).append(".");
			sql.append(getColumnName(cfg.right, rhs, keyColumn));
			rhsKeyColumns.add(getColumnName(cfg.right, rhs, keyColumn));

			sql.append(",");
		}
		for (Iterator<Comparison> it = cfg.comparisons.left.iterator(); it
				.hasNext();) {
			Comparison pair = it.next();

			sql.append(comparisonColumn(cfg.left, lhs, pair.primary));
			sql.append(",");
			// Only the RHS value is wrapped in the group function; the LHS column is listed in
			// GROUP BY instead.
			sql.append(comparisonColumn(cfg.right, rhs, pair.secondary, cfg.groupBy));

			sql.append(",");
		}

		/* The internal _GH_FNH column of each table */
		sql.append(cfg.left.name).append(".\"_GH_FNH\"");
		sql.append(",");
		sql.append(cfg.right.name).append(".\"_GH_FNH\"");

		/* Now define the matching records. */
		sql.append(" FROM ");
		sql.append(cfg.left.name);
		sql.append(" FULL JOIN ");
		sql.append(cfg.right.name);
		sql.append(" ON ");
		// Key pairs are matched by position in joins.left and joins.right, and the loop is driven
		// by the left list.
		for (Iterator<Object> leftKeys = cfg.joins.left.iterator(), rightKeys =
				cfg.joins.right.iterator(); leftKeys.hasNext();) {
			sql.append(cfg.left.name).append(".");
			sql.append(getColumnName(cfg.left, lhs, leftKeys.next()));
			sql.append("=");
			sql.append(cfg.right.name).append(".");
			sql.append(getColumnName(cfg.right, rhs, rightKeys.next()));

			sql.append(leftKeys.hasNext() ? " AND " : "");
		}

		/* Define the WHERE usage if filters are defined. */
		StringBuilder lhsFilter = new StringBuilder();
		boolean hasFilter = false;
		for (Iterator<Filter> it = cfg.filters.left.iterator(); it.hasNext();) {
			// Each filter becomes (col=value OR col IS NULL). After the FULL JOIN a row present
			// only on the other side has NULLs here, and without the IS NULL branch the filter
			// would drop it. Filters are ANDed together.
			lhsFilter.append(hasFilter ? " AND " : " WHERE (");
			hasFilter = true;

			Filter filter = it.next();

			lhsFilter.append('(');
			lhsFilter.append(cfg.left.name).append(".");
			lhsFilter.append(getColumnName(cfg.left, lhs, filter.getColumn()));

			/* Define the right operator element. */
			switch (filter.getType()) {
				case EQUAL:
				default:
					lhsFilter.append("=");
					break;
				case NOT_EQUAL:
					lhsFilter.append("<>");
					break;
			}

			// getColumnIndex adds the inserted column count and getColumnType subtracts it again,
			// so the type is looked up under the configured index.
			Integer index = getColumnIndex(cfg.left, lhs, filter.getColumn());
			String type = getColumnType(cfg.left, lhs, index);
			// A value is quoted when the column has no type, an empty type or VARCHAR in any case.
			// Other types receive the value unquoted, exactly as written.
			boolean quote =
					(type == null || type.isEmpty() || "VARCHAR"
							.equalsIgnoreCase(type));
			lhsFilter.append(quote ? "'" : "");
			// Embedded single quotes are doubled so the literal stays intact, e.g. it's becomes
			// 'it''s'.
			lhsFilter.append(quote ? String.valueOf(filter.getValue()).replace("'", "''")
					: filter.getValue());
			lhsFilter.append(quote ? "' OR " : " OR ");

			lhsFilter.append(cfg.left.name).append(".");
			lhsFilter.append(getColumnName(cfg.left, lhs, filter.getColumn()));

			/*
			 * Consider when the record does not exist and therefore null must be
			 * considered.
			 */
			lhsFilter.append(" IS NULL)");
		}

		// The unclosed LHS filter goes into the main query first, and only afterwards is " )"
		// added. That turns lhsFilter into a standalone WHERE clause for the count and uniqueness
		// queries, while the main query's WHERE stays open for the RHS filter.
		sql.append(lhsFilter);
		if (hasFilter) {
			lhsFilter.append(" )");
		}

		/* We also have to add filter that can be on the right dataset. */
		StringBuilder rhsFilter = new StringBuilder();
		for (Iterator<Filter> it = cfg.filters.right.iterator(); it.hasNext();) {
			rhsFilter.append(hasFilter ? " AND " : " WHERE (");
			hasFilter = true;

			Filter filter = it.next();

			rhsFilter.append('(');
			rhsFilter.append(cfg.right.name).append(".");
			rhsFilter.append(getColumnName(cfg.right, rhs, filter.getColumn()));

			/* Define the right operator element. */
			switch (filter.getType()) {
				case EQUAL:
				default:
					rhsFilter.append("=");
					break;
				case NOT_EQUAL:
					rhsFilter.append("<>");
					break;
			}

			Integer index = getColumnIndex(cfg.right, rhs, filter.getColumn());
			String type = getColumnType(cfg.right, rhs, index);
			boolean quote =
					(type == null || type.isEmpty() || "VARCHAR"
							.equalsIgnoreCase(type));
			rhsFilter.append(quote ? "'" : "");
			rhsFilter.append(quote ? String.valueOf(filter.getValue()).replace("'", "''")
					: filter.getValue());
			rhsFilter.append(quote ? "' OR " : " OR ");

			rhsFilter.append(cfg.right.name).append(".");
			rhsFilter.append(getColumnName(cfg.right, rhs, filter.getColumn()));

			/*
			 * Consider when the record does not exist and therefore null must be
			 * considered.
			 */
			rhsFilter.append(" IS NULL)");
		}

		sql.append(rhsFilter);
		// This closes the standalone copy only. The main query already holds the unclosed text and
		// gets its own ")" two steps below.
		if (rhsFilter.length() > 0) {
			rhsFilter.append(")");
		}

		/*
		 * The RHS filter on its own needs its own WHERE clause when it continues
		 * the LHS filter.
		 */
		if (rhsFilter.toString().startsWith(" AND")) {
			// Example: with an LHS filter present, rhsFilter reads " AND (R.x=1 OR R.x IS NULL))".
			// Swapping the leading " AND" gives " WHERE ( (R.x=1 OR R.x IS NULL))", which stands
			// alone with balanced parentheses.
			rhsFilter.replace(0, " AND".length(), " WHERE (");
		}
		// This closes the single "WHERE (" opened by whichever side had the first filter. Without
		// any filter nothing was opened.
		sql.append(hasFilter ? ")" : "");

		// Without grouping, the difference conditions join the WHERE, either ANDed onto the filter
		// or starting a new clause. With grouping they go into HAVING because they test aggregated
		// RHS values.
		switch (cfg.groupBy) {
			case NONE:
				/* When no group by is enabled then it is simple to finish the WHERE. */
				sql.append(hasFilter ? " AND (" : " WHERE (");
				break;

			default:
				sql.append(" GROUP BY ");
				for (Iterator<Object> keys = cfg.joins.left.iterator(); keys.hasNext();) {
					Object keyColumn = keys.next();

					sql.append(cfg.left.name).append(".");
					sql.append(getColumnName(cfg.left, lhs, keyColumn));

					sql.append(",");
				}
				for (Iterator<Object> keys = cfg.joins.right.iterator(); keys.hasNext();) {
					Object keyColumn = keys.next();

					sql.append(cfg.right.name).append(".");
					sql.append(getColumnName(cfg.right, rhs, keyColumn));

					sql.append(",");
				}
				// Only LHS comparison columns are grouped; RHS comparison columns appear only
				// inside the aggregate.
				for (Iterator<Comparison> it = cfg.comparisons.left.iterator(); it
						.hasNext();) {
					Comparison pair = it.next();

					sql.append(cfg.left.name).append(".");
					sql.append(getColumnName(cfg.left, lhs, pair.primary));
					sql.append(",");
				}

				/* The internal _GH_FNH column of each table */
				sql.append(cfg.left.name).append(".\"_GH_FNH\"");
				sql.append(",");
				sql.append(cfg.right.name).append(".\"_GH_FNH\"");

				/* Grouped results are restricted with HAVING. */
				sql.append(" HAVING (");
				break;
		}

		/*
		 * Add the where clause that tries to compare equality between the two
		 * files.
		 */
		for (Iterator<Comparison> it = cfg.comparisons.left.iterator(); it
				.hasNext();) {
			EqualityComparison comp = (EqualityComparison) it.next();

			/* We always have to add the where information to compare data. */
			if (comp.threshold == null || comp.threshold.doubleValue() == 0.0D) {
				sql.append(equalityComparison(comp, lhs, rhs));
			} else {
				sql.append(thresholdComparison(comp, lhs, rhs));
			}
			sql.append(" OR ");
		}

		/* Finally, where keys do not exist on both sides. */
		for (Iterator<Object> lk = cfg.joins.left.iterator(); lk.hasNext();) {
			Object lKey = lk.next();
			sql.append(cfg.left.name).append(".");
			sql.append(getColumnName(cfg.left, lhs, lKey));
			sql.append(" IS NULL OR ");
		}
		/*
		 * When dealing with grouped data we need to know if the secondary did not
		 * have a row (which would have the null values).
		 */
		switch (cfg.groupBy) {
			case NONE:
				for (Iterator<Object> lk = cfg.joins.right.iterator(); lk.hasNext();) {
					Object rKey = lk.next();
					sql.append(cfg.right.name).append(".");
					sql.append(getColumnName(cfg.right, rhs, rKey));
					sql.append(lk.hasNext() ? " IS NULL OR " : " IS NULL");
				}
				break;

			default:
				for (Iterator<Comparison> it = cfg.comparisons.left.iterator(); it
						.hasNext();) {
					Comparison pair = it.next();

					sql.append(cfg.groupBy.asSqlFunction());
					sql.append('(');
					sql.append(cfg.right.name).append(".");
					sql.append(getColumnName(cfg.right, rhs, pair.secondary));
					sql.append(it.hasNext() ? ") IS NULL OR " : ") IS NULL");
				}
				break;
		}
		sql.append(')');

		/* We record the number of rows after the filter has been applied. */
		if (this.logPostFilterRowCount) {
			Statement statement = null;

			try {
				statement = conn.createStatement();
				// lhsFilter here is the closed standalone form, so this counts LHS rows passing
				// the LHS filters, including rows matched by the IS NULL branch.
				ResultSet rs =
						statement.executeQuery("SELECT COUNT(*) FROM " + cfg.left.name + " " //$NON-NLS-1$//$NON-NLS-2$
								+ lhsFilter.toString());
				rs.next();

				Object[] args = { Integer.valueOf(rs.getInt(1)), lhsFilter.toString() };
				progressMonitor.onInfo(MessageFormat.format(
						GHMessages.DiffEngine_lhsRowsCountAfterFilter, args));
			} catch (Throwable t) {
				progressMonitor
						.onWarning(GHMessages.DiffEngine_failedToCalculateLHSRowsCountAfterFilter);
			} finally {
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
					}
				}
			}

			try {
				statement = conn.createStatement();
				ResultSet rs =
						statement.executeQuery("SELECT COUNT(*) FROM " + cfg.right.name //$NON-NLS-1$
								+ " " + rhsFilter.toString());
				rs.next();

				Object[] args = { Integer.valueOf(rs.getInt(1)), rhsFilter.toString() };
				progressMonitor.onInfo(MessageFormat.format(
						GHMessages.DiffEngine_rhsRowsCountAfterFilter, args));
			} catch (Throwable t) {
				progressMonitor
						.onWarning(GHMessages.DiffEngine_failedToCalculateRHSRowsCountAfterFilter);
			} finally {
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
					}
				}
			}
		}

		/* Finally we are ready to execute the query to find all matches. */
		if (DiffEngineLog.logSQLToConsole) {
			Object[] args = { sql };
			progressMonitor.onDebug(MessageFormat.format(
					GHMessages.DiffEngine_findingDifferencesSql, args));
		}
		logger.fine("Finding differences using \"" + sql + "\""); //$NON-NLS-1$ //$NON-NLS-2$

		Statement statement = null;
		try {
			/*
			 * Without grouping, the keys must uniquely identify records on both
			 * sides; otherwise the user is told and the diff fails.
			 */
			if (cfg.groupBy == GroupFunction.NONE) {
				boolean tableDataValid =
						validateTableData(conn, cfg.joins.left, lhsKeyColumns, cfg.left.name, lhsFilter,
								progressMonitor);
				// The RHS check is placed first in the && so it runs even when the LHS check
				// failed, and both problems are reported before the exception.
				tableDataValid =
						validateTableData(conn, cfg.joins.right, rhsKeyColumns, cfg.right.name,
								rhsFilter, progressMonitor)
								&& tableDataValid;

				if (!tableDataValid) {
					throw new DiffProcessException(
							GHMessages.DiffEngine_definedKeysDidNotUniquelyIdentifyRecords);
				}
			}

			// Per JDBC, closing the statement in the finally block also closes this result set.
			// Its rows must therefore be read before the DiffResultImpl constructor returns.
			statement = conn.createStatement();
			return new DiffResultImpl(cfg, statement.executeQuery(sql.toString()),
					lhs, rhs);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Inspects whether any of the provided keys do not identify unique records in
	 * the table.
	 * 
	 * @param conn The database connection.
	 * @param keys The keys to inspect.
	 * @param keyColumns The table's columns for the keys.
	 * @param tableName The name of the table to inspect.
	 * @param filter The filter that could have been applied to the data.
	 * @param monitor The progress monitor to log errors to.
	 * @return Whether the keys identify unique records.
	 * @throws SQLException If an error occurs connecting to the database.
	 */
	private static boolean validateTableData(Connection conn,
			Iterable<Object> keys, Iterable<String> keyColumns, String tableName,
			StringBuilder filter, ProgressMonitor monitor) throws SQLException {
		// Keys are unique when the distinct key count equals the row count under the same filter.
		// Example: 5 rows with 4 distinct keys fails.
		final int d = getDistinctRowCount(conn, keyColumns, tableName, filter);
		final int t = getRowCount(conn, tableName, filter);

		boolean ret = d == t;
		if (!ret && monitor != null) {
			Object[] args = { getAppendedString(keys), tableName };
			String mes =
					MessageFormat
							.format(
									GHMessages.DiffEngine_keyDoesNotIdentifyUniqueRecordsMonitorError,
									args);
			monitor.onError(mes);
		}

		return ret;
	}

	/**
	 * Returns a nice appended string for the given keys.
	 * 
	 * @param keys Values to be appended.
	 * @return A appended representation of the object in Iterable.
	 */
	private static String getAppendedString(Iterable<Object> keys) {
		StringBuilder sb = new StringBuilder();
		Iterator<Object> it = keys.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	/**
	 * Each key column is written as the main query names it.
	 */
	private static void appendKey(StringBuilder sb, Iterable<String> keys) {
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
	}

	/**
	 * Returns the number of rows that the given filter restricts to in the
	 * database.
	 * 
	 * @param conn The database connection.
	 * @param tableName The name of the table to perform Filter on.
	 * @param filter The filter to be used.
	 * @return The number of records that exist.
	 * @throws SQLException If an error occurs communicating with the database.
	 */
	private static int getRowCount(Connection conn, String tableName,
			StringBuilder filter) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) from ");
		sb.append(tableName);
		sb.append(filter);

		return getIntResult(conn, sb.toString());
	}

	/**
	 * Returns the number of rows that exist with respect to the given keys.
	 * 
	 * @param conn The database connection.
	 * @param keys The key columns.
	 * @param tableName The name of the table to aid filtering.
	 * @param filter The filter to be used.
	 * @return The number of records that exist.
	 * @throws SQLException If an error occurs communicating with the database.
	 */
	private static int getDistinctRowCount(Connection conn, Iterable<String> keys,
			String tableName, StringBuilder filter) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) from (select distinct ");
		appendKey(sb, keys);
		sb.append(" from ");
		sb.append(tableName);
		// The filter is the standalone form starting with " WHERE" and sits inside the subquery,
		// so only filtered rows are counted.
		if (filter.length() > 0) {
			sb.append(filter);
		}
		sb.append(')');

		return getIntResult(conn, sb.toString());
	}

	/**
	 * Obtains an int value from the query.
	 * 
	 * @param conn Connection to obtain field from.
	 * @param sql The query to obtain the result from. This must return a single
	 *          field, which is convertable to an integer.
	 * @return The integer value found at the first column.
	 * @throws SQLException If an error occurs processing the SQL.
	 */
	private static int getIntResult(Connection conn, String sql)
			throws SQLException {
		int count = -1;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			// The query must return a row; otherwise getInt throws SQLException and no count is
			// returned.
			rs.next();

			count = rs.getInt(1);
		} catch (SQLException sqle) {
			throw sqle;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}

		return count;
	}

	/**
	 * Prints out the data in the databases of the given query but removing the
	 * WHERE/ HAVING clause. This enables us to inspect the information being
	 * compared to see if any of it is correct.
	 * 
	 * @param conn The connection or the database that contains the files
	 *          information.
	 * @param sql The SQL to be executed. This is the SQL that looks for the
	 *          comparison difference.
	 */
	private void executeWithoutCondition(Connection conn, CharSequence sql) {
		// This drops the trailing "WHERE (" or "HAVING (" so the query returns joined rows without
		// the difference conditions. The sql must end with exactly that text.
		String sqlWithoutCondition = sql.toString();
		switch (cfg.groupBy) {
			case NONE:
				sqlWithoutCondition =
						sqlWithoutCondition.substring(0, sqlWithoutCondition.length()
								- "WHERE (".length()); //$NON-NLS-1$
				break;

			default:
				sqlWithoutCondition =
						sqlWithoutCondition.substring(0, sqlWithoutCondition.length()
								- "HAVING (".length()); //$NON-NLS-1$
				break;
		}

		Statement statement = null;
		try {
			System.out.println("Results being checked");

			statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(sqlWithoutCondition);

			/* We only print the first 10 rows, each value cut to 10 characters. */
			int r = 0;
			while (rs.next() && r < 10) {
				for (int i = 1, n = rs.getMetaData().getColumnCount(); i <= n; i++) {
					String data = rs.getString(i);
					if (data != null && data.length() > 10) {
						data = data.substring(0, 10);
					}

					// Left-aligned padding to width 10 keeps columns lined up, and NULL prints as
					// "null".
					System.out.print(String.format("%-10s ", data));
				}
				System.out.println();
				r++;
			}
		} catch (Throwable t) {
			System.out.println("    <failed due to " + t.getClass().getName() + ">");
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Constructs the SQL statement for checking a comparison between the two
	 * files at the same row.
	 * 
	 * @param comp The column to compare.
	 * @param lhPhys The LHS files description.
	 * @param rhPhys The RHS files description.
	 * @return The CharSequence representing the where statement.
	 */
	private CharSequence equalityComparison(EqualityComparison comp,
			PhysicalStructure lhPhys, PhysicalStructure rhPhys) {
		/* Define the statement that tries to do the query. */
		CharSequence left = comparisonColumn(cfg.left, lhPhys, comp.primary);
		CharSequence right =
				comparisonColumn(cfg.right, rhPhys, comp.secondary, cfg.groupBy);

		// Plain <> is unknown when either side is NULL, so the two IS NULL branches report a value
		// present on one side only. Two NULLs count as equal.
		StringBuilder sql = new StringBuilder(200);
		sql.append('(');
		sql.append(left).append(" <> ").append(right);
		sql.append(" OR ");
		sql.append(left).append(" IS NULL AND ").append(right).append(" IS NOT NULL");
		sql.append(" OR ");
		sql
				.append(left)
				.append(" IS NOT NULL AND ")
				.append(right)
				.append(" IS NULL");
		sql.append(')');

		return sql;
	}

	/**
	 * Constructs the SQL statement for checking a comparison between the two
	 * files at the same row.
	 * 
	 * @param comp The column to compare.
	 * @param lhPhys The LHS files description.
	 * @param rhPhys The RHS files description.
	 * @return The CharSequence representing the where statement.
	 */
	private CharSequence thresholdComparison(EqualityComparison comp,
			PhysicalStructure lhPhys, PhysicalStructure rhPhys) {
		/*
		 * VARCHAR columns are compared as timestamps with the threshold in
		 * seconds.
		 */
		int lhsColumnIndex = getColumnIndex(cfg.left, lhPhys, comp.primary);
		// Only a left column typed exactly "VARCHAR" (case-sensitive) takes the timestamp path.
		if ("VARCHAR".equals(getColumnType(cfg.left, lhPhys,
				lhsColumnIndex))) {
			return timestampThresholdComparison(comp, lhPhys, rhPhys);
		}

		// This flags values outside right ± threshold, with exclusive bounds. Example: with
		// threshold 0.5 and RHS 10, a left value of 9.4 is flagged but 9.5 and 10.5 are not.
		StringBuilder sql = new StringBuilder(400);
		sql.append(comparisonColumn(cfg.left, lhPhys, comp.primary));
		sql.append(" < ");
		sql.append(comparisonColumn(cfg.right, rhPhys, comp.secondary, cfg.groupBy));
		sql.append(" - ");
		sql.append(comp.threshold);
		sql.append(" OR ");
		sql.append(comparisonColumn(cfg.left, lhPhys, comp.primary));
		sql.append(" > ");
		sql.append(comparisonColumn(cfg.right, rhPhys, comp.secondary, cfg.groupBy));
		sql.append(" + ");
		sql.append(comp.threshold);

		return sql;
	}

	/**
	 * Builds the threshold comparison for timestamp columns using TIMESTAMPDIFF
	 * in seconds.
	 * 
	 * @param comp The column to compare.
	 * @param lhPhys The LHS files description.
	 * @param rhPhys The RHS files description.
	 * @return The CharSequence representing the where statement.
	 */
	private CharSequence timestampThresholdComparison(EqualityComparison comp,
			PhysicalStructure lhPhys, PhysicalStructure rhPhys) {
		StringBuilder sql = new StringBuilder(200);
		// The condition is the absolute TIMESTAMPDIFF in seconds between the left and the right
		// timestamp, compared with > threshold. The RHS column is not wrapped in the group function
		// here.
		sql.append("ABS(TIMESTAMPDIFF(");
		sql.append("SQL_TSI_SECOND");
		sql.append(',');
		sql.append(comparisonColumn(cfg.left, lhPhys, comp.primary));
		sql.append(',');
		sql.append(comparisonColumn(cfg.right, rhPhys, comp.secondary));

		sql.append(")) > ");
		sql.append(comp.threshold);



		return sql;
	}

	/**
	 * Builds the identifier for a column taking into consideration whether the
	 * column has a timestamp format.
	 * 
	 * @param structure The structure of the file being used.
	 * @param phys The columns description.
	 * @param columnName The name of the column requiring SQL comparison.
	 * @return The CharSequence representing the column section to be used in SQL.
	 */
	private CharSequence comparisonColumn(LogicalStructureImpl structure,
			PhysicalStructure phys, Object columnName) {
		// Passing null means this column is never aggregated, which is how LHS columns are built.
		return comparisonColumn(structure, phys, columnName, null);
	}

	/**
	 * Builds the identifier for a column taking into consideration whether the
	 * column has a timestamp format or is wrapped in a group function.
	 * 
	 * @param structure The structure of the file being used.
	 * @param phys The columns description.
	 * @param columnName The name of the column requiring SQL comparison.
	 * @param function The group function to be used if this column is grouping
	 *          data.
	 * @return The CharSequence representing the column section to be used in SQL.
	 */
	private CharSequence comparisonColumn(LogicalStructureImpl structure,
			PhysicalStructure phys, Object columnName, GroupFunction function) {
		int columnIndex = getColumnIndex(structure, phys, columnName);

		String timestampFormat = getColumnFormat(structure, phys, columnIndex);

		StringBuilder sql = new StringBuilder(50);
		// A timestamp format takes precedence, so a formatted column is converted with
		// TO_TIMESTAMP and never wrapped in the group function.
		if (timestampFormat != null) {
			sql.append("TO_TIMESTAMP(");
		} else if (function != null && function != GroupFunction.NONE) {
			sql.append(cfg.groupBy.asSqlFunction());
			sql.append('(');
		}

		sql.append(structure.name).append(".");
		sql.append(getColumnName(structure, phys, columnName));

		if (timestampFormat != null) {
			sql.append(",'");
			sql.append(getColumnFormat(structure, phys,
					Integer.valueOf(columnIndex)));
			sql.append("')");
		} else if (function != null && function != GroupFunction.NONE) {
			sql.append(')');
		}

		return sql;
	}

	/**
	 * Obtains the name of the column that would represent the required column to
	 * use in the SQL when communicating with the database.
	 * 
	 * @param structure The structure of the file being used.
	 * @param phys The columns description.
	 * @param column The column to use in the SQL query.
	 * @return The column based on the definitions.
	 */
	private String getColumnName(LogicalStructureImpl structure,
			PhysicalStructure phys, Object column) {
		// Integer references count from the first configured column, but the loaded table's
		// columns are offset by the inserted column count. Example: reference 0 becomes 2 with 2
		// inserted columns. Named references are not shifted.
		if (column instanceof Integer) {
			column =
					Integer.valueOf(((Integer) column).intValue()
							+ phys.getInsertedColumnCount());
		}
		return DatabaseUtils.getColumnName(structure.columns, column);
	}

	/**
	 * Obtains the index of the column that would represent the required column to
	 * use in the SQL when communicating with the database.
	 * 
	 * @param structure The structure of the file being used.
	 * @param phys The columns description.
	 * @param column The column to use in the SQL query.
	 * @return The index within the database.
	 */
	private Integer getColumnIndex(LogicalStructureImpl structure,
			PhysicalStructure phys, Object column) {
		// This is the same shift as getColumnName. getColumnType and getColumnFormat undo it when
		// given this result.
		if (column instanceof Integer) {
			column =
					Integer.valueOf(((Integer) column).intValue()
							+ phys.getInsertedColumnCount());
		}
		return DatabaseUtils.getColumnIndex(structure.columns, column);
	}

	/**
	 * Obtains the type of the column that would represent the required column to
	 * use in the SQL when communicating with the database.
	 * 
	 * @param structure The structure of the file being used.
	 * @param phys The columns description.
	 * @param column The column to use in the SQL query.
	 * @return The column's type.
	 */
	private String getColumnType(LogicalStructureImpl structure,
			PhysicalStructure phys, Object column) {
		// This reverses the shift applied by getColumnIndex, because types are keyed by configured
		// index. Example: with 2 inserted columns, database index 5 maps back to configured index
		// 3. Named columns are looked up unchanged.
		if (column instanceof Integer) {
			column =
					Integer.valueOf(((Integer) column).intValue()
							- phys.getInsertedColumnCount());
		}
		return structure.types.get(column);
	}

	/**
	 * Obtains the format of the column that would represent the required column
	 * to use in the SQL when communicating with the database.
	 * 
	 * @param structure The structure of the file being used.
	 * @param phys The columns description.
	 * @param column The column to use in the SQL query.
	 * @return The format for the column.
	 */
	private String getColumnFormat(LogicalStructureImpl structure,
			PhysicalStructure phys, Object column) {
		// This is the same reverse shift as getColumnType, since formats are also keyed by
		// configured index.
		if (column instanceof Integer) {
			column =
					Integer.valueOf(((Integer) column).intValue()
							- phys.getInsertedColumnCount());
		}
		return structure.formats.get(column);
	}
}

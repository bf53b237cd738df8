/*
 * Holds localized message text for the diff engine and the file concatenator as public static
 * strings. The static initializer has Eclipse NLS fill each field from a resource bundle whose
 * keys match the field names. Callers just read a field, since the values are set once when the
 * class is first loaded.
 */
package com.zaldarex.util.nls;

import org.eclipse.osgi.util.NLS;

/**
 * NLS styled way of accessing the localized messages.
 *
 */
public class GHMessages extends NLS {
	/**
	 * NLS uses this base name to find the properties file on the classpath, along with its locale
	 * variants, so it must keep matching the file's package path and name.
	 */
	private static final String BUNDLE_NAME = "com.zaldarex.util.nls.GHMessages"; 
	
	/**
	 * Each field's name is its bundle key and must match that key exactly, including case. NLS
	 * assigns the fields reflectively, so they cannot be final.
	 */
	public static String DiffEngine_causedByThrowableInfo;
	public static String DiffEngine_comparisonColumns;
	public static String DiffEngine_definedKeysDidNotUniquelyIdentifyRecords;
	public static String DiffEngine_deletedTemporaryFile;
	public static String DiffEngine_diffConfigNull;
	public static String DiffEngine_failedToCalculateLHSRowsCountAfterFilter;
	public static String DiffEngine_failedToCalculateLHSRowsCountBeforeFilter;
	public static String DiffEngine_failedToCalculateRHSRowsCountAfterFilter;
	public static String DiffEngine_failedToCalculateRHSRowsCountBeforeFilter;
	public static String DiffEngine_failedToCompareFiles;
	public static String DiffEngine_failedToConcatenateLHSFiles;
	public static String DiffEngine_failedToConcatenateRHSFiles;
	public static String DiffEngine_failedToConcatFilesLHS;
	public static String DiffEngine_failedToConcatFilesRHS;
	public static String DiffEngine_failedToFindDifferencesDueToSqlFailure;
	public static String DiffEngine_failedToListAllComparisonFields;
	public static String DiffEngine_failedToListAllKeyFields;
	public static String DiffEngine_fileConcatLabelLHS;
	public static String DiffEngine_fileConcatLabelRHS;
	public static String DiffEngine_findingDifferencesSql;
	public static String DiffEngine_keyDoesNotIdentifyUniqueRecordsMonitorError;
	public static String DiffEngine_lhsRowNotOnRHS;
	public static String DiffEngine_lhsRowsCountAfterFilter;
	public static String DiffEngine_lhsRowsCountBeforeFilter;
	public static String DiffEngine_lhsRowsNotOnRHS;
	public static String DiffEngine_matchedKeyColumns;
	public static String DiffEngine_noFilesLHS;
	public static String DiffEngine_noFilesRHS;
	public static String DiffEngine_rhsRowNotOnLHS;
	public static String DiffEngine_rhsRowsCountAfterFilter;
	public static String DiffEngine_rhsRowsCountBeforeFilter;
	public static String DiffEngine_rhsRowsNotOnLHS;
	public static String DiffEngine_rowsWithConflicts;
	public static String DiffEngine_rowWithConflicts;
	/**
	 * FileConcatenator keys follow the same exact-name rule as the entries above, so renaming a
	 * field without renaming its bundle key breaks that message.
	 */
	public static String FileConcatenator_appendingFile;
	public static String FileConcatenator_cantMatchPatternAgainstFilename;
	public static String FileConcatenator_createdTemporaryFileForConcat;
	public static String FileConcatenator_createdTemporaryFileForConcatWithName;
	public static String FileConcatenator_filenamePatternMustContainGroup;
	public static String FileConcatenator_fileNotFound;
	public static String FileConcatenator_foundFilesMatchingPattern;
	public static String FileConcatenator_patternMustMatchEntireFilenam;
	public static String FileConcatenator_skippedOverExcessivelyLongLineInFile;
	public static String FileConcatenator_skippedOverLinesInFile;
	public static String FileConcatenator_skippingOverLineNoAsItsBlank;
	public static String FileConcatenator_skippingOverLineNoAsItsExcessivelyLongChars;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
	}

	/**
	 * The class only carries static message state, so it is never instantiated.
	 */
	private GHMessages() {}
}

/*
 * Declares chainable join-key registration that pairs left and right sides by column index, column
 * name or filename Pattern.
 */
package com.zaldarex.util.diff.cfg;

import java.util.regex.Pattern;

public interface JoinInformation {
    JoinInformation add(int column);

    JoinInformation add(int leftColumn, int rightColumn);

    JoinInformation add(String column);

    JoinInformation add(String leftColumn, String rightColumn);

    /**
     * FileConcatenator matches a filename pattern against each whole file name and uses capture
     * group 1.
     */
    JoinInformation add(Pattern leftFilenamePattern, String rightColumn);

    JoinInformation add(String leftColumn, Pattern rightFilenamePattern);

    JoinInformation add(Pattern leftFilenamePattern, int rightColumn);

    JoinInformation add(int leftColumn, Pattern rightFilenamePattern);

    JoinInformation add(Pattern leftFilenamePattern, Pattern rightFilenamePattern);
}

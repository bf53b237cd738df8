/*
 * Declares a chainable builder of column equality checks between left and right datasets, with
 * columns named by index or by name.
 */
package com.zaldarex.util.diff.cfg;

public interface ComparisonInformation {
    ComparisonInformation addEquality(int leftColumnIndex);

    ComparisonInformation addEquality(String leftColumnName);

    ComparisonInformation addEquality(int leftColumnIndex, int rightColumnIndex);

    ComparisonInformation addEquality(String leftColumnName, String rightColumnName);

    /**
     * Overloads taking errorPercent add a Double tolerance to the same column pairing.
     */
    ComparisonInformation addEquality(int leftColumnIndex, Double errorPercent);

    ComparisonInformation addEquality(String leftColumnName, Double errorPercent);

    ComparisonInformation addEquality(int leftColumnIndex, int rightColumnIndex, Double errorPercent);

    ComparisonInformation addEquality(String leftColumnName, String rightColumnName,
                                      Double errorPercent);
}

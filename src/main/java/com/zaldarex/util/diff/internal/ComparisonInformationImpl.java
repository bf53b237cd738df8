/*
 * Collects the column pairs to compare between two row sources, with the rule for each, as
 * Comparison objects in two parallel lists. Every addEquality overload appends one
 * EqualityComparison to left and one to right, so both lists always have the same length and entry
 * i describes the same check seen from either side. In left, primary is the left column and
 * secondary the right one; right holds the same pair swapped. Columns arrive as int indexes or
 * String names, boxed into the Object fields.
 */
package com.zaldarex.util.diff.internal;

import com.zaldarex.util.diff.cfg.ComparisonInformation;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ComparisonInformationImpl
    implements
    ComparisonInformation
{

    /**
     * Entries whose primary key addresses the left source; kept index-aligned with right.
     */
    public final List<Comparison> left = new LinkedList<Comparison>();
    public final List<Comparison> right = new LinkedList<Comparison>();


    public class EqualityComparison
        extends Comparison
    {

        /**
         * Allowed distance between the two values, inclusive at both ends; null means plain
         * equals().
         */
        public final Double threshold;


        public EqualityComparison(Object primary, Object secondary) {
            this(primary, secondary, null);
        }


        public EqualityComparison(Object primary, Object secondary, Double threshold) {
            super(primary, secondary);
            this.threshold = threshold;
        }


        /**
         * Two nulls match, and a single null never does. With a threshold both values must be
         * Doubles, or Dates compared in seconds, otherwise the cast throws ClassCastException.
         */
        public boolean compare(Object primaryValue, Object secondaryValue) {
            if(null != primaryValue && null != secondaryValue) {
                if(null != threshold) {
                    Double primaryDouble = primaryValue instanceof Date
                        ? ((Date) primaryValue).getTime() / 1000.0 : (Double) primaryValue;
                    Double secondaryDouble = secondaryValue instanceof Date
                        ? ((Date) secondaryValue).getTime() / 1000.0 : (Double) secondaryValue;
                    // Inclusive band check: primary 10.0, secondary 9.5 and threshold 0.5 give
                    // 10.0 >= 9.0 and 10.0 <= 10.0, so they match. A Date may face a Double, since
                    // both sides end up as Doubles.
                    if(primaryDouble >= (secondaryDouble - threshold) &&
                        primaryDouble <= (secondaryDouble + threshold)) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else if(!primaryValue.equals(secondaryValue)) {
                    return false;
                }

            }
            else if(primaryValue != secondaryValue) {
                return false;
            }
            return true;
        }

    }

    /**
     * Base for a check on one column pair; primary and secondary hold an Integer index or String
     * name, and compare decides whether two values match.
     */
    public abstract class Comparison
    {

        public final Object primary;
        public final Object secondary;


        public Comparison(Object primary, Object secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        public abstract boolean compare(Object primaryValue, Object secondaryValue);
    }


    public ComparisonInformation addEquality(int index) {
        return addEquality(index, (Double) null);
    }


    public ComparisonInformation addEquality(String column) {
        return addEquality(column, (Double) null);
    }


    @Override
    public ComparisonInformation addEquality(int leftIndex, int rightIndex) {
        return addEquality(leftIndex, rightIndex, (Double) null);
    }


    public ComparisonInformation addEquality(String leftColumn, String rightColumn) {
        return addEquality(leftColumn, rightColumn, (Double) null);
    }


    /**
     * Same column on both sides, so the left and right entries are identical.
     */
    public ComparisonInformation addEquality(int index, Double threshold) {
        left.add(new EqualityComparison(index, index, threshold));
        right.add(new EqualityComparison(index, index, threshold));
        return this;
    }


    public ComparisonInformation addEquality(String column, Double threshold) {
        left.add(new EqualityComparison(column, column, threshold));
        right.add(new EqualityComparison(column, column, threshold));
        return this;
    }


    @Override
    public ComparisonInformation addEquality(int leftIndex, int rightIndex, Double threshold) {
        left.add(new EqualityComparison(leftIndex, rightIndex, threshold));
        right.add(new EqualityComparison(rightIndex, leftIndex, threshold));
        return this;
    }


    public ComparisonInformation addEquality(String leftColumn, String rightColumn, Double threshold) {
        left.add(new EqualityComparison(leftColumn, rightColumn, threshold));
        right.add(new EqualityComparison(rightColumn, leftColumn, threshold));
        return this;
    }
}

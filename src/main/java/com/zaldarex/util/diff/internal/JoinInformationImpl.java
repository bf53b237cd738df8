/*
 * Collects the key pairs that match rows of the left source to rows of the right one. Every add
 * appends exactly one entry to left and one to right, so position i in both lists forms one key
 * pair. An entry is an Integer column index, a String column name or a FilenameHandle wrapping a
 * regex, and each call returns this for chaining.
 */
package com.zaldarex.util.diff.internal;

import com.zaldarex.util.diff.cfg.JoinInformation;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class JoinInformationImpl
    implements
    JoinInformation
{

    public final List<Object> left = new LinkedList<Object>();
    public final List<Object> right = new LinkedList<Object>();

    /**
     * Wraps a Pattern in its own type so it can be told apart from Integer and String entries with
     * instanceof.
     */
    public final class FilenameHandle {

        public final Pattern pattern;


        public FilenameHandle(Pattern pattern) {
            this.pattern = pattern;
        }

    }


    public JoinInformation add(int index) {
        left.add(index);
        right.add(index);
        return this;
    }


    public JoinInformation add(int leftIndex, int rightIndex) {
        // For example add(0, 2).add("ID") leaves left as [0, "ID"] and right as [2, "ID"].
        left.add(leftIndex);
        right.add(rightIndex);
        return this;
    }


    public JoinInformation add(String column) {
        left.add(column);
        right.add(column);
        return this;
    }


    public JoinInformation add(String leftColumn, String rightColumn) {
        left.add(leftColumn);
        right.add(rightColumn);
        return this;
    }


    @Override
    public JoinInformation add(Pattern leftFilenamePattern, String rightColumn) {
        left.add(new FilenameHandle(leftFilenamePattern));
        right.add(rightColumn);
        return this;
    }


    @Override
    public JoinInformation add(String leftColumn, Pattern rightFilenamePattern) {
        left.add(leftColumn);
        right.add(new FilenameHandle(rightFilenamePattern));
        return this;
    }


    @Override
    public JoinInformation add(Pattern leftFilenamePattern, int rightColumnIndex) {
        left.add(new FilenameHandle(leftFilenamePattern));
        right.add(rightColumnIndex);
        return this;
    }


    @Override
    public JoinInformation add(int leftColumnIndex, Pattern rightFilenamePattern) {
        left.add(leftColumnIndex);
        right.add(new FilenameHandle(rightFilenamePattern));
        return this;
    }

    @Override
    public JoinInformation add(Pattern leftFilenamePattern, Pattern rightFilenamePattern) {
        left.add(new FilenameHandle(leftFilenamePattern));
        right.add(new FilenameHandle(rightFilenamePattern));
        return this;
    }
}

/*
 * Collects filters for each side into two independent lists, returning this from every add so
 * calls chain. Unlike the join and comparison builders, left and right need not stay the same
 * length, since each call adds to one side only.
 */
package com.zaldarex.util.diff.internal;

import com.zaldarex.util.diff.cfg.FilterInformation;
import com.zaldarex.util.diff.cfg.FilterType;

import java.util.LinkedList;
import java.util.List;

public class FilterInformationImpl
    implements
    FilterInformation
{

    public final List<Filter> left = new LinkedList<Filter>();
    public final List<Filter> right = new LinkedList<Filter>();

    @Override
    public FilterInformation addLeft(int column, Object value, FilterType type) {
        // The int column is boxed to Integer, which lets a consumer tell an index from a String
        // name.
        left.add(new Filter(column, value, type));
        return this;
    }

    @Override
    public FilterInformation addLeft(String column, Object value, FilterType type) {
        left.add(new Filter(column, value, type));
        return this;
    }

    @Override
    public FilterInformation addRight(int column, Object value, FilterType type) {
        right.add(new Filter(column, value, type));
        return this;
    }

    @Override
    public FilterInformation addRight(String column, Object value, FilterType type) {
        right.add(new Filter(column, value, type));
        return this;
    }
}

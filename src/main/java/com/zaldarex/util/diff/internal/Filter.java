/*
 * Immutable holder for one filter: a column key, an Integer index or a String name as
 * FilterInformationImpl passes it, a value and a FilterType.
 */
package com.zaldarex.util.diff.internal;

import com.zaldarex.util.diff.cfg.FilterType;

public class Filter {

    private final Object column;
    private final Object value;
    private final FilterType type;

    public Filter(Object column, Object value, FilterType type) {
        this.column = column;
        this.value = value;
        this.type = type;
    }

    public Object getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public FilterType getType() {
        return type;
    }



}

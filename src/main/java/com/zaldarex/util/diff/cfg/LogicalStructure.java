/*
 * Describes delimited text input: column count or names, delimiter, header row count and column
 * types, set through chainable methods or void setters.
 */
package com.zaldarex.util.diff.cfg;

import java.text.ParseException;

public interface LogicalStructure {
    LogicalStructure columns(int columnCount);

    LogicalStructure columns(String... columnNames);

    LogicalStructure delimiter(char delimiter);

    LogicalStructure delimiter(String delimiter);

    void setColumnName(int columnIndex, String name);

    void setColumnType(int columnIndex, String type);

    LogicalStructure headerRows(int count);

    LogicalStructure copyFrom(LogicalStructure logicalStructureDefinition);

    /**
     * Only this overload declares ParseException, so a bad format can fail here.
     */
    void setColumnType(int columnIndex, String type, String format) throws ParseException;
}

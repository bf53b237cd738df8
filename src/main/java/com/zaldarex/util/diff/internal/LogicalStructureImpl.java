/*
 * Describes one source's layout: an upper-cased name, header row count, delimiter, column names,
 * and per-column types and formats set through chained calls. columns(count) makes an array of
 * nulls for setColumnName to fill, and both maps are keyed by the boxed Integer column index.
 */
package com.zaldarex.util.diff.internal;

import com.zaldarex.util.diff.cfg.LogicalStructure;
import com.zaldarex.util.file2db.HSqlDateFormatConverter;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class LogicalStructureImpl
    implements
    LogicalStructure
{

    public final String name;
    public int headerRowCount;
    public String delimiter = null;
    public String[] columns = null;
    public Map<Object, String> types;
    public Map<Object, String> formats;


    public LogicalStructureImpl(String name) {
        this.name = name.toUpperCase();
        types = new HashMap<Object, String>();
        formats = new HashMap<Object, String>();
    }

    @Override
    public LogicalStructure columns(int count) {
        columns = new String[count];
        return this;
    }

    @Override
    public LogicalStructure columns(String... names) {
        columns = names;
        return this;
    }

    @Override
    public LogicalStructure delimiter(char delimiter) {
        this.delimiter = String.valueOf(delimiter);
        return this;
    }

    @Override
    public LogicalStructure delimiter(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    /**
     * Needs columns(...) first; otherwise the array is null, and an index outside it throws.
     */
    public void setColumnName(int i, String name) {
        columns[i] = name;
    }


    public void setColumnType(int i, String type) {
        types.put(i, type);
    }


    public void setColumnType(int i, String type, String pattern) throws ParseException {
        // Converting first means a ParseException leaves both maps untouched; on success the
        // column is stored as VARCHAR with the converted format beside it.
        String format = HSqlDateFormatConverter.toHSql(pattern);
        types.put(i, "VARCHAR");
        formats.put(i, format);
    }

    @Override
    public LogicalStructure headerRows(int count) {
        this.headerRowCount = count;
        return this;
    }

    public LogicalStructure copyFrom(LogicalStructure that) {
        if(!(that instanceof LogicalStructureImpl)) {
            throw new IllegalArgumentException("structure to copy must be same type: " + that);
        }
        this.delimiter = ((LogicalStructureImpl) that).delimiter;
        // The array is cloned so later setColumnName calls on either copy leave the other alone,
        // and the source must have columns set. Name, header row count and formats keep this
        // instance's values.
        this.columns = ((LogicalStructureImpl) that).columns.clone();
        this.types = new HashMap<Object, String>(((LogicalStructureImpl) that).types);
        return this;
    }
}

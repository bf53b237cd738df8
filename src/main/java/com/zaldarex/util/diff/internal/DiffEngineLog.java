/*
 * Holds shared logging settings: a logger named after DiffEngine, a fixed false row-count flag,
 * and two flags that Boolean.getBoolean reads once, at class load, from system properties prefixed
 * with this class name.
 */
package com.zaldarex.util.diff.internal;

import com.zaldarex.util.diff.DiffEngine;

import java.util.logging.Logger;

public class DiffEngineLog {

    public static final Logger logger = Logger.getLogger(DiffEngine.class.getName());

    public static final boolean logRowCount = false;

    public static final boolean logSQLToConsole = Boolean.getBoolean(DiffEngineLog.class.getName() +
        ".logSQLToConsole");
    public static final boolean preserveConcatenatedFiles = Boolean.getBoolean(DiffEngineLog.class.getName() +
        ".preserveConcatenatedFiles");

}

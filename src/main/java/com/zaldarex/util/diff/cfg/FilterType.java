/*
 * Chooses whether a FilterInformation filter keeps equal or unequal values.
 */
package com.zaldarex.util.diff.cfg;

public enum FilterType {
    EQUAL,
    NOT_EQUAL
}

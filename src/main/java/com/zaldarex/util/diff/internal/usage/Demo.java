/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldarex.util.diff.internal.usage;

public class Demo {
}

/*
 * Checked exception with the usual constructors: none, message, cause, or message and cause, each
 * passed to Exception.
 */
package com.zaldarex.util.diff;

public class DiffProcessException extends Exception {

	private static final long serialVersionUID = 5049413501771575835L;

	public DiffProcessException() {
		/* Do Nothing */
	}

	public DiffProcessException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public DiffProcessException(final String message) {
		super(message);
	}

	public DiffProcessException(final Throwable cause) {
		super(cause);
	}

}

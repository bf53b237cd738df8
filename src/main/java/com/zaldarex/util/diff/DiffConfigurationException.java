package com.zaldarex.util.diff;

/**
 * Thrown when there is a problem with the specified configuration during the initial
 * creation/planning phase.
 */
public class DiffConfigurationException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 4430887075868275562L;

	/**
	 * Constructs a new {@code DiffConfigurationException}.
	 */
	public DiffConfigurationException() {
		/* Do Nothing */
	}

	/**
	 * Constructs a new {@code DiffConfigurationException} with the given detail message
	 * and cause.
	 */
	public DiffConfigurationException(final String message,
			final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new {@code DiffConfigurationException} with the given detail message.
	 */
	public DiffConfigurationException(final String message) {
		super(message);
	}

	/**
	 * Constructs a new {@code DiffConfigurationException} with the given cause.
	 */
	public DiffConfigurationException(final Throwable cause) {
		super(cause);
	}

}

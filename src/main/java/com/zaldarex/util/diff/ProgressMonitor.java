package com.zaldarex.util.diff;

/**
 * Defines an interface for receiving notifications
 * as the data between left and right hand sides is processed.
 * <ul>
 * <li>The <i>information</i> method(s) provide details on the stage of the diff
 * processing that is currently being executed.
 * <li>The <i>debug</i> method(s) provide notification on things such as
 * performance, but should be quite verbose.
 * <li>The <i>warning</i> method(s) provide notification that there is a problem
 * but that the algorithm can still continue.
 * <li>The <i>error</i> method(s) occur when the diff processing cannot continue
 * due to a fatal situation.
 * </ul>
 */
public interface ProgressMonitor {
	
	/**
	 * A monitor that ignores every message. Pass it instead of null when no progress reporting is
	 * wanted.
	 */
	public static final ProgressMonitor NULL = new ProgressMonitor() {
		@Override public void onError(final String message) { /* Null Progress Monitor */ }
		@Override public void onDebug(final String message) { /* Null Progress Monitor */ }
		@Override public void onInfo(final String message) { /* Null Progress Monitor */ }
		@Override public void onWarning(final String message) { /* Null Progress Monitor */ }
	};
	
	/**
	 * Called when processing cannot continue, per the levels listed above.
	 */
	public void onError(final String message);
	
	/**
	 * Verbose detail such as timings. Implementations may drop it freely.
	 */
	public void onDebug(final String message);
	
	public void onInfo(final String message);
	
	public void onWarning(final String message);
}

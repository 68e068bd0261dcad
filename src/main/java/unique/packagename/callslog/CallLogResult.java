/*
 * Pairs the loaded call log entries with the time value recorded for the load, both fixed at
 * construction.
 */
package unique.packagename.callslog;

import com.jalvatra.calllog.CallsLogEntry;

/**
 * Loaded call log entries and how long the load took.
 */
public final class CallLogResult {
	public final CallsLogEntry[] entries;
	public final long time;

	public CallLogResult(CallsLogEntry[] entries, long time) {
		this.entries = entries;
		this.time = time;
	}
}

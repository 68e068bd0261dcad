/*
 * Wall-clock timer. start() and stop() record System.currentTimeMillis and return this for
 * chaining, and stop() stores the difference that log() reports with the label; calling log()
 * before stop() reports zero.
 */
package unique.packagename.util;

import com.jalvatra.log.Log2;

/**
 * Simple class to measure execution time
 */
public final class Stopwatch {

	private long startTime;

	private long stopTime;

	private long elapsedMillis;

	private String label;

	public Stopwatch(String label){
		this.label = label;
	}

	public final Stopwatch start() {
		startTime = System.currentTimeMillis();
		return this;
	}

    public final Stopwatch stop() {
    	stopTime = System.currentTimeMillis();
    	elapsedMillis = stopTime - startTime;
    	return this;
    }

    public final void log() {
		new StringBuilder().append(label).append(" duration: ").append(elapsedMillis).append(" ms");
		Log2.info();
    }
}

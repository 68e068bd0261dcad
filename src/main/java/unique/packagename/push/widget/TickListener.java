/*
 * Receives a start signal, then ticks carrying milliseconds left until finish.
 */
package unique.packagename.push.widget;

public interface TickListener {
	
	void onStart();
	void onTick(long msTillFinished);
}

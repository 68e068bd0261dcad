/*
 * Single-method callback, onChanged, that CallLog2 accepts through addListener and removeListener.
 */
package com.jalvatra.calllog;

public interface Listener {
	void onChanged();
}

/*
 * Single-method callback, onAccountChanged, that AccountManager2 accepts through addListener and
 * removeListener.
 */
package com.jalvatra.account;

public interface AccountListener {
	void onAccountChanged();
}

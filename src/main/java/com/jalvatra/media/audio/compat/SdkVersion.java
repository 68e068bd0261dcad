/*
 * Reports whether the platform API level, parsed as an integer from Build.VERSION.SDK, is 8 or
 * higher.
 */
package com.jalvatra.media.audio.compat;

import android.os.Build;

import com.jalvatra.log.Log2;

public final class SdkVersion {

	public static synchronized boolean isSdkVersionAtLeast8() {
		Log2.verbose();

		boolean result = Integer.parseInt(Build.VERSION.SDK) >= 8;
		if(result) {
			Log2.verbose();
			return true;
		} else {
			Log2.verbose();
			return false;
		}
	}
}

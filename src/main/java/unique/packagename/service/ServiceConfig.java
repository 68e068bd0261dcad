/*
 * Keeps only the application context derived from the one passed, so holding a config never pins
 * an Activity.
 */
package unique.packagename.service;

import android.content.Context;

/**
 * What the app's services are set up with: the application context.
 */
public class ServiceConfig {

	public final Context context;

	public ServiceConfig(Context context) {
		this.context = context.getApplicationContext();
	}
}

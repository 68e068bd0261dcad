/*
 * Dialog button listener that opens the system location settings with request code 5, so the given
 * activity can recognise that return in onActivityResult.
 */
package unique.packagename.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class EnableGpsClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	public EnableGpsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(myIntent, 5);
	}
}

/*
 * Builds a Dialog for a given Context.
 */
package unique.packagename.util;

import android.app.Dialog;
import android.content.Context;

public interface DialogProvider {

	public Dialog createDialog(Context context);

}

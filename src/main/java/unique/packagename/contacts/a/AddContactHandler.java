/*
 * Contract for the add-to-phone-book handlers. pickContact starts a pick with a request code, and
 * handleResult receives that pick's result.
 */
package unique.packagename.contacts.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface AddContactHandler {

    public abstract void showAddOptions(Activity activity, int requestCode);

    public abstract void handleResult(Activity activity, int resultCode, Intent data);

    public abstract void addContact(Context context);

    public abstract void pickContact(Activity activity, int requestCode);

}

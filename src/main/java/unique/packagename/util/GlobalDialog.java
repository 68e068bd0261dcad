/*
 * Shows a dialog from any context. showDialog stores the provider in a static table under a fresh
 * id and then starts this activity in a new task with that id as an extra. onCreate takes the
 * provider out again, builds the dialog against this activity and shows it. When the id or the
 * provider is missing, the activity finishes at once. The counter and the table are read and
 * changed only inside class-synchronized methods.
 */
package unique.packagename.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import com.jalvatra.log.Log2;

public class GlobalDialog extends BaseActivity {
    /**
     * Holds providers until their activity picks them up. Each one is removed when taken, so an id
     * can produce at most one dialog.
     */
    private static final SparseArray<DialogProvider> pendingDialogs = new SparseArray<DialogProvider>();

    private static int requestCounter = 0;

    private static synchronized int nextRequestId() {
        return ++requestCounter;
    }

    public static void showDialog(DialogProvider dialogProvider) {
        Context context = VippieApplication.getContext();
        int id = storeDialog(dialogProvider);
        Intent intent = new Intent(context, GlobalDialog.class);
        // Starting an activity from the application context, which is not an activity, requires
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the fallback when the extra is absent. Ids from nextRequestId start at 1, so a
        // stored id is never -1.
        int id = getIntent().getIntExtra("id", -1);
        Log2.verbose();
        if (id != -1) {
            DialogProvider dialogProvider = takeDialog(id);
            if (dialogProvider != null) {
                Dialog dialog = dialogProvider.createDialog(this);
                dialog.setOnDismissListener(new GlobalDialogDismissListener(this));
                Log2.verbose();
                dialog.show();
                return;
            }

            Log2.warning();
        }

        // Runs when there is no valid id or no stored provider, so an empty activity never stays
        // open.
        finish();
    }

    private static synchronized int storeDialog(DialogProvider dialogProvider) {
        int id = nextRequestId();
        pendingDialogs.put(id, dialogProvider);
        return id;
    }

    /**
     * Removing on read means a recreated activity with the same intent finds nothing and finishes
     * instead of showing a second dialog.
     */
    private static synchronized DialogProvider takeDialog(int id) {
        DialogProvider result = pendingDialogs.get(id);
        if (result != null) {
            pendingDialogs.remove(id);
        }

        return result;
    }
}

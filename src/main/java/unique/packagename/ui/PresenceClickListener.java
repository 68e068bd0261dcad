/*
 * Click handler that copies edited presence text into a display field and saves it to the shared
 * profile only when it changed. After a save it republishes presence through the SIP presence
 * manager, then dismisses the dialog held in the DialogHolder.
 */
package unique.packagename.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jalvatra.sip.PresenceService;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.ProfileEditor;
import unique.packagename.features.profile.ProfileHolder;
import unique.packagename.features.profile.ProfileSource;

public final class PresenceClickListener implements OnClickListener {

    final DialogHolder holder;
    final EditText input;
    final EditText display;

    public PresenceClickListener(DialogHolder holder, EditText input, EditText display) {
        this.holder = holder;
        this.input = input;
        this.display = display;
    }

    @Override
    public final void onClick(View view) {
        String v = input.getText().toString();
        display.setText(v);
        ProfileSource src = ProfileHolder.getInstance();
        ProfileEditor editor = null;
        // Comparing with the stored text skips the commit and the publish when the user confirms
        // an unchanged value; editor stays null in that case.
        if (!v.equals(src.getPresenceText())) {
            editor = src.getEditor().setPresenceText(v);
        }
        if (editor != null) {
            editor.commit();
            PresenceService man = VippieApplication.getSipManager().getPresenceManager();
            // When no presence manager is available, the text is still saved but not published.
            if (man != null) {
                man.publishPresence(true);
            }
        }
        // holder.dialog is a public field assigned separately, so it can still be null when this
        // runs.
        if (holder.dialog != null && holder.dialog.isShowing() && !holder.activity.isFinishing()) {
            holder.dialog.dismiss();
        }
    }
}

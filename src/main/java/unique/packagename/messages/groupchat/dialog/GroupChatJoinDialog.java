/*
 * Turns the shared registration dialog into a group chat join prompt with Cancel and Join buttons
 * in the group chat colours and no button icons.
 */
package unique.packagename.messages.groupchat.dialog;

import android.app.Activity;

import com.northeastvoip.ocy.R;

import unique.packagename.ui.dialog.RegistrationDialog;

public final class GroupChatJoinDialog extends RegistrationDialog {
   public GroupChatJoinDialog(Activity context) {
      super(context);
      this.setBackText(context.getString(R.string.button_cancel));
      this.setGoText(context.getString(R.string.button_join));
      this.backButton.setBackgroundResource(R.color.row_primary_gc);
      this.goButton.setBackgroundResource(R.color.row_secondary_gc);
      this.hideBackIcon();
      this.hideGoIcon();
      // Not cancelable, so a back press or an outside touch won't dismiss it; the user must press
      // a button.
      dialog.setCancelable(false);
   }
}

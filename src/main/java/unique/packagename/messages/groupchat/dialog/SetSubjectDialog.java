/*
 * Dialog for entering a group chat subject, built on the PasswordDialog frame with
 * set_gc_subject_dialog as its content. It only lays out the field and exposes the edit text and
 * OK button as public fields; no click handling is attached here.
 */
package unique.packagename.messages.groupchat.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.northeastvoip.ocy.R;

import unique.packagename.ui.PasswordDialog;
import unique.packagename.util.StringUtils2;

public final class SetSubjectDialog extends PasswordDialog {
   public ImageButton okButton;
   public EditText subjectEdit;
   private String subject;

   public SetSubjectDialog(Activity context, String subject) {
      super(context);
      this.subject = subject;
      this.setStatusTextRes(R.string.gc_dialog_title);
      View view = this.inflateContent(R.layout.set_gc_subject_dialog);
      this.subjectEdit = (EditText)view.findViewById(R.id.set_gc_subject_et);
      this.okButton = (ImageButton)view.findViewById(R.id.set_gc_subject_ok_btn);
      // Pre-fills the field only with a non-blank subject, so a null or whitespace subject leaves
      // it empty.
      if(!StringUtils2.isBlank(this.subject)) {
         this.subjectEdit.setText(this.subject);
      }

   }
}

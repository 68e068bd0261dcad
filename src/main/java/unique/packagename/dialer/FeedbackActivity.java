/*
 * Collects a feedback message and hands it to a mail chooser addressed to the support address.
 * Pressing send first checks for a saved email. If there is none, a dialog prefilled from the
 * device's first account asks for one, and on confirmation a background thread tries to register
 * it before sending. The text watcher hides the hint image while the message has text.
 * sendFeedback always finishes the activity, whether or not a mail app was offered.
 */
package unique.packagename.dialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.northeastvoip.ocy.R;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.features.profile.ProfileApi;
import unique.packagename.features.tellfriend.TellFriendSharer;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.StringUtils2;

public class FeedbackActivity extends BaseActionBarActivity {

    private EditText messageInput;
    private TextView charCounter;
    private LinearLayout sendButton;
    ImageView hintImage;
    /**
     * Kept so the dialog and thread callbacks can reach the activity as a Context.
     */
    Context context;
    /**
     * Created during field initialisation on the activity's thread, so runnables posted to it run
     * there; the worker thread uses it to show its toast.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_feedback);
        context = this;

        messageInput = (EditText) findViewById(R.id.feedback_text);
        charCounter = (TextView) findViewById(R.id.feedback_caracters_left);
        sendButton =  (LinearLayout) findViewById(R.id.feedback_send);
        hintImage = (ImageView) findViewById(R.id.feedback_bg);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String savedEmail = new ProfileApi().getSavedEmail();
                // Only an empty saved email triggers the prompt. Any other value, null included,
                // goes straight to sendFeedback.
                if ("".equals(savedEmail)) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackActivity.this);

                    alert.setTitle(R.string.feedback_email_alert_title);
                    alert.setMessage(R.string.feedback_email_alert_text);

                    final EditText input = createEmailInput(context);
                    alert.setView(input);

                    alert.setPositiveButton(R.string.feedback_email_alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String emailAddress = input.getText().toString();
                            final FeedbackActivity activity = FeedbackActivity.this;
                            // Registration is a network call, so it runs off the activity's
                            // thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    // First we try to register the email address
                                    if (!postFeedback(emailAddress)) {
                                        activity.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity.context, getString(R.string.feedback_email_sent_error), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    activity.sendFeedback();
                                }
                            }.start();
                        }
                    });

                    // Cancelling closes the dialog without sending feedback or finishing the
                    // activity.
                    alert.setNegativeButton(R.string.feedback_email_alert_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });

                    alert.show();
                } else {
                    sendFeedback();
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text at all, even a single space, hides the hint image; clearing the field
                // shows it again.
                if (s.length() > 0) {
                    hintImage.setVisibility(View.INVISIBLE);
                } else {
                    hintImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Prefills an email field with the name of the first account of that type, or leaves it blank
     * when that name fails email validation. With no such account the text is set to null, which
     * also shows an empty field. The input type asks for an email keyboard.
     */
    public static EditText createEmailInput(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        Account account = null;

        if (accounts.length > 0) {
            account = accounts[0];
        }

        String possibleEmail = null;

        if (account != null) {
            possibleEmail = account.name;
            if (!EmailValidator.isValid(possibleEmail))
                possibleEmail = "";
        }

        EditText returnView = new EditText(context);
        returnView.setText(possibleEmail);
        returnView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        return returnView;
    }

    /**
     * Returns true only when the verification call's result, turned into a string, equals "200";
     * only then is the address stored as the saved email. Any exception, or any other result,
     * yields false and stores nothing.
     */
    protected static boolean postFeedback(String emailAddress) {
        new ProfileApi();
        boolean returnValue = false;
        try {
            String callResult = String.valueOf(ProfileApi.sendEmailVerification(emailAddress));

            if ("200".equals(callResult)) {
                ProfileApi.setSavedEmail(emailAddress);
                returnValue = true;
            }
        } catch (Exception e) {

        }

        return returnValue;
    }

    /**
     * An empty message opens no mail app, yet the activity still finishes.
     */
    final void sendFeedback() {

        String text = messageInput.getText().toString();
        if (!StringUtils2.isEmpty(text)) {
            new ProfileApi().getSavedEmail();

            // Subject and body are URI-encoded so spaces, ampersands and line breaks in the
            // message cannot break the mailto query; for example "a&b" becomes "a%26b".
            TellFriendSharer.launchMailChooser(this, "mailto:" + getString(R.string.support_email) + "?" +
                    "subject=" + Uri.encode("Feedback")
                    + "&body=" + Uri.encode(text));
        }

        this.finish();
    }

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.help_feedback);
    }
}

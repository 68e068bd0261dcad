/*
 * Turns an invite into an outgoing message. SMS and mail carry invite text that holds a referral
 * dialer link when ReferralUtil can build one, and the app's default text otherwise. Facebook and
 * Twitter sharing first ask for confirmation in a dialog. All of it runs on the activity given to
 * the constructor, which supplies strings and starts the intents.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import unique.packagename.facebook.FacebookCancelListener;
import unique.packagename.facebook.FacebookHelper;
import unique.packagename.facebook.FacebookShareListener;
import unique.packagename.util.StringUtils2;

public final class TellFriendSharer
{
    Activity activity;

    public TellFriendSharer(final Activity parentActivity)
    {
        this.activity = parentActivity;
    }

    public final void sendSms( final String recipient )
    {
        // The recipient number also goes into the dialer link, so each SMS invite is tied to its
        // recipient.
        final String smsBody = buildInviteText(activity, recipient);
        Intent intent;

        // KitKat and later use ACTION_SENDTO with an smsto: URI, and older versions use
        // ACTION_VIEW with sms:. In both, the address is set only for a non-blank recipient, and
        // the text goes in the sms_body extra.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            intent = new Intent( Intent.ACTION_SENDTO );

            if(!StringUtils2.isBlank(recipient))
                intent.setData(Uri.parse("smsto:" + recipient));

            intent.putExtra( "sms_body", smsBody );
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW);

            if(!StringUtils2.isBlank(recipient))
                intent.setData(Uri.parse("sms:" + recipient));

            intent.putExtra("sms_body", smsBody);
        }

        // If the SMS app fails to start, for example because no app handles the intent, the error
        // is logged instead of thrown.
        try
        {
            activity.startActivity( intent );
        }
        catch( Exception ex )
        {
            Log2.info(ex);
        }
    }

    public final void sendEmail( final String recipient, final String smsInviteText )
    {
        String burl = "";

        // A non-blank second argument is passed to buildInviteText as the number for the dialer
        // link; otherwise the default invite text is used.
        if(!StringUtils2.isBlank(smsInviteText))
            burl = buildInviteText(activity, smsInviteText);
        else
            burl = defaultInviteText(activity);

        // Subject and body are URI-encoded so spaces and ampersands don't break the mailto query,
        // while the recipient is appended as given.
        final Uri u = Uri.parse( "mailto:" + recipient + "?subject="
                + Uri.encode(activity.getString(R.string.tell_friends_email_title, activity.getString(R.string.app_name))) + "&body="
                + Uri.encode( burl ) );

        launchMailChooser(activity, u.toString());
    }

    public static void launchMailChooser(Context context, String mailtoLink)
    {
        Intent toLaunch = new Intent(Intent.ACTION_SENDTO);
        // NEW_TASK lets the chooser start from a context that isn't an activity.
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri parsedMailToLink = Uri.parse(mailtoLink);
        toLaunch.setData(parsedMailToLink);
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(toLaunch, "Send email"));
    }

    public final void shareOnFacebook()
    {
        final FacebookHelper facebookHelper = FacebookHelper.getInstance();
        final AlertDialog.Builder postOnWallConfirmation = new AlertDialog.Builder(activity);
        postOnWallConfirmation.setMessage(String.format( activity.getResources().getString( R.string.facebook_post_on_wall_question ),
                activity.getResources().getString( R.string.app_name)));
        // Yes hands posting to FacebookShareListener and No to FacebookCancelListener, both
        // holding the same FacebookHelper.
        postOnWallConfirmation.setPositiveButton( R.string.button_yes,
                new FacebookShareListener( facebookHelper, activity ) );
        postOnWallConfirmation.setNegativeButton( R.string.button_no,
                new FacebookCancelListener( facebookHelper ) );

        final AlertDialog confirmationDialog = postOnWallConfirmation.create();
        confirmationDialog.show();
    }

    public final void shareOnTwitter()
    {
        final AlertDialog.Builder postOnWallConfirmation = new AlertDialog.Builder(activity);
        postOnWallConfirmation.setMessage(String.format( activity.getResources().getString( R.string.twitter_post_on_wall_question ),
                activity.getResources().getString( R.string.app_name)));
        postOnWallConfirmation.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int id)
            {
                // Opens the Tweet screen, which loads the tweet page with the default invite text.
                activity.startActivity(new Intent( activity.getApplicationContext(), Tweet.class));
            }
        });
        postOnWallConfirmation.setNegativeButton( R.string.button_no, new DialogInterface.OnClickListener()
        {
            public final void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        final AlertDialog confirmationDialog = postOnWallConfirmation.create();
        confirmationDialog.show();
    }

    public static String defaultInviteText(Context context)
    {
        // Fills the invite template with the app name and the dialer_get_vippie string instead of
        // a personal link.
        return String.format( context.getString( R.string.contact_sms_invite_text ), context.getString(R.string.app_name), context.getString(R.string.dialer_get_vippie));
    }

    private static String buildInviteText(Context context, String recipient)
    {
        String dialerUrl = ReferralUtil.getDialerUrl(recipient);
        // A blank dialer URL falls back to the default text; otherwise the URL fills the second
        // slot of the same template.
        return StringUtils2.isBlank(dialerUrl) ? defaultInviteText(context) : String.format( context.getString( R.string.contact_sms_invite_text ), context.getString(R.string.app_name),
                dialerUrl);
    }
}

/*
 * The invite-a-friend screen. It shows SMS, mail, Facebook and Twitter share buttons according to
 * the device's feature codes and passes each tap to a TellFriendSharer. The SMS button and the
 * who-invites row both open the contact picker, each with its own request code. onActivityResult
 * then sends the picked number either to an SMS invite or, normalized, to the Recommender as the
 * referrer.
 */
package unique.packagename.features.tellfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.RequestType;
import unique.packagename.features.recommendation.Recommender;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.DeviceUtils;

public class TellFriendActivity extends BaseActionBarActivity
{
    private ImageButton smsButton;
    private ImageButton mailButton;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ViewSwitcher getDollarsSwitcher;
    private View serverContent;
    private TextView getDollarsUrlView;
    private TextView inviteByVippieView;
    private TextView inviteAndCallView;
    private LinearLayout whoInvitesLayout;
    private ImageView whoInvitesIcon;
    private TextView whoInvitesText;
    /**
     * Set to this activity in onCreate, and the click listeners use it to build picker intents.
     */
    Context context;

    /**
     * Receives the normalized number of the contact chosen as the person who sent the invite.
     */
    private Recommender referralSubmitter = new Recommender();
    Handler handler = new Handler();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.tell_friend );
        // Must exist before any listener below can fire, since the mail, Facebook, Twitter and
        // SMS-result paths call into it.
        this.sharer = new TellFriendSharer(this);
        this.smsButton = (ImageButton)findViewById(R.id.tell_sms);
        this.mailButton = (ImageButton)findViewById(R.id.tell_mail);
        this.facebookButton = (ImageButton)findViewById(R.id.tell_facebook);
        this.twitterButton = (ImageButton)findViewById(R.id.tell_twitter);

        // Codes 0 to 3 each make one share container visible (0 SMS, 1 mail, 2 Facebook, 3
        // Twitter). Other codes are skipped, and a container with no code keeps the layout's
        // visibility; for example, codes [0, 2] show only SMS and Facebook.
        for(int code : DeviceUtils.featureCodes)
        {
            switch (code) {
            case 0:
                findViewById(R.id.tell_sms_container).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.tell_mail_container).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.tell_facebook_container).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.tell_twitter_container).setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
        // Now ready for the server driven content:
        this.serverContent = findViewById(R.id.tell_server_content);
        this.getDollarsUrlView = (TextView)findViewById(R.id.tell_url_get_dolars);
        this.getDollarsSwitcher = (ViewSwitcher)findViewById(R.id.tell_get_dolars_switcher);
        this.inviteByVippieView = (TextView)findViewById(R.id.tell_invite_by_vippie);
        this.inviteAndCallView = (TextView)findViewById(R.id.tell_invite_and_call);
        this.whoInvitesLayout = (LinearLayout)findViewById(R.id.tell_who_invites);
        this.whoInvitesIcon = (ImageView)findViewById(R.id.tell_who_invites_icon);
        this.whoInvitesText = (TextView)findViewById(R.id.tell_who_invites_text);
        this.context = this;

        // Initially set everything dynamic to GONE:
        serverContent.setVisibility(View.GONE);

        // Dynamic content was hidden so everything static goes here:
        this.inviteByVippieView.setText(String.format(getString(R.string.tell_invite_to_vippie), getString(R.string.app_name)));
        this.inviteAndCallView.setText(String.format(getString(R.string.tell_invite_and_call), getString(R.string.app_name)));

        this.smsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Request code 2 is stored in the intent and also passed to
                // startActivityForResult, and onActivityResult treats 2 as an SMS invite, so these
                // must stay equal.
                Intent to = new Intent(context, ContactsFragmentActivity.class ).addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                ContactPicker.setRequestCode(to, 2);
                ContactPicker.putPickMode(RequestType.PICK_PHONE_NUMBER_FOR_TELL_SMS, to);
                TellFriendActivity.this.startActivityForResult( to, 2);
            }
        } );

        this.mailButton.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                sharer.sendEmail( "", "" );
            }
        } );

        this.facebookButton.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick( View v )
            {
                sharer.shareOnFacebook();
            }
        } );

        this.twitterButton.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                sharer.shareOnTwitter();
            }
        });

        this.whoInvitesLayout.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Request code 1 marks this pick as choosing who invited the user;
                // onActivityResult handles it in case 1.
                Intent to = new Intent(context, ContactsFragmentActivity.class ).addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                ContactPicker.setRequestCode(to, 1);
                ContactPicker.putPickMode(RequestType.PICK_PHONE_NUMBER_FOR_TELL, to);
                TellFriendActivity.this.startActivityForResult( to, 1);
            }
        } );


        this.getDollarsUrlView.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Cancelled or failed picks skip both cases and only reach the superclass.
        if( resultCode == RESULT_OK )
        {
            switch (requestCode)
            {
                case 1:
                    // The picker returns the chosen contact as a SipUri under the "uri" extra, and
                    // its user part is read as the number.
                    SipUri uri = data.getParcelableExtra( "uri" );
                    if (uri != null)
                    {
                        // The number is normalized before it becomes the referrer, while case 2
                        // passes the raw user part to the SMS app.
                        String number = SipContactsSync.normalizeNumber(uri.user);
                        Log2.debug();
                        this.referralSubmitter.setUntrustedReferrer(number);
                    }
                    else
                    {
                        // A missing uri is only logged, and no referrer is set.
                        Log2.warning();
                    }
                    break;
                case 2:
                    SipUri uri2 = data.getParcelableExtra( "uri" );
                    if( uri2 != null )
                    {
                        final String number = uri2.user;
                        // The same number addresses the SMS and goes into the invite's dialer
                        // link.
                        this.sharer.sendSms( number );
                    }
                    break;
            }
        }

        // Runs for every request and result code, whether handled above or not.
        super.onActivityResult( requestCode, resultCode, data );
    }

    TellFriendSharer sharer;

    /**
     * Stores the number under "extra_number" and returns the same intent so the call can be
     * chained.
     */
    public static Intent addNumberExtra( final String number, final Intent intent )
    {
        intent.putExtra( "extra_number", number );
        return intent;
    }

    @Override
    public final String getActionBarTitle()
    {
        return getString(R.string.more_tell_friends);
    }
}

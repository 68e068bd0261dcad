/*
 * Shows a pushed call in a notification view. It reads the caller's SIP id, contact id and number
 * from Intent extras and shows the caller's display name and avatar. It then takes one of two
 * paths: for an incoming call it hides the action row and resets notification sounds, and
 * otherwise it plays the ringtone, shows call, video and free-SMS buttons and posts a missed-call
 * notification. Views are bound in onFinishInflate, which must run before
 * setNotificationContentFromIntent, and are dropped on detach. The buttons only forward to the
 * SocialContentListener, so setListener is expected before a tap.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.push.PushCallTypes;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.Notifications;

public class PushCallInfoContent extends NotificationContent {
		
	private ImageView avatarView;
	private ImageView callImageView;
	private TextView displayNameView;	
	private TextView subtitleView;
	private LinearLayout actionsLayout;
	
	private ImageButton callButton;
	private ImageButton videoCallButton;
	private ImageButton freeSmsButton;
	
	/**
	 * Holds the number after international conversion; the free-SMS handler reads it at click
	 * time, so it reflects the latest intent.
	 */
	String remoteNumber;
	SocialContentListener listener;
	
	/**
	 * Comes from the "cl" extra; used to pick the ringtone and passed to the free-SMS callback.
	 */
	String callerSipId;
	private String contactId;
	private Context context;
	
	public PushCallInfoContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PushCallInfoContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushCallInfoContent(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Views and listener are looked up again only in onFinishInflate, so this view is not
		// expected to be reused after detach.
		avatarView = null;
		displayNameView = null;
		callImageView = null;		
		subtitleView = null;
		actionsLayout = null;
		callButton = null;
		videoCallButton = null;
		freeSmsButton = null;
		listener = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		avatarView = (ImageView) findViewById(R.id.call_avatar);
		displayNameView = (TextView) findViewById(R.id.push_call_info_display_name);
		callImageView = (ImageView) findViewById(R.id.push_call_info_call_image);
		actionsLayout = (LinearLayout) findViewById(R.id.push_missied_call_info_actions);
		
		callButton = (ImageButton) findViewById(R.id.push_missied_call_vippie_call);
		// Each action button is optional in the layout; when findViewById finds no such id it
		// returns null, and that action is simply not wired.
		if(callButton != null) {
			callButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					listener.onCall();
				}
			});
		}
		
		videoCallButton = (ImageButton) findViewById(R.id.push_missied_call_vippie_video_call);
		if(videoCallButton != null) {
			videoCallButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onVideoCall();
				}
			});
		}
		
		freeSmsButton = (ImageButton) findViewById(R.id.push_missied_call_vippie_freesms);
		if(freeSmsButton != null) {
			freeSmsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onFreeSms(callerSipId,remoteNumber);
				}
			});
		}
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_call_info_content;
	}

	public void setListener(SocialContentListener listener){
		this.listener = listener;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		callerSipId = intent.getStringExtra("cl");
		contactId = intent.getStringExtra("ci");				
		remoteNumber = intent.getStringExtra("cdn");
		// phone keeps the raw "cdn" value for the avatar lookup, while the display name and
		// missed-call title use the converted number.
		String phone = remoteNumber;
		remoteNumber = SipContactsSync.toInternationalNumber(remoteNumber);

		String displayName = VippieApplication.getDisplayName(remoteNumber);
		displayNameView.setText(displayName);

		String key = intent.getStringExtra("key");

		// The "key" extra picks the branch: only an incoming-call key hides the actions, and every
		// other key is handled as a missed call.
		if(PushCallTypes.isIncomingCall(key)) {
			actionsLayout.setVisibility(View.GONE);
			VippieApplication.getSipManager().getNotificationSounds().reset();
		} else {
			VippieApplication.getSipManager().getNotificationSounds().playRingtone(callerSipId);
			actionsLayout.setVisibility(View.VISIBLE);
			// The missed-call notification is titled with the converted number, not with the
			// resolved display name.
			String title = remoteNumber;
			Notifications.showMissedCallNotification(context, title);
		}

		loadAvatar(avatarView, phone);
	}
}

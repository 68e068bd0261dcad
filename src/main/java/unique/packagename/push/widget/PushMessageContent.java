/*
 * Shows an incoming chat push as a notification panel: setNotificationContentFromIntent reads the
 * sender, text and id extras, fills the name, clock time and message body, optionally plays the
 * ringtone and loads the avatar. Child views are found in onFinishInflate, which must have run
 * before content is set, and are released in onDetachedFromWindow. Clicks on the body, reply field
 * and buttons go to the MessageContentListener given by setListener, which the handlers call
 * without a null check. The static sendFromIntent posts a system notification from the same extras
 * without any view.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.messages.EmoticonImageGetter;
import unique.packagename.messages.MessageHtmlFormatter;
import unique.packagename.messages.TildeDetector;
import unique.packagename.messages.TildeEscaper;
import unique.packagename.push.PushGroupChatTypes;
import unique.packagename.push.PushMessageTypes;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.Notifications;

public class PushMessageContent extends NotificationContent{

	protected ImageView avatarView;
	protected EditText replyEditText;
	protected ImageButton replyButton;
	protected TextView fromText;
	protected TextView messageBodyText;
	protected TextView timeText;

	private ImageButton callButton;
	private ImageButton videoCallButton;
	protected MessageContentListener listener;
	protected Context context;

	protected String messageText;
	/**
	 * Sender login from the cl extra; passed as the login argument of onSendReply and
	 * onMessageClick.
	 */
	protected String address;
	/**
	 * International form of the cdn extra; it is the avatar lookup key and the name passed to the
	 * listener, while the shown name is resolved from it.
	 */
	protected String displayName ;
	/**
	 * Never changed in this class, so onMessageClick receives 0 unless a subclass sets it.
	 */
	protected int messageType = 0;
	private String notificationId;
	private TextView titleText;
	private ImageView attachmentIcon;
	/**
	 * Chosen by setMessageView: -1 is a plain text message, and 0 to 3 select the image, video,
	 * audio and map views. Starts at 0.
	 */
	private int attachmentType;

	public PushMessageContent(Context context){
		super(context);
		this.context = context;
	}

	public PushMessageContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PushMessageContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Drops references to the child views and the listener when the panel leaves the window, so
	 * this object no longer holds them.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		avatarView = null;
		titleText = null;
		fromText = null;
		messageBodyText = null;
		timeText = null;
		replyEditText = null;
		replyButton = null;
		callButton = null;
		videoCallButton = null;
		this.listener = null;
	}


	/**
	 * Each optional child is null-checked before a listener is attached, so a layout without that
	 * child still inflates.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		avatarView = (ImageView) findViewById(R.id.call_avatar);
		fromText = (TextView) findViewById(R.id.push_message_notification_from);
		messageBodyText = (TextView) findViewById(R.id.push_message_notification_message_body);
		if(messageBodyText != null)
		messageBodyText.setOnClickListener(getMessageClickBtnListener()); 
		
		attachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
		
		timeText = (TextView) findViewById(R.id.push_message_notification_time);

		replyEditText = (EditText) findViewById(R.id.push_message_notification_reply_msg_text);
		if(replyEditText != null)
		{
			
			replyEditText.addTextChangedListener(new TextWatcher() {
	 
				// Enables send only for non-empty text. replyButton is read when the text changes,
				// not when the watcher is created, so the lookup further down is in place by then.
				public void afterTextChanged(Editable s) {
					if(s.length() > 0)
					{
						if(replyButton != null)
							replyButton.setEnabled(true);
					}
					else
					{
						disableReplyButton();
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
			});

			replyEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onReplyFocus();
				}
			});
		}

		replyButton = (ImageButton) findViewById(R.id.push_message_notification_reply_btn);
		if(replyButton != null)
			replyButton.setOnClickListener(getMessageSendBtnListener());


		callButton = (ImageButton) findViewById(R.id.push_message_vippie_call);
		if(callButton != null)
			callButton.setOnClickListener(getCallBtnListener());
		
		videoCallButton = (ImageButton) findViewById(R.id.push_message_video_call);
		if(videoCallButton != null)
			videoCallButton.setOnClickListener(getVideoCallBtnListener());
		// Starts with send disabled to match the empty reply field; the watcher enables it on the
		// first typed character.
		disableReplyButton();
	}


	/**
	 * messageType, displayName and address are read at click time, so the values from the latest
	 * setNotificationContentFromIntent are the ones sent.
	 */
	protected OnClickListener getMessageClickBtnListener(){

		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				listener.onMessageClick(messageType, displayName, address);
			}
		};
	}

	protected OnClickListener getMessageSendBtnListener(){

		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the reply field's current text with the sender fields; the field is not
				// cleared here.
				String textToSend = replyEditText.getText().toString();
				new StringBuilder("Mesage SEND: address: ").append(address).append(" displayname: ").append(displayName);
				Log2.debug();
				listener.onSendReply(address, displayName, textToSend);
			}
		};

	}

	protected OnClickListener getCallBtnListener(){

		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCall();
			}
		};

	}
	
	protected OnClickListener getVideoCallBtnListener(){

		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onVideoCall();
			}
		};

	}

	final void disableReplyButton() {

		if(replyButton != null)
			replyButton.setEnabled(false);

	}

	public void setListener(MessageContentListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_message_content;
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {

		// Order matters: messageText must be set before setMessageView reads it, and displayName
		// before loadAvatar uses it.
		address = intent.getStringExtra("cl");
		messageText = intent.getStringExtra("message");
		notificationId = intent.getStringExtra("id");
		String subscriberLogin = intent.getStringExtra("key");
		
		if(notificationId != null)
			VippieApplication.addRegisteredName(notificationId);
		
		displayName = getNormalizedAddress(intent);

		// The shown name comes from the application's lookup of the normalized number, while
		// displayName keeps the number itself.
		String name = VippieApplication.getDisplayName(displayName);
		
		fromText.setText(name);
		updateTime();
		setMessageView(intent);
		// The ringtone plays unless the intent sets play_notification to false; a missing extra
		// counts as true.
		if(intent.getBooleanExtra("play_notification", true)){
			VippieApplication.getSipManager().getNotificationSounds().playRingtone(address);
		}
		loadAvatar(avatarView, displayName);
	}

	/**
	 * A missing cdn extra becomes an empty string before conversion, so toInternationalNumber
	 * never receives null.
	 */
	@NonNull
	protected static String getNormalizedAddress(Intent intent) {
		String address = intent.getStringExtra("cdn");
		if (address == null) {
			address = "";
		}
		address = SipContactsSync.toInternationalNumber(address);
		return address;
	}

	/**
	 * Builds a system notification from the same extras as setNotificationContentFromIntent, using
	 * the normalized cdn as display name and cl as address.
	 */
	public static void sendFromIntent(Intent intent)
	{
		String address = intent.getStringExtra("cl");
		String messageText = intent.getStringExtra("message");
		String subscriberLogin = intent.getStringExtra("key");
		String displayName = getNormalizedAddress(intent);

		Notifications.showDirectMessageNotification(
				VippieApplication.getContext(),
				displayName,
				messageText,
				address,
				subscriberLogin,
				false);
	}

	/**
	 * With no action, the type comes from extra_message_att_type, defaulting to -1. For the push
	 * action, a key containing gc is decoded as a group chat type and any other key through
	 * getVoicemailType. Any other action leaves attachmentType unchanged, which is 0, the image
	 * case, on a fresh view.
	 */
	protected void setMessageView(Intent intent){
		if(intent.getAction() == null){
			attachmentType = intent.getIntExtra("extra_message_att_type", -1);
		}else 	if(intent.getAction().equals("ACTION_PUSH_NOTIFICATION_INTENT")){
			String subscriberLogin = intent.getStringExtra("key");
			if(subscriberLogin.contains("gc"))
				attachmentType = PushGroupChatTypes.getGroupChatType(subscriberLogin);
			else
				attachmentType = PushMessageTypes.getVoicemailType(subscriberLogin);
		}

		// Case -1 stops at the map view only for a location message; otherwise it falls through to
		// default and renders the text. default covers every value other than -1 to 3, and
		// messageText must be non-null for these paths.
		switch (attachmentType)
		{
		case -1:
			// a plain message may still carry a shared location
			if (messageText.startsWith("~[LOC J:'"))
			{
				showMapAttachment();
				break;
			}
		default:
			if(attachmentIcon != null)
				attachmentIcon.setVisibility(View.GONE);
			
			// Text flagged by TildeDetector is replaced by the unsupported-operation string; other
			// text is unescaped, formatted to HTML and rendered with emoticon images.
			if (TildeDetector.containsTilde(messageText)) {
				messageBodyText.setText(R.string.messages_unsupported_operation);
			} else {

				String unescape = MessageHtmlFormatter.format(TildeEscaper.unescape(messageText));
				messageBodyText.setText(Html.fromHtml(unescape, new EmoticonImageGetter(context), null));
			}
			break;
		case 0:
			if(attachmentIcon != null)
			{
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setImageResource(R.drawable.att_conv_image);
			}
			messageBodyText.setText(context.getString(R.string.image_attachment));
			break;
		case 1:
			if(attachmentIcon != null)
			{
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setImageResource(R.drawable.att_conv_movie);
			}
			messageBodyText.setText(context.getString(R.string.video_attachment));
			break;
		case 2:
			if(attachmentIcon != null)
			{
				attachmentIcon.setVisibility(View.VISIBLE);
				attachmentIcon.setImageResource(R.drawable.att_conv_music);
			}
			messageBodyText.setText(context.getString(R.string.audio_attachment));
			break;
		case 3:
			showMapAttachment();
			break;
		}
	}

	/**
	 * Shared by location messages of type -1 and by type 3: the map icon plus the GPS thumbnail
	 * label.
	 */
	private void showMapAttachment() {
		if(attachmentIcon != null)
		{
			attachmentIcon.setVisibility(View.VISIBLE);
			attachmentIcon.setImageResource(R.drawable.att_conv_map);
		}
		messageBodyText.setText(context.getString(R.string.msg_threads_gps_thumbnail));
	}



	protected final void updateTime() {

		Time now = new Time();
		now.setToNow();
		// Uses the device's local clock in 24-hour form with zero padding, so 9:05 in the morning
		// shows as 09:05 and 9:05 in the evening as 21:05.
		String nowTime = String.format("%02d:%02d", now.hour, now.minute);
		timeText.setText(nowTime);
		timeText.setVisibility(View.VISIBLE);

	}


}

/*
 * Shows one push notification (SMS, call, voicemail, social, payment, feedback or group chat) as a
 * dialog screen and sends the user's reply, call or open action into the rest of the app. onCreate
 * binds each content view to a listener and then passes the launch intent through onNewIntent, the
 * same path later intents take. That path hides every content view and shows the one chosen by the
 * push_notification_type extra. For every type but feedback, a 10-second handler timeout closes
 * the screen by itself and releases any wake lock taken for the intent. Closing goes through
 * finishPushNotification, which decides whether a push-started application shuts down or is
 * restored.
 */
package unique.packagename.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipUri;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.voicemail.MainVoicemailActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessageDispatcher;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.model.MessageData;
import unique.packagename.messages.model.MessageType;
import unique.packagename.messages.outgoing.MessageSendOptions;
import unique.packagename.push.widget.ConfirmListener;
import unique.packagename.push.widget.MessageContentListener;
import unique.packagename.push.widget.PaymentListener;
import unique.packagename.push.widget.PushCallInfoContent;
import unique.packagename.push.widget.PushFeedbackContent;
import unique.packagename.push.widget.PushGroupChatInviteContent;
import unique.packagename.push.widget.PushGrupChatMessageContent;
import unique.packagename.push.widget.PushMessageContent;
import unique.packagename.push.widget.PushPaymentRequiredContent;
import unique.packagename.push.widget.PushSocialContent;
import unique.packagename.push.widget.PushVoiceMailContent;
import unique.packagename.push.widget.SocialContentListener;
import unique.packagename.push.widget.TickListener;
import unique.packagename.push.widget.VoiceMailListener;
import unique.packagename.util.Notifications;
import unique.packagename.util.ScreenUtils;
import unique.packagename.util.StringUtils2;

public class PushNotificationActivity extends BaseActivity {
	
	private RelativeLayout container;
	private TextView statusText;
	/**
	 * PushFeedbackListener replaces this button's click listener after a confirm or cancel, so a
	 * later tap opens feedback or the store page instead of only closing.
	 */
	TextView closeButton;

	private PushMessageContent messageContent;
	private PushGroupChatInviteContent groupChatInviteContent;
	private PushGrupChatMessageContent groupChatContent;
	private PushCallInfoContent callInfoContent;
	private PushVoiceMailContent voiceMailContent;
	private PushFeedbackContent feedbackContent;
	private PushSocialContent socialContent;
	private PushPaymentRequiredContent paymentContent;
	

	/**
	 * Bound to the looper of the thread that constructs the activity. The only message it handles
	 * is the close timeout, which finishes with closeService true unless the activity is already
	 * finishing, and releases the wake lock in both cases.
	 */
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TEST_CLOSE_TIMEOUT:
				if (!isFinishing()) {
					finishPushNotification(true);
				}
				releaseWakeLock();
				break;
			default:
				break;
			}
		}
	};

	private static final int MSG_TEST_CLOSE_TIMEOUT = 1;
	/**
	 * Each startTimeout call queues one more message with this delay rather than restarting an
	 * earlier one, and cancelTimeout removes all of them.
	 */
	private static final long DEALY_TIME_MILLIS = 10*1000;
	/**
	 * Null means no lock is held; onNewIntent only acquires one while this is null, so a later
	 * intent keeps the existing lock.
	 */
	private PowerManager.WakeLock mWakeLock;
	Context context;
	/**
	 * Set from the intent action in onNewIntent and passed by the close button as closeService; an
	 * intent whose action is neither null nor the push action leaves the previous value.
	 */
	boolean startedFromPush;
	final MessageDispatcher messageSender = new MessageDispatcher();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only when the pop-up notification setting is on; the wake lock itself is taken later, in
		// onNewIntent.
		if(isWakeLockEnabled()){
			ScreenUtils.wakeUpScreen(PushNotificationActivity.this);
		}
		setContentView(R.layout.push_notification_dialog);
		context = this;
		container = (RelativeLayout) findViewById(R.id.push_notification_dialog_container);
		closeButton = (TextView) findViewById(R.id.message_notification_close_btn);
		// The listener reads startedFromPush at click time, so it uses the value set by the latest
		// intent.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				finishPushNotification(startedFromPush);
			}
		});
		
		// Each content view gets its own listener instance; call info and social both use
		// PushActionListener, so their call actions are handled the same way.
		messageContent = (PushMessageContent) findViewById(R.id.push_message_content);
		messageContent.setListener(new PushMessageListener());

		groupChatContent = (PushGrupChatMessageContent) findViewById(R.id.push_group_chat_message_content);
		groupChatContent.setListener(new PushGroupChatListener());

		groupChatInviteContent = (PushGroupChatInviteContent) findViewById(R.id.push_group_chat_invite_content);
		groupChatInviteContent.setListener(new PushInviteListener());
		
		callInfoContent = (PushCallInfoContent) findViewById(R.id.push_call_info_content);
		callInfoContent.setListener(new PushActionListener());
		
		voiceMailContent = (PushVoiceMailContent) findViewById(R.id.push_voicemail_content);
		voiceMailContent.setListener(new PushVoicemailListener());
		
		socialContent = (PushSocialContent) findViewById(R.id.push_social_content);
		socialContent.setListener(new PushActionListener());
		
		paymentContent = (PushPaymentRequiredContent) findViewById(R.id.push_payment_content);
		paymentContent.setListener(new PushPaymentListener());

		feedbackContent = (PushFeedbackContent) findViewById(R.id.push_feedback_content);
		feedbackContent.setListener(new PushFeedbackListener());
		
		statusText = (TextView) findViewById(R.id.call_status);
		
		Intent intent = getIntent();
		// onSaveInstanceState always stores false, so a re-created screen puts play_notification
		// false; the true default applies only when the bundle lacks the key.
		if (savedInstanceState != null) {
			boolean show = savedInstanceState.getBoolean("first_shown", true);
			intent.putExtra("play_notification", show);
		}
		// Rendering goes through onNewIntent, so a first launch and a later intent to the same
		// instance take one path.
		onNewIntent(intent);
	}

	@Override
	public final boolean shouldRegisterReceiver() {
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putBoolean("first_shown", false);
	}

	protected final void cancelTimeout() {
		// Removes every queued close-timeout message, including several queued by repeated
		// startTimeout calls.
		handler.removeMessages(MSG_TEST_CLOSE_TIMEOUT);
	}

	private void startTimeout() {
		Message msg = handler.obtainMessage(MSG_TEST_CLOSE_TIMEOUT);
		handler.sendMessageDelayed(msg, DEALY_TIME_MILLIS);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after finish so the fade pair is used for the closing transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Restores the keyguard and finishes first. Then, only when the application reports it was
	 * started from a push, it shuts the application down if closeService is true and the app is
	 * not running; otherwise it restores the application from push mode. For example, the timeout
	 * passes true, so with the app not running the whole application shuts down, while reply and
	 * open actions pass false and so take the restore branch.
	 */
	protected final void finishPushNotification(boolean closeService) {
		new StringBuilder("PushNotificationActivity finishPushNotificationActivity closeService: ").append(closeService)
			.append(" enable keyguard after finish if was one before");
		Log2.debug();
        VippieApplication.getInstance().getKeyguardHelper().restoreKeyguard();
		finish();

		boolean isAppRunning = VippieApplication.isAppRunning();
		// This local holds the application's flag and hides the field of the same name; the
		// field's value only reaches this method through the closeService argument.
		boolean startedFromPush = VippieApplication.getInstance().isStartedFromPush();
		String.format("PushNotificationActivity finishPushNotificationActivity isAppRunning:%b startedFromPush:%b",
			isAppRunning, startedFromPush);
		Log2.debug();
        if (startedFromPush) {
            if (closeService && !isAppRunning) {
            	VippieApplication.shutdown(true);
            } else {
                VippieApplication.restoreAfterPush();
            }
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra defaults to 1, so an intent without a type is shown as an SMS.
		final int type = intent.getIntExtra("push_notification_type", 1);
		
		// feedback (5), voicemail (2) and payment (4) notifications do not wake the screen
		if (type != 5 && type != 2 && type != 4)
		{
			// An exception from creating or acquiring the lock is only logged, and the
			// notification is still shown.
			if (isWakeLockEnabled() && mWakeLock == null){
				Log2.debug();
				try {
					PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
					// FULL_WAKE_LOCK keeps the screen on at full brightness until it is released.
					mWakeLock = pw.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Vippie");
					mWakeLock.acquire();

					Log2.info();
				}
				catch (Exception e) {
					new StringBuilder("Calling: error acquiring WakeLock: ").append(e);
					Log2.warning();
				}
			}
			// Ten seconds later the timeout both closes the screen and drops the lock taken just
			// above.
			startTimeout();
		} else
		if (type != 5)
		{
			// the feedback notification stays until the user closes it
			startTimeout();
		}
		
		if (intent.getAction() == null) {
			startedFromPush = false;
		} else
		if (intent.getAction().equals("ACTION_PUSH_NOTIFICATION_INTENT")) {
			startedFromPush = true;
		}
		
		// Hides the content views before one is shown, so a view left visible by an earlier
		// intent does not stay on screen.
		messageContent.setVisibility(View.GONE);
		groupChatContent.setVisibility(View.GONE);
		groupChatInviteContent.setVisibility(View.GONE);
		feedbackContent.setVisibility(View.GONE);
		callInfoContent.setVisibility(View.GONE);
		voiceMailContent.setVisibility(View.GONE);
		socialContent.setVisibility(View.GONE);
		paymentContent.setVisibility(View.GONE);

        // The keyguard helper is restored and reset on every intent, as in onDestroy, before the
        // new content is filled in.
        VippieApplication.getInstance().getKeyguardHelper().restoreKeyguard();
        VippieApplication.getInstance().getKeyguardHelper().reset();

		// A type outside 0 to 6 matches no case, which leaves every content view hidden and the
		// status text unchanged.
		switch (type) {
		case 1: // SMS
			messageContent.setNotificationContentFromIntent(intent);
			messageContent.setVisibility(View.VISIBLE);
			statusText.setText(context.getString(R.string.push_notyfication_sms));
			break;
		case 0: // call
			callInfoContent.setNotificationContentFromIntent(intent);
			callInfoContent.setVisibility(View.VISIBLE);
			// Only the key "ic" counts as incoming; "mc", a missing key or anything else shows the
			// missed-call text.
			if (PushCallTypes.isIncomingCall(intent.getStringExtra("key"))) {
				statusText.setText(context.getString(R.string.push_notyfication_incoming));
			} else {
				statusText.setText(context.getString(R.string.push_notyfication_missed));
			}
			break;
		case 3: // social
			socialContent.setNotificationContentFromIntent(intent);
			socialContent.setVisibility(View.VISIBLE);
			statusText.setText(context.getString(R.string.push_notyfication_social));
			break;
		case 2: // voicemail
			voiceMailContent.setNotificationContentFromIntent(intent);
			voiceMailContent.setVisibility(View.VISIBLE);
			statusText.setText(context.getString(R.string.push_notyfication_voicemail));
			break;
		case 4: // payment
			paymentContent.setNotificationContentFromIntent(intent);
			paymentContent.setVisibility(View.VISIBLE);
			statusText.setText(context.getString(R.string.push_notyfication_payment));
			break;
		case 5: // feedback
			feedbackContent.setNotificationContentFromIntent(intent);
			feedbackContent.setVisibility(View.VISIBLE);
			// The feedback string is a format pattern whose placeholder receives the app name.
			String str = String.format(context.getString(R.string.push_notyfication_feedback),
				context.getString(R.string.app_name));
			statusText.setText(str);
			break;
		case 6: // group chat
			// Only the key "gc_ng" selects the invite view; any other key, including null, is
			// shown as a group message.
			String key = intent.getStringExtra("key");
			if (key != null && key.equals("gc_ng")) {
				groupChatInviteContent.setNotificationContentFromIntent(intent);
				groupChatInviteContent.setVisibility(View.VISIBLE);
				statusText.setText(context.getString(R.string.gc_invitation_header));
			} else {
				groupChatContent.setNotificationContentFromIntent(intent);
				groupChatContent.setVisibility(View.VISIBLE);
				// The gid extra must hold a decimal long; Long.parseLong throws on null or on any
				// other text, after the group view has already been made visible.
				final long gid = Long.parseLong(intent.getStringExtra("gid"));

				GroupChatInfo gcInfo = GroupChatManager.getInstance().getGroup(gid);
				// Falls back to the generic group text when the group is not known locally or its
				// subject is empty.
				if (gcInfo != null && !StringUtils2.isEmpty(gcInfo.subject)) {
					statusText.setText(gcInfo.subject);
				} else {
					statusText.setText(context.getString(R.string.push_notyfication_gc_sms));
				}
			}
			break;
		}
	}
	
	/**
	 * This setting controls both the screen wake-up in onCreate and whether onNewIntent takes a
	 * wake lock.
	 */
	private final static boolean isWakeLockEnabled() {
		return VippieApplication.getSettings().getPopUpNotifications();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onDestroy() {
		// Releasing the lock and cancelling the timeout before super.onDestroy means no queued
		// timeout runs after the activity is gone.
		releaseWakeLock();
		cancelTimeout();
			
		super.onDestroy();
        VippieApplication.getInstance().getKeyguardHelper().restoreKeyguard();
        VippieApplication.getInstance().getKeyguardHelper().reset();
	}
	/**
	 * Clears the chat and group notifications, then opens the messages screen with CLEAR_TOP, so
	 * any activities above an existing instance in the task are closed; login becomes the address
	 * extra.
	 */
	public final void openMessages(int type, String login) {
		Notifications.cancelChatNotification(VippieApplication.getContext());
		Notifications.cancelGroupNotification(VippieApplication.getContext());
		Intent intent = new Intent(VippieApplication.getContext(), MessagesFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BaseMessagesFragment.putMessagesType(intent, type);
		BaseMessagesFragment.putAddressExtra(intent, login);
		startActivity(intent);
	}
	
	/**
	 * Like openMessages, but it also writes pin as the login extra, while the login argument fills
	 * the address extra.
	 */
	public final void openMessagesWithText(int type, String pin, String login) {
		Notifications.cancelChatNotification(VippieApplication.getContext());
		Notifications.cancelGroupNotification(VippieApplication.getContext());
		Intent intent = new Intent(VippieApplication.getContext(), MessagesFragmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BaseMessagesFragment.putAddressExtra(intent, login);
		BaseMessagesFragment.putMessagesType(intent, type);
		BaseMessagesFragment.putLoginExtra(intent, pin);
		startActivity(intent);
	}
	
	/**
	 * Does nothing when no lock is held; mWakeLock is cleared even if release throws, so a later
	 * call does not try again.
	 */
	final void releaseWakeLock() {
		if (mWakeLock != null) {
			Log2.debug();
			try {
				mWakeLock.release();
				Log2.info();
			}
			catch (Exception e) {
				new StringBuilder("Calling: error releasing WakeLock: ").append(e);
				Log2.warning();
			}
			mWakeLock = null;
		}
	}

	private void sendMessage(SipUri sipUri, String msg, int sendType) {
		// SMS replies are stored with kind 0, chat replies with kind 2
		int kind = sendType == MessageSendOptions.TYPE_SMS ? 0 : 2;
		messageSender.send(new MessageData(msg, sipUri, MessageType.PLAIN, kind), sendType);
	}

	private class PushVoicemailListener implements VoiceMailListener {

		@Override
		public void onListen() {
			Intent intent = new Intent(VippieApplication.getContext(), MainVoicemailActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			// Passing false means a push-started application is restored rather than shut down.
			finishPushNotification(false);
		}

		@Override
		public void onFreeSms(String number, String message) {
			openMessagesWithText(0, number, message);
			// A plain finish skips finishPushNotification, so there is neither shutdown nor
			// push-mode restore here; the keyguard is still restored in onDestroy.
			finish();
		}

		@Override
		public void onFreeCall() {
			// Only closes the screen; nothing else is started here.
			finish();
		}
	}

	private class PushPaymentListener implements PaymentListener {

		@Override
		public void onTopUp() {
			startActivity(new Intent(getApplicationContext(), AccountFragmentActivity.class));
			// The top-up screen opens and the dialog closes with a plain finish.
			finish();
		}
	}

	private class PushGroupChatListener implements MessageContentListener
	{
		@Override
		public void onReplyFocus() 
		{
			// Stops the auto-close so the dialog stays open while the user types a reply.
			cancelTimeout();
		}
		
		@Override
		public void onMessageClick(int type, String pin, String login) 
		{
			// Only login is used, as the address extra; pin is ignored for group chats.
			openMessages(type, login);
			finishPushNotification(false);
		}

		@Override
		public void onCall() 
		{
			finish();
		}

		@Override
		public void onVideoCall() 
		{
			finish();
		}

		@Override
		public void onSendReply(String login, String text, String msg) 
		{
			// Group replies carry no pin; login holds the group address, which the group sender reads as the user.
			SipUri sipUri = SipUri.create(login, "", login, "");
			sendMessage(sipUri, msg, MessageSendOptions.TYPE_CHAT);

			// closeService false, so replying restores a push-started application instead of
			// shutting it down.
			finishPushNotification(false);
			hideKeyboard();
		}
	}

	private class PushMessageListener implements MessageContentListener
	{
		@Override
		public void onReplyFocus() 
		{
			cancelTimeout();
		}
		
		@Override
		public void onMessageClick(int type, String pin, String login) 
		{
			// The arguments are passed as (login, pin), so pin becomes the address extra and login
			// becomes the login extra of the messages intent.
			openMessagesWithText(type, login, pin);
			finishPushNotification(false);
		}

		@Override
		public void onCall() 
		{
			finish();
		}

		@Override
		public void onVideoCall() 
		{
			finish();
		}

		@Override
		public void onSendReply(String pin, String login, String msg) 
		{
			// Sent as TYPE_SMS, so sendMessage stores it with kind 0.
			SipUri sipUri = SipUri.create(pin, "", login, "");
			sendMessage(sipUri, msg, MessageSendOptions.TYPE_SMS);

			finishPushNotification(false);
			hideKeyboard();
		}
	}

	private class PushInviteListener implements TickListener
	{
		@Override
		public void onStart() 
		{
			finish();
		}
		
		@Override
		public void onTick(long gid) 
		{
			// Opens the messages screen with type 2 and the group id, as text, as the address.
			openMessages(2, String.valueOf(gid));
			finishPushNotification(false);
		}
	}

	private class PushFeedbackListener implements ConfirmListener
	{
		/**
		 * Separate from the activity's handler, so cancelTimeout does not remove these delayed
		 * messages; what is always 1 and arg1 chooses the action.
		 */
		Handler handler;
		
		@Override
		public void onConfirm() 
		{
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = 2;
			// Feedback opens after 4 seconds unless the close button is tapped first; the
			// replacement listener removes the delayed message and opens feedback at once.
			handler.sendMessageDelayed(msg, 4000L);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					handler.removeMessages(1);
					openFeedback();
					finishPushNotification(true);
				}
			});
		}
		
		@Override
		public void onCancel() 
		{
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = 1;
			// The store page opens after 4 seconds, or at once if the close button is tapped,
			// which removes the delayed message first.
			handler.sendMessageDelayed(msg, 4000L);
			closeButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					handler.removeMessages(1);
					openMarket();
					finishPushNotification(true);
				}
			});
		}

		public PushFeedbackListener()
		{
			// Built while onCreate runs, so this handler uses the same looper as the activity's
			// timeout handler.
			handler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg) 
				{
					// Skips the action when the activity is already finishing, for example when
					// another action closed it within the 4 seconds.
					if (isFinishing()) {
						return;
					}
					// arg1 1 opens the store page and arg1 2 opens feedback; both then finish with
					// closeService true, and any other value does nothing.
					switch (msg.arg1) {
					case 1:
						openMarket();
						finishPushNotification(true);
						break;
					case 2:
						openFeedback();
						finishPushNotification(true);
						break;
					}
				}
			};
		}
		
		public void openMarket()
		{
			Log2.debug();
			String app_package_name = VippieApplication.fetchPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + app_package_name));
			startActivity(intent);
		}
		
		public void openFeedback()
		{
			Log2.debug();
			startActivity(new Intent(context, FeedbackActivity.class));
		}
	}
	
	private class PushActionListener implements SocialContentListener {
		@Override
		public void onCall() {
			// Informs the application of the call action, then closes with a plain finish, so the
			// push-mode shutdown and restore logic is not run.
			VippieApplication.getInstance().onPushCallAction();
			finish();
		}

		@Override
		public void onVideoCall() {
			VippieApplication.getInstance().onPushCallAction();
			finish();
		}

		@Override
		public void onFreeSms(String pin, String login) {
			// Here pin becomes the login extra and login becomes the address extra.
			openMessagesWithText(0, pin, login);
			finishPushNotification(false);
		}
	}
}

/*
 * Posts and cancels the app's status-bar notifications through NotificationManager, using fixed
 * ids: 1 registration, 2 direct messages, 3 voicemail, 4 missed calls, 5 group invitations, 6 the
 * ongoing call and 7 group messages. The direct and group message paths skip the notification when
 * the conversation matches activeConversation or is muted by policy, and in that case only ask the
 * SMS manager to sync. Otherwise they post a notification and then either start
 * PushNotificationActivity, when pop-ups are allowed and count is set, or sync. Most notifications
 * are assembled by buildNotification, which picks the icon and ticker by id. All state is static.
 */
package unique.packagename.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipCall;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.MessageSyncCallback;

import java.util.HashMap;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactsRepository;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.Attachment;
import unique.packagename.features.recorder.CustomRecorderPlayer;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.policies.SqlitePolicyDao;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessageThreadsFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.push.PushGroupChatTypes;
import unique.packagename.push.PushMessageTypes;
import unique.packagename.push.PushNotificationActivity;
import unique.packagename.service.SipService;
import unique.packagename.sip.GroupMessageType;
import unique.packagename.tabs.TabType;
import unique.packagename.tabs.TabsFragmentActivity;

public final class Notifications {

	/**
	 * Holds the key of the conversation on screen. The message paths compare it with equals
	 * against cdn, cl or the group id, and clearActiveConversation resets it to "".
	 */
	private static String activeConversation = "";
	
	private static HashMap<Integer, Integer> notificationCounts;  

	static {
		notificationCounts = new HashMap<Integer, Integer>();
	}

	public static void setActiveConversation(String activeConversation) {
		Notifications.activeConversation = activeConversation;
	}

	public static void clearActiveConversation() {
		Notifications.activeConversation = "";
	}

	public static void showRegistrationNotification(Context context) {
		// No status notification is kept in push mode or when the registration icon is turned off,
		// and any existing one is removed.
		if (VippieApplication.getSipManager().isPushMode() || !VippieApplication.getSettings().isRegistrationIconShown()) {
			cancelNotification(context, 1);
			return;
		}
		
		Log2.debug();

		SipAccount sipManager = VippieApplication.getSipManager();

		final boolean registered = sipManager.isRegistered();
		final boolean trying = sipManager.isRegistering();

		// Registered takes precedence over registering, so when both are true the registered text
		// is shown.
		String tickerText = "";
		if (registered)
			tickerText = context.getText(R.string.account_registered).toString();
		else if (trying)
			tickerText = context.getText(R.string.account_trying_register).toString();
		else
			tickerText = context.getText(R.string.account_not_registered).toString();

		AccountSettings mSettings = VippieApplication.getSettings();
		StringBuilder dataBuilder = new StringBuilder();
		// The content text is the username alone, or "username: displayName" when a display name
		// is set.
		dataBuilder.append(mSettings.getUsername());
		String displayName = mSettings.getDisplayName();
		if (displayName.length() > 0) {
			dataBuilder.append(": ").append(displayName);
		}

		// The inactive icon is used both while registering and when not registered.
		int resourceid = registered ? R.drawable.icon : R.drawable.icon_inactive;

		String tab = TabsFragmentActivity.class.getName();

		Bundle data = new Bundle();

		SipService.showStatusNotification(context, resourceid, tickerText, dataBuilder.toString(), tab, data);
	}

	/**
	 * Cancels chat, voicemail, missed call and invitation notifications
	 */
	public static void cancelEventNotifications(Context context) {
		// Group messages (7) and the ongoing call (6) are left in place.
		cancelNotification(context, 2);
		cancelNotification(context, 3);
		cancelNotification(context, 4);
		cancelNotification(context, 5);
	}

	public static void cancelRegistrationNotification(Context context) {
		cancelNotification(context, 1);
	}

	public static void showMessageAlert(Context context, String cdn, String message, String cl) {
		// Passes no push type and sets count, so the pop-up may open if it is allowed.
		showDirectMessageNotification(context, cdn, message, cl, null, true);
	}

	public static void showGroupMessageNotification(Context context, String cl, String cdn, String message, String groupId) {
		showGroupMessageNotification(context, cl, cdn, message, groupId, null, true);
	}

	public static void showGroupMessageNotification(Context context, String cl, String cdn, String message, String groupId,
			String pushType, boolean count) {

		// The mute policy is looked up by the group id.
		boolean conversationMuted = isConversationMuted(groupId, 1);

		// An open or muted group gets no notification, but the else branch below still syncs its
		// messages.
		if (!activeConversation.equals(groupId) && !conversationMuted) {
			Log2.debug();

			Intent intent = new Intent(context, MessagesFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			BaseMessagesFragment.putMessagesType(intent, 2);
			BaseMessagesFragment.putAddressExtra(intent, groupId);
			BaseMessagesFragment.putFromPush(intent, VippieApplication.getSipManager().isPushMode());
			BaseMessagesFragment.putNavigateToMain(intent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every group
			// notification, so a tap opens the group whose notification was posted last.
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			int attType = -1; 
			// An empty message takes its attachment type from the push type. Otherwise the type
			// comes from the first attachment parsed from the text, or -1 for plain text.
			if (StringUtils2.isEmpty(message)) {
				attType = getPushTypeId(2, pushType);
			} else {
				attType = AttachmentManager.getAttachmentType(Attachment.parseFirst(message));
			}
			
			// groupId must be numeric, or Long.valueOf throws NumberFormatException before
			// anything is posted.
			long lgroupId = Long.valueOf(groupId);

			GroupChatInfo groupChatInfo = GroupChatManager.getInstance().getGroup(lgroupId);

			String notificationTitle = "";
			if (groupChatInfo != null && !StringUtils2.isEmpty(groupChatInfo.subject)) { //Subject is not empty.
				notificationTitle = groupChatInfo.subject;
			} else {
				notificationTitle = context.getResources().getString(R.string.message_gc_notification_title); 
			}

			//Replace attachment content with a readable label.
			String label = getAttachmentLabel(context, attType, message);

			// Labels longer than 32 characters are cut to 29 plus "...", giving exactly 32; for
			// example, a 40-character label becomes 29 + 3 characters.
			if (label != null && label.length() > 32) {
				label = label.substring(0, 29) + "...";
			}

			// Group messages use id 7, which buildNotification maps to the chat icon and message
			// ticker.
			int notificationType = 7;

			// Built here rather than through postNotification, which would force green lights; the
			// lights are taken from policy below instead.
			NotificationCompat.Builder grpNotBuilder = buildNotification(context, notificationTitle, label, null, pIntent, notificationType, true);

			//Set notification lights based on policy
			SqlitePolicyDao policyDao = new SqlitePolicyDao();
			Policy conversationPolicy = policyDao.loadPolicy(groupId, 1);
			Integer color = null;
			// A conversation with custom notifications uses only its own light setting. Otherwise
			// the global policy stored under "settings_global" decides, and a null color leaves
			// the lights unset.
			if (conversationPolicy.enableCustomNotification) {
				if (conversationPolicy.isLightEnabled()) {
					// light enabled for this conversation
					color = conversationPolicy.getLightColor();
				}
			} else {
				Policy policy = policyDao.loadPolicy("settings_global", 1);
				if (policy.isLightEnabled()) {
					// light enabled globally
					color = policy.getLightColor();
				}
			}

			if (color != null) {
				// 100 ms on and 200 ms off in the policy color.
				grpNotBuilder.setLights(color, 100, 200);
			}

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				// A failing notify is only logged, so the pop-up or sync step below still runs.
				nm.notify(notificationType, grpNotBuilder.build());
			} catch (Throwable e) {
				Log2.debug(e);
			}

			//Show the popup only when allowed, otherwise sync.
			if (isNotificationAllowed()) {
				if(count){
					// enable push notification only if it has been requested.
					Intent msgIntent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
					msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					msgIntent.putExtra("push_notification_type", 6);
					msgIntent.putExtra("cl", cl);
					msgIntent.putExtra("cdn", cdn);
					msgIntent.putExtra("message", message);
					msgIntent.putExtra("gid", groupId);
					msgIntent.putExtra("extra_message_att_type", attType);
					VippieApplication.getContext().startActivity(msgIntent);
				}
			}else{
				//If we are not in call processing a push we need to sync. 
				if (!CallActivity.isVisible() && count) {
					MessageSyncCallback cb = VippieApplication.getSipManager().getSmsManager();
					if (cb != null) {
						cb.syncGroupMessages(cl, groupId);
					}
				}
			}
		} else {
			// This branch syncs no matter what count is or whether a call screen is visible.
			MessageSyncCallback cb = VippieApplication.getSipManager().getSmsManager();
			if (cb != null) {
				cb.syncGroupMessages(cl, groupId);
			}
		}
	}

	/**
	 * Resolves the attachment type of a message from its push type.
	 */
	private static int getPushTypeId(int msgType, String pushType) {
		// Only message types 0 (used by direct messages, mapped through voicemail push types) and
		// 2 (group) are mapped. Any other type gives -1, which getAttachmentLabel treats as plain
		// text.
		int pushTypeId = -1;

		switch (msgType) {
		case 0:
			pushTypeId =  PushMessageTypes.getVoicemailType(pushType);
			break;
		case 2:
			pushTypeId = PushGroupChatTypes.getGroupChatType(pushType);
			break;
		default:
			break;
		}
		return pushTypeId;
	}

	/**
	 * Muted only when the policy is muted and muteButNotifications is false. For example, a muted
	 * policy with muteButNotifications true still counts as not muted and notifies.
	 */
	private static boolean isConversationMuted(String identify, int type) {
		SqlitePolicyDao policyDao = new SqlitePolicyDao();
		Policy conversationPolicy = policyDao.loadPolicy(identify, type);
		boolean conversationMuted = conversationPolicy.isMuted(); 
		if (conversationMuted) {
			// exception from global mute policy detected
			conversationMuted = !conversationPolicy.muteButNotifications; 
		}
		return conversationMuted;
	}

	/**
	 * Shows notification message alert
	 * 
	 * @param cdn	Contact Display Name
	 */
	public static void showDirectMessageNotification(Context context, String cdn, String message, String cl, String pushType, boolean count) {
		// Direct conversations look up the mute policy by the login cl with type 0; groups use
		// their id with type 1.
		boolean conversationMuted = isConversationMuted(cl, 0); 

		// Suppressed when the open conversation matches either the display key cdn or the login
		// cl.
		if (!activeConversation.equals(cdn) && !activeConversation.equals(cl) && !conversationMuted) {
			Log2.debug();

			Intent intent = new Intent(context, MessagesFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			BaseMessagesFragment.putAddressExtra(intent, cdn);
			BaseMessagesFragment.putMessagesType(intent, 0);
			BaseMessagesFragment.putLoginExtra(intent, cl);
			BaseMessagesFragment.putFromPush(intent, VippieApplication.getSipManager().isPushMode());
			BaseMessagesFragment.putNavigateToMain(intent);
			// Request code 2 keeps this pending intent apart from the group one (0), so each keeps
			// its own extras.
			PendingIntent pIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String displayName = VippieApplication.resolveDisplayName(VippieApplication.getContactDirectory().findAccountByKey(cdn, true), cdn);

			int attachmentType = -1;
			if (StringUtils2.isEmpty(message)) {
				attachmentType = getPushTypeId(0, pushType);
			} else {
				attachmentType = AttachmentManager.getAttachmentType(Attachment.parseFirst(message));
			}

			//Replace attachment content with a readable label.
			String label = getAttachmentLabel(context, attachmentType, message);

			if (label != null && label.length() > 32) {
				label = label.substring(0, 29) + "...";
			}

			String alert = context.getText(R.string.message_notification_title) + ": " + displayName;

			// Posted under id 2 as dismissible with fixed green lights, replacing any earlier
			// direct-message notification.
			showNotification(context, alert, label, pIntent, 2);

			//Show the popup only when allowed, otherwise sync.
			if (isNotificationAllowed()) {
				if(count){
					// enable push notification only if it has been requested.
					Intent msgIntent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
					msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					msgIntent.putExtra("push_notification_type", 1);
					msgIntent.putExtra("cdn", cdn);
					msgIntent.putExtra("message", message);
					msgIntent.putExtra("cl", cl);
					msgIntent.putExtra("extra_message_att_type", attachmentType);
					VippieApplication.getContext().startActivity(msgIntent);
				}
			}else{
				//If we are not in call processing a push we need to sync. 
				if (!CallActivity.isVisible() && count) {
					MessageSyncCallback cb = VippieApplication.getSipManager().getSmsManager();
					if (cb != null) {
						// Direct messages sync by login only, while groups below pass the group id
						// as well.
						cb.syncMessages(cl);
					}
				}
			}
		} else {
			MessageSyncCallback cb = VippieApplication.getSipManager().getSmsManager();
			if (cb != null) {
				cb.syncMessages(cl);
			}
		}
	}

	/**
	 * Shows notification message alert
	 */
	private static void postNotification(Context context, String title, String message, Bitmap bitmap, PendingIntent intent, int type, boolean dismissible) {
		//Get the Notification Manager
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification posted here gets green lights blinking 1 ms on and 1 ms off, whatever
		// the type.
		NotificationCompat.Builder mBuilder = buildNotification(context, title, message, bitmap, intent, type, dismissible);
		mBuilder.setLights(Color.GREEN, 1, 1);
		try {
			// The type also serves as the notification id, so a newer notification of the same
			// type replaces the older one.
			nm.notify(type, mBuilder.build());
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	private static NotificationCompat.Builder buildNotification(Context context, String title, String message, Bitmap bitmap, PendingIntent intent, int type, boolean dismissible) {
		// Titles longer than 5 characters that start with "int" have it replaced by "+", and
		// all-digit titles get a "+" in front. For example, "int4412345" becomes "+4412345" and
		// "123456" becomes "+123456". The title must not be null.
		if(title.length() > 5) {
			if(title.startsWith("int"))
			{
				title = title.replaceFirst("int", "+");
			}
			else if(title.matches("[0-9]+") && title.length() > 4){
				title = "+" + title;
			}
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context) 
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setContentIntent(intent)
			.setContentTitle(title)
			.setContentText(message)
			.setWhen(System.currentTimeMillis())
			.setOngoing(!dismissible);

		if(bitmap!=null) {
			mBuilder.setLargeIcon(bitmap);
		}

		// Ids 2, 5 and 7 get the chat icon, 4 the missed-call icon and 6 the in-progress icon. Any
		// other type gets no small icon or ticker here.
		switch (type) {
		case 2:
		case 5:
			mBuilder.setSmallIcon(R.drawable.ic_stat_chat_new)
				.setTicker(context.getText(R.string.message_notification_ticked));
			break;
		case 4:
			mBuilder.setSmallIcon(R.drawable.ic_stat_call_missed)
				.setTicker(context.getText(R.string.missedcall_notification_ticked));
			break;
		case 6:
			mBuilder.setSmallIcon(R.drawable.ic_call_in_progress)
				.setTicker(context.getText(R.string.ongoing_call_ticked));
			break;
		case 7:
			mBuilder.setSmallIcon(R.drawable.ic_stat_chat_new)
				.setTicker(context.getText(R.string.message_notification_ticked));
			break;
		default:
			break;
		}

		return mBuilder;
	}

	private static void showNotification(Context context, String title, String message, PendingIntent intent, int type) {
		postNotification(context, title, message, null, intent, type, true);
	}

	/**
	 * Returns a readable label for attachment messages
	 */
	private static String getAttachmentLabel (Context context, int attachmentType, String message){

		// Types 0 to 3 and 5 replace the text with a label. Type -1 keeps the text unless it
		// starts with the location marker, and any other type returns the message unchanged.
		switch (attachmentType) {
		case 0:
			message = context.getString(R.string.image_attachment);
			break;
		case 1:
			message = context.getString(R.string.video_attachment);
			break;
		case 2:
			message = context.getString(R.string.audio_attachment);
			break;
		case 3:
			message = context.getString(R.string.msg_threads_gps_thumbnail);
			break;
		case -1:
			if(message.startsWith("~[LOC J:'")){
				message = context.getString(R.string.msg_threads_gps_thumbnail);
			}
			break;
		case 5:
			// For a vCard, takes the text between "FN:" and two characters before "TEL". The check
			// keeps missing markers and "TEL" coming before "FN:" from giving invalid indexes.
			int startIndex = message.indexOf("FN:") + 3;
			int endIndex = message.indexOf("TEL") - 2;
			String name = "";

			// For example, "FN:Ann\r\nTEL..." gives start 3 and end 8 - 2 = 6, so the name is
			// "Ann". With no "TEL", the end is -3 and the name stays "".
			if(startIndex > 0 && endIndex >= startIndex){
				name = message.substring(message.indexOf("FN:") + 3, message.indexOf("TEL") - 2);
			}

			message = context.getString(R.string.vcard_attachment) + name;
			break;
		}
		return message;
	}

	/**
	 * Synchronized on the class, so concurrent invitations post and start pop-ups one at a time.
	 */
	public static synchronized void showGroupInvitationNotification(Context context, String cdn, String groupId, String cl, boolean count) {

		// Only the open group suppresses an invitation. There is no mute check, and a suppressed
		// invitation triggers no sync.
		if (!activeConversation.equals(groupId)) {
			Log2.debug();

			Intent intent = new Intent(context, MessagesFragmentActivity.class);
			// Unlike the message intents, this one adds NEW_TASK as well as CLEAR_TOP.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			BaseMessagesFragment.putMessagesType(intent, 2);
			BaseMessagesFragment.putAddressExtra(intent, String.valueOf(groupId));
			BaseMessagesFragment.putFromPush(intent, VippieApplication.getSipManager().isPushMode());
			// Request code 5 matches the notification id, so a later invitation updates this
			// pending intent's group.
			PendingIntent pIntent = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String displayName = VippieApplication.resolveDisplayName(VippieApplication.getContactDirectory().findAccountByKey(cdn, true), cdn);

			String alert = context.getText(R.string.message_notification_title) + ": " + displayName;
			String message = context.getText(R.string.msg_threads_invitation).toString();
			showNotification(context, alert, message, pIntent, 5);
			//Show the popup only when allowed, otherwise sync.
			if (isNotificationAllowed()) {
				//If we authorized the pushing notfication we do.
				if (count){
					Intent msgIntent = new Intent(VippieApplication.getContext(), PushNotificationActivity.class);
					msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					msgIntent.putExtra("push_notification_type", 6);
					msgIntent.putExtra("m", GroupMessageType.NOTIFICATION_NEW_GROUP.getText());
					msgIntent.putExtra("key", "gc_ng"); // what the popup reads to show an invitation
					msgIntent.putExtra("cdn", cdn);
					msgIntent.putExtra("cl", cl);
					msgIntent.putExtra("gid", groupId);
					VippieApplication.getContext().startActivity(msgIntent);
				}else{
					//If we are not in call processing a push we need to sync. 
					if (!CallActivity.isVisible()) {
						MessageSyncCallback cb = VippieApplication.getSipManager().getSmsManager();
						if (cb != null) {
							cb.syncMessages(cl);
						}
					}
				}
			}else{
				//If we are not in call processing a push we need to sync. 
				if (!CallActivity.isVisible()) {
					MessageSyncCallback cb = VippieApplication.getSipManager().getSmsManager();
					if (cb != null) {
						cb.syncMessages(cl);
					}
				}
			}
		} 
	}

	/**
	 * Pop-ups need the setting enabled and none of these screens active; any single open
	 * conversation, thread list, call, player, image viewer or map blocks them.
	 */
	private static boolean isNotificationAllowed() {	
		return VippieApplication.getSettings().getPopUpNotifications()
				&& !BaseMessagesFragment.isConversationResumed() 
				&& !MessageThreadsFragment.isListVisible()
				&& !CallActivity.isVisible()
				&& !CustomRecorderPlayer.isVisible()
				&& !ImageViewer.isVisible()
				&& !MapActivity.isActive();
	}

	public static void showMissedCallNotification(Context context, String cdn) {
		Log2.debug();

		Intent intent = new Intent(context, TabsFragmentActivity.class);
		// Opens the calls-log tab with show-tab 3, using request code 4 to match notification id
		// 4.
		intent = TabsFragmentActivity.withStartTab(TabType.TAB_CALLSLOG, intent);
		intent = TabsFragmentActivity.withShowTab(3, intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context, 4, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		cdn = VippieApplication.resolveDisplayName(VippieApplication.getContactDirectory().findAccountByKey(cdn, true), cdn);

		// The title is the missed-call ticker text, and the content is the message title label
		// followed by the resolved name.
		showNotification(context, context.getString(R.string.missedcall_notification_ticked), context.getText(R.string.message_notification_title) + ": " + cdn, pIntent, 4);
	}

	public static void showVoicemailNotification(Context context, int newMessagesCount) {
		Log2.debug();

		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		Intent intent = new Intent(context, TabsFragmentActivity.class);
		intent = TabsFragmentActivity.withStartTab(TabType.TAB_CALLSLOG, intent);
		// Request code 3 and show-tab 4 keep this pending intent apart from the missed-call one,
		// which shares the same activity.
		intent = TabsFragmentActivity.withShowTab(4, intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pIntent = PendingIntent.getActivity(context, 3, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = context.getString(R.string.voicemail_notification_title);
		// The count is formatted into the text resource, for example 3 new messages. The result is
		// then cut to 32 characters like the message labels.
		String message = String.format(context.getString(R.string.voicemail_notification_text), newMessagesCount);

		if(message != null && message.length() > 32)
		{
			message = message.substring(0, 29)+"...";
		}

		// Built directly rather than through buildNotification, so it gets no lights, no large
		// icon and no title rewriting. Posting under id 3 replaces the previous count.
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_chat).setContentTitle(title)
				.setTicker(context.getText(R.string.voicemail_notification_ticked))
				.setContentText(message)
				.setContentIntent(pIntent)
				.build();


		try {
			mNotificationManager.notify(3, notification);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	/**
	 * Cancels message notification
	 */
	public static void cancelChatNotification(Context context)
	{
		Log2.debug();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			mNotificationManager.cancel(2);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	/**
	 * Cancels group message notification
	 */
	public static void cancelGroupNotification(Context context)
	{
		Log2.debug();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			mNotificationManager.cancel(7);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	public static void cancelVoicemailNotification(Context context) {
		Log2.debug();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			mNotificationManager.cancel(3);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	public static void cancelMissedCallNotification(Context context) {
		Log2.debug();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			mNotificationManager.cancel(4);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	public static void cancelInvitationNotification(Context context) {
		Log2.debug();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			mNotificationManager.cancel(5);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	/**
	 * Each cancel method logs and swallows errors from the manager, so callers never see an
	 * exception.
	 */
	private static void cancelNotification(Context context, int id) {
		Log2.debug();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			mNotificationManager.cancel(id);
		} catch (Throwable e) {
			Log2.debug(e);
		}
	}

	public static void showActiveCallNotification(Context context, SipCall mActiveCall) {
		Bitmap bitmapAvatar = null;

		Log2.debug();

		String str;
		// The remote address may be null; then the title is empty, since buildNotification
		// calls title.length().
		str = mActiveCall.getRemoteUri().user;
		if (str != null) {
			str = VippieApplication.getDisplayName(str);
		} else {
			str = "";
		}

		//Fetching the account for the associated drawable.
		Account2 account = null;
		// A failed contact or avatar lookup is only logged, and the default image below then
		// covers it.
		try {
			ContactsRepository contactsRepository = ContactsRepository.getInstance();
			account = contactsRepository.findAccountByKey(mActiveCall.getRemoteUri().user, true);
			if (account != null) {
				bitmapAvatar = contactsRepository.loadAvatar(account, null);
			}
		} catch (Exception e) {
			new StringBuilder("ContentViewActiveCall error loading avatar: ").append(e);
			Log2.warning();
		}
		// Covers no matching account, an account without an avatar, and a failed lookup.
		if (bitmapAvatar == null) {
			Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.calling_unknown_image);
			bitmapAvatar = defaultImage;
		}

		// Setting the on going notification.
		Intent notificationIntent = new Intent(context, CallActivity.getActivityClass());
		notificationIntent.putExtra("calling.launch.from.notification", true);
		// Request code 0 is shared with group messages, but the target component differs, so the
		// two pending intents stay separate.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title = context.getString(R.string.call_in_progress_notification, context.getString(R.string.app_name));
		// The caller name is the title and the in-progress text is the content. Posted as id 6 and
		// not dismissible, it stays until cancelActiveCallNotification removes it.
		postNotification(context, str, title, bitmapAvatar, contentIntent, 6, false);
	}

	public static void cancelActiveCallNotification(Context context) {
		cancelNotification(context, 6);
	}
} // end Notifications

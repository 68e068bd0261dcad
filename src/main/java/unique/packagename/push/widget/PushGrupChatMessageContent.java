/*
 * Handles group chat messages on top of PushMessageContent. It fills the inherited fields from the
 * intent, with messageType set to 2, and keeps the group id from "gid". It plays a group-aware
 * ringtone unless the "play_notification" extra is false. Message clicks pass the type, display
 * name and group id to the listener, and replies go to the group id. The static
 * openGroupChatMessage posts a system notification from the same extras without using the view.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.util.Notifications;

public class PushGrupChatMessageContent extends PushMessageContent {
		
	String groupId;

	public PushGrupChatMessageContent(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PushGrupChatMessageContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushGrupChatMessageContent(Context context) {
		super(context);
	}

	@Override
	public void setNotificationContentFromIntent(Intent intent) {
		// group chat conversation
		messageType = 2;
		address = intent.getStringExtra("cl");
		messageText = intent.getStringExtra("message");
		groupId = intent.getStringExtra("gid");
		// displayName keeps the normalized address; the resolved name is only displayed, while the
		// raw value feeds the avatar and the click callback.
		displayName = getNormalizedAddress(intent);

		final String formatedDisplayName = VippieApplication.getDisplayName(displayName);
		fromText.setText(formatedDisplayName);

		updateTime();
		setMessageView(intent);

		// When the extra is absent, the default is true, so the sound plays.
		boolean playSound = intent.getBooleanExtra("play_notification", true);
		if (playSound) {
			// This overload also gets the group id, so the ringtone can be chosen per group as
			// well as per sender.
			VippieApplication.getSipManager().getNotificationSounds()
					.playRingtone(address, groupId);
		}

		loadAvatar(avatarView, displayName);
	}

	public static void openGroupChatMessage(Intent intent) {
		final String address = intent.getStringExtra("cl");
		final String message = intent.getStringExtra("message");
		final String key = intent.getStringExtra("key");
		final String gid = intent.getStringExtra("gid");
		final String number = getNormalizedAddress(intent);

		Notifications.showGroupMessageNotification(
				VippieApplication.getContext(),
				address,
				number,
				message,
				gid,
				key,
				false
		);
	}

	@Override
	protected OnClickListener getMessageClickBtnListener() {
		return new OnClickListener(){
		    @Override
		    public void onClick(View view) {
		    	listener.onMessageClick(messageType, displayName, groupId);
			}
		};
	}

	@Override
	protected OnClickListener getMessageSendBtnListener() {
		return new OnClickListener(){
		    @Override
		    public void onClick(View view) {
		        String replyMessageText = replyEditText.getText().toString();
		        new StringBuilder("GroupChatMesage SEND: address: ").append(groupId);
		        Log2.debug();
		        // The reply is addressed by group id, with an empty string in the middle argument
		        // where a one-to-one reply would pass its own value.
		        listener.onSendReply(groupId, "", replyMessageText);
			}
		};
	}
}

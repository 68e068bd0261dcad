/*
 * Shows the info screen for one group chat message: the list holds only that message, and
 * readIntentExtras sends a GetMessageInfoRequest with the group id and the message's sortOrder as
 * "mid". When onGroupChatLoaded receives the reply, members who read the message fill the read-by
 * card and the unread ones fill the delivered-to card. Each row gets the member name from the
 * adapter, an avatar from the sliding menu's contacts and its dates, and read or delivered rows
 * expand and collapse their labels on tap.
 */
package unique.packagename.messages.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.messages.MessagesFragment;
import unique.packagename.messages.NullMessageViewHolder;
import unique.packagename.messages.groupchat.GetMessageInfoRequest;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.GroupMessageInfoResponse;
import unique.packagename.messages.groupchat.MessageInfo;
import unique.packagename.messages.groupchat.adapter.MemberListAdapter;
import unique.packagename.messages.groupchat.adapter.MessageListAdapter;
import unique.packagename.util.BitmapCallback;
import unique.packagename.util.DateUtils2;

public final class GroupMessageInfoFragment extends MessagesFragment {
	private Message message;
	private View infoDataView;


	@Override
	protected void onInfoViewCreated(View infoView) {
		super.onInfoViewCreated(infoView);
		loadingView.setVisibility(View.GONE);
		infoDataView = infoView.findViewById(R.id.messages_info_data);
		infoDataView.setVisibility(View.VISIBLE);
	}

	/**
	 * The read list is built here by filtering response.messages on isRead, while the delivered
	 * card takes response.getUnreadMessages() as given; both cards are filled on the UI thread.
	 */
	@Override
	protected void onGroupChatLoaded(final GroupMessageInfoResponse response) {
		super.onGroupChatLoaded(response);
		// Returns before calling getActivity() when the fragment is not attached, since
		// getActivity() is null then.
		if (!isAdded() || !isAdded()) return;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final List<MessageInfo> readList = new ArrayList<MessageInfo>();
				for (MessageInfo info : response.messages) {
					if (info.isRead()) {
						readList.add(info);
					}
				}
				populateReceiptRows(readList, R.id.messages_readby_cardview, R.id.messages_gc_readby_rows);
				populateReceiptRows(response.getUnreadMessages(), R.id.messages_deliveredto_cardview, R.id.messages_gc_deliveredto_rows);
			}
		});
	}

	/**
	 * Hides the card when the list is empty and clears the parent first, so a repeated load
	 * replaces the rows instead of adding to them. infoDataView must already be set by
	 * onInfoViewCreated.
	 */
	private void populateReceiptRows(List<MessageInfo> list, int cardViewId, int parentLayoutId) {
		final View cardView = infoDataView.findViewById(cardViewId);
		cardView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		final LinearLayout parent = (LinearLayout) cardView.findViewById(parentLayoutId);
		parent.removeAllViews();

		for (MessageInfo info : list) {
			final View row = this.getLayoutInflater(null).inflate(R.layout.message_info_gc_row, null);
			if (info.isConfirmed()) setDateText(R.id.message_info_gc_delivered_date, info.confirmedDate, row);
			if (info.isRead()) {
				setDateText(R.id.message_info_gc_read_date, info.readDate, row);
			} else {
				hideReadInfo(row);
			}
			((TextView) row.findViewById(R.id.message_info_gc_displayname)).setText(((MessageListAdapter) messagesAdapter).memberNames.get(info.login));
			if (info.isConfirmed()) setDateText(R.id.message_info_gc_delivered_date, info.confirmedDate, row);
			if (info.isRead()) {
				setDateText(R.id.message_info_gc_read_date, info.readDate, row);
			} else {
				hideReadInfo(row);
			}
			((TextView) row.findViewById(R.id.message_info_gc_displayname)).setText(((MessageListAdapter) messagesAdapter).memberNames.get(info.login));
			final ImageView avatarImage = (ImageView) row.findViewById(R.id.avatar_image);

			// Linear search for the first contact whose memberLogin equals the login; with no
			// match the avatar is not loaded and the image view stays as inflated.
			GroupChatContact contact = null;
			for (GroupChatContact c: groupMembers.getmSlidingMenuAdapter().contacts) {
				if (c.memberLogin.equals(info.login)) {
					contact = c;
					break;
				}
			}
			if (contact != null) {
				MemberListAdapter.loadAvatar(contact, avatarImage, new BitmapCallback<Account2>() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap) {
					}
				});
			}

			// Read rows start collapsed, showing only the read date. A tap while the read label is
			// visible hides it together with the delivered date and label; otherwise it shows the
			// read date and label and the delivered date and label.
			if (info.isRead()) {
				setDeliveredDateVisible(row, false);
				setReadLabelVisible(row, false);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final boolean readLabelVisible = row.findViewById(R.id.message_info_gc_read_label).getVisibility() == View.VISIBLE;
						if (readLabelVisible) {
							setDeliveredDateVisible(row, false);
							setReadLabelVisible(row, false);
						} else {
							row.findViewById(R.id.message_info_gc_read_date).setVisibility(View.VISIBLE);
							setReadLabelVisible(row, true);
							setDeliveredDateVisible(row, true);
						}
					}
				});
			} else if (info.isConfirmed()) {
				setDeliveredLabelVisible(row, false);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final boolean deliveredLabelVisible = row.findViewById(R.id.message_info_gc_delivered_label).getVisibility() == View.VISIBLE;
						if (deliveredLabelVisible) {
							setDeliveredLabelVisible(row, false);
						} else {
							setDeliveredDateVisible(row, true);
						}
					}
				});
			}
			parent.addView(row);
		}
	}
	private static void setDeliveredLabelVisible(View row, boolean v) {
		row.findViewById(R.id.message_info_gc_delivered_label).setVisibility(v ? View.VISIBLE : View.GONE);
	}

	/**
	 * Toggles the delivered label too, so showing or hiding the date always moves both.
	 */
	private static void setDeliveredDateVisible(View row, boolean v) {
		row.findViewById(R.id.message_info_gc_delivered_date).setVisibility(v ? View.VISIBLE : View.GONE);;
		setDeliveredLabelVisible(row, v);
	}

	static void setReadLabelVisible(View row, boolean v) {
		row.findViewById(R.id.message_info_gc_read_label).setVisibility(v ? View.VISIBLE : View.GONE);
	}

	private static void hideReadInfo(View row) {
		row.findViewById(R.id.message_info_gc_read_date).setVisibility(View.GONE);
		row.findViewById(R.id.message_info_gc_read_label).setVisibility(View.GONE);
	}

	private void setDateText(int resId, Date date, View root) {
		if (root != null) {
			((TextView) root.findViewById(resId)).setText(DateUtils2.formatDateTimeShort(appContext, date));
		}
	}

	protected void onDataCleared() {
	}


	@Override
	public void readIntentExtras(Intent intent) {
		message = intent.getParcelableExtra("extra_message");
		super.readIntentExtras(intent);
		GroupChatProvider groupChatProvider = provider;
		long groupId = getGroupId();
		// The parcelable extra must be a GroupChatMessage or this cast throws ClassCastException;
		// its sortOrder is what gets sent as "mid".
		long sortOrder = ((GroupChatMessage) message).sortOrder;
		JSONObject request = new JSONObject();
		try {
			request.put("id", groupId);
			request.put("mid", sortOrder);
			new GetMessageInfoRequest(groupChatProvider, request).execute(new Void[0]);
		} catch (JSONException e) {
			// On a JSON error only a log line is written and no request is sent, so the cards stay
			// unfilled.
			Log2.verbose("GroupChatProvider getMessageInfo Json error: ", e);
		}
	}

	@Override
	public void setupActionBar() {
		super.setupActionBar();
		this.titleView = new NullMessageViewHolder(this.customTitleView);
		this.setTitleRes(R.string.messages_menu_info_label);
	}

	@Override
	public Vector<Message> loadMessages(int sqlLimit , String archived) {
		Vector<Message> messages = new Vector<Message>();
		if (message!=null) messages.add(message);
		return messages;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.getListView().setLayoutParams(listViewParams);

		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

}

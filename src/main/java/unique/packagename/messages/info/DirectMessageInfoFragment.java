/*
 * Shows the info screen for one direct message: the list holds only the message from the
 * "extra_message" intent extra, and a background thread asks the web presence service for its
 * delivered and read dates. The reply is parsed into a MessageInfoResponse, and the dates are
 * written into the info panel on the UI thread; the panel is made visible in onInfoViewCreated.
 */
package unique.packagename.messages.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.messages.Message;

import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.messages.MessagesFragment;
import unique.packagename.messages.NullMessageViewHolder;
import unique.packagename.util.DateUtils2;

public final class DirectMessageInfoFragment extends MessagesFragment {
	Message message;
	private View infoDataView;

	@Override
	protected void onInfoViewCreated(View infoView) {
		super.onInfoViewCreated(infoView);
		loadingView.setVisibility(View.GONE);
		infoDataView = infoView.findViewById(R.id.messages_info_data);
		infoDataView.setVisibility(View.VISIBLE);
	}

	protected void onDataCleared() {
	}

	/**
	 * Does nothing until onInfoViewCreated has set infoDataView, so dates that arrive earlier are
	 * dropped.
	 */
	protected void setDateText(int resId, Date date) {
		if (infoDataView != null) {
			((TextView) infoDataView.findViewById(resId)).setText(DateUtils2.formatDateTimeShort(appContext, date));
		}
	}

	@Override
	public void readIntentExtras(Intent intent) {
		this.message = (Message) intent.getParcelableExtra("extra_message");
		super.readIntentExtras(intent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The id tag taken from confirmationId is sent as "mid" and the message's login as
				// "rs" in a getMessageInfo command; a null message field makes this line throw
				// NullPointerException on the worker thread.
				final WebPresenceRequest request = new WebPresenceRequest(Message.extractIdTag(message.confirmationId), message.login);
				try {
					JSONObject content = new JSONObject();
					content.put("mid", request.messageId).put("rs", request.login);
					String body = WebPresenceRequest.post("getMessageInfo", content).body;
					final MessageInfoResponse response = new MessageInfoResponse(new JSONObject(body));
					// UI work is skipped once the fragment is detached, and each date is written
					// only when present; JSON or date parse failures are printed and leave the
					// fields unchanged.
					if (isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (response.confirmedDate != null) {
									setDateText(R.id.messages_info_delivered_date, response.confirmedDate);
								}
								if (response.readDate != null) {
									setDateText(R.id.messages_info_read_date, response.readDate);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}).start();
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

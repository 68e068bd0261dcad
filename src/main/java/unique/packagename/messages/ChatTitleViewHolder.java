/*
 * Holds the views of a chat screen's title bar and uses one spot for either a typing indicator or
 * a presence line. The constructor looks the views up once and starts with typing hidden.
 * showTyping and hideTyping swap the two, and setPresence keeps presence hidden while the typing
 * row is shown.
 */
package unique.packagename.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.TitleBar;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.SendingIndicator;

public class ChatTitleViewHolder extends TitleBar {

	private ImageView avatarView;
	private SendingIndicator typingIndicator;
	private TextView presenceView;
	private LinearLayout typingContainer;
	private Context context;
	private ViewGroup root;

	/**
	 * A null view leaves every field unset, so the other methods need a non-null convertView.
	 */
	public ChatTitleViewHolder(View convertView) {
		super(convertView);

		if (convertView != null) {
			context = VippieApplication.getContext();
			avatarView = (ImageView) convertView.findViewById(R.id.title_avatar);
			typingIndicator = (SendingIndicator) convertView.findViewById(R.id.activity_title_typing);
			presenceView = (TextView) convertView.findViewById(R.id.activity_title_presence);
			typingContainer = (LinearLayout) convertView.findViewById(R.id.activity_title_typing_container);
			root = (ViewGroup) convertView;

			typingContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides presence and starts the indicator; hideTyping stops it and shows presence again.
	 */
	public void showTyping() {
		typingContainer.setVisibility(View.VISIBLE);
		presenceView.setVisibility(View.GONE);
		typingIndicator.start();
	}

	public void hideTyping() {
		typingContainer.setVisibility(View.GONE);
		presenceView.setVisibility(View.VISIBLE);
		typingIndicator.stop();
	}

	/**
	 * The text is always updated, but it is shown only when it is non-blank and the typing row is
	 * not on screen. During typing, the new text stays hidden until hideTyping.
	 */
	public void setPresence(String presence) {
		presenceView.setText(presence);

		final boolean shouldShowPresence = !StringUtils2.isBlank(presence) && !typingContainer.isShown();
		presenceView.setVisibility(shouldShowPresence ? View.VISIBLE : View.GONE);
	}

	public void hidePresence() {
		presenceView.setVisibility(View.GONE);
	}

	public ImageView getAvatarView() {
		return avatarView;
	}

	public TextView getTitleView() {
		// title is inherited from TitleBar.
		return title;
	}

	public void showAvatar() {
		avatarView.setVisibility(View.VISIBLE);
	}
}

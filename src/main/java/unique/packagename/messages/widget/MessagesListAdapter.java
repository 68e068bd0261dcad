/*
 * Base adapter for a chat's message list. It holds messages wrapped as BaseMessageItem and renders
 * them through message items that MessageItemFactory builds per message with a shared ChatContext.
 * View types combine four built-in ids with two per registered attachment handler, offset by
 * customViewTypeBase. Subclasses supply the incoming and outgoing view types, and shared helpers
 * bind status icons, star state, dates, avatars and click targets. The list mutators require the
 * main thread, and a handler message with code 0 refreshes the list.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;
import com.jalvatra.account.Account2;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.settings.AccountSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.features.avatar.AvatarLoader;
import unique.packagename.messages.EmoticonImageGetter;
import unique.packagename.messages.MessageSharer;
import unique.packagename.messages.item.AttachmentRow;
import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.messages.item.ChatContext;
import unique.packagename.messages.item.MessageItem;
import unique.packagename.messages.item.MessageItemFactory;
import unique.packagename.messages.item.MessageViewHolder;
import unique.packagename.attachment.AttachmentRegistry;
import unique.packagename.attachment.MessageRowBase;
import unique.packagename.util.DateUtils2;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;

public abstract class MessagesListAdapter
		extends BaseAdapter {

	public final Context context;
	protected List<BaseMessageItem> items;
	protected Handler handler;

	public final LayoutInflater inflater;

	public ArrayList<Uri> imageUris;

	protected int selectedPosition;

	/**
	 * Avatars keyed by login for own and sender avatars, and by address for contact avatars; an
	 * entry is added only after the renderer accepted the bitmap.
	 */
	protected Map<String, Bitmap> bitmapCache;
	protected EmoticonImageGetter contactCache;

	/**
	 * Given to the contact directory whenever a contact avatar is loaded.
	 */
	private ImageCallback imageCallback = new ImageCallback(this);

	/**
	 * Shared by every message item the factory builds for this adapter.
	 */
	private ChatContext dataLoader;

	/**
	 * Offset for custom view type ids, so that they do not collide
	 * with the standard view types.
	 */
	private int customViewTypeBase = 4;

	/**
	 * Public and may be set to null; getItemViewType and getViewTypeCount then fall back to the
	 * four built-in types, but bindRowAt requires a resolver.
	 */
	public AttachmentRegistry viewTypeResolver;


	public MessagesListAdapter(Activity context) {
		this.handler = new AdapterHandler(this);
		this.bitmapCache = new HashMap<>();
		this.context = context;
		this.items = new ArrayList<>();
		this.inflater = LayoutInflater.from(this.context);
		this.contactCache = new EmoticonImageGetter(this.context);
		this.selectedPosition = 0;
		// Built last, because it is given the handler created above together with this adapter.
		this.dataLoader = new ChatContext(context, this.handler, this);
		this.viewTypeResolver = new MessageViewTypes();
	}

	@Override
	public int getCount() {
		return (this.items != null)
				? this.items.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return (this.items != null)
				? this.items.get(position)
				: null;
	}

	/**
	 * Attachment types the resolver knows get ids from customViewTypeBase upward; otherwise type 4
	 * messages use 3, outgoing use 1, and the rest use 0.
	 */
	@Override
	public int getItemViewType(int position) {
		Message message = this.getMessage(position);
		if (this.viewTypeResolver != null) {
			// Example: an outgoing file message has resolver id 3, so its view type is 7; an
			// incoming message of type 4 with no handler gets 3.
			int userTypeId = this.viewTypeResolver.getTypeIdForMessage(message);
			if (userTypeId >= 0) {
				return this.customViewTypeBase + userTypeId;
			}
		}
		return (message != null && message.type == 4)
				? 3
				: (message != null && message.isOutgoing())
						? 1
						: 0;
	}

	/**
	 * With the shown resolver this is 4 plus 4, or 8, so every id getItemViewType returns, 0 to 7,
	 * is in range.
	 */
	@Override
	public int getViewTypeCount() {
		return (this.viewTypeResolver != null)
				?
				// two view types for every message
				// on to be right-aligned (outbound)
				// and one to be left-aligned (inbound)
				// + maximal number of the basic message types
				this.customViewTypeBase + this.viewTypeResolver.count()
				: this.customViewTypeBase;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	/**
	 * Both id and type must match, so messages of different types that share an id stay apart.
	 * Only the first match is replaced, and no change notification is sent, so the caller must
	 * refresh the list.
	 */
	public final void updateMessage(Message message) {
		// Throws IllegalStateException off the main thread, since the item list backs views that
		// the main thread reads.
		assertMainThread();
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {
				Message existing = this.items.get(i).message;
				if ((existing.id == message.id) && (existing.type == message.type)) {
					this.items.set(i, new BaseMessageItem(message));
					break;
				}
			}
		}
	}

	public final Message getMessage(int position) {
		// Throws for an out-of-range position; the cast holds because items only ever receives
		// BaseMessageItem instances.
		BaseMessageItem item = (BaseMessageItem) this.getItem(position);
		return item.message;
	}

	public final int getViewType(int postion) {
		Message item = this.getMessage(postion);
		// Direction 0 maps to the subclass's outgoing type; any other direction, and a null
		// message, map to the incoming type.
		return (item != null)
				? (item.getDirection() == 0)
						? this.getOutgoingViewType()
						: this.getIncomingViewType()
				: this.getIncomingViewType();
	}

	protected abstract int getIncomingViewType();

	protected abstract int getOutgoingViewType();

	public void setMessages(List<Message> result) {
		assertMainThread();

		// Replaces all items in the order of result without notifying the list; an empty result
		// leaves the list empty.
		this.items.clear();
		for (Message message : result) {
			this.items.add(new BaseMessageItem(message));
		}
	}

	public final void bindFakeStatus(int position, MessageViewHolder holder) {
		Message message = this.getMessage(position);
		if (message != null) {
			// Type 4 messages and direction 0 messages get false; every other message, and a
			// missing one, get true.
			if (message.type == 4) {
				holder.bodyText.setFakeDrawableStatus(false);
			} else if (message.getDirection() == 0) {
				holder.bodyText.setFakeDrawableStatus(false);
			} else {
				holder.bodyText.setFakeDrawableStatus(true);
			}
		} else {
			holder.bodyText.setFakeDrawableStatus(true);
		}
	}

	protected void bindView(View view, Message message) {
		// A fresh message item is built on each call; it lays out the view first, then fills its
		// text.
		MessageItem item = this.getMessageViewHolder(message);
		item.configureLayout(view);

		item.bindText(view);

		if (this.imageUris != null) {
			this.imageUris.isEmpty();
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift between
	 * states.
	 */
	protected void setStatusOneVisible(MessageViewHolder holder, boolean isVisible) {
		if (isVisible) {
			holder.sentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.sentIcon.setVisibility(View.INVISIBLE);
		}
	}

	protected void setStatusTwoVisible(MessageViewHolder holder, boolean isVisible) {
		if (isVisible) {
			holder.deliveredIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.deliveredIcon.setVisibility(View.INVISIBLE);
		}
	}

	protected void setStatusThreeVisible(MessageViewHolder holder, boolean isVisible) {
		if (isVisible) {
			holder.readIcon.setVisibility(View.VISIBLE);
		} else {
			holder.readIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only outgoing messages change the icons, and confirmed outranks starred, which outranks
	 * archived. Incoming rows keep whatever icons the recycled view already had.
	 */
	public final void updateStatusIcons(MessageViewHolder holder, Message message) {
		if (message.isOutgoing()) {
			boolean isConfirmed = message.isConfirmed();
			boolean isStarred = message.isStarred();
			boolean isArchived = message.isArchived();

			if (isConfirmed) {
				// A message that is both confirmed and starred shows only the readIcon, because
				// confirmed is tested first.
				this.setStatusVisibilities(holder, false, false, true);
			} else
				if (isStarred) {
					this.setStatusVisibilities(holder, false, true, false);
				} else
					if (isArchived) {
						this.setStatusVisibilities(holder, true, false, false);
					} else {
						this.setStatusVisibilities(holder, false, false, false);
					}
		}
	}

	/**
	 * The three flags map in order to sentIcon, deliveredIcon and readIcon.
	 */
	private void setStatusVisibilities(MessageViewHolder holder, boolean visible1, boolean visible2, boolean visible3) {
		this.setStatusOneVisible(holder, visible1);
		this.setStatusTwoVisible(holder, visible2);
		this.setStatusThreeVisible(holder, visible3);
	}

	//=============================================================================================
	// assert utility methods
	//=============================================================================================
	private static void assertMainThread() {
		// Compares against the main looper's thread, so the check holds on the UI thread whichever
		// looper is current.
		boolean notMainThread = Looper.getMainLooper().getThread() != Thread.currentThread();
		if (notMainThread) {
			throw new IllegalStateException("Access from non-main thread!");
		}
	}

	/**
	 * Direction 1 loads the own avatar, cached by own login; direction 0 loads the sender's avatar,
	 * cached by login, and falls back to the contact directory. Other directions leave the view
	 * untouched.
	 */
	public final void loadAvatar(ImageView holder, Message message) {
		if (holder != null) {
			AccountSettings settings = VippieApplication.getSettings();
			switch (message.getDirection()) {
				case 1: {
					String myLogin = settings.getUsername();

					AvatarLoader renderer = AvatarLoader.getRenderer();

					// The own avatar file is the avatars storage directory, then the login, then
					// "av.jpg".
					String path = StorageUtils.getStoragePath("avatars/") + myLogin + "av.jpg";

					// A blank own login skips the cache lookup but still tries the file, and the
					// bitmap is cached only when the renderer accepts it.
					if (!StringUtils2.isBlank(myLogin) && this.bitmapCache.containsKey(myLogin)) {
						renderer.setAvatar(holder, this.bitmapCache.get(myLogin));
					} else {
						File f_path = new File(path);
						if (f_path.exists()) {
							Bitmap myAvatarBm = decodeBitmap(path);

							if (renderer.setAvatar(holder, myAvatarBm)) {
								this.bitmapCache.put(myLogin, myAvatarBm);
								Log2.debug();
							}
						} else {
							Log2.debug();
							renderer.setAvatar(holder, null);
						}
					}
					break;
				}
				case 0: {
					settings.getUsername();

					AvatarLoader renderer = AvatarLoader.getRenderer();

					String loginName = message.login;

					if (!StringUtils2.isBlank(loginName) && this.bitmapCache.containsKey(loginName)) {
						renderer.setAvatar(holder, this.bitmapCache.get(loginName));
						Log2.debug();
					} else {
						// The avatar path is compared against the literal text "null", not a null
						// reference.
						if (!"null".equals(VippieApplication.getSipManager().getAvatarManager().getAvatarPath(loginName))) {
							// Sender avatars use the login's "_thumbnail.jpg" file; if that bitmap
							// cannot be set, the contact directory is tried by address instead.
							String path = StorageUtils.getStoragePath("avatars/") + loginName + "_thumbnail.jpg";

							Bitmap bitmap = decodeBitmap(path);
							if (renderer.setAvatar(holder, bitmap)) {
								this.bitmapCache.put(loginName, bitmap);
								Log2.debug();
							} else {
								this.loadContactAvatar(holder, message);
							}
						} else {
							this.loadContactAvatar(holder, message);
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	protected void loadContactAvatar(ImageView holder, Message message) {
		AvatarLoader renderer = AvatarLoader.getRenderer();
		// Contact avatars are cached by message address, not by login.
		if (this.bitmapCache.containsKey(message.address)) {
			new StringBuilder("bitmap cache get from cache for: ").append(message.address);
			Log2.debug();
			renderer.setAvatar(holder, this.bitmapCache.get(message.address));
		} else
		{
			// A found account's avatar comes from the contact directory, which is given
			// imageCallback; without an account the renderer gets null.
			Account2 account = VippieApplication.getContactDirectory().findAccountByKey(message.address, true);
			if (account != null) {
				if (renderer.setAvatar(holder, VippieApplication.getContactDirectory().loadAvatar(account, this.imageCallback))) {
					new StringBuilder("bitmap cache saved to cache, login: ").append(message.address);
					Log2.debug();
				}
			} else {
				Log2.debug();
				renderer.setAvatar(holder, null);
			}
		}
	}

	/**
	 * Returns null for a null path or a missing file; the BufferedInputStream is closed after
	 * decoding.
	 */
	private static Bitmap decodeBitmap(String path) {
		Bitmap bitmap = null;
		if (path != null) {
			try {
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
				try {
					// decode bitmap from stream
					bitmap = BitmapFactory.decodeStream(bis);
				} finally {
					try {
						bis.close();
					} catch (IOException ignored) {
					}
				}
			} catch (FileNotFoundException e) {
				Log2.warning("MessagesListAdapter: error reading file from path: " + path, e);
			}
		}
		return bitmap;
	}

	/**
	 * Outgoing, unarchived messages show an empty label while sending is pending, a send error text
	 * for types 0 and 2, and otherwise nothing; all other messages show their formatted time.
	 * Views without a date field are skipped.
	 */
	protected void setMessageText(MessageViewHolder viewHolder, Message message) {
		String dateString;

		if (viewHolder.dateText != null) {
			if (message.isOutgoing() && !message.isArchived()) {
				if (VippieApplication.getMessageDirectory().isSendPending(message)) {
					dateString = "";
				}
				else {
					switch (message.type) {
						case 0:
						case 2: {
							dateString = this.context.getResources().getString(R.string.send_error);
							break;
						}
						default: {
							dateString = "";
						}
					}
				}
			} else
			{
				dateString = this.formatTime(message);
			}
			viewHolder.dateText.setText(dateString);
		}
	}

	public static void bindStarState(MessageViewHolder holder, Message message) {
		boolean starred = message.starred;
		// GONE frees the star's space, unlike the status icons, which use INVISIBLE.
		int visibility = starred
				? View.VISIBLE
				: View.GONE;
		holder.starView.setVisibility(visibility);
		holder.bodyText.setFakeStarVisible(starred);
	}

	public final String formatTime(Message message) {
		Date date = message.date;
		return DateUtils2.formatDateTime(this.context, date);
	}

	public static void scanMediaFile(Context context, File file, String contentType) {
		// Scans a single file with a single MIME type, and no completion callback is passed.
		MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, new String[] {contentType}, null);
	}

	public final int findMessagePosition(String attachmentId) {
		// Searches from the newest end, so the latest match wins; messages with attachmentType -1
		// are skipped, and -1 is returned when nothing matches.
		for (int i = this.items.size() - 1; i >= 0; i--) {
			BaseMessageItem item = this.items.get(i);
			Message message = item.message;
			if (message.attachmentType != -1) {
				MessageItem holder = this.getMessageViewHolder(message);
				// Clickable message items are cast to AttachmentRow here, so the factory must
				// return that type for them.
				if (holder.isClickable()) {
					AttachmentRow attachmentRow = (AttachmentRow) holder;
					if (attachmentRow.getAttachmentId().equals(attachmentId)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public final void bindClickListener(View view, final Message message) {
		if (view != null && message != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The account is looked up at click time; the intent carries its id, the call
					// log is hidden, and the message address is passed alongside.
					Account2 account = VippieApplication.getContactDirectory().findAccountByKey(message.address, true);
					Intent intent = new Intent(MessagesListAdapter.this.context, ContactInfoActivity.class);
					intent.putExtra("EXTRA_CONTACT_ID", account.id);
					intent.putExtra("extra_show_call_log", false);
					intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", message.address);
					MessagesListAdapter.this.context.startActivity(intent);
				}
			});
		}
	}

	public final MessageItem getMessageViewHolder(Message message) {
		// Nothing is cached: each call builds a new item bound to the shared dataLoader.
		return MessageItemFactory.create(message, this.dataLoader);
	}

	public final int getPositionById(long id) {
		// Matches by id only, unlike updateMessage, which also checks type, so the first message
		// with that id wins.
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).message.id == id) {
				return i;
			}
		}
		return -1;
	}

	public final List<BaseMessageItem> getItems() {
		// Returns the live list, not a copy; changes made through it skip the main-thread check.
		return this.items;
	}

	public final void bindRowAt(View view, int position) {
		Message message = this.items.get(position).message;
		// Unlike getItemViewType, this uses viewTypeResolver without a null check, so it must be
		// set. Attachment rows get their extra binding before the item's click handling runs.
		MessageRowBase row = this.viewTypeResolver.getTypeForMessage(message);
		if (row != null) {
			row.onBindExtra(message, null, view, this.context);
		}
		MessageItem item = this.getMessageViewHolder(message);
		item.handleClick();
	}

	public final Intent createIntent() {
		// The constructor takes an Activity, so this cast holds; all current items are passed to
		// the sharer.
		return MessageSharer.buildShareIntent((Activity) this.context, this.items);
	}
}

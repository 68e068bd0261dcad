/*
 * Lists every one-to-one and group thread, rebuilding the whole list from the message directory on
 * each change event. Store and typing listeners are added in onResume and removed in onPause, and
 * onResume reloads to catch changes missed while paused. Listener callbacks may come from other
 * threads, so they post their UI work to a handler. In pick_recipient mode a tap returns the
 * thread to the caller instead of opening it. Protected hooks (layout, menu, empty text, thread
 * source) let another list reuse this one.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvatra.account.Account2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.messages.GroupInvitationThread;
import com.northeastvoip.ocy.R;

import java.util.ArrayList;
import java.util.Vector;

import unique.packagename.BaseScreenFragment;
import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.widget.MessageThreadsList;
import unique.packagename.util.BitmapCallback;

/**
 * The messages tab: one row per conversation (chats and group chats), reloaded on every store
 * change. A tap opens the conversation; the context menu archives, unarchives or deletes a thread.
 */
public class MessageThreadsFragment extends BaseScreenFragment implements MessageListener, TypingListener {
	/**
	 * Context menu item ids; onContextItemSelected switches on them.
	 */
	private static final int MENU_ARCHIVE = 5;
	protected static final int MENU_UNARCHIVE = 6;
	private static final int MENU_DELETE = 7;

	/**
	 * Static and shared by all instances; true only while the list is both resumed and the tab the
	 * user sees.
	 */
	private static boolean visible;

	/**
	 * Bound to the looper of the thread that creates the fragment; every list update from a
	 * listener goes through it.
	 */
	final Handler handler = new Handler();
	MessageThreadsList listView;
	private TextView emptyView;

	public static boolean isListVisible() {
		return visible;
	}

	/**
	 * Returns the host activity's current intent, not a new one.
	 */
	public static Intent getActivityIntent(Activity activity) {
		return activity.getIntent();
	}

	protected int getLayoutResId() {
		return R.layout.messages_threads;
	}

	protected int getMenuResId() {
		return R.menu.search_msg_no_title;
	}

	protected void onHeaderCreated(View view) {
	}

	protected void onFooterCreated(View view) {
	}

	protected int getEmptyListTextResId() {
		return R.string.messages_empty_list;
	}

	protected void onListEmpty() {
	}

	/**
	 * Only archive is offered here; MENU_UNARCHIVE is still handled in onContextItemSelected for
	 * any override that adds it.
	 */
	protected void addUnarchiveMenuItem(ContextMenu menu) {
		menu.add(0, MENU_ARCHIVE, 0, R.string.messages_menu_archive);
	}

	protected Vector<MessageThread> getThreadsOfType(int type) {
		return VippieApplication.getMessageDirectory().getEntries(type);
	}

	/**
	 * Hook for trimming a type's threads; by default all threads of that type are returned.
	 */
	protected Vector<MessageThread> limitMessages(int type) {
		return getThreadsOfType(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutResId(), container, false);
		listView = (MessageThreadsList) root.findViewById(android.R.id.list);
		emptyView = (TextView) root.findViewById(android.R.id.empty);
		emptyView.setText(getEmptyListTextResId());
		listView.setEmptyView(emptyView);
		// Avatars finish loading later, possibly off the UI thread; the post redraws the rows once
		// the adapter exists.
		listView.setImageReadyCallback(new BitmapCallback<Account2>() {
			public void onBitmapLoaded(Bitmap bitmap) {
				handler.post(new Runnable() {
					public void run() {
						if (listView.adapter != null) {
							listView.adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		onHeaderCreated(root);
		onFooterCreated(root);
		registerForContextMenu(listView);
		// A menu resource id of 0 turns the options menu off, and onCreateOptionsMenu checks the
		// same value.
		setHasOptionsMenu(getMenuResId() != 0);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The adapter position maps straight to the thread; no header offset is
				// subtracted.
				openThread((MessageThread) listView.adapter.getItem(position));
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getMenuResId() != 0) {
			inflater.inflate(getMenuResId(), menu);
			// The search box filters the threads by name as the user types.
			((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search))).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				public boolean onQueryTextChange(String text) {
					listView.filter2(text, null);
					return true;
				}
			});
		}
	}

	/**
	 * Picker mode returns the recipient to the calling activity and ends it without opening the
	 * conversation.
	 */
	final void openThread(MessageThread thread) {
		if (getArguments() != null && getArguments().getBoolean("pick_recipient")) {
			// The forward picker gets the thread back as its recipient (1 group id, 0 contact login).
			Policy.FetchValues recipient = thread.isGroupThread()
					? new Policy.FetchValues(String.valueOf(((GroupInvitationThread) thread).groupId), 1)
					: new Policy.FetchValues(thread.getLastMessage().login, 0);
			getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("fetch_values_content", recipient));
			getActivity().finish();
			return;
		}
		// A group thread is addressed by its group id; a one-to-one thread by the address and
		// login of its last message.
		Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
		BaseMessagesFragment.putMessagesType(intent, thread.type);
		if (thread.isGroupThread()) {
			BaseMessagesFragment.putAddressExtra(intent, String.valueOf(((GroupInvitationThread) thread).groupId));
		} else {
			Message last = thread.getLastMessage();
			BaseMessagesFragment.putAddressExtra(intent, last.address);
			BaseMessagesFragment.putLoginExtra(intent, last.login);
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pager resumes neighbouring tabs as well, so resuming alone does not make the list
		// visible.
		visible = getUserVisibleHint();
		// Each add here is paired with a remove in onPause, so a paused list gets no callbacks.
		VippieApplication.getMessageDirectory().addListener(this);
		VippieApplication.getSipManager().getMessagesManager().getMessageHandler().addListener(this);
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
		VippieApplication.getMessageDirectory().removeListener(this);
		VippieApplication.getSipManager().getMessagesManager().getMessageHandler().removeListener(this);
	}

	/** The pager resumes the tabs beside the shown one too: only the shown tab counts as visible. */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Both conditions are needed: a hint arriving before resume or after pause leaves the flag
		// false.
		visible = isVisibleToUser && isResumed();
	}

	final void reload() {
		// The directory's vector is copied so that appending the group threads (type 2) after the
		// one-to-one threads (type 0) leaves the store's vector unchanged.
		Vector<MessageThread> threads = new Vector<MessageThread>(limitMessages(0));
		threads.addAll(limitMessages(2));
		for (MessageThread thread : threads) {
			// A thread kept under a login reaches its contact through the number the login maps to.
			thread.setContact(VippieApplication.getContactDirectory().findAccountByKey(
					VippieApplication.getSipManager().getContactsSync().getContactKey(thread.contactName), true));
		}
		listView.setEntries(threads);
		// The hook runs after the entries are set, so it sees the empty list already shown.
		if (threads.isEmpty()) {
			onListEmpty();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		addUnarchiveMenuItem(menu);
		menu.add(0, MENU_DELETE, 0, R.string.messages_menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu selections reach every fragment, including unseen tabs; only the visible
		// one acts.
		if (!getUserVisibleHint()) {
			return false;
		}
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		MessageThread thread = (MessageThread) listView.adapter.getItem(position);
		switch (item.getItemId()) {
			case MENU_ARCHIVE:
			case MENU_UNARCHIVE:
				// The same call covers both items: true archives the thread, false unarchives it.
				VippieApplication.getMessageDirectory().updateEntry(thread, item.getItemId() == MENU_ARCHIVE);
				return true;
			case MENU_DELETE:
				VippieApplication.getMessageDirectory().deleteThread(thread.type, thread);
				return true;
		}
		// Unknown ids go to the default handling, which returns false.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onMessageReceived(Message message) {
		// Every kind of store change collapses to a full reload; the message and type are not
		// used.
		onMessagesChanged();
	}

	@Override
	public void onMessagesChanged(int messageType) {
		onMessagesChanged();
	}

	@Override
	public void onMessagesChanged() {
		// The reload is posted to the handler, and isAdded skips it if the fragment was detached
		// before it runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					reload();
				}
			}
		});
	}

	@Override
	public void onTypingChanged(final ArrayList<TypingEntry> typingEntries) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Typing events can arrive before the view or adapter exists; they are dropped
				// then.
				if (listView != null && listView.adapter != null) {
					listView.setTypingList(typingEntries);
					listView.adapter.notifyDataSetChanged();
				}
			}
		});
	}
}

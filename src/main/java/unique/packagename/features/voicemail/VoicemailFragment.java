/*
 * Shows one filtered subset of the shared voicemail list held by the VoicemailManager from
 * VippieApplication. The activity intent's "type" extra picks the subset, the title and the
 * empty-list text. onResume rebuilds the adapter from the manager's current list and, in the
 * unheard view, marks those messages read on the server. Tapping a row calls the voicemail service
 * for that message. The edit menu item toggles the adapter's delete mode, which is kept in
 * editMode so later reloads restore it.
 */
package unique.packagename.features.voicemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.util.ArrayList;

import unique.packagename.BaseScreenListFragment;
import unique.packagename.VippieApplication;

/**
 * Class responsible for voicemail list view
 * 
 */
public final class VoicemailFragment extends BaseScreenListFragment {

	private Context context;
	private TextView emptyMessageView;
	private VoicemailListAdapter adapter;
	int type;
	boolean editMode = false;
	private ArrayList<VoiceMessage> messages = new ArrayList<VoiceMessage>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.voicemail_list, container, false);
		this.context = getActivity();
		this.emptyMessageView = (TextView)view.findViewById(R.id.voicemail_list_empty_msg);
		
		final Intent intent = getActivity().getIntent();

		// Defaults to TYPE_HEARD when the extra is absent; TYPE_NEW (1) or any other value falls
		// to the default branches below and leaves the title and empty text unchanged.
		this.type = intent.getIntExtra("type", VoiceMessage.TYPE_HEARD);
		
		switch (this.type) {			
		case VoiceMessage.TYPE_HEARD:
			this.setActionBarTitleRes(R.string.voicemail_old_messages);
			break;
		case VoiceMessage.TYPE_UNHEARD:
			this.setActionBarTitleRes(R.string.voicemail_new_unheard_messages);
			break;
		default:
			break;
		}
		switch (this.type) {		
		case VoiceMessage.TYPE_HEARD:
			this.emptyMessageView.setText(context.getString(
					R.string.voicemail_old_none));			
			break;
		case VoiceMessage.TYPE_UNHEARD:
			this.emptyMessageView.setText(context.getString(
					R.string.voicemail_new_none));
			break;
		default:
			break;
		}
		this.setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onResume() {
		// Reload runs first so markAsRead gets the freshly filtered list; markAsRead only reports
		// entries whose type is still 0.
		this.reloadMessages();
		if (this.type == VoiceMessage.TYPE_UNHEARD) {
			final VoicemailManager man = VippieApplication.getVoicemail();
			man.markAsRead(this.messages);			
		}
		super.onResume();
	}

	/**
	 * Load or refresh a list of 
	 * voicemail messages.
	 */
	final void reloadMessages() {
		final VoicemailManager man = VippieApplication.getVoicemail();
		final int type = this.type;
		final ArrayList<VoiceMessage> allVoiceMessages = man.messages;
		ArrayList<VoiceMessage> selectedmessages = new ArrayList<VoiceMessage>();
		// The unheard view uses filterNew, which keeps types 0 and 1; other views need an exact
		// match, so type 2 keeps heard messages only.
		if (type == VoiceMessage.TYPE_UNHEARD) {
			selectedmessages = VoicemailManager.filterNew(allVoiceMessages);
		} else {
			final int allVoiceMessagesSize = allVoiceMessages.size();
			for (int n = 0; n < allVoiceMessagesSize; n++) {
				if (allVoiceMessages.get(n).messageType == type) {
					selectedmessages.add(allVoiceMessages.get(n));
				}
			}
		}
		this.messages = selectedmessages;
		this.adapter = new VoicemailListAdapter(context, this.messages, 
				new VoicemailRemoveListener() {
			
			@Override
			public void onVoicemailRemove(final String id) {
				try {
					VippieApplication.getVoicemail().deleteMessage(id);
					// Builds a fresh filtered list and adapter after the delete; deleteMessage
					// removes the entry from the manager's list only when its id is found.
					VoicemailFragment.this.reloadMessages();					
				} catch (Exception e) {
					Log2.warning("Error deleting voicemail ", e);					
				}
			}
		});
		this.setListAdapter(this.adapter);
		// A new adapter is created on every reload, so the stored delete mode must be applied
		// again here.
		this.adapter.setDeleteMode(this.editMode);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// start call to voicemail number:
		final String voicemailnumber = VoicemailFragment.this.messages
				.get(position).id;
		final Context c = VoicemailFragment.this.context;
		// The row position indexes this.messages, which is the list handed to the adapter in
		// reloadMessages. callVoicemail appends the message id to a fixed prefix to build the dial
		// string, then marks that message heard.
		VippieApplication.getVoicemail().callVoicemail(c,
				voicemailnumber);
	}

	@Override
	public String getTitle(final Context c) {
		return null;
	}
	
	@Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.voicemail_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_voicemail_edit:
                if (this.adapter != null) {
                	// Toggles from the adapter's own flag; nothing happens until onResume has
                	// created an adapter.
                	this.adapter.setDeleteMode(!this.adapter.deleteMode);
                	this.editMode = this.adapter.deleteMode;
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

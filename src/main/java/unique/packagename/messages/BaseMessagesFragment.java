/*
 * Runs one conversation screen: a list of messages for one thread, with a compose bar for text,
 * emoticons, hold-to-talk voice clips and attachments picked through a popup. Messages are read on
 * a background thread and handed back through uiHandler; the loading and reloadRequested flags
 * fold any change notices that arrive during a load into one further load. Long-press and
 * multi-select both build their menu through populateMenu, which offers only the actions every
 * selected message allows, and route taps to handleSelectedItems or handleContextAction. Pickers,
 * camera, cropper, map, contact and forward screens are started with numeric request codes, and
 * onActivityResult turns their results into outgoing messages. Subclasses supply the thread type,
 * address, contact uri, domain value, adapter and title through the abstract hooks; listeners are
 * registered in onResume and removed in onPause.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.camera.CropImageActivityNew;
import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.sip.SipUri;

import unique.packagename.sip.SipAudioManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.BaseActionBarActivity;
import unique.packagename.SingleFragmentActivity;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInputPanel;
import unique.packagename.contacts.ContactPicker;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.features.BackHandledFragment;
import unique.packagename.features.BackHandlerInterface;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AudioRecorder;
import unique.packagename.features.attachment.AudioRecorderListener;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.features.attachment.PathIndexListener;
import unique.packagename.features.geolocation.GeolocationReceiver;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.model.AttachmentMessage;
import unique.packagename.messages.model.MessageData;
import unique.packagename.messages.model.MessageType;
import unique.packagename.messages.forward.ForwardRecipientPickerActivity;
import unique.packagename.messages.groupchat.GroupChatInfo;
import unique.packagename.messages.groupchat.GroupChatManager;
import unique.packagename.messages.item.AttachmentRow;
import unique.packagename.messages.item.BaseMessageItem;
import unique.packagename.messages.item.ImageMessageItem;
import unique.packagename.messages.item.MessageItem;
import unique.packagename.messages.item.MessageItemFactory;
import unique.packagename.messages.item.MessageViewHolder;
import unique.packagename.messages.outgoing.MessageSendOptions;
import unique.packagename.messages.widget.EmotIconPickedListener;
import unique.packagename.messages.widget.HorizontalEmotIconsPicker;
import unique.packagename.messages.widget.MessagesListAdapter;
import unique.packagename.sip.SipMessageListener;
import unique.packagename.util.AttachmentInfo;
import unique.packagename.util.DeviceUtils;
import unique.packagename.util.Notifications;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils2;
import unique.packagename.widget.DefocusableEditText;

/**
 * Abstract base for a conversation screen. It is itself the listener for message-store changes,
 * incoming SIP messages, attachment progress, the voice recorder, the emoticon picker and the
 * dispatcher callback, so each of those callbacks lands in one of the methods below.
 */
@SuppressWarnings("deprecation")
public abstract class BaseMessagesFragment extends BackHandledFragment implements View.OnClickListener,
        MessageListener, PathIndexListener, AudioRecorderListener,
        DispatchCallback, EmotIconPickedListener, SipMessageListener {

    /**
     * Intent extra keys written by the static put helpers below. Of these, this class reads only
     * FROM_PUSH and SHOW_STARRED (readIntentExtras) and SCROLL_TO (readScrollExtra).
     */
    public static final String EXTRA_CONTACT_LOGIN = "EXTRA_LOGIN";
    public static final String EXTRA_CONTACT_ADDRESS = "EXTRA_ADDRESS";
    public static final String EXTRA_MESSAGES_TYPE = "MESSAGES_TYPE";
    public static final String EXTRA_FROM_PUSH = "EXTRA_FROM_PUSH";
    public static final String EXTRA_SHOW_STARRED = "extra_show_starred";
    private static final String EXTRA_NAVIGATE_TO_MAIN_ACTIVITY = "EXTRA_NAVIGATE_TO_MAIN_ACTIVITY";
    public static final String EXTRA_SCROLL_TO = "extra_scroll_to";

    /**
     * Request code for the cropper started by launchCropper; its OK result sends the cropped file
     * at attachmentFileUri.
     */
    private static final int IMAGE_CROP_REQUESTED = 6;

    /**
     * Static, so one flag is shared by every instance: set true in onResume, false in onPause, and
     * read through isConversationResumed.
     */
    private static boolean resumed;

    /**
     * Source image handed to the cropper. It is set by the camera button, the gallery result
     * (request 3) and shared images, and read by launchCropper; being static, all instances share
     * it.
     */
    protected static Uri imageUri;

    protected static Uri capturedImageUri;

    public static final Bitmap.CompressFormat imageCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Context menu item ids are distinct single bits, so handleSelectedItems can test an id
     * against an OR of several ids with hasFlag.
     */
    private static final int CONTEXT_MENU_COPY = 4;
    private static final int CONTEXT_MENU_DELETE = 2;
    private static final int CONTEXT_MENU_RESEND = 1;
    private static final int CONTEXT_MENU_STARR = 8;
    private static final int CONTEXT_MENU_UNSTARR = 16;
    private static final int CONTEXT_MENU_SHARE = 32;
    private static final int CONTEXT_MENU_SINGLE_SELECT = 64;
    private static final int CONTEXT_MENU_FORWARD = 128;

    /**
     * Permission bits that the add* helpers return per message; each has the same value as its
     * matching menu id, and populateMenu ANDs them over the selection.
     */
    private static final int ADD_RESEND_MASK = 1;
    private static final int ADD_DELETE_MASK = 2;
    private static final int ADD_COPY_MASK = 4;
    private static final int ADD_STAR_MASK = 8;
    private static final int ADD_UNSTAR_MASK = 16;
    private static final int ADD_SHARE_MASK = 32;
    private static final int ADD_SINGLE_USER_MASK = 64;
    private static final int ADD_FORWARD_MASK = 128;

    /**
     * The hosting activity's intent, captured in onCreateView and read in onActivityCreated once
     * messagesHelper exists.
     */
    private Intent activityIntent;

    /**
     * Path of a recorded video, restored from the saved state key "video_path"; request 2000
     * always, and request 5 on KitKat or later, send the file it names.
     */
    private Uri videoPath;

    /**
     * Target file for an image about to be sent: the cropper writes here, and shared images are
     * copied here, before sendImageFile sends it.
     */
    private Uri attachmentFileUri;

    private ImageView emotToggleButton;

    private FrameLayout messageViewContainer;
    private TextView messageTextView;

    private HorizontalEmotIconsPicker emotIconsPicker;

    private ImageView backgroundImage;

    /**
     * Set by handleAttachmentIntent; when true, bindAttachmentPopup wires the video button to open
     * the image capture screen instead of the system video recorder.
     */
    private boolean hasAttachmentExtra;

    /**
     * Both flags are only read and written inside synchronized (this): loading is true while a
     * thread load runs, reloadRequested records that another change arrived meanwhile.
     */
    boolean loading;
    boolean reloadRequested;

    /**
     * Gates refreshList: while false, a non-forced refresh is parked in refreshPending and
     * replayed by setListReady(true).
     */
    private boolean listVisible;

    private boolean refreshPending;

    private TextView recTimeText;
    private ProgressBar recProgressBar;
    private ImageButton recVoiceButton;

    private ProgressDialog progressDialog;

    private ActionMode actionMode;

    /**
     * The delayed scroll posted after a load; kept so a newer load and onDestroyView can remove it
     * from the list's queue.
     */
    Runnable scrollRunnable;

    public Context appContext;

    protected Toolbar toolbar;

    public ChatTitleViewHolder titleView;

    protected EditText messageInput;

    protected MessageDispatcher messageSender;

    protected ImageButton sendButton;

    protected ImageButton attachmentButton;

    public RelativeLayout bottomBar;

    protected ContactInputPanel messagesHelper;

    protected PopupWindow attachmentPopup;

    protected EmptyFieldButtonController inputBarController;

    public MessagesListAdapter messagesAdapter;

    protected ImageView titleActionView;

    protected View attachmentsPanel;

    protected MessageStore messagesManager;

    protected View messagesLayout;

    public View customTitleView;

    protected Handler uiHandler;

    protected String contactAddress;

    protected boolean sendEnabled;

    protected LinearLayout recordingContainer;

    /**
     * Checked items whose image uris handleLoadedMessages copies into the adapter after each load.
     */
    protected ArrayList<MessageItem> checkedItems = new ArrayList<MessageItem>();

    /**
     * Scroll listener installed on the list; onDestroyView detaches it and drops this reference.
     */
    private ScrollStateListener scrollListener = new ScrollStateListener(this);

    /**
     * Runs resend for the context menu's resend action and for id 0.
     */
    private final ResendCallback messageActionHandler = new ResendCallback(this);
    /**
     * Starts thread loads for loadThread with the resolved address.
     */
    private final SipSendCallback threadFetcher = new SipSendCallback(this);

    String recordingPath = "";

    private boolean recordingActive = false;

    AudioRecorder voiceRecorder = null;

    /**
     * Reposted every second by updateRecordingTimer while the recorder is in state 1 or 2, so the
     * time label keeps ticking.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordingTimer();
        }
    };

    protected boolean showStarred = false;

    /**
     * Message id to scroll to after the next load; -1 means scroll to the last message, and the
     * scroll runnable resets it to -1 once used.
     */
    long scrollToTime = -1;

    /**
     * Copies of the messages chosen for forwarding, kept from the forward action until the
     * recipient picker (request 34) returns; saved and restored with the instance state.
     */
    ArrayList<Message> messagesForForward = new ArrayList<Message>();

    /**
     * Updates one attachment row's progress. index is an adapter position, so the on-screen child
     * is index minus the first visible position: with rows 10 to 15 visible, index 12 is child 2.
     * Completion redraws the whole list instead of touching one holder.
     */
    private void updateAttachmentProgress(int index, int progress) {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int lastVisiblePosition = getListView().getLastVisiblePosition();
        String.format("first visible pos %d,  last %d, index %d, progressVal: %d",
                Integer.valueOf(firstVisiblePosition), Integer.valueOf(lastVisiblePosition), Integer.valueOf(index),
                Integer.valueOf(progress));
        Log2.debug();
        // Rows off screen are skipped; only children currently laid out have a view holder that
        // can be updated.
        if (firstVisiblePosition <= index && lastVisiblePosition >= index) {
            Log2.debug();
            if (progress == AttachmentManager.PROGRESS_COMPLETE.intValue()) {
                messagesAdapter.notifyDataSetChanged();
            } else {
                MessageViewHolder holder = (MessageViewHolder) getListView()
                        .getChildAt(index - firstVisiblePosition).getTag();
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(progress);
            }
        } else {
            Log2.debug();
        }
    }

    @SuppressWarnings("unchecked")
    void handleLoadedMessages(android.os.Message msg) {
        boolean hasNewItems = false;
        // A load that completes after the fragment was detached is dropped, since the adapter and
        // list belong to a view that may be gone.
        if (isAdded()) {
            ArrayList<Message> messages = (ArrayList<Message>) msg.obj;
            if (messagesAdapter.getCount() < messages.size()) {
                hasNewItems = true;
            }
            messagesAdapter.setMessages(messages);
            // Every checked item must be an ImageMessageItem, or the cast below throws; the
            // adapter receives their image uris in checked order.
            if (checkedItems.size() > 0) {
                MessagesListAdapter adapter = messagesAdapter;
                List<MessageItem> items = checkedItems;
                adapter.imageUris = new ArrayList<Uri>(items.size());
                for (MessageItem item : items) {
                    Uri uri = ((ImageMessageItem) item).getImageUri();
                    adapter.imageUris.add(uri);
                }
            }
            // loading is cleared before reloadRequested is checked, so requestReload starts a real
            // load instead of only setting the flag again; changes seen during this load thus cost
            // exactly one more load.
            synchronized (this) {
                loading = false;
            }
            synchronized (this) {
                if (reloadRequested) {
                    requestReload();
                }
            }
            // The refresh is forced, so it runs even while listVisible is false.
            onMessagesLoaded();
            refreshList(true);
            if (hasNewItems) {
                // The scroll is delayed 500 ms to let the list lay out the new data first. The
                // runnable is kept so onDestroyView can remove it; a pending one is removed first.
                getListView().removeCallbacks(scrollRunnable);
                scrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The message the conversation was opened at (a starred one), else the last.
                        int target = messagesAdapter.getCount() - 1;
                        // The search runs only when a target id was given and keeps the last
                        // match; with five messages and a match at position 2 the selection is 2,
                        // with no match it stays 4.
                        for (int i = 0; scrollToTime > -1 && i < messagesAdapter.getCount(); i++) {
                            if (messagesAdapter.getMessage(i).id == scrollToTime) {
                                target = i;
                            }
                        }
                        getListView().setSelection(target);
                        scrollToTime = -1;
                    }
                };
                getListView().postDelayed(scrollRunnable, 500L);
            }
        }
    }

    /**
     * Passes each message with direction 0 that is not confirmed to the subclass's showMessage.
     */
    void showUnseenMessages(ArrayList<Message> messages) {
        for (Message message : messages) {
            if (message.getDirection() == 0 && !message.isConfirmed()) {
                showMessage(message);
            }
        }
    }

    /**
     * Actions in the mask act once for the whole selection: resend and single-select use only the
     * first message, copy joins them all, forward stores them and opens the recipient picker.
     * Every other id, such as delete, star, unstar or share, runs handleContextAction on each
     * message in turn. The result is always true, so the action mode treats every item as handled.
     */
    private boolean handleSelectedItems(MenuItem item, List<Message> messages) {
        if (hasFlag(item.getItemId(),
                CONTEXT_MENU_RESEND | CONTEXT_MENU_COPY | CONTEXT_MENU_SINGLE_SELECT | CONTEXT_MENU_FORWARD)) {
            switch (item.getItemId()) {
                case CONTEXT_MENU_RESEND:
                    Log2.debug();
                    messageActionHandler.handle(messages.get(0));
                    break;
                case CONTEXT_MENU_COPY:
                    Log2.debug();
                    copyMessagesToClipboard(messages);
                    break;
                case CONTEXT_MENU_SHARE:
                    Log2.debug();
                    break;
                case CONTEXT_MENU_SINGLE_SELECT:
                    onMessageSelected(messages.get(0));
                    break;
                case CONTEXT_MENU_FORWARD:
                    messagesForForward.clear();
                    messagesForForward.addAll(messages);
                    // Request 34: onActivityResult reads the picked recipient and calls
                    // forwardMessages with this list.
                    startActivityForResult(new Intent(getActivity(), ForwardRecipientPickerActivity.class), 34);
                    break;
                default:
                    break;
            }
        } else {
            for (Message message : messages) {
                handleContextAction(item, message);
            }
        }
        return true;
    }

    /**
     * Merges one message into the adapter, by way of updateMessage, and redraws; msg.obj is
     * expected to be a Message, and null or a detached fragment is ignored.
     */
    void handleNewMessage(android.os.Message msg) {
        if (isAdded()) {
            Message message = (Message) msg.obj;
            if (message != null) {
                messagesAdapter.updateMessage(message);
                messagesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the last recording as an audio attachment; nothing is sent when no recorder exists or
     * its duration is 0.
     */
    private void sendVoiceRecording() {
        if (voiceRecorder != null && voiceRecorder.duration != 0) {
            String path = voiceRecorder.file.getAbsolutePath();
            if (path != null) {
                sendAttachment(path, MessageType.AUDIO);
            }
        }
    }

    /**
     * Calls the subclass's setSendEnabled only on a real change, so typing more characters into a
     * non-empty field does not call it again.
     */
    private void updateSendEnabled(boolean enabled) {
        if (!sendEnabled && enabled) {
            Log2.debug();
            sendEnabled = true;
            setSendEnabled(true);
        } else if (sendEnabled && !enabled) {
            Log2.debug();
            sendEnabled = false;
            setSendEnabled(false);
        }
    }

    /**
     * Request 8; the map screen is expected to return intent_markers and intent_zoom, which
     * onActivityResult encodes into a location message.
     */
    private void startLocationPicker() {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtra("intent_markers", true);
        startActivityForResult(intent, 8);
    }

    /**
     * Static helpers that write the extras this screen and its subclasses read, so callers need
     * not know the key strings.
     */
    public static void putAddressExtra(Intent intent, String address) {
        intent.putExtra(EXTRA_CONTACT_ADDRESS, address);
    }

    public static void putMessagesType(Intent intent, int type) {
        intent.putExtra(EXTRA_MESSAGES_TYPE, type);
    }

    public static void putScrollTo(Intent intent, long offset) {
        intent.putExtra(EXTRA_SCROLL_TO, offset);
    }

    public static void putShowStarred(Intent intent) {
        intent.putExtra(EXTRA_SHOW_STARRED, true);
    }

    public static void putLoginExtra(Intent intent, String login) {
        intent.putExtra(EXTRA_CONTACT_LOGIN, login);
    }

    public static void putFromPush(Intent intent, boolean fromPush) {
        intent.putExtra(EXTRA_FROM_PUSH, fromPush);
    }

    public static void putNavigateToMain(Intent intent) {
        intent.putExtra(EXTRA_NAVIGATE_TO_MAIN_ACTIVITY, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The options-menu flag is set before super.onCreate; only the video path is restored
    	// here, the rest of the saved state is read in onActivityCreated.
    	setHasOptionsMenu(true);
    	super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoPath = savedInstanceState.getParcelable("video_path");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appContext is the activity itself. FLAG_DISMISS_KEYGUARD lets the conversation show over
        // a non-secure keyguard.
        View view = inflater.inflate(getLayoutResId(), container, false);   
        
        appContext = getActivity();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        initFields();
        bindViews(view);

        // Stored now and read in onActivityCreated, after messagesHelper has been created.
        activityIntent = getActivity().getIntent();

        return view;
    }    
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        // The helper is created first because updateUi, reached from onResume, reads its recipient
        // input.
        messagesHelper = createHelper();
        readIntentExtras(activityIntent);

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("saved_emot_state", false)) {
                setEmotPickerVisible(true);
            }

            String msg = savedInstanceState.getString("saved_msg");
            if (!StringUtils2.isEmpty(msg)) {
                messageInput.setText(msg);
            }
        }
        // Any touch on the list closes the attachment popup; returning false leaves scrolling and
        // clicks to the list.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup();
                return false;
            }
        });
        
        // Wraps scrollListener in the image loader's pause listener (pause on fling only) and
        // replaces the plain listener set in onViewCreated, which runs before this method.
        getListView().setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), false, true, scrollListener));

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The forward selection survives recreation, so a recipient picked after a rotation
            // still has messages to forward.
            ArrayList<Message> list = savedInstanceState.getParcelableArrayList("messages_for_forward");
            if (list != null) {
                messagesForForward = list;
            }
        }
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending forward selection that onActivityCreated restores.
        outState.putParcelableArrayList("messages_for_forward", messagesForForward);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	getListView().setOnScrollListener(scrollListener);
    	getListView().setOnScrollListener(scrollListener);
    	// Modal multi-choice: checking a row starts an action mode whose menu mirrors the current
    	// selection.
    	getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    	getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed here;
				// onItemCheckedStateChanged rebuilds it.
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Only the mode this fragment created clears the field, so a newer mode is not
				// forgotten.
				if (actionMode == mode)  {
					actionMode = null;
				}
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				actionMode = mode;
				return true;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return handleSelectedItems(item, getCheckedMessages());
			}
			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				// The mode starts before its first row is checked: the menu follows the selection.
				mode.getMenu().clear();
				if (getListView().getCheckedItemCount() > 0) {
					populateMenu(mode.getMenu(), getCheckedMessages());
				}
			}
		});
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns copies of the checked rows' messages in position order. The position array is cloned
     * before reading, and positions whose value is false (unchecked again) are skipped.
     */
    private List<Message> getCheckedMessages() {
    	List<Message> result = new ArrayList<Message>();
    	SparseBooleanArray checked = getListView().getCheckedItemPositions().clone();
    	for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				result.add(getMessageAt(checked.keyAt(i)).copyMessage());
			}
		}
    	return result;
    }

    protected void initFields() {
        // The dispatcher reports back to this fragment through its callback field.
        uiHandler = new ConversationHandler(this);
        messageSender = new MessageDispatcher();
        messageSender.callback = this;
        listVisible = true;
        messagesManager = VippieApplication.getMessageDirectory();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notifications for this chat are cleared while it is on screen, and none is raised for it
        // until onPause clears the active conversation.
        Notifications.cancelChatNotification(getActivity());
        Notifications.cancelGroupNotification(getActivity());
        if (getAddress() != null) {
            Notifications.setActiveConversation(getAddress());
        }
        VippieApplication.getSipManager().getMessagesManager().addListener(this);

        messagesManager.addListener(this);

        resumed = true;

        if (hasContactAddress()) {
            // Without a contact address there is no thread to load yet.
            requestReload();
        }
		updateUi();
    }

    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    	AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log2.info(e);
            return;
        }

        populateMenu(menu, wrapInList(getMessageAt(info.position)));
    }

    @NonNull
	private static List<Message> wrapInList(Message message) {
		List<Message> list = new ArrayList<Message>();
		list.add(message);
		return list;
	}

    /**
     * True when the two masks share any bit: flags 8 with options 8 or 16 gives true, flags 4 with
     * options 8 or 16 gives false.
     */
    private static boolean hasFlag(int flags, int options) {
		return (flags & options) != 0;
	}
    
    /**
     * Adapter position to stored message; every adapter item must be a BaseMessageItem.
     */
    private Message getMessageAt(int position) {
		return ((BaseMessageItem) messagesAdapter.getItem(position)).message;
	}
    
	/**
	 * Builds the menu from the intersection of what each message allows. options starts at 0xFF,
	 * all eight bits, and each message's mask is ANDed in. For a text message (copy allowed) plus
	 * an image (no copy), the copy bit is cleared. For one starred and one unstarred message, star
	 * gives 8 and unstar gives 16, the AND clears both, and neither item appears. Items are then
	 * added once, using the first message where the label depends on it.
	 */
	protected final void populateMenu(Menu menu, List<Message> messages) {
    	
        getAddress().equals("load_all_starred");
        
        Message message = messages.get(0);
		int options = 0xFF;
        for (Message msg : messages) {
        	int opt = 0;
        	opt += addResendItem(msg);
        	// With a null menu the add* helpers only return their bit; the same helpers add the
        	// real item further down.
        	opt += addCopyItem(null, msg);
        	opt += addShareItem(null, msg);
        	opt += addStarItem(null, msg);
        	opt += addDeleteItem(null);
        	opt += addSingleSelectOption(msg);
        	opt += addForwardItem(null);
			options = opt & options;
		}
        
        
        // Resend is added without an icon, so it stays in the overflow.
        if (hasFlag(options, ADD_RESEND_MASK)) {
        	menu.add(0, CONTEXT_MENU_RESEND, 0, R.string.messages_resend);
        }
        if (hasFlag(options, ADD_COPY_MASK)) {
        	addCopyItem(menu, message);
        }
        if (hasFlag(options, ADD_SHARE_MASK)) {
        	addShareItem(menu, message);
        }
        // Star and unstar share one check; addStarItem then picks the label from the first
        // message.
        if (hasFlag(options, ADD_STAR_MASK | ADD_UNSTAR_MASK)) {
        	addStarItem(menu, message);
        }
        if (hasFlag(options, ADD_DELETE_MASK)) {
        	addDeleteItem(menu);
        }
        if (hasFlag(options, ADD_SINGLE_USER_MASK)) {
        	menu.add(0, CONTEXT_MENU_SINGLE_SELECT, 0, R.string.messages_menu_info_label);
        }
        if (hasFlag(options, ADD_FORWARD_MASK)) {
        	addForwardItem(menu);
        }
    }

	/**
	 * Share bit for a message whose attachmentType is not -1, only while exactly one row is
	 * checked.
	 */
	private int addShareItem(Menu menu, Message msg) {
		int result = 0;
		if (msg.attachmentType != -1 && getCheckedMessages().size() == 1) {
        	result += CONTEXT_MENU_SHARE;
        	if (menu != null) {
        		menu.add(0, CONTEXT_MENU_SHARE, 0, getString(R.string.messages_share));
        		setMenuIcon(menu, CONTEXT_MENU_SHARE, R.drawable.ic_share);
			}
        }
		return result;
	}

	/**
	 * Info option only for an outgoing message with exactly one row checked; no menu item is added
	 * here, populateMenu adds it.
	 */
	private int addSingleSelectOption(Message msg) {
		int result = 0;
		if (msg.isOutgoing() && getCheckedMessages().size() == 1) {
			result = ADD_SINGLE_USER_MASK;
        }
		return result;
	}

	/**
	 * Delete is allowed for every message, so the bit is always returned.
	 */
	private static int addDeleteItem(Menu menu) {
		if (menu != null) {
			menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
    		setMenuIcon(menu, CONTEXT_MENU_DELETE, R.drawable.ic_delete);
		}
		return ADD_DELETE_MASK;
	}

	/**
	 * Resend bit: always for type 0, for type 2 only when exactly one row is checked, never for
	 * other types.
	 */
	private int addResendItem(Message msg) {
		int result = 0;
		if ((msg.type == 0) 
        		|| (msg.type == 2 && (getCheckedMessages().size() == 1))) {
        	result = ADD_RESEND_MASK;
        }
		return result;
	}

	/**
	 * The first four items are always shown as action buttons, later ones only if there is room;
	 * menu.size() counts items added so far, so the fifth item gets IF_ROOM.
	 */
	private static MenuItem setMenuIcon(Menu menu, int menuItemId, int drawableResId) {
		MenuItem item = menu.findItem(menuItemId).setIcon(drawableResId);
		item.setShowAsAction(menu.size() <= 4 ? MenuItem.SHOW_AS_ACTION_ALWAYS
				: MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return item;
	}

	/**
	 * Forward is allowed for every message.
	 */
	private static int addForwardItem(Menu menu) {
		if (menu != null) {
			menu.add(0, CONTEXT_MENU_FORWARD, 0, R.string.messages_menu_forward_label);
    		setMenuIcon(menu, CONTEXT_MENU_FORWARD, R.drawable.ic_forward);
		}
		return ADD_FORWARD_MASK;
	}
    
    /**
     * Copy is offered only for messages with attachmentType -1, the same test
     * copyMessagesToClipboard uses to pick text.
     */
    private static int addCopyItem(Menu menu, Message msg) {
		int result = 0;
		if (msg.attachmentType == -1) {
   		 	if (menu != null) {
   		 		menu.add(0, CONTEXT_MENU_COPY, 0, R.string.menu_copy_to_clipboard);
   		 		setMenuIcon(menu, CONTEXT_MENU_COPY, R.drawable.ic_copy);
			}
   		 	result = CONTEXT_MENU_COPY;
   	 	}
		return result;
	}

	/**
	 * A starred message yields the unstar bit and item, any other the star bit and item.
	 */
	private static int addStarItem(Menu menu, Message message) {
        int result;
		if (message.starred) {
        	result = CONTEXT_MENU_UNSTARR;
        	if (menu != null) {
	        	menu.add(0, CONTEXT_MENU_UNSTARR, 0, R.string.messages_menu_unstarr);
	        	setMenuIcon(menu, CONTEXT_MENU_UNSTARR, R.drawable.ic_starred_message_off);
        	}
        } else {
        	result = CONTEXT_MENU_STARR;
        	if (menu != null) {
	        	menu.add(0, CONTEXT_MENU_STARR, 0, R.string.messages_menu_starr);
	        	setMenuIcon(menu, CONTEXT_MENU_STARR, R.drawable.ic_starred_message);
        	}
        }
		return result;
	}
	
	/**
	 * Runs one action on one message and returns false for ids it does not know, so
	 * onContextItemSelected can fall back to super. Id 0 resends the same way as
	 * CONTEXT_MENU_RESEND.
	 */
	private boolean handleContextAction(MenuItem item, Message message) {

		boolean itemHandled = true;

		switch (item.getItemId()) {
            case 0:
            	Log2.debug();
            	messageActionHandler.handle(message);
            	break;
            case CONTEXT_MENU_RESEND:
            	Log2.debug();
            	messageActionHandler.handle(message);
                break;
            case CONTEXT_MENU_DELETE:
            	Log2.debug();
            	long id = message.id;
				// A failing delete is logged and swallowed; the menu still reports the action as
				// handled.
				try {
					VippieApplication.getMessageDirectory().deleteMessage(message.type, id);
				} catch (Exception ex) {
					Log2.info(ex);
				}
            	break;
            case CONTEXT_MENU_STARR:
            	messagesManager.setStarred(message, true);
            	break;
            case CONTEXT_MENU_UNSTARR:
            	messagesManager.setStarred(message, false);
            	break;
            case CONTEXT_MENU_COPY:
            	Log2.debug();
                copyMessagesToClipboard(wrapInList(message));
                break;
            case CONTEXT_MENU_SHARE:
            	Log2.debug();
            	// The message must have an attachment row, or the cast fails.
            	final AttachmentRow attachmentRow = (AttachmentRow) messagesAdapter.getMessageViewHolder(message);
            	final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            	// The row's own file (a document's, a vCard's card) where it has one on disk; a
            	// provider's document by its own content uri.
            	File rowFile = attachmentRow.getFile();
            	final String path = rowFile != null && rowFile.exists() ? rowFile.getPath() : attachmentRow.getAttachmentPath();
            	// A message path with the content scheme is shared as its own uri; anything else
            	// is shared as a file uri built from the row's path.
            	final Uri uri = message.path != null && message.path.startsWith("content:") ? Uri.parse(message.path) : Uri.parse("file://" + path);
            	String type = "";
				// Row type 0 shares as an image, 1 as video, 2 as audio; other rows keep an empty
				// type.
				switch (attachmentRow.getRowType()) {
				case 0: type = "image/*"; break;
				case 1: type = "video/*"; break;
				case 2: type = "audio/*";
				}
				
				Log2.debug();
				
				shareIntent.setType(type);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				// A received file not on disk is downloaded first, as opening it is; one still missing is not shared.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... none) {
						if ("file".equals(uri.getScheme()) && !new File(path).exists()) {
							VippieApplication.getSipManager().getAttachmentManager().downloadToFile(attachmentRow.getAttachmentId(), path);
							return new File(path).exists();
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean onDisk) {
						// The task may finish after the fragment is detached; then no chooser or
						// toast is shown.
						if (!isAdded()) {
							return;
						}
						if (onDisk) {
							startActivity(Intent.createChooser(shareIntent, getString(R.string.messages_share_app_chooser_title)));
						} else {
							Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
                break;
			default:
				itemHandled =  false;
				break;
        }
		return itemHandled;
	}

	/**
	 * Hook for the single-select action; does nothing unless a subclass overrides it.
	 */
	protected void onMessageSelected(Message message) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo != null && getUserVisibleHint()) {
        	boolean handled = handleContextAction(item,
        			((BaseMessageItem) messagesAdapter.getItem(menuInfo.position)).message);
            if (handled) {
                getActivity().invalidateOptionsMenu();
				toolbar.invalidate();
                if (actionMode != null) {
                    actionMode.invalidate();
                }
            }
        	if (handled) {
        		return true;
        	}
        }
        return super.onContextItemSelected(item);
	}
	
	/**
	 * Shows or hides each listed item; ids missing from the menu are skipped.
	 */
	protected static void setItemsVisible(int[] itemIds, Menu menu, boolean option) {
		for (int i = 0; i < itemIds.length; i++) {
			MenuItem item = menu.findItem(itemIds[i]);
			if (item != null) {
				item.setVisible(option);
			}
		}
	}

    /**
     * A start from a push notification restarts the SIP service before anything else; showStarred
     * switches loadThreadAsync to starred-message lists.
     */
    public void readIntentExtras(Intent intent) {
        boolean fromPush = intent.getBooleanExtra(EXTRA_FROM_PUSH, false);
        if (fromPush) {
            VippieApplication.restartSipService();
        }

        showStarred = intent.getBooleanExtra(EXTRA_SHOW_STARRED, false);
    }

    /**
     * Only a non-negative offset overrides scrollToTime; an absent extra (-1) keeps the current
     * value.
     */
    protected final void readScrollExtra(Intent intent) {
        long scrollTo = intent.getLongExtra(EXTRA_SCROLL_TO, -1);
        if (scrollTo > -1) {
        	scrollToTime = scrollTo;
        }
    }

    /**
     * False for null and for the empty string.
     */
    protected final boolean hasContactAddress() {
        return contactAddress != null && contactAddress.length() > 0;
    }

	/**
	 * Joins the unescaped bodies of messages without attachments. The newline depends on position,
	 * not on whether a later message contributes text, so text followed by an image yields the
	 * text plus a trailing newline.
	 */
	private void copyMessagesToClipboard(List<Message> messages) {
		ClipboardManager clipboard = (ClipboardManager)
		        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).attachmentType == -1) {
				stringBuilder.append(TildeEscaper.unescape(messages.get(i).body));
				if (i < messages.size() - 1) {
					stringBuilder.append("\n");
				}
			}
		}
		clipboard.setText(stringBuilder.toString());
	}
	
    @Override
    public void onPause() {
    	VippieApplication.getSipManager().getMessagesManager().removeListener(this);
        messagesManager.removeListener(this);
        super.onPause();

        stopVoiceRecording();

        resumed = false;
        // Lets chat notifications for this conversation be shown again.
        Notifications.clearActiveConversation();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
    	getListView().setOnScrollListener(null);
    	getListView().removeCallbacks(scrollRunnable);
    	scrollListener = null;
		super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        Log2.debug();
        dismissPopup();

        VippieApplication.getSipManager().getAttachmentManager().listeners.remove(this);

        super.onDestroy();
        ImageLoader.getInstance().stop();
    }

    /**
     * Safe to call when no popup exists or it is already closed.
     */
    protected void dismissPopup() {
        if (attachmentPopup != null && attachmentPopup.isShowing()) {
            attachmentPopup.dismiss();
        }
    }

    /**
     * Whether any conversation screen is currently between onResume and onPause.
     */
    public static boolean isConversationResumed() {
        return resumed;
    }
    
    /**
     * Subclasses may supply another layout, but it must contain every id bindViews looks up.
     */
    protected int getLayoutResId() {
		return R.layout.messages;
    }
    
   
    /**
     * Looks up the views and wires their listeners, creates and sets the adapter, and registers
     * for attachment progress; the registration is undone in onDestroy.
     */
    public void bindViews(final View root) {       
        messagesLayout = root.findViewById(R.id.messages_layout);
        attachmentsPanel = root.findViewById(R.id.messages_attachments_panel);

        bottomBar = (RelativeLayout) root.findViewById(R.id.messages_bottom_bar);

        backgroundImage = (ImageView) root.findViewById(R.id.messages_background);

        messageInput = (DefocusableEditText) root.findViewById(R.id.edt_message_content);
        sendButton = (ImageButton) root.findViewById(R.id.btn_message_send);
        sendButton.setOnClickListener(this);
        recVoiceButton = (ImageButton) root.findViewById(R.id.btn_message_rec_voice);
        recVoiceButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hold to talk: press starts a recording, release stops it and sends it; other
                // actions are not consumed.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startVoiceRecording();
                    return true;
                case MotionEvent.ACTION_UP:
                    stopVoiceRecording();
                    sendVoiceRecording();
                    return true;
                }
                return false;
            }
        });
        attachmentButton = (ImageButton) root.findViewById(R.id.btn_messages_attachment);
        attachmentButton.setOnClickListener(this);

        messageTextView = (TextView) root.findViewById(R.id.messages_message);
        messageViewContainer = (FrameLayout) root.findViewById(R.id.messages_message_view);

        emotIconsPicker = (HorizontalEmotIconsPicker) root.findViewById(R.id.emot_icons_picker);
        emotIconsPicker.setEmotIconPickedListener(this);
        
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        
		// The controller watches the message field; updateUi adds or removes the recipient field
		// as a second watched field.
		inputBarController = new EmptyFieldButtonController(sendButton);
		inputBarController.watchField(messageInput);
		messagesAdapter = createMessagesWidget();
		setListAdapter(messagesAdapter);

		VippieApplication.getSipManager().getAttachmentManager().listeners.add(this);

		messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showKeyboard();
				}
			}
		});
		
		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor action to default handling.
				return false;
	        }
	    });  
        
		// The send button starts hidden and appears once the field holds text.
		setSendVisible(false);
		setAttachIcon(true);

        recordingContainer = (LinearLayout) root.findViewById(R.id.msg_compose_progress_container);
        recTimeText = (TextView) root.findViewById(R.id.msg_compose_rec_time);
        recProgressBar = (ProgressBar) root.findViewById(R.id.msg_compose_rec_progress_bar);
        // Starting value before the first timer update overwrites it.
        recProgressBar.setProgress(40);

        messageInput.addTextChangedListener (new TextWatcher () {
            @Override
            public void  afterTextChanged(Editable s){}
            @Override
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the clear after sending, which hides the button
                // again.
                boolean hasText = s.length() > 0;
                setSendVisible(hasText);
                updateSendEnabled(hasText);
            }
        });

        messagesLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                View rootView = messagesLayout.getRootView();
                messagesLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getHeight();

                // r.bottom is the position above the soft keypad or the device buttons
                int keypadHeight = screenHeight - r.bottom;

                // A gap below the visible frame larger than 15% of the root height is taken as the
                // soft keyboard: with a 1920 px root and r.bottom at 1100, 820 exceeds 288 and the
                // popup closes.
                if (keypadHeight > screenHeight * 0.15) {
                	dismissPopup();
                }
            }
        });

		setupActionBar();
    }

    /**
     * The toolbar is installed as the support action bar first, then the custom title view is set
     * on it. titleView exists only when an action bar is found; otherwise it stays null and the
     * title updates elsewhere are skipped.
     */
    public void setupActionBar() {
    	attachToToolbar();
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		
		customTitleView = LayoutInflater.from(getActivity()).
				inflate(R.layout.custom_activity_title_messages, null);
		ActionBar actionBar = SingleFragmentActivity.getActionBarOf(getActivity());
		
		if (actionBar != null) {
			actionBar.setCustomView(customTitleView, params);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		boolean showTitle = SingleFragmentActivity.getActionBarOf(getActivity()) != null;

		if (showTitle) {
			titleView = new ChatTitleViewHolder(customTitleView);
			titleActionView = titleView.getAvatarView();
			titleActionView.setOnClickListener(getAvatarClickListener());
			titleView.getTitleView().setOnClickListener(getTitleClickListener());
		}
    }

    protected abstract View.OnClickListener getAvatarClickListener();

    protected abstract View.OnClickListener getTitleClickListener();

    /**
     * Safe when nothing was recorded; hides the recording panel but keeps the recorder, so
     * sendVoiceRecording can still read its file.
     */
    protected final void stopVoiceRecording() {
        if (voiceRecorder != null) {
            voiceRecorder.stopRecording();
            recordingContainer.setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			String message = messageInput.getText().toString();
			messageSender.send(new MessageData(message, getContactUri(),
	                MessageType.MESSAGE, getThreadType()), getDomainValue());
			messageInput.setText("");

			SipAudioManager stackController = VippieApplication.getSipManager().getNotificationSounds();
			if (stackController != null && VippieApplication.getSettings().isConversationTonesEnabled()) {
				stackController.playSentSms();
			}
		} else if (v == emotToggleButton) {
			// The emoticon toggle lives in the popup; hiding the keyboard keeps it from covering
			// the picker.
			setEmotPickerVisible(!isEmotPickerVisible());
			hideKeyboard();
		} else if (v == attachmentButton) {
            onAttachmentClicked();
        }
	}

    private void setSendVisible(boolean visible) {
        if (visible) {
			sendButton.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMessagesChanged(int type) {
	    requestReload();
	}

	@Override
	public void onMessagesChanged() {
	    requestReload();
	}

	@Override
	public final void onMessageReceived(Message msg) {
		android.os.Message message = uiHandler.obtainMessage(1, msg);
		uiHandler.sendMessage(message);
	}
	
	/**
	 * With a known address the recipient field no longer drives the send button; without one, it
	 * is watched too. The options menu, title and background are refreshed every time.
	 */
	protected void updateUi() {
		if (hasContactAddress()) {
			inputBarController.unwatchField(messagesHelper.getRecipientInput());
			getActivity().supportInvalidateOptionsMenu();
		} else {
			inputBarController.watchField(messagesHelper.getRecipientInput());
			getActivity().supportInvalidateOptionsMenu();
		}
			
		if (titleView != null) {
			titleView.setTitle(getTitleText());
		}
		loadBackground();
	}

    protected final void handleSendIntent(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            String type = intent.getType();
            handleSharedUri(intent, uri, type);
        } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String type = intent.getType();
            boolean isTypeGuessingNeeded = type.startsWith("*/");
            for (Uri uri : uris) {
                if (isTypeGuessingNeeded) {
                    type = getContext().getContentResolver().getType(uri);
                    if (type == null) {
                        String fileExtension =  MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        if (fileExtension != null) {
                            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                        }
                    }
                    if (type == null) {
                        type = intent.getType();
                    }
                }
                handleSharedUri(intent, uri, type);
            }
        }
    }

    /**
     * Routes one shared uri by MIME type. Images are resolved to a file, refused if inside the
     * app's data directory, copied to a timestamped jpg under attachments and sent; other
     * non-audio, non-video types are sent as documents.
     */
    private void handleSharedUri(Intent intent, Uri uri, String type) {
        if (type.startsWith("video/")) {
            // shared videos are ignored
        } else if (type.startsWith("image/")) {

            String attachmentPath = findAttachmentPath(getActivity(), uri);
            if (isInAppDataDirectory(!StringUtils2.isEmpty(attachmentPath) ? attachmentPath : uri.getPath())) {
                Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
                return;
            }
            imageUri = Uri.parse(!StringUtils2.isEmpty(attachmentPath) 
                            ? ImageCaptureFragmentActivity.withFileSchemePrefix(attachmentPath) : uri.toString());

            // When neither a resolved path nor the uri gave text, the intent's data uri is used,
            // with the same data-directory check.
            if (StringUtils2.isEmpty(imageUri.toString())) {
                imageUri = intent.getData();
                if (imageUri != null && isInAppDataDirectory(imageUri.getPath())) {
                    Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            File scaleSourceFile = new File(imageUri.getPath());
            attachmentFileUri = Uri.fromFile(new File(StorageUtils.getStoragePath("attachments/"),
                    AttachmentManager.createTimestamp() + ".jpg"));
            File scaleDestinationFile = new File(attachmentFileUri.getPath());
            
            // The copy, not the shared file, is sent; a failed copy shows the share error instead.
            try {
                StorageUtils.copyFile(scaleSourceFile, scaleDestinationFile);
                sendImageFile(attachmentFileUri);
            } catch (IOException e) {
                Log2.info(e);
                Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
            }

            new StringBuilder().append("Messages attachment path: ").append(imageUri.getPath());
            Log2.debug(); 

        } else if (type.startsWith("audio/")) {
            // shared audio is ignored
        } else {
            if (isInAppDataDirectory(uri.getPath())) {
                Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
                return;
            }
            AttachmentInfo attInfo = StorageUtils.getAttachmentInfo(getActivity(), uri, type);
            if (attInfo != null) {
                sendDocument(attInfo);
            } else {
                Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
	    
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator check keeps a sibling such as /data/app2 from matching /data/app. A null path is
     * treated as outside; a path that cannot be resolved is treated as inside, which makes callers
     * refuse it.
     */
    private boolean isInAppDataDirectory(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            Log2.info(e);
            return true;
        }
    }

	/**
	 * Reads the MediaStore DATA column of the first row. The cursor is unmanaged right after the
	 * query, so it is closed here. Any failure, such as no row or no such column, is logged and
	 * the empty string is returned.
	 */
	public static String findAttachmentPath(Activity activity, Uri data) {
		String pathToAttachment = "";
		try {
		    new StringBuilder().append("MessagesActivity: checking attachment path: ").append(data);
		    Log2.debug();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(data, proj, null, null, null);
			activity.stopManagingCursor(cursor);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			pathToAttachment = cursor.getString(column_index);
			Log2.debug();

            cursor.close();
		} catch (Exception e) {
		    Log2.warning("MessagesActivity: error obtaining attachment path ", e);
		}
		return pathToAttachment;
	}
	
    protected int getPopupLayoutResId() {
    	return R.layout.messages_attachment_popup;
	}
	
	/**
	 * Full-width popup as tall as one bar, the same height showAttachmentPopup uses to place it.
	 */
	protected PopupWindow createPopupWindow(View contentView) {
		return new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(R.dimen.bars_height));
	}
	
	/**
	 * Inflates, binds and shows the attachment popup one bar height above the top of the bottom
	 * bar: with the bar at y 1700 and a 144 px bar height, the popup's top is at 1556. The attach
	 * icon is flipped while it is open and restored by the dismiss listener.
	 */
	protected void showAttachmentPopup(Context ctx, View v) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(getPopupLayoutResId(), null);
		attachmentPopup = createPopupWindow(popupView);
		bindAttachmentPopup(popupView);
		
		PopupWindow popup = this.attachmentPopup;
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setAnimationStyle(R.style.attachments_animation);
		// A background drawable is set so the outside-touchable popup can close on touches outside
		// it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		attachmentPopup.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	Rect rt = new Rect();
    				v.getGlobalVisibleRect(rt);
                	// An outside touch closes the popup only when the touched view's visible
                	// height is at most 5 px; otherwise the event is left unconsumed.
                	if (rt.height() <= 5){
                		dismissAttachmentPopup(popupView);
                		return true;
                	}
                }
				return false;
			}
		});
		
		attachmentPopup.setOnDismissListener(getDismissListener());
		Rect rect = new Rect();
		bottomBar.getGlobalVisibleRect(rect);
		int top = rect.top;
		int dimensionPixelOffset = ctx.getResources().getDimensionPixelOffset(
				R.dimen.bars_height);
		setAttachIcon(false);
		attachmentPopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, top - dimensionPixelOffset);
	}

	/**
	 * The view argument is unused here; subclasses may override the closing.
	 */
	protected void dismissAttachmentPopup(View v) {
		attachmentPopup.dismiss();
	}

    private void setAttachIcon(boolean pull) {
        int resId = pull ? R.drawable.att_up : R.drawable.att_up_black;
		attachmentButton.setImageResource(resId);
	}

	/**
	 * A launch intent with EXTRA_ATTACHMENT opens the attachment flow; posting to the layout runs
	 * it on a later pass of the UI loop, after the current setup has finished.
	 */
	protected final void handleAttachmentIntent(Intent intent) {
		if (intent != null) {
	        hasAttachmentExtra = intent.getBooleanExtra("EXTRA_ATTACHMENT", false);
			if (hasAttachmentExtra) {
				messagesLayout.post(new Runnable() {
					@Override
					public void run() {
						onAttachmentClicked();
					}
				});
			}
		}
	}

    /**
     * Hook for the attach button; empty unless a subclass overrides it.
     */
    protected void onAttachmentClicked() {
    }

    /**
     * Deletes the thread of the last message in the adapter when a contact address is set. An
     * empty adapter makes getItem fail, and that, like any failure here, is logged.
     */
    protected final void removeLastThread() {
        try {
            Message message = ((BaseMessageItem) messagesAdapter.getItem(messagesAdapter.getCount() - 1)).message;
            if (!StringUtils2.isEmpty(contactAddress)) {
            	VippieApplication.getMessageDirectory().deleteThread(message.type, message);
            }
        } catch (Exception e) {
            Log2.warning("MessagesActivity: error removing thread", e);
        }
    }

    /**
     * Wires the popup's buttons to their request codes: 33 document, 31 contact, 8 location, 3
     * gallery, 5 or 9 video, 2 camera. Most close the popup once the picker starts.
     */
    protected final void bindAttachmentPopup(final View popupView) {
		ImageView imageAtt = (ImageView) popupView.findViewById(R.id.messages_attachment_gallery);
		ImageView photoAtt = (ImageView) popupView.findViewById(R.id.messages_attachment_photo);
		ImageView videoAtt = (ImageView) popupView.findViewById(R.id.messages_attachment_record_video);
		ImageView locationShare = (ImageView) popupView.findViewById(R.id.messages_attachment_send_locations);
		popupView.findViewById(R.id.messages_attachment_share_document).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				startActivityForResult(i, 33);
				dismissPopup();
			}
		});
		
		popupView.findViewById(R.id.messages_attachment_share_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app's own picker in contact mode returns the id and lookup key that request 31 reads.
				Intent pick = new Intent(getActivity(), ContactsFragmentActivity.class);
				ContactPicker.putPickMode(unique.packagename.contacts.RequestType.PICK_CONTACT, pick);
				startActivityForResult(pick, 31);
				dismissPopup();
			}
		});
		
		emotToggleButton = (ImageView) popupView.findViewById(R.id.btn_message_toggle_emot_icons_picker);
		emotToggleButton.setVisibility(View.VISIBLE);
		setEmotIconImage(false);
		
		locationShare.setVisibility(View.VISIBLE);
		locationShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLocationPicker();
                dismissAttachmentPopup(popupView);
            }

		});
		imageAtt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent attachmentIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                attachmentsPanel.setVisibility(View.GONE);

                // From KitKat the gallery pick uses ACTION_OPEN_DOCUMENT; request 3 uses document
                // and photos content uris as they are and resolves others to a file path.
                if (DeviceUtils.isKitKatOrAbove()) {
                    attachmentIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }

               	startActivityForResult(attachmentIntent, 3);
                dismissAttachmentPopup(popupView);
            }
        });
		if (!hasAttachmentExtra) {
			videoAtt.setOnClickListener(new View.OnClickListener() {
	
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 5);
                    dismissAttachmentPopup(popupView);
                }
            });
		} else {
			videoAtt.setOnClickListener(new View.OnClickListener() {
	
                @Override
                public void onClick(View v) {
					openImageCapture(null);
                }
            });
		}
		photoAtt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera writes straight to a new timestamped jpg; request 2 then crops the
                // file this static uri names.
                imageUri = Uri.fromFile(new File(StorageUtils.getStoragePath("attachments/"),
                        AttachmentManager.createTimestamp() + ".jpg"));
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(captureIntent, 2);
                dismissAttachmentPopup(popupView);
            }
        });
		
		emotToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmotPickerVisible(!isEmotPickerVisible());
            }
        });
	}

	/**
	 * Restores the attach icon whenever the popup closes, however it was closed.
	 */
	protected PopupWindow.OnDismissListener getDismissListener() {
		return new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAttachIcon(true);
			}
		};
	}
	
	/**
	 * Keeps the picker's visibility and the toggle's icon in step; emotToggleButton is assigned in
	 * bindAttachmentPopup.
	 */
	private void setEmotPickerVisible(boolean visible) {
		emotIconsPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
		setEmotIconImage(visible);
	}
	
	private void setEmotIconImage(boolean pull) {
		int resId = pull ? R.drawable.ic_emot_picker_off : R.drawable.ic_emot_picker_on;
		emotToggleButton.setImageResource(resId);
	}

	/**
	 * Shows the status text area with the loading string.
	 */
	protected void showLoading() {
        setMessageContainerVisible(true);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(R.string.msg_loading);
    }

    /**
     * A null message hides the status area; any other text, even empty, shows it.
     */
    protected void showError(String msg) {
        if (msg == null) {
            setMessageContainerVisible(false);
            messageTextView.setVisibility(View.GONE);
        } else {
            setMessageContainerVisible(true);
            messageTextView.setVisibility(View.VISIBLE);
        }
        messageTextView.setText(msg);
    }
    
    private void setMessageContainerVisible(boolean visible) {
        if (visible) {
            messageViewContainer.setVisibility(View.VISIBLE);
        } else {
            messageViewContainer.setVisibility(View.GONE);
        }
    }

    protected final void setListVisibility(int visibility) {
        getListView().setVisibility(visibility);
    }

	@Override
	public final void onEmotIconPicked(Emoticon emoticon) {
        new StringBuilder().append("MessagesActivity onEmotIconPicked: ").append(emoticon);
        Log2.verbose();

        int selectionStart = messageInput.getSelectionStart();
        int selectionEnd = messageInput.getSelectionEnd();

        String newText = emoticon.text + " ";

        messageInput.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(
                selectionStart, selectionEnd), newText, 0, newText.length());
	}

	private boolean isEmotPickerVisible() {
		return emotIconsPicker.getVisibility() == View.VISIBLE;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (attachmentPopup != null) {
            attachmentPopup.dismiss();
        }

        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Request 0 returns an audio file path in the "path" extra.
            case 0: {
                String pathToAudio = data.getStringExtra("path");
                new StringBuilder().append("Message activity result code: ").append(requestCode)
                        .append("data: ").append(pathToAudio);
                Log2.debug();
                sendAttachment(pathToAudio, MessageType.AUDIO);
                break;
            }
            case 2:
                launchCropper();
                break;
            case 3: {
            	Uri data1 = data.getData();
                // Uris from the media documents provider or the photos app are kept as they are;
                // any other uri must resolve to a file path, or the user sees the wrong-provider
                // toast and nothing is sent.
                String dataText = data1.toString();
                if (!dataText.startsWith("content://com.android.providers.media.documents") 
                		&& !dataText.startsWith("content://com.google.android.apps.photos.content")) {
                	String imageAttachmentPath = getAttachmentPath(data1);
                    if (StringUtils2.isEmpty(imageAttachmentPath)) {
                        Toast.makeText(appContext, getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    dataText = ImageCaptureFragmentActivity.withFileSchemePrefix(imageAttachmentPath);
                }
                
                imageUri = Uri.parse(dataText);
                if (StringUtils2.isEmpty(imageUri.toString()))
                    imageUri = data.getData();

                new StringBuilder().append("Messages attachment path: ").append(imageUri.getPath());
                Log2.debug();
                launchCropper();
                break;
            }
            case 5: {
                String pathToVideo;
                // On KitKat or later a recorded videoPath is preferred; otherwise the path is
                // resolved from the returned uri, and sendVideoFile rejects an empty one.
                if (DeviceUtils.isKitKatOrAbove() && videoPath != null) {
                    pathToVideo = videoPath.getPath();
                } else {
                    pathToVideo = getAttachmentPath(data.getData());
                }
                
                new StringBuilder().append("BaseMessage activity result code: ").append(requestCode)
						        .append("data: ").append(pathToVideo);
                Log2.debug();
                sendVideoFile(pathToVideo);
                break;
            }
            case IMAGE_CROP_REQUESTED:
                sendImageFile(attachmentFileUri);
                break;
            case 8: {
                Bundle intentExtras = data.getExtras();
                // The markers and zoom are encoded and sent as a LOCATION message; an encoding
                // error is logged and nothing is sent.
                JSONArray jsonMarks = GeolocationReceiver.toJsonArray((List) intentExtras.get("intent_markers"),
                        intentExtras.getFloat("intent_zoom"));
                try {
                    String messageContent = GeolocationReceiver.encodeMessage(jsonMarks);
                    int messageType = MessageType.LOCATION;
                    messageSender.send(new MessageData(messageContent, getContactUri(),
                            messageType, getThreadType()), getDomainValue());
                } catch (UnsupportedEncodingException e) {
                    Log2.error();
                }
                break;
            }
            case 9:
                if (data != null) {
                    ArrayList<ImageCaptureFragmentActivity.Attachment> attachments =
                            data.getParcelableArrayListExtra("multi_uris");
                    for (ImageCaptureFragmentActivity.Attachment attachment : attachments) {
                    	int attachmentType;
                    	// Capture type 0 is sent as an image and 1 as a video; any other type maps
                    	// to 0 and is skipped.
                    	switch (attachment.type) {
						case 0: attachmentType = MessageType.IMAGE; break;
						case 1: attachmentType = MessageType.VIDEO; break;
						default: attachmentType = 0; break;
						}
 
                        if (attachmentType != 0) {
                        	String pathToAttachment = attachment.uri.getPath();
                			String displayBody = attachment.displayBody;
                			AttachmentMessage message = new AttachmentMessage(
                					pathToAttachment, getContactUri(), attachmentType, getThreadType());
                			message.context = appContext;
                			message.description = displayBody;
                            messageSender.send(message, getDomainValue());
                        }
                    }
                }
                break;
            case 31: {
                // Request 31 passes the picked contact to the vCard builder; its result, request
                // 32, is sent as a CONTACT message.
                Intent contactVcardIntent = new Intent(getActivity(), CreateVcardFromContactActivity.class);
                contactVcardIntent.putExtra("contact_id", data.getLongExtra("contact_id", -1));
                contactVcardIntent.putExtra("contact_lookup_key", data.getStringExtra("contact_lookup_key"));
                contactVcardIntent.putExtra("contact_receiver", getContactUri());
                startActivityForResult(contactVcardIntent, 32);
                break;
            }
            case 32: {
                String messageContent = data.getStringExtra("contact_vcard");
                messageSender.send(new AttachmentMessage(messageContent, "", getContactUri(),
                        MessageType.CONTACT, getThreadType()), getDomainValue());
                break;
            }
            case 33: {
                // Documents whose info cannot be built are not sent; the share error toast is
                // shown instead.
                AttachmentInfo attInfo = StorageUtils.getAttachmentInfo(
                		getActivity(), data.getData(), data.getType());
                if (attInfo != null) {
                	sendDocument(attInfo);
                	break;
                }
                Toast.makeText(getActivity(), R.string.share_document_failed, 
                		Toast.LENGTH_LONG).show();
                break;
            }
            case 34: {
                Policy.FetchValues fetchValues = data.getParcelableExtra("fetch_values_content");
                // Recipient type 1 is a group: its identifier is parsed as a numeric group id, and
                // its members, if known, are joined with ";" into the uri. Type 0 is a single
                // contact. Other types forward nothing.
                switch (fetchValues.type) {
                    case 1: {
                        String groupId = fetchValues.identifier;
                        GroupChatInfo groupInfo = GroupChatManager.getInstance().getGroup(Long.valueOf(groupId).longValue());
                        forwardMessages(SipUri.create(groupId, "",
                                groupInfo != null ? StringUtils.join(groupInfo.members, ";") : "", ""), MessageSendOptions.GROUP);
                        break;
                    }
                    case 0: {
                        new StringBuilder().append("BaseMessagesFragment forward do: ").append(fetchValues);
                        Log2.debug();
                        // The login is both the address and the login of the new thread.
                        forwardMessages(SipUri.create(fetchValues.identifier, "", fetchValues.identifier, ""), MessageSendOptions.CONTACT);
                        break;
                    }
					default:
						break;
                }
                break;
            }
            case 2000:
                sendVideoFile(videoPath.getPath());
                break;
            default:
                // Unknown codes go to messagesHelper; a result it handles refreshes the screen and
                // returns without calling super.
                if (messagesHelper.handleActivityResult(requestCode, resultCode, data)) {
                    refreshAfterResult();
                    return;
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * An empty or null path shows an error toast instead of sending.
	 */
	private void sendVideoFile(String pathToAttachment) {
		if (!StringUtils2.isEmpty(pathToAttachment)) {
		    sendAttachment(pathToAttachment, MessageType.VIDEO);
		} else {
		    Toast.makeText(appContext, "Error getting attachment path", Toast.LENGTH_SHORT).show();
		}
    }

    private void sendImageFile(Uri attachmentFileUri) {
        Log2.debug();
        sendAttachment(attachmentFileUri.getPath(), MessageType.IMAGE);
	}

    /**
     * getAddress wins when it is non-empty; otherwise contactAddress is normalized first. With
     * neither, no load starts.
     */
    protected final void loadThread(boolean showLoading) {
        if (!StringUtils2.isEmpty(getAddress())) {
            threadFetcher.load(getAddress(), showLoading);
        } else if (contactAddress != null) {
            String normalizedAddress = normalizeAddress(contactAddress);
            threadFetcher.load(normalizedAddress, showLoading);
        }
    }

    public Vector<Message> loadMessages(int threadType, String contactAddress) {
        return messagesManager.getMessages(threadType, contactAddress);
    }

    /**
     * The literal "load_all_starred" address means every starred message in the store.
     */
    protected static boolean isLoadAllStarred(String contactAddress) {
        return contactAddress.equals("load_all_starred");
    }

    /**
     * A JSON array is parsed as given; any other content is wrapped as a one-element array holding
     * the raw string, so the input alice is parsed as ["alice"].
     */
    protected final Vector<Message> parseMessagesJson(String content, int domain) {
        Vector<Message> list;

        try {
            JSONArray messagesArray = new JSONArray(content);
            list = messagesManager.parseMessages(domain, messagesArray);
        } catch (JSONException e) {
            Log2.error();
            JSONArray messagesArray = new JSONArray();
            messagesArray.put(content);
            list = messagesManager.parseMessages(domain, messagesArray);
        }

        return list;
    }

    /**
     * Marks the list ready or not; a refresh parked while it was not ready runs as soon as it
     * becomes ready.
     */
    final synchronized void setListReady(boolean ready) {
        listVisible = ready;

        if (ready && refreshPending) {
            refreshList(false);
        }
    }
    
    /**
     * Starts a load when none is running; otherwise only notes that one more is needed, and
     * handleLoadedMessages starts it when the current load ends. Returns true when the request was
     * deferred: during a running load, three changes set the flag three times and cause one more
     * load.
     */
    boolean requestReload() {
        synchronized (this) {
            if (loading) {
		        reloadRequested = true;
		    } else {
		        loading = true;
		        reloadRequested = false;
		        loadThread(false);
		    }
		    return reloadRequested;
		}
    }
    
    /**
     * force bypasses listVisible; a refused refresh sets refreshPending for setListReady.
     */
    final synchronized void refreshList(boolean force) {
        if (!force && !listVisible) {
            refreshPending = true;
        } else {
            refreshPending = false;
            messagesAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * For thread type 0 the address gets a sip: prefix unless it already has one, so bob becomes
     * sip:bob; other thread types are returned unchanged.
     */
    private String normalizeAddress(String address) {
    	switch (getThreadType()) {
    	case 0:
			if (!address.startsWith(String.format("%s:", "sip"))) {
		        address = String.format("%s:%s", "sip", address);
		    }
    		break;
    	}
        
        return address;
    }

    /**
     * The thread type is read on the calling thread before the worker starts. The worker builds
     * the list and posts a new ArrayList copy to uiHandler as message 2, so the worker's Vector is
     * not shared with the UI.
     */
    protected final void loadThreadAsync(final String address, boolean showLoading) {
        final int threadType = getThreadType();
        if (showLoading) {
            showLoading();
        }

        VippieApplication.getSipManager();
        new Thread() {
            @Override
            public void run() {
                // Starred lists: every starred message, or those of the logins (JSON) or group given.
                Vector<Message> messages;
                if (!showStarred) {
                    messages = loadMessages(threadType, address);
                } else if (!isLoadAllStarred(address)) {
                    messages = parseMessagesJson(address, threadType);
                } else {
                    messages = new Vector<Message>();
                    for (Message m : messagesManager.getAllMessages()) {
                        if (m.starred) {
                            messages.add(m);
                        }
                    }
                }
                uiHandler.sendMessage(uiHandler.obtainMessage(2, new ArrayList<Message>(messages)));
            }
        }.start();
    }
    
    /**
     * Wraps a file path as an attachment of the given type for the current contact and thread.
     */
    private void sendAttachment(String pathToAttachment, int attachmentType) {
    	AttachmentMessage attachmentMessage = new AttachmentMessage(
    			pathToAttachment, getContactUri(), attachmentType, getThreadType());
        messageSender.send(attachmentMessage, getDomainValue());
    }
    
    /**
     * TEXT message whose displayBody may differ from the content that is sent.
     */
    protected final void sendText(String content, String displayBody) {
        MessageData messageData = new MessageData(content, getContactUri(), 
                MessageType.TEXT, getThreadType(), displayBody);
        messageSender.send(messageData, getDomainValue());
    }
    
    /**
     * Sends again as MESSAGE with the original message id, in the argument slot where sendText
     * passes a display body.
     */
    final void resendText(String content, String messageId) {
        messageSender.send(new MessageData(content, getContactUri(),
                MessageType.MESSAGE, getThreadType(), messageId), getDomainValue());
    }

	/**
	 * Sends each stored message to the new recipient as TEXT on thread type 0, then opens the
	 * recipient's conversation, as a contact thread (type 0 with login) or a group thread (type
	 * 2).
	 */
	private void forwardMessages(SipUri contactUri, int type) {

		for (int i = 0; i < messagesForForward.size(); i++) {
			Message storedMessage = messagesForForward.get(i);
			MessageItem item = MessageItemFactory.create(storedMessage, null);

			/*
			 * If attachment is restored before forwarding displayBody from cursor is
			 * outdated. Local path is used instead.
			 */
			if (item.isClickable()) {
				String oldAttId = ((AttachmentRow) item).getAttachmentId();
				String newAttId = storedMessage.apiAttachmentId;
				// An empty apiAttachmentId keeps the old id; otherwise the body's first occurrence
				// of the old id is replaced by the new one, and the new id is the one shared.
				if (!"".equals(newAttId)) {
					storedMessage.displayBody = storedMessage.body.replaceFirst(oldAttId, newAttId);
					oldAttId = storedMessage.apiAttachmentId;
				}
				AttachmentManager attachmentManager = VippieApplication.getSipManager().getAttachmentManager();
				// The attachment is shared with the recipient's user part before the TEXT that
				// names it is sent.
				attachmentManager.shareAttachment(contactUri.user, oldAttId);
			}
			String displayBody = storedMessage.displayBody;
			// Forwarded messages are sent as TEXT with the body that names the server's attachment
			// id; the receiver sees the attachment reference in the body.
			MessageData messageData = new MessageData(displayBody, 
						contactUri, MessageType.TEXT, 0);
			messageData.displayBody = displayBody;
			messageData.path = storedMessage.path;
			messageSender.send(messageData, type);
		}

		Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
		putAddressExtra(intent, contactUri.user);
		switch (type) {
		case MessageSendOptions.CONTACT :
			putLoginExtra(intent, contactUri.user);
			putMessagesType(intent, 0);
			break;
		case MessageSendOptions.GROUP :
			putMessagesType(intent, 2);
			break;
		}
		startActivity(intent);
	}
	
	private void sendDocument(AttachmentInfo object) {
        AttachmentMessage attachmentMessage = new AttachmentMessage(object.uri.toString(),
        		getContactUri(), MessageType.DOCUMENT, getThreadType(), object);
        messageSender.send(attachmentMessage, getDomainValue());
    }

    private void callMessageSender(Message message) {
        String senderLogin = message.login;
        if (getDomain() != null && !StringUtils2.isEmpty(senderLogin)) {
        	SipUri contactUri = SipUri.create(senderLogin, "", getDomain(), "");
        	CallActivity.startCall(getActivity(), contactUri, true);
        }
    }
    
	/**
	 * Calls only when both a domain and an address are present; isLocked is passed through to the
	 * call screen.
	 */
	protected final void callAddress(String address, boolean isLocked) {
		if (getDomain() != null && !StringUtils2.isEmpty(address)) {
			SipUri contactUri = SipUri.create(address, "", getDomain(), "");
			CallActivity.startCall(getActivity(), contactUri, isLocked);
		}
	}

    /**
     * Same MediaStore lookup as findAttachmentPath, bound to this fragment's activity.
     */
    public final String getAttachmentPath(Uri data) {
        return queryAttachmentPath(getActivity(), data);
    }
    
    public static String queryAttachmentPath(Activity activity, Uri data) {
        String pathToAttachment = "";
        try {
            new StringBuilder().append("MessagesActivity: checking attachment path: ").append(data);
            Log2.debug();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.managedQuery(data, proj, null, null, null);
            activity.stopManagingCursor(cursor);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            pathToAttachment = cursor.getString(column_index);
            Log2.debug();

            cursor.close();
        } catch (Exception e) {
            Log2.warning("MessagesActivity: error obtaining attachment path ", e);
        }

        return pathToAttachment;
    }

    /**
     * Crops the static imageUri to a 16 by 9 aspect with output size 1280 by 768 into a new
     * timestamped jpg, whose uri is kept in attachmentFileUri so the IMAGE_CROP_REQUESTED result
     * can send it.
     */
    private void launchCropper() {
        System.gc();
        Intent i = new Intent(getActivity(), CropImageActivityNew.class);
        i.setDataAndType(imageUri, "image/jpeg");
        i.putExtra("outputX", 1280);
        i.putExtra("outputY", 768);
        i.putExtra("aspectX", 16);
        i.putExtra("aspectY", 9);

        i.putExtra("scale", true);

        attachmentFileUri = Uri.fromFile(new File(StorageUtils.getStoragePath("attachments/"),
                AttachmentManager.createTimestamp() + ".jpg"));
        i.putExtra("output", attachmentFileUri);

        startActivityForResult(i, IMAGE_CROP_REQUESTED);
    }
    
    /**
     * Asks the window to show the soft keyboard; failures are logged and ignored.
     */
    protected final void showKeyboard() {
    	try {
    		getActivity().getWindow().setSoftInputMode(
    				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} catch (Exception e) {
			Log2.warning("Problem showing keyboard, will not show", e);
		}
    }

    @Override
    public void onSipInfo(SipUri identity, String string) {
    }

    @Override
    public final void onItemSelected(final String path, final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int index = 0; index < messagesAdapter.getCount(); index++) {
                    Object item = messagesAdapter.getMessageViewHolder(messagesAdapter.getMessage(index));
                    if (item instanceof AttachmentRow
                            && path.equals(((AttachmentRow) item).getAttachmentId())) {
                        updateAttachmentProgress(index, progress);
                    }
                }
            }
        });
    }
    
    /**
     * The hosting activity must be a BaseActionBarActivity, or the cast fails.
     */
    public final void attachToToolbar() {
		((BaseActionBarActivity) getActivity()).setSupportActionBar(toolbar);
    }

	@Override
	public final String getTitle(Context context) {
		// the custom title view shows the title
		return "";
	}

	/**
	 * No-op until setupActionBar created titleView.
	 */
	public void refreshTitle() {
		if (titleView != null) {
			titleView.setTitle(getTitleText());
		}
	}

    /**
     * Request 9; a null type opens the capture screen without a preset type.
     */
    protected final void openImageCapture(Integer attachmentType) {
        Intent intent = new Intent(getActivity(), ImageCaptureFragmentActivity.class);
		startActivityForResult(attachmentType != null
				? ImageCaptureFragmentActivity.withAttachmentType(intent, attachmentType.intValue()) : intent, 9);
	}

    /**
     * States 1 and 2 read the live elapsed time and reschedule this method a second later; any
     * other state shows the final duration and stops the loop. At 12 s the label is 0:12 and the
     * bar 12 * 100 / 30 = 40. At 30 s or more the recording is stopped.
     */
    void updateRecordingTimer() {
         int recorderState = voiceRecorder.state;
         boolean additionalTimerNeeded = recorderState == 1 || recorderState == 2;
         long secs = additionalTimerNeeded ? voiceRecorder.getElapsedSeconds() : voiceRecorder.duration;
         int sss = (int) secs % 60;
         String m_secs = sss < 10 ? "0" + sss : String.valueOf(sss);
         String timeStr = String.format("%s:%s", secs / 60, m_secs);
         int progress = (sss * 100) / 30;

         recProgressBar.setProgress(progress);
         recTimeText.setText(timeStr);

         if (additionalTimerNeeded) {
             uiHandler.postDelayed(timerRunnable, 1000L);
         }

         if (secs >= 30) {
             stopVoiceRecording();
         }
    }

    @Override
    public final void onError(int error) {
        Resources res = getResources();
        String errStr = null;
        switch (error) {
        case 1:
            errStr = res.getString(R.string.error_sdcard_access);
            break;
        case 2:
            errStr = res.getString(R.string.error_app_internal);
            break;
        default:
            break;
        }
        if (errStr != null) {
            Toast.makeText(getActivity(), errStr, Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public final void onStateChanged(int action) {
        Log2.debug();
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (messagesAdapter != null) {
            messagesAdapter.bindRowAt(v, position);
        }
    }

    /**
     * Image uris of the image items, in list order; other rows are skipped.
     */
    public static List<Uri> collectUris(List<AttachmentRow> checkedItems) {
        ArrayList<Uri> uris = new ArrayList<Uri>(checkedItems.size());
        for (MessageItem item : checkedItems) {
            if (item instanceof ImageMessageItem) {
                uris.add(((ImageMessageItem) item).getImageUri());
            }
        }
        return uris;
    }
    
    /**
     * A null or empty uri shows the default gradient. A uri whose file is missing leaves the
     * current image as it is; one that fails to decode falls back to the default.
     */
    protected final void loadBackground() {
    	Uri backgroundUri = getBackgroundUri();
        if (backgroundUri != null && !backgroundUri.equals(Uri.parse(""))) {
        	if (new File(backgroundUri.getPath()).exists()) {
        		try {
         			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
         					getActivity().getContentResolver(), backgroundUri);
         			if (backgroundImage != null) {
         				backgroundImage.setImageBitmap(bitmap);
         			}
        		} catch (IOException e) {
        			Log2.warning("BaseMessagesFragment setupBackgBackground ", e);
        			setDefaultBackground();
        		}
        	}
        } else {
        	setDefaultBackground();
        }
    }

	private void setDefaultBackground() {
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.vippie_grafient_two_colors);
		}
	}

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Needs mounted external storage; otherwise the recorder is cleared so the stop and send calls
     * do nothing, and a toast asks for a card. The clip goes to a timestamped 3gp under
     * attachments, and the first timer update starts the one-second loop.
     */
    private void startVoiceRecording() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            voiceRecorder = null;
            recordingContainer.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_sd_card),
                    Toast.LENGTH_LONG).show();
        } else {
            recordingPath = Uri.fromFile(new File(StorageUtils.getStoragePath("attachments/"),
                    AttachmentManager.createTimestamp() + ".3gp")).getPath();
            voiceRecorder = new AudioRecorder(recordingPath);
            voiceRecorder.listener = this;
            recordingContainer.setVisibility(View.VISIBLE);
            voiceRecorder.startRecording(Integer.valueOf(2), ".3gp", getActivity());
            updateRecordingTimer();
        }
    }

	/**
	 * Hooks each subclass supplies: background image, send state, how an unseen message is shown,
	 * thread type (0 gets sip: addresses), the domain value passed to every send, the call domain,
	 * helper, adapter, post-result refresh, contact uri, thread address (preferred by loadThread),
	 * title and a post-load callback.
	 */
	protected abstract Uri getBackgroundUri();

    protected abstract void setSendEnabled(boolean sendAllowed);

	protected abstract void showMessage(Message message);

    protected abstract int getThreadType();

    public abstract int getDomainValue();

    public abstract String getDomain();

    public abstract ContactInputPanel createHelper();

	protected abstract MessagesListAdapter createMessagesWidget();

    protected abstract void refreshAfterResult();

    protected abstract SipUri getContactUri();

    protected abstract String getAddress();

    protected abstract String getTitleText();

    protected abstract void onMessagesLoaded();
}

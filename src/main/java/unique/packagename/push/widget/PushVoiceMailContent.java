/*
 * Panel for a voicemail push: setNotificationContentFromIntent shows the resolved name from the
 * cdn extra, plays the ringtone for the cl address and loads the avatar through the base class.
 * The listen, free call and free SMS buttons, each bound only if the layout has it, forward clicks
 * to the VoiceMailListener given through setListener.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;

public class PushVoiceMailContent extends NotificationContent {


	private ImageButton listenButton;
	private ImageButton freeCallButton;
	private ImageButton freeSmsButton;
	VoiceMailListener listener;
    private Context context;
    private ImageView avatarView;
    private TextView displayNameText;
    private TextView timeText;
    
    /**
     * Taken unchanged from the cdn extra; it serves as both the avatar lookup key and the name
     * argument of onFreeSms.
     */
    String displayName;
    String address;

    public PushVoiceMailContent(Context context){
        super(context);
        this.context = context;
    }
    public PushVoiceMailContent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    public PushVoiceMailContent(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }
	/**
	 * Releases the child views and the listener when the panel leaves the window.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        avatarView = null;
	    displayNameText = null;
	    displayNameText= null;
	    timeText= null;
	    listenButton= null;
	    freeCallButton= null;
	    freeSmsButton= null;
	    listener= null;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        // Each button is null-checked before binding, so a layout lacking one still inflates;
        // avatarView and displayNameText are bound without checks and used directly later.
        avatarView = (ImageView) findViewById(R.id.call_avatar);
        displayNameText = (TextView) findViewById(R.id.push_voicemail_display_name);

        listenButton = (ImageButton) findViewById(R.id.push_voicemail_listen_btn);
        if(listenButton != null){
            listenButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onListen();
                }
            });
        }
        freeCallButton = (ImageButton) findViewById(R.id.push_voicemail_freecall);
        if(freeCallButton != null){
            freeCallButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onFreeCall();
                }
            });
        }
        freeSmsButton = (ImageButton) findViewById(R.id.push_voicemail_freesms);
        if(freeSmsButton != null){
            freeSmsButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // address and displayName are read at click time and are null until an intent
                    // is applied.
                    listener.onFreeSms(address, displayName);
                }
            });
        }
	}

    public void setListener(VoiceMailListener listener) {
        this.listener = listener;
    }

    @Override
	public void setNotificationContentFromIntent(Intent intent) {
		address = intent.getStringExtra("cl");
        displayName = intent.getStringExtra("cdn");
        String name = VippieApplication.getDisplayName(displayName);
        displayNameText.setText(name);
        VippieApplication.getSipManager().getNotificationSounds().playRingtone(address);
        // loadAvatar dereferences its id, so the intent must carry a cdn extra.
        loadAvatar(avatarView, displayName);
	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_voicemail_content;
	}
}

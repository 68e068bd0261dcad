/*
 * Panel for a social push about a contact: setNotificationContentFromIntent shows the resolved
 * name from the cdn extra with a platform icon chosen from the os extra, then plays the ringtone
 * for the cl address. onFinishInflate fills the info line once by inserting the app name into a
 * resource template. The call, video call and free SMS buttons forward to the
 * SocialContentListener given through setListener, and free SMS passes the address and display
 * name stored from the last intent.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;

import unique.packagename.VippieApplication;

public class PushSocialContent extends NotificationContent {


	private ImageButton callButton;
	private ImageButton videoCallButton;
	SocialContentListener listener;
    private Context context;
    private TextView displayNameText;
    private TextView infoText;
    private LinearLayout actionsLayout;
    private ImageButton freeSmsButton;
    
    /**
     * Unlike PushMessageContent, the cdn extra is kept as received and not converted to
     * international form.
     */
    String displayName;
    String address;

    public PushSocialContent(Context context){
        super(context);
        this.context = context;
    }
    public PushSocialContent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    public PushSocialContent(Context context, AttributeSet attrs, int defStyle)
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
	    displayNameText = null;
	    infoText= null;
	    actionsLayout= null;
	    callButton= null;
	    videoCallButton= null;
	    freeSmsButton= null;
	    listener= null;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        displayNameText = (TextView) findViewById(R.id.push_call_info_display_name);

        infoText = (TextView) findViewById(R.id.push_social_info_text);
        if(infoText != null)
        {
            // The resource string is a format template, and the app name fills its placeholder.
            String text = context.getString(R.string.push_notification_social_text);
            String formatted = String.format(text, context.getString(R.string.app_name));
            infoText.setText(formatted);
        }

        actionsLayout = (LinearLayout) findViewById(R.id.push_social_info_actions);
        callButton = (ImageButton) findViewById(R.id.push_social_vippie_call);

        if(callButton != null){
            callButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onCall();
                }
            });
        }
        videoCallButton = (ImageButton) findViewById(R.id.push_social_vippie_video_call);

        if(videoCallButton != null){
            videoCallButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    listener.onVideoCall();
                }
            });
        }

        freeSmsButton = (ImageButton) findViewById(R.id.push_social_vippie_freesms);
        if(freeSmsButton != null){
            freeSmsButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // address and displayName are read at click time, so they reflect the latest
                    // intent; both are null before any intent is applied.
                    listener.onFreeSms(address, displayName);
                }
            });
        }
	}

    public void setListener(SocialContentListener listener) {
        this.listener = listener;
    }

    @Override
	public void setNotificationContentFromIntent(Intent intent) {
		// displayNameText must already be bound by onFinishInflate, since it is used here without
		// a check.
		address = intent.getStringExtra("cl");
        displayName = intent.getStringExtra("cdn");

        String name = VippieApplication.getDisplayName(displayName);
        displayNameText.setText(name);
        String os = intent.getStringExtra("os");
		
		int platform_Res;
		// Each known os code maps to its own platform drawable; "pc" and any other or missing
		// value give the PC icon.
		if ("and".equals(os)){	
			platform_Res = R.drawable.platform_android;		
		}
		else if ("ios".equals(os)){		
			platform_Res = R.drawable.platform_iphone;		
		}
		else if ("bb".equals(os)){
			platform_Res = R.drawable.platform_bb;		
		}
		else if ("sym".equals(os)){
			platform_Res = R.drawable.platform_symbian;		
		}
		else if ("pc".equals(os)){
			platform_Res = R.drawable.platform_pc;		
		}
        else
        {
            // unknown platforms are shown as PC
            platform_Res = R.drawable.platform_pc;
        }

        // The icon becomes the right-hand compound drawable of the name, drawn at its own size.
        displayNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, platform_Res, 0);
        // Unlike PushMessageContent, there is no play_notification switch, so the ringtone always
        // plays.
        VippieApplication.getSipManager().getNotificationSounds().playRingtone(address);

	}

	@Override
	protected int getNotificationLayout() {
		return R.layout.push_notification_social_content;
	}
}

/*
 * Full-screen translucent dialog that shows one of three states while a number is checked:
 * searching, found as an app user, or not an app user. The state is chosen by posting a message
 * with what 0, 1 or 2 to its handler, which sets the title and message, shows only the matching
 * section and shows the dialog if it is hidden. Each button reports the choice to the
 * SearchDialogListener and then dismisses, and dismissing removes any queued state messages.
 */
package unique.packagename.dialer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

/**
 * Callers post to handler rather than calling methods, since handleMessage is the only way to
 * switch states.
 */
public final class SearchDialog extends Dialog {
	Context context;
	SearchDialogListener listener;

	TextView titleView;
	TextView searchingOutText;
	TextView numberMsgView;
	
	LinearLayout searchSection;
	LinearLayout foundVippieSection;
	LinearLayout nonVippieSection;
	TextView closeButton;	
	
	/**
	 * Built with no Looper argument, so it runs on the thread that constructed the dialog; because
	 * it calls show(), that thread must be one that may touch views.
	 */
	Handler handler = new Handler(){
		@Override
	      public final void handleMessage(Message msg) {
	         switch (msg.what) {

	            // State 0, searching: only searchSection stays visible.
	            case 0:
	           	 	Log2.debug();
	           	 	titleView.setText(R.string.calling_searching);
	           	 	numberMsgView.setText(R.string.dialer_msg_searching_number);

	           	 	searchSection.setVisibility(View.VISIBLE);
	    			foundVippieSection.setVisibility(View.GONE);
	    			nonVippieSection.setVisibility(View.GONE);
	           	 	// Checking isShowing lets a later message change the state of an open dialog
	           	 	// without calling show again.
	           	 	if(!isShowing())
	        		   	show();	           	 	
	            	break;
	            // State 1, the number belongs to an app user: the title embeds the app name and
	            // only foundVippieSection is visible.
	            case 1:{
	           	 	Log2.debug();
	           	 	String title = String.format(context.getString(R.string.calling_found_vippie),context.getString(R.string.app_name));
	           	 	titleView.setText(title);
	           	 	String numberMsg = String.format(context.getString(R.string.dialer_msg_number_is_vippie,context.getString(R.string.app_name)));
	           	 	numberMsgView.setText(numberMsg);
	           	 	
	           	 	searchSection.setVisibility(View.GONE);

	    			foundVippieSection.setVisibility(View.VISIBLE);
	    			
	    			nonVippieSection.setVisibility(View.GONE);
	           	 	if(!isShowing())
	           	 		show();
	                break;	            	
	            }
	            // State 2, not an app user: the message text comes from msg.obj and is kept
	            // unchanged when obj is null.
	            case 2:
	           	 	Log2.debug();

	           	 	String title1 = String.format(context.getString(R.string.calling_found_nonvippie),context.getString(R.string.app_name));
	           	 	titleView.setText(title1);
	           	 	if(msg.obj !=null){
	           	 		numberMsgView.setText(msg.obj.toString());
	           	 	}
	           	 	searchSection.setVisibility(View.GONE);

	    			foundVippieSection.setVisibility(View.GONE);
	    			nonVippieSection.setVisibility(View.VISIBLE);

	           	 	if(!isShowing())
	           	 		 show();

	            	break;
	         }
	      }	
	};
	
	public SearchDialog(Context context,SearchDialogListener listener) {		
		// The translucent, no-title theme fills the screen instead of using a normal dialog frame.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
								
		setContentView(R.layout.searching_dialog);
		this.context = context;
		this.listener = listener;
		
		Log2.debug();
		titleView = (TextView)findViewById(R.id.dialog_title_custom);
		searchingOutText = (TextView)findViewById(R.id.dialer_msg_search_out);
		numberMsgView = (TextView)findViewById(R.id.dialer_mgs_search_tv);
		
		titleView.setText(R.string.callmode_dialog_title);
		// The search-out text embeds the app name in a string resource.
		searchingOutText.setText(this.context.getString(R.string.dialer_msg_searching_out,this.context.getText(R.string.app_name)));

//		Variable sections		
		searchSection = (LinearLayout)findViewById(R.id.search_msg_section);
		foundVippieSection = (LinearLayout)findViewById(R.id.found_vippie_msg_section);
		nonVippieSection = (LinearLayout)findViewById(R.id.non_vippie_msg_section);
		closeButton = (TextView)findViewById(R.id.search_close_btn);
				
        ImageButton inviteDialog = (ImageButton)findViewById(R.id.invite_dialog);
        inviteDialog.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             listener.invite();
	             dismiss();
	        }
        });       
        
        // Three buttons report callPaid: paid_call here and the two audio buttons below.
        ImageButton paidCallDialog = (ImageButton)findViewById(R.id.paid_call);
        paidCallDialog.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             listener.callPaid();
	             dismiss();
	        }
        });
        
        ImageButton callDialog = (ImageButton)findViewById(R.id.callmode_dialog_audio);
        callDialog.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             listener.callPaid();       
	             dismiss();
	        }
        });
        
        // The local callDialog is reused for a second button; the first button keeps the listener
        // set on it.
        callDialog = (ImageButton)findViewById(R.id.callmode_dialog_audio_vippie);
        callDialog.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             listener.callPaid();       
	             dismiss();
	        }
        });
        
        ImageButton freeDialog = (ImageButton)findViewById(R.id.callmode_dialog_freeaudio);
        freeDialog.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             listener.callFreeAudio();
	             dismiss();
	        }
        });
        
        // freeDialog is likewise reused, this time for the free video button.
        freeDialog = (ImageButton)findViewById(R.id.callmode_dialog_freevideo);
        freeDialog.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             listener.callFreeVideo();
	             dismiss();
	        }
        });
        
        // Close only dismisses, so the listener is not told.
        closeButton.setOnClickListener(new View.OnClickListener() {	
	        @Override
	        public final void onClick(View arg0) {
	             dismiss();
	        }
        });
        		
	}
	
	@Override
	public final void dismiss(){
		super.dismiss();
		
		
    	// Clearing queued messages stops handleMessage from calling show() again after the user
    	// has dismissed the dialog.
    	handler.removeMessages(2);
    	handler.removeMessages(1);
    	handler.removeMessages(0);
	}
	
}

/*
 * Shows the SIP account's registration and presence state as an icon. After addListener,
 * registration events post a refresh to handler, and removeListener stops them. refresh maps the
 * account state to a status string id, and setStatus turns that id into a drawable.
 */
package unique.packagename.dialer;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.northeastvoip.ocy.R;
import com.jalvatra.sip.SipAccount;
import com.jalvatra.sip.SipListener;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.ProfileHolder;

public final class PresenceIndicator {


	SipListener listener=new SipListener() {

		@Override
		public void onRegistered() {
			if(icon!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			}

		}


		@Override
		public void onRegistrationFailed() {
			if(icon!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			}

		}

		@Override
		public void onRegistering() {			
		}


		@Override
		public void onStarted() {

		}

		@Override
		public void onUnregistered() {
			if(icon!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					setStatus(R.string.account_not_registered);
				}
			});
			}

		}

		@Override
		public void onStopped() {
			
		}
	};


	/**
	 * Bound to the looper of the thread that creates the indicator, so icon updates run on that
	 * thread.
	 */
	Handler handler=new Handler();
	ImageView icon;
	private SipAccount account=VippieApplication.getSipManager();

	public void refresh() {
		if (account.isRegistered()) {
			setStatus(R.string.account_registered);
		} else if (account.isRegistering()) {
			setStatus(R.string.account_trying_register);
		} else {
			setStatus(R.string.account_not_registered);
		}
	}
	public void setStatus(int resId){
		// The icon is made visible for any id, including one that no case handles.
		icon.setVisibility(View.VISIBLE);
		switch (resId) {
		case R.string.account_registered:

			int res=R.drawable.presence_offline;
			// Presence is shown only for a registered account: 5 is busy, 4 is away, 2 is online,
			// and any other value is offline.
			switch (ProfileHolder.getInstance().getPresenceStatus()) {
			case 5:
				res=R.drawable.presence_busy;
				break;
			case 4:
				res=R.drawable.presence_away;
				break;
			case 2:
				res=R.drawable.presence_online;
				break;
			default:
				break;
			}
			icon.setImageResource(res);
			break;
		case R.string.account_not_registered:
			icon.setImageResource(R.drawable.presence_offline);
			break;
		case R.string.account_trying_register:
			icon.setImageResource(R.drawable.presence_offline);
			break;
		default:
			break;
		}
	}


	public PresenceIndicator(ImageView icon){
		this.icon=icon;
	}

	/**
	 * Pair with removeListener so that registration events stop reaching this indicator.
	 */
	public void addListener() {
		account.addListener(listener);
	}

	public void removeListener() {
		account.removeListener(listener);
	}

}

package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards each received broadcast's action to the SipManager handler; it is dropped when no
 * handler is set yet.
 */
public class SipManager$SipServiceReceiver extends BroadcastReceiver
{
	public static Handler handler;

    @Override
    public void onReceive(Context context, Intent intent)
    {
		new StringBuilder("SipManager service broadcast received: ").append(intent);
		com.jalvatra.log.Log2.debug();

    	if (handler!=null)
		{
			// Passing the action as the message object lets the handler tell the init broadcast
			// apart.
			Message msg = handler.obtainMessage(0, intent.getAction());
			handler.sendMessage(msg);
		} 
		else
		{
			com.jalvatra.log.Log2.warning();
		}
    }
}

package unique.packagename.messages;

import android.os.Handler;
import android.os.Message;

public class ConversationHandler extends Handler {

	final BaseMessagesFragment fragment;
	protected ConversationHandler(BaseMessagesFragment _fragment){
		fragment = _fragment;
	}

	@Override
	public void handleMessage(Message msg) {
        // 0 handles an incoming message, 1 a sent message, 2 loads older messages; other codes are
        // ignored.
        switch (msg.what) {
        case 0:
        {
        	fragment.handleReceivingMessage(msg);
            break;
        }
        case 1:
        {
        	fragment.handleSendingMessage(msg);
        	break;
        }
        case 2:
        {
        	fragment.loadOlderMessages();
        	break;
        }
        
        default:
            break;
		}
	}
	
	
}

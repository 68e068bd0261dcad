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
        // 0 and 1 add a single received or changed message, 2 shows a loaded list; other codes are
        // ignored.
        switch (msg.what) {
        case 0:
        {
        	fragment.handleNewMessage(msg);
            break;
        }
        case 1:
        {
        	fragment.handleNewMessage(msg);
        	break;
        }
        case 2:
        {
        	fragment.handleLoadedMessages(msg);
        	break;
        }
        
        default:
            break;
		}
	}
	
	
}

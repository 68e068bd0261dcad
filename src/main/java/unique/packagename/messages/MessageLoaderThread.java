package unique.packagename.messages;

import android.os.Handler;

import java.util.Vector;

import com.jalvatra.messages.MessageThread;

import unique.packagename.VippieApplication;

/**
 * Loads message threads in a separate thread. Executes the subclass specific
 * fetchMessages method for every id and passes the result to the handler.
 */
abstract class MessageLoaderThread extends Thread {
	MessageLoaderThread() {
	}

	int[] ids;

	/**
	 * Handler to pass Messages to
	 */
	Handler handler;

	/**
	 * Collects the threads of every id into one vector and posts it once as message 1, so the
	 * handler sees a single batch. A null ids array throws here.
	 */
	public void run() {
		Vector<MessageThread> all = new Vector<MessageThread>();
		for (int id : ids)
			all.addAll(loadMessages(id));
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(1, all));
	}

	private Vector<MessageThread> loadMessages(int id) {
		Vector<MessageThread> ret = fetchMessages(id);
		// A null result from fetchMessages is passed through unchanged, and addAll in run would
		// then throw.
		if (null != ret)
			for (MessageThread mt : ret)
				mt.setContact(VippieApplication.getContactDirectory().findAccountByKey(
						mt.contactName, true));
		return ret;
	}

	protected abstract Vector<MessageThread> fetchMessages(int id);
}

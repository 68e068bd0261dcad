/*
 * A message repository that groups conversations by the login column instead of the address. It
 * overrides contact lookup, thread listing and conversation deletes to use login. It also adds
 * queries for starred messages from several logins and for a login's messages filtered by
 * attachment type. All reads still go through the base queryMessages, so row order and row
 * conversion are unchanged.
 */
package unique.packagename.messages;

import android.database.Cursor;

import com.jalvatra.log.Log2;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessageTextAndIds;
import com.jalvatra.messages.MessageThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class LoginMessageRepository extends BaseMessageRepository {

	/**
	 * Exact match on login only; unlike the base version, no prefixed or bare variants are tried.
	 */
	@Override
	public Vector<Message> getMessagesForContact(String login) {
		String selection = String.format("%s = ?", "login");
		String[] selectionArgs = new String[] {login};
		return queryMessages(selection, selectionArgs);
	}

	/**
	 * Builds "starred = ? AND ( login = ? OR login = ? ... )" with one argument per login. An
	 * empty array throws at index 0, and an unreadable login also throws; both return no
	 * messages.
	 */
	public Vector<Message> getMessagesByLogins(JSONArray logins) {
		String selection;
		String[] selectionArgs;
		MessageTextAndIds idsPair;
		try {
			List<String> args = new ArrayList<String>();

			selection = "starred = ? AND ( ";
			args.add("1");

			selection = selection + "login = ?";
			args.add(logins.getString(0));

			for (int i = 1; i < logins.length(); i++) {
				selection = selection + " OR login = ?";
				args.add(logins.getString(i));

			}
			selection = selection + " )";
			selectionArgs = args.toArray(new String[args.size()]);
			idsPair = new MessageTextAndIds(selection, selectionArgs);
		} catch (JSONException e) {
			Log2.error();
			return new Vector<Message>();
		}
		// Returns the starred messages from any listed login, oldest first.
		return queryMessages(idsPair.text, idsPair.ids);
	}

	@Override
	public void deleteByThread(MessageThread thread) {
		String str = thread.getLastMessage().login;
		if (str != null) {
			String selection = String.format("%s = ?", "login");
			String[] selectionArgs = new String[] {str};
			database.delete(getTableName(), selection, selectionArgs);
		}
	}

	@Override
	public void deleteByMessage(Message message) {
		String str = message.login;
		if (str != null) {
			String selection = String.format("%s = ?", "login");
			String[] selectionArgs = new String[] {str};
			database.delete(getTableName(), selection, selectionArgs);
		}
	}

	@Override
	protected Vector<MessageThread> getThreads(int path) {
		long startTime = System.currentTimeMillis();
		MessageTextAndIds idsPair = threadFilter(path);

		Cursor query =
				database.query(true, getTableName(), getProjection(), idsPair.text, idsPair.ids, "login",
						null, "date desc", null);
		Vector<MessageThread> threads = new Vector<MessageThread>(query.getCount());

		while (query.moveToNext()) {
			String contact = query.getString(2);

			if (contact != null) {
				threads.add(new MessageThread(getMessagesForContact(contact), getMessageType(), contact));
			}
		}
		query.close();
		StringBuilder appendTotal = new StringBuilder("DbMessageRepository: fetching threads took: ").append(
				System.currentTimeMillis() - startTime).append("ms");
		Log2.info();
		return threads;
	}

	/**
	 * Binds the login twice, once against login and once against address, and then adds one
	 * att_type term for each requested type. E.g. types 2 and 7 give "(login = ? OR address = ?)
	 * AND (att_type = ? OR (att_type = -1 AND LOWER(body) like '%http%'))" with arguments login,
	 * login, "2".
	 */
	public Vector<Message> getMessagesByLoginAndType(String login, int... attachmentType) {
		StringBuilder selection =
				new StringBuilder(String.format("(%s = ? OR %s = ?) AND (", "login", "address"));

		ArrayList<String> idArgs = new ArrayList<String>();

		idArgs.add(login);
		idArgs.add(login);
		appendTypeFilter(selection, idArgs, attachmentType);
		final String[] idArray = new String[idArgs.size()];
		return queryMessages(selection.toString(), idArgs.toArray(idArray));
	}

	/**
	 * Joins the terms with OR and closes, after the last term, the parenthesis the caller opened.
	 * Type 7 adds a fixed clause with no argument; any other value adds a bound "att_type = ?".
	 */
	protected static void appendTypeFilter(StringBuilder query, ArrayList<String> idArgs, int[] attachmentType) {
		for (int i = 0; i < attachmentType.length; i++) {
			// type 7 selects plain text messages that contain a link
			if (attachmentType[i] == 7) {
				query.append("(att_type = -1 AND LOWER(body) like '%http%')");
			} else {
				query.append("att_type").append(" = ?");
				idArgs.add(Integer.toString(attachmentType[i]));
			}

			if (i < attachmentType.length - 1) {
				query.append(" OR ");
			} else {
				query.append(")");
			}
		}
	}

}

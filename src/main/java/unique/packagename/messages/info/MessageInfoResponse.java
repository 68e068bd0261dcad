/*
 * Parses a message-info JSON reply: the "st", "cf" and "rd" strings become the sent, confirmed and
 * read dates through PresenceStatus.parseDate. A missing key gives optString's empty string, which
 * parseDate then handles; any parse error escapes the constructor as ParseException.
 */
package unique.packagename.messages.info;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import unique.packagename.features.status.PresenceStatus;

public final class MessageInfoResponse {
	public final Date sentDate;
	public final Date confirmedDate;
	public final Date readDate;

	public MessageInfoResponse(JSONObject response) throws ParseException {
		final String sent = response.optString("st");
		final String confirmed = response.optString("cf");
		final String read = response.optString("rd");
		sentDate = PresenceStatus.parseDate(sent);
		confirmedDate = PresenceStatus.parseDate(confirmed);
		readDate = PresenceStatus.parseDate(read);
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder("MessageInfoResponse{");
		result.append("sent=").append(sentDate);
		result.append(", confirmed=").append(confirmedDate);
		result.append(", read=").append(readDate);
		result.append('}');
		return result.toString();
	}
}

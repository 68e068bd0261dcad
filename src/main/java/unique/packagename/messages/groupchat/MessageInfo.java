/*
 * Parses one member's entry in a message-info reply: the login plus optional confirmation and read
 * dates, from which isConfirmed and isRead are derived.
 */
package unique.packagename.messages.groupchat;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.status.PresenceStatus;

public final class MessageInfo {
    public final java.util.Date confirmedDate;
    public final String login;
    public final java.util.Date readDate;

    public MessageInfo(JSONObject json) throws ParseException, JSONException {
        // The login key l is required, and getString throws JSONException without it. cf and rd
        // are optional, and optString gives an empty string when a key is missing.
        this.login = json.getString("l");
        String confirmed = json.optString("cf");
        String read = json.optString("rd");
        this.confirmedDate = PresenceStatus.parseDate(confirmed);
        this.readDate = PresenceStatus.parseDate(read);
    }

    public final boolean isConfirmed() {
        return this.confirmedDate != null;
    }

    public final boolean isRead() {
        return this.readDate != null;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("MessageInfo{");
        sb.append("login='").append(this.login).append('\'');
        sb.append(", confirmed=").append(this.confirmedDate);
        sb.append(", read=").append(this.readDate);
        sb.append('}');
        return sb.toString();
    }
}

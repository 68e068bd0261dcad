/*
 * Wraps a SharedPreferences.Editor and queues a broadcast Intent, with the field key as its
 * action, for each field that is set. Nothing is written until a commit. commitAndBroadcast sends
 * the queued intents only when the commit succeeds, and then clears them.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.jalvatra.log.Log2;

import unique.packagename.util.DeviceUtils;

final class SharedProfileEditor implements ProfileEditor {
	private SharedPreferences.Editor editor;

	private List<Intent> pendingIntents = new ArrayList();

	public final ProfileEditor setAvatarTimestamp(String isoDate) {
		try {
			// The ISO date is stored as epoch milliseconds in string form, which
			// ProfilePreferences parses back to a long.
			Date date = DeviceUtils.isoDateTimeFormat.parse(isoDate);
			this.editor.putString(
					ProfileField.AVATAR_TIMESTAMP.getKey(),
					Long.toString(date.getTime()));
			this.pendingIntents.add(new Intent(ProfileField.AVATAR_TIMESTAMP
					.getKey()));
		} catch (ParseException e) {
			// On an unparsable date nothing is stored and no intent is queued, and the editor is
			// still returned for chaining.
			new StringBuilder("Cannot parse date format").append(e);
			Log2.warning();
		}
		return this;
	}

	public final ProfileEditor setPresenceText(String text) {
		this.editor.putString(ProfileField.PRESENCE_TEXT.getKey(), text);
		this.pendingIntents.add(new Intent(ProfileField.PRESENCE_TEXT.getKey()));
		return this;
	}

	public final void commit() {
		// A plain commit keeps the queued intents, so a later commitAndBroadcast still sends them.
		this.editor.commit();
	}

	public final void commitAndBroadcast(Context context) {
		if (this.editor.commit()) {
			for (Intent intent : this.pendingIntents) {
				context.sendBroadcast(intent);
			}
			// After a failed commit the intents stay queued.
			this.pendingIntents.clear();
		}
	}

	public SharedProfileEditor(SharedPreferences.Editor editor) {
		this.editor = editor;
	}
}

/*
 * Persists presence per id in a private shared preferences file, using three keys: the id itself
 * holds the status, id.text holds the text and id.timestamp holds the last change time. get
 * rebuilds a SimplePresenceInfo from those keys, and putAll writes each entry's fields. Both
 * methods are synchronized on the instance.
 */
package unique.packagename.presence;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;

import unique.packagename.sip.PresenceInfo;

public final class PresenceStorage implements PresenceStore {

    private SharedPreferences preferences;

    public PresenceStorage(final Context context) {
        preferences = context.getSharedPreferences("RlmiPresenceStorage", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized PresenceInfo get(final String id) {
        // An id counts as stored if its status key or its text key exists; a timestamp alone is
        // not enough. Missing parts default to status 3, empty text and time 0.
        if (!preferences.contains(id) && !preferences.contains(textKey(id))) {
            return null;
        }
        final int status = preferences.getInt(id, 3);
        final String text = preferences.getString(textKey(id), "");
        final long ts = preferences.getLong(timestampKey(id), 0L);
        PresenceInfo pi = new SimplePresenceInfo(status, text);
        pi.presenceLastChange = ts;
        return pi;
    }

    @Override
    public synchronized void putAll(final Map<String, ? extends PresenceInfo> entries) {
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            for (Map.Entry<String, ? extends PresenceInfo> entry : entries.entrySet()) {

                final int status = entry.getValue().presenceStatus;
                // Only positive statuses, non-null text and positive timestamps are written. An
                // entry with status 0 therefore keeps any older stored status instead of
                // overwriting it.
                if (status > 0) {
                    editor.putInt(entry.getKey(), status);
                }

                final String text = entry.getValue().presenceText;
                if (text != null) {
                    editor.putString(textKey(entry.getKey()), text);
                }

                final long ts = entry.getValue().presenceLastChange;
                if (ts > 0) {
                    editor.putLong(timestampKey(entry.getKey()), ts);
                }

                // commit runs once per entry and blocks the caller each time. Entries committed
                // before a failing entry stay stored.
                editor.commit();
            }
        }
    }

    @NonNull
    private static String textKey(final String key) {
        return key + ".text";
    }

    @NonNull
    private static String timestampKey(final String key) {
        return key + ".timestamp";
    }
}

/*
 * Maps Policy fields to columns of the "policies" table in the app's SQLite database. Booleans are
 * stored as ints, vibration types as their ordinals, the mute date as epoch millis, and the mute
 * period as the code from Policy.muteIdToPeriod. loadPolicy always returns a Policy: with defaults
 * when no row matches, or with stored values and wasWritten set when a row is found. Reads and
 * updates share one WHERE clause built by buildSelection.
 */
package unique.packagename.features.policies;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import unique.packagename.AppDatabase;
import unique.packagename.settings.preference.VibrationPreference;

public final class SqlitePolicyDao implements PolicyDao
{
    /**
     * Fetched once when the DAO is made; Policy.save() makes a new DAO on each save.
     */
    private final SQLiteDatabase database = AppDatabase.getDatabase();

    @Override
    public final void insertPolicy(Policy policy)
    {
        final ContentValues values = toContentValues(policy);
        // No uniqueness is enforced here; Policy avoids a second insert through its wasWritten
        // flag.
        database.insert("policies", null, values);
    }

    @Override
    public final void updatePolicy(Policy policy)
    {
        final String selection = buildSelection(policy.identifier, policy.type);
        final ContentValues values = toContentValues(policy);
        // Selection args are null because buildSelection writes the values straight into the
        // clause.
        database.update("policies", values, selection, null);
    }

    private static ContentValues toContentValues(Policy policy)
    {
        ContentValues values = new ContentValues();
        values.put("identify", policy.identifier);
        values.put("type", policy.type);
        values.put("enable_customNotification", policy.enableCustomNotification);
        values.put("message_ringtone", policy.messageRingtone);
        values.put("message_vibrate", policy.messageVibrate.ordinal());
        values.put("message_popup_notification", policy.messagePopupNotification);
        values.put("message_light_hex_text", policy.messageLightColorHex);
        values.put("call_ringtone", policy.callRingtone);
        values.put("call_vibrate", policy.callVibrate.ordinal());
        values.put("save_incoming_media", policy.saveIncomingMedia);
        // A muteDate of new Date(-1) is stored as -1, which Policy.isMuted reads back as "not
        // muted".
        values.put("mute", policy.muteDate.getTime());
        // Converts the menu view id to its stored code, for example R.id.mute_chat_for_8h to 1.
        values.put("mute_period", Policy.muteIdToPeriod(policy.mutePeriod));
        values.put("mute_but_notifications", policy.muteButNotifications ? 1 : 0 );
        // Goes through the getter rather than the field, which also logs the value.
        values.put("background_image", policy.getBackgroundImage());
        return values;
    }

    public final Policy loadPolicy(Policy.FetchValues extras)
    {
        return loadPolicy(extras.identifier, extras.type);
    }

    @Override
    public final Policy loadPolicy(String identifier, int type)
    {
        final String selection = buildSelection(identifier, type);
        // Asks for distinct rows with every column, but only the first row is read below.
        Cursor cursor = database.query(true, "policies", null, selection, null, null, null, null, null);
        // Built with defaults first, so a missing row still yields a usable Policy with wasWritten
        // false.
        final Policy policy = new Policy(identifier, type);
        if (cursor.moveToFirst())
        {
            policy.enableCustomNotification =
                    cursor.getInt(cursor.getColumnIndex("enable_customNotification")) > 0;
            policy.messageRingtone =
                    cursor.getString(cursor.getColumnIndex("message_ringtone"));
            // The stored ordinal is turned back into a VibrationType by
            // VibrationPreference.fromIndex.
            policy.messageVibrate =
                    VibrationPreference.fromIndex(
                            cursor.getInt(cursor.getColumnIndex("message_vibrate")));
            policy.messagePopupNotification =
                    cursor.getInt(cursor.getColumnIndex("message_popup_notification"));
            policy.messageLightColorHex =
                    cursor.getString(cursor.getColumnIndex("message_light_hex_text"));
            policy.callRingtone =
                    cursor.getString(cursor.getColumnIndex("call_ringtone"));
            policy.callVibrate =
                    VibrationPreference.fromIndex(
                            cursor.getInt(cursor.getColumnIndex("call_vibrate")));
            policy.saveIncomingMedia =
                    cursor.getInt(cursor.getColumnIndex("save_incoming_media")) > 0;
            final long muteDateMillis = cursor.getLong(cursor.getColumnIndex("mute"));
            policy.muteDate = new Date(muteDateMillis);
            // Converts the stored code back to a view id; an unknown code gives the 8-hour id.
            policy.mutePeriod = Policy.mutePeriodToId(cursor.getInt(cursor.getColumnIndex("mute_period")));
            // Stored as 1 or 0 in toContentValues, so only 1 reads as true.
            policy.muteButNotifications =
                    cursor.getInt(
                            cursor.getColumnIndex("mute_but_notifications"))
                            == 1;
            policy.backgroundImage =
                    cursor.getString(cursor.getColumnIndex("background_image"));
            // Marks the row as existing, so a later save() updates it instead of inserting a
            // duplicate.
            policy.wasWritten = true;
        }
        cursor.close();
        return policy;
    }

    /**
     * For example, identifier "o'k" with type 2 gives: identify='o''k' AND type=2. A null
     * identifier becomes the text "null" through String.valueOf.
     */
    private static String buildSelection(String identifier, int type)
    {
        // single quotes are doubled so the identifier stays inside the SQL string literal
        String selection = "identify" + '=' + '\'' + String.valueOf(identifier).replace("'", "''") + '\'';
        selection += " AND " + "type" + '=' + type;
        return selection;
    }
}

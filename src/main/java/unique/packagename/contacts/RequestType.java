/*
 * Defines the modes a contacts screen can be started in and carries the chosen mode between
 * screens as an int extra. Each constant's setupStartIntent writes its own ordinal under the
 * "mode" key, and getFromBundle turns that int back into a constant by indexing values(). The
 * stored value is the ordinal, so adding or reordering constants changes which mode an int stands
 * for.
 */
package unique.packagename.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public enum RequestType {
    NORMAL {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_MULTIPLE_VIPPIE_NUMBER {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_PHONE_NUMBER_FOR_SHARE {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_PHONE_NUMBER {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_CONTACT {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_CONTACT_ID {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_PHONE_NUMBER_FOR_TELL {
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    },
    PICK_PHONE_NUMBER_FOR_TELL_SMS{
        @Override
        public final void setupStartIntent(final Intent intent) {
            intent.putExtra(ACTIVITY_MODE_INTENT_KEY, ordinal());
        }
    };

    /**
     * Extras key shared by the writer (setupStartIntent) and the reader (getFromBundle).
     */
    public static final String ACTIVITY_MODE_INTENT_KEY = "mode";

    public abstract void setupStartIntent(Intent intent);

    /**
     * An intent with no extras gives a null bundle here, which getFromBundle maps to NORMAL.
     */
    public static RequestType getFromIntent(final Intent intent) {
        return getFromBundle(intent.getExtras());
    }

    public static RequestType getFromFragment(final Fragment fragment) {
        return getFromBundle(fragment.getArguments());
    }

    public static RequestType getFromBundle(final Bundle bundle) {
        RequestType type = NORMAL;
        if(null !=  bundle) {
            // A bundle without the key falls back to NORMAL's ordinal, 0.
            final int mode = bundle.getInt(RequestType.ACTIVITY_MODE_INTENT_KEY, NORMAL.ordinal());
            // The int indexes straight into the constant array, so PICK_CONTACT, written as 4,
            // reads back as values()[4]. A value outside 0 to 7 makes this lookup throw.
            type = RequestType.values()[mode];
        }

        return type;
    }
}

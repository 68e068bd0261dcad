package unique.packagename.features.audio;

import android.app.Activity;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;

public class AuthenticatedAudioPlayer extends AudioPlayer {

    public AuthenticatedAudioPlayer(Activity activity) {
        super(activity);
    }

    /**
     * Loads the source for the media player to play, sending a basic authorization header.
     */
    @Override
    protected final void loadSource() {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            AccountSettings accountSettings = VippieApplication.getSettings();
            // The header credentials are the account login and password joined by a colon,
            // then Base64 encoded without line breaks.
            String data = String.format("%s:%s", accountSettings.getUsername(), accountSettings.getPassword());
            String base64 = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            headers.put("Authorization", "Basic " + base64);
            // Unlike the base version, this does not refresh the speaker button here; setup does
            // that right afterwards anyway.
            mediaPlayer.setDataSource(activity, sourceUri, headers);
        } catch (IOException e) {
            Log2.warning("Audio Play Exception ", e);
        }
    }
}

package unique.packagename.util;

import android.content.Context;
import android.util.Base64;

import com.a.a.b.d.a;

import java.io.IOException;
import java.net.HttpURLConnection;

import unique.packagename.VippieApplication;
import com.jalvatra.settings.AccountSettings;

public final class AuthenticatedImageDownloader extends a {

    public AuthenticatedImageDownloader(final Context context) {
        super(context);
    }

    @Override
    protected final HttpURLConnection b(final String url, final Object extra) throws IOException {

        // Adds a Basic Authorization header to every image connection, built from the current
        // account settings.
        final HttpURLConnection conn = super.b(url,  extra);

        final AccountSettings settings = VippieApplication.getSettings();

        // The pair is "domain:getAudioCodec()" in Base64. NO_WRAP keeps the header value on a
        // single line.
        final String auth = Base64.encodeToString(String.format("%s:%s", settings.getDomain(), settings.getAudioCodec()).getBytes(), Base64.NO_WRAP);

        conn.setRequestProperty("Authorization", "Basic " + auth);

        return conn;
    }

}

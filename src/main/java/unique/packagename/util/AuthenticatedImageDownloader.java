/*
 * Universal Image Loader downloader that adds HTTP Basic authentication to every connection the
 * base downloader creates. The username and password come from the application's AccountSettings.
 */
package unique.packagename.util;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import unique.packagename.VippieApplication;
import com.jalvatra.settings.AccountSettings;

public final class AuthenticatedImageDownloader extends BaseImageDownloader {

    public AuthenticatedImageDownloader(final Context context) {
        super(context);
    }

    @Override
    protected final HttpURLConnection createConnection(final String url, final Object extra) throws IOException {

        final HttpURLConnection conn = super.createConnection(url,  extra);

        // Settings are read on every connection, so a change of account applies to the next image
        // request without rebuilding the downloader.
        final AccountSettings settings = VippieApplication.getSettings();

        // The pair is "login:password" in Base64. NO_WRAP keeps the header value on a
        // single line.
        final String auth = Base64.encodeToString(String.format("%s:%s", settings.getUsername(), settings.getPassword()).getBytes(), Base64.NO_WRAP);

        conn.setRequestProperty("Authorization", "Basic " + auth);

        return conn;
    }

}

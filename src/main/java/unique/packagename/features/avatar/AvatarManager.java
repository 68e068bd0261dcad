/*
 * Keeps a local table of avatar records (login, last-change timestamp, downloaded flag, file
 * names) in step with the server's avatar service, and downloads avatar images into app storage.
 * When SIP registration first reaches 200, onRegistrationStateChanged does one of two things. On
 * the first check it syncs once from a fixed early date; otherwise it schedules message 0 on the
 * handler, which reads the newest stored timestamp and calls syncAvatars. syncAvatars posts a job
 * on the same handler that asks the server what changed, updates or inserts rows, deletes files of
 * removed avatars, then fetches a thumbnail for every row still marked "0". Downloads go through
 * requestAvatar or downloadAvatar and then postEntity, which writes the HTTP body to a file chosen
 * by request type. Registered Sink listeners are flushed or closed after changes.
 */
package unique.packagename.features.avatar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.AppDatabase;
import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.net.UserAgent;
import unique.packagename.settings.SettingsProvider;
import unique.packagename.settings.SettingsStore;
import unique.packagename.util.DateFormatter;
import unique.packagename.util.LooperHolder;
import unique.packagename.util.StorageUtils;

/**
 * Shared through getInstance; the handler, the listener set and the database field are used both
 * by callers and by jobs running on the handler's looper.
 */
public final class AvatarManager implements SipListener {

    /**
     * Created lazily by getInstance; constructing it also builds the handler.
     */
    private static AvatarManager instance;
    /**
     * Null until initHandler runs. Every method that posts work checks hasHandler first and only
     * logs a warning when it is missing, so that work is dropped rather than queued.
     */
    public Handler handler;
    /**
     * Copy-on-write set, so the loops that flush or close every sink can iterate while other
     * threads add or remove sinks; adding the same sink twice keeps a single entry.
     */
    final CopyOnWriteArraySet<Sink> listeners = new CopyOnWriteArraySet<Sink>();

    public final boolean hasHandler() {
        return handler != null;
    }

    /**
     * Idempotent: the handler is built only once, on the looper from LooperHolder, so delayed
     * checks, syncs and avatar fetches posted by this manager run one after another in queue
     * order.
     */
    public final void initHandler() {
        if (!hasHandler()) {
            Log2.debug();
            handler = new Handler(new LooperHolder().getLooper()) {

                @Override
                public final void handleMessage(Message message) {
                    super.handleMessage(message);
                    // Only what == 0 is handled; it is the delayed check sent by
                    // onRegistrationStateChanged, and any other code falls through with no effect.
                    switch (message.what) {
                        //3 seconds delayed pending avatars check
                        case 0:
                            // The field may be null if the database was not available when the
                            // object was built, so it is fetched again before the first query
                            // here.
                            if (database == null) {
                                database = AppDatabase
                                        .getDatabase();
                            }
                            // SQLite compares these values as text, so the first row is the latest
                            // change as long as every stored value has the same fixed-width form
                            // as the fallback date below.
                            Cursor cursor = database.query(true,
                                    "vippie_avatars",
                                    new String[]{"avatar_last_change"},
                                    null, null, null, null, "avatar_last_change DESC",
                                    null);

                            String lastChange = null;
                            if (cursor.moveToFirst()) {
                                lastChange = cursor.getString(0);
                                cursor.close();
                                Log2.debug();
                            } else {
                                cursor.close();
                            }
                            // With an empty table there is no timestamp, so the sync asks for
                            // everything changed since the fixed early date, the same value the
                            // first-check path uses.
                            if (lastChange != null) {
                                syncAvatars(lastChange);
                            } else {
                                syncAvatars("1900-01-01T00:00:00");
                            }
                    }
                }
            };
            new StringBuilder("AvatarManager: creating handler done handler is: ")
                    .append(handler);
            Log2.debug();
        }
    }

    public AvatarManager() {
        initHandler();
    }

    public static AvatarManager getInstance() {
        if (instance == null)
            instance = new AvatarManager();
        return instance;
    }

    public final void addListener(Sink sink) {
        listeners.add(sink);
    }

    public final void removeListener(Sink sink) {
        listeners.remove(sink);
    }

    /**
     * Instance field initializers run before the constructor body, so this is set by the time
     * initHandler can post work; the message handler still re-fetches it if it is null.
     */
    public SQLiteDatabase database = AppDatabase.getDatabase();

    /**
     * Posts the whole sync to the handler so network and database work stays off the caller's
     * thread and runs in order with other posted jobs. lastChange is sent to the server as the
     * "ts" value. A null answer from checkAvatars skips the table update, but the pending-logins
     * pass below still runs.
     */
    final void syncAvatars(final String lastChange) {
        if (!hasHandler()) {
            Log2.warning();
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    Log2.debug();
                    String ans = checkAvatars(lastChange);
                    if (ans != null) {
                        try {
                            // Each element must carry "l", "fe" and "ts". A missing key throws
                            // JSONException, which ends the loop, so later entries in the same
                            // answer are not applied in this run.
                            JSONArray array = new JSONArray(ans);
                            for (int i = 0; i < array.length(); i++) {
                                String userId = array.getJSONObject(i)
                                        .getString("l");

                                // Any "fe" value other than "0" is taken as an avatar present on
                                // the server.
                                if (array.getJSONObject(i).getString("fe")
                                        .equals("0")) {
                                    // An existing row gets the new timestamp, and
                                    // updateAvatarRecord also resets both file name columns to
                                    // "null".
                                    if (hasAvatarRecord(userId)) {
                                        updateAvatarRecord(userId, array
                                                .getJSONObject(i).getString("ts"), "1");
                                    } else {
                                        // New logins get a row whose file name columns hold the
                                        // text "null", the same marker getThumbnailFilename and
                                        // getAvatarPath return when nothing is stored.
                                        ContentValues values = new ContentValues();
                                        values.put("vippie_login", userId);
                                        values.put("avatar_last_change",
                                                array.getJSONObject(i)
                                                        .getString("ts"));
                                        values.put("downloaded", "1");
                                        values.put("avatar_thumbnail_fialename", "null");
                                        values.put("avatar_filename", "null");
                                        database.insert("vippie_avatars", null,
                                                values);
                                    }
                                    // fe == "0" means the server reports no avatar for this login.
                                    // The row is marked downloaded ("1") so getPendingLogins skips
                                    // it, any cached files are deleted and removeAvatar drops the
                                    // directory's cached bitmap. The isInFolder checks keep a
                                    // crafted login from deleting files outside "avatars/".
                                    if (isInFolder("avatars/", userId + ".jpg")) {
                                        File f = new File(StorageUtils.getStoragePath("avatars/") + userId + ".jpg");
                                        f.delete();
                                    }
                                    if (isInFolder("avatars/", userId + "_thumbnail.jpg")) {
                                        File t = new File(StorageUtils.getStoragePath("avatars/") + userId + "_thumbnail.jpg");
                                        t.delete();
                                    }
                                    removeAvatar(userId);
                                } else {
                                    // When the server timestamp equals the stored one the row is
                                    // left alone, so an avatar already downloaded is not fetched
                                    // again. A different timestamp resets downloaded to "0", so
                                    // the pending pass below fetches it in this same run.
                                    if (hasAvatarRecord(userId)) {
                                        if (!getLastChange(userId).equals(
                                                array.getJSONObject(i)
                                                        .getString("ts"))) {
                                            updateAvatarRecord(userId, array
                                                    .getJSONObject(i).getString("ts"), "0");
                                        } else {
                                            Log2.debug();
                                        }
                                    } else {
                                        // Unknown logins with an avatar start as "0", so
                                        // getPendingLogins returns them straight away below.
                                        ContentValues values = new ContentValues();
                                        values.put("vippie_login", userId);
                                        values.put("avatar_last_change",
                                                array.getJSONObject(i)
                                                        .getString("ts"));
                                        values.put("downloaded", "0");
                                        values.put("avatar_thumbnail_fialename", "null");
                                        values.put("avatar_filename", "null");
                                        database.insert("vippie_avatars", null,
                                                values);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLiteException e) {
                            Log2.warning();
                            e.printStackTrace();
                        }
                    }
                    // Rows still marked "0" include those just reset above and any left by earlier
                    // runs whose download failed, because only a successful thumbnail request sets
                    // the flag to "1".
                    List<String> pending = getPendingLogins();
                    for (int i = 0; i < pending.size(); i++) {
                        String pendingLogin = pending.get(i);
                        // For the account's own login, fetchThumbnail also stores an image under
                        // "temp/", in addition to the regular thumbnail requested below; its
                        // result is not checked.
                        if (pendingLogin.equals(VippieApplication
                                .getSettings().getUsername())) {
                            fetchThumbnail(pendingLogin);
                        }
                        Log2.debug();

                        // request for avatar
                        if (requestAvatar(String.valueOf(pendingLogin), 70, 70,
                                AvatarRequestType.THUMBNAIL) == 2) {
                            // Example: login "123" gives "123_thumbnail.jpg", the same name
                            // postEntity wrote for this request.
                            String thumbNailFileName = pendingLogin
                                    + "_thumbnail.jpg";
                            ContentValues values = new ContentValues();
                            values.put("avatar_thumbnail_fialename",
                                    thumbNailFileName);
                            database.update("vippie_avatars",
                                    values,
                                    "vippie_login = ?",
                                    new String[]{pendingLogin});
                            // Clearing the full-size name and deleting the old full-size file
                            // means getAvatarPath no longer finds an outdated picture and queues a
                            // fresh download when next asked.
                            updateAvatarFilename(pendingLogin, "null");

                            // Remove .jpg file and full file record and
                            // downloaded flag set to true
                            if (isInFolder("avatars/", pendingLogin + ".jpg")) {
                                File localUrl = new File(StorageUtils
                                        .getStoragePath("avatars/")
                                        + pendingLogin
                                        + ".jpg");
                                localUrl.delete();
                            }
                            // The flag becomes "1" only after the thumbnail is saved, so a login
                            // whose request failed stays pending for the next sync.
                            ContentValues values1 = new ContentValues();
                            values1.put("downloaded",
                                    "1");
                            database.update("vippie_avatars",
                                    values1,
                                    "vippie_login = ?",
                                    new String[]{String.valueOf(pendingLogin)});
                            // removeAvatar flushes every registered sink after the row already
                            // holds the new thumbnail name and flag.
                            removeAvatar(pendingLogin);
                            Log2.debug();

                        } else {
                            Log2.debug();
                        }

                        // Read back only to build debug text; it does not change the loop.
                        String availability = getDownloadedState(pendingLogin);
                        new StringBuilder("AvatarManager state for")
                                .append(pendingLogin)
                                .append(" is ")
                                .append(describeDownloadState(availability));
                        Log2.debug();
                    }

                }
            };
            // post appends to the queue, so this sync runs after any work already waiting on the
            // handler.
            handler.post(runnable);
        }
    }

    final void removeAvatar(final String login) {
        Log2.debug();
        VippieApplication.getContactDirectory().hasAccount(login);
        Log2.debug();

        // Every registered sink is flushed, not only those tied to this login.
        for (Sink sink : listeners) {
            sink.flush();
        }
    }

    /**
     * Overload that always adds the account's login and password as form fields.
     */
    public static String sendMultipart(List<Tuple> files, String url, List<NameValuePair> params,
                                       boolean useAccountAuth) {
        return sendMultipart(files, url, params, useAccountAuth, true);
    }

    /**
     * Builds a multipart/form-data body by hand over HttpURLConnection and returns the response
     * body as text, or an empty string if anything throws. Part order is: the optional "l" and "p"
     * parts, each pair in params, then one part per Tuple, where first is the file path, second
     * its content type and third the form field name.
     */
    public static String sendMultipart(List<Tuple> files, String url, List<NameValuePair> params,
                                       boolean useAccountAuth, boolean addCredentials) {
        HttpURLConnection httpUrlConnection = null;
        String urlConnectionResponse = "";
        int responseCode = -1;
        String responseMessage = null;
        // Each part is followed by a line of "--" plus this boundary, and the body ends with "--"
        // boundary "--", so the boundary text must not occur inside any part's data.
        String boundary = "*****";
        AccountSettings settings = VippieApplication.getSettings();
        try {
            URL requestUrl = new URL(url);
            httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            responseMessage = null;
            responseCode = -1;
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            // Keep-alive is switched off process-wide for this request. It is set back to true at
            // the end of the method, after the catch, so the reset also happens after a failure.
            System.setProperty("http.keepAlive", "false");
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("User-Agent", UserAgent.getUserAgent());
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" +
                    boundary);

            // useAccountAuth picks between the account's login:password pair and the fixed API
            // pair for the Basic header; NO_WRAP keeps the Base64 text on one line, as a header
            // value needs.
            if (useAccountAuth) {
                String credentials = String.format("%s:%s", settings.getUsername(), settings.getPassword());
                httpUrlConnection.setRequestProperty("Authorization", "Basic "
                        + Base64
                        .encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            } else
                httpUrlConnection.setRequestProperty("Authorization", "Basic "
                        + Base64
                        .encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
            String line = "--" + boundary + "\r\n";
            TranscriptWriter transcriptWriter = new TranscriptWriter(outputStream);
            // The opening boundary is written once here; every later part relies on the boundary
            // line written after the previous part.
            transcriptWriter.write(line, false);
            // Example of the text for the login part: a Content-Disposition line naming "l", a
            // blank line, the login, CRLF, then "--*****" and CRLF.
            if (addCredentials) {
                String part = "Content-Disposition: form-data; name=\"l\"" + "\r\n\r\n"
                        + settings.getUsername() + "\r\n";
                transcriptWriter.write(part, false);
                part = "--" + boundary + "\r\n";
                transcriptWriter.write(part, false);
                part = "Content-Disposition: form-data; name=\"p\"" + "\r\n\r\n"
                        + settings.getPassword() + "\r\n";
                transcriptWriter.write(part, false);
                part = "--" + boundary + "\r\n";
                transcriptWriter.write(part, false);
            }
            for (NameValuePair param : params) {
                String name = param.getName();
                String value = param.getValue();
                String part = "Content-Disposition: form-data; name=\"" + name + "\"" + "\r\n\r\n"
                        + value + "\r\n";
                transcriptWriter.write(part, false);
                part = "--" + boundary + "\r\n";
                transcriptWriter.write(part, false);
            }
            for (int i = 0; i < files.size(); i++) {
                Tuple file = files.get(i);

                // Every file part carries the same fixed filename in its header; the server tells
                // parts apart by the field name in third and the content type in second.
                line = "Content-Disposition: form-data; name=\"" + file.third + "\"; " + "filename=\"" + "VippieAvatar123.jpg" + "\""
                        + "\r\n" + "Content-Type: " + file.second + "\r\n";
                transcriptWriter.write(line, false);

                // The blank CRLF ends the part headers, so the raw file bytes from writeFile
                // follow directly.
                transcriptWriter.write("\r\n", false);
                writeFile(file.first, outputStream);
                transcriptWriter.write("file will be here from path "
                        + file.first + "file ends here", true);
                transcriptWriter.write("\r\n", false);

                line = "--" + boundary + "\r\n";
                transcriptWriter.write(line, false);
            }
            transcriptWriter.write("\r\n", false);
            line = "--" + boundary + "--" + "\r\n";
            transcriptWriter.write(line, false);
            transcriptWriter.transcript.toString();
            Log2.warning();
            // getInputStream throws for an HTTP error status; that lands in the catch, and the
            // method then returns the empty initial text.
            outputStream.flush();
            InputStream inputStream = httpUrlConnection.getInputStream();
            StringBuffer responseBuffer = new StringBuffer();
            // Reads one byte at a time until end of stream; only then are the code and message
            // captured and the connection and both streams closed.
            while (true) {
                int read = inputStream.read();
                if (read == -1) {
                    urlConnectionResponse = responseBuffer.toString();
                    Log2.info();
                    responseCode = httpUrlConnection.getResponseCode();
                    responseMessage = httpUrlConnection.getResponseMessage();
                    httpUrlConnection.disconnect();
                    outputStream.close();
                    inputStream.close();
                    break;
                }
                responseBuffer.append((char) read);
            }
        } catch (Exception e) {
            // Any exception, a malformed url included, is logged here. The method still returns
            // urlConnectionResponse, which is set only at end of stream and so is still "" on this
            // path.
            Log2.error(e);
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        new StringBuilder("AvatarManager: send multipart response: ")
                .append(responseMessage).append(" code: ").append(responseCode);
        Log2.debug();
        System.setProperty("http.keepAlive", "true");
        return urlConnectionResponse;
    }

    /**
     * Copies the file into the request body in chunks of at most 50 KB (51200 bytes), each sized
     * from available(). Example: a 120000-byte file gives chunks of 51200, 51200 and 17600 bytes.
     * Then available() is 0, the read length becomes 0 and returns 0, and the loop stops.
     */
    @NonNull
    private static void writeFile(String pathToFile, DataOutputStream outputStream)
            throws IOException {
        FileInputStream fileInputStream = new FileInputStream(
                new File(pathToFile));
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, 50 * 1024);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        Log2.debug();

        // read file and write it into form...
        while (bytesRead > 0) {
            new StringBuilder("AvatarManager reading: ").append(bytesRead)
                    .append(" bytes | bytesAvailable").append(bytesAvailable);
            Log2.debug();
            outputStream.write(buffer, 0, bufferSize);
            outputStream.flush();
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, 50 * 1024);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        Log2.info();
        fileInputStream.close();
    }

    /**
     * Turns both the folder and folder plus name into canonical paths, resolving "." and ".."
     * parts, and checks that the file path starts with the folder path plus a separator. Example:
     * "../x.jpg" resolves outside and gives false. The added separator stops a sibling such as
     * "avatars2" from matching "avatars", and an empty name resolves to the folder itself, which
     * also gives false. An IOException counts as outside.
     */
    private static boolean isInFolder(String folder, String name) {
        try {
            File base = new File(StorageUtils.getStoragePath(folder)).getCanonicalFile();
            File file = new File(StorageUtils.getStoragePath(folder) + name).getCanonicalFile();
            String prefix = base.getPath().endsWith(File.separator)
                    ? base.getPath() : base.getPath() + File.separator;
            return file.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts login, password, the check action and the since-timestamp to the avatar endpoint. The
     * raw body is returned only if it parses as a JSON array; a body of any other shape, or any
     * error, gives null, which syncAvatars treats as nothing to apply.
     */
    public static String checkAvatars(String avatarLastChange) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        SettingsProvider settings = VippieApplication.getSettings();
        nameValuePairs
                .add(new BasicNameValuePair("l", settings.getUsername()));
        nameValuePairs
                .add(new BasicNameValuePair("p", settings.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("a", "check"));
        nameValuePairs.add(new BasicNameValuePair("ts", avatarLastChange));

        HttpPostRequest httpPostRequest = new HttpPostRequest();
        String result = null;
        try {
            String url = VippieApplication.getStartupHelper()
                    .resolveUrl("/avatar.ashx");
            result = httpPostRequest.executePost(nameValuePairs, url);
            JSONArray testArray = new JSONArray(result);
            new StringBuilder("Avatars check response: ")
                    .append(testArray.toString(2));
            Log2.debug();

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Same request, but it names one login in "av" instead of a timestamp, and the body must parse
     * as a JSON object, otherwise null is returned.
     */
    public static String checkAvatarByLogin(String login) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        SettingsProvider settings = VippieApplication.getSettings();
        nameValuePairs.add(new BasicNameValuePair("l", settings.getUsername()));
        nameValuePairs
                .add(new BasicNameValuePair("p", settings.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("a", "check"));
        nameValuePairs.add(new BasicNameValuePair("av", login));

        HttpPostRequest httpPostRequest = new HttpPostRequest();
        String result = null;
        try {
            String url = VippieApplication.getStartupHelper().resolveUrl(
                    "/avatar.ashx");
            result = httpPostRequest.executePost(nameValuePairs, url);
            JSONObject testArray = new JSONObject(result);
            new StringBuilder("Avatar by login check response: ")
                    .append(testArray.toString(4));
            Log2.debug();

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Sends the del action with the account's own credentials and returns the raw body, or null on
     * any exception. The body is not parsed, and no local rows or files are changed here.
     */
    public static String deleteAvatars() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        SettingsProvider settings = VippieApplication.getSettings();
        nameValuePairs
                .add(new BasicNameValuePair("l", settings.getUsername()));
        nameValuePairs
                .add(new BasicNameValuePair("p", settings.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("a", "del"));

        HttpPostRequest httpPostRequest = new HttpPostRequest();
        String result = null;
        try {
            String url = VippieApplication.getStartupHelper()
                    .resolveUrl("/avatar.ashx");
            result = httpPostRequest.executePost(nameValuePairs, url);
            Log2.debug();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Posts to the front of the queue, so listeners are flushed before any sync or fetch already
     * waiting on the handler.
     */
    public final synchronized void runPendingTasks() {
        if (!hasHandler()) {
            Log2.warning();
        } else {
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public final void run() {
                    for (Sink sink : listeners) {
                        sink.flush();
                    }
                }
            });
        }
    }

    /**
     * The OWN type sends no size, so no w and h parts go out, and postEntity saves the result as
     * temp/login_thumbnail.jpg rather than in the avatars folder.
     */
    public final synchronized int fetchThumbnail(String login) {
        return requestAvatar(login, 0, 0, AvatarRequestType.OWN);
    }

    /**
     * Asks for 50 by 50 and saves as loginav.jpg in "avatars/"; example: login "123" gives
     * "123av.jpg".
     */
    public final synchronized int fetchSmallAvatar(String login) {
        return requestAvatar(login, 50, 50, AvatarRequestType.SMALL);
    }

    /**
     * FULL sends no size and saves as login.jpg in "avatars/", the exact path getAvatarPath checks
     * for.
     */
    public final synchronized int fetchAvatar(String login) {
        return requestAvatar(login, 0, 0, AvatarRequestType.FULL);
    }

    /**
     * Builds the form for the get action and adds w and h only when both are positive, so 0 by 0
     * requests carry no size. It posts with flag false, so the Authorization header holds the
     * fixed API pair while the account credentials travel as form fields. It returns postEntity's
     * 2 or 1, and because it is synchronized on the instance like the fetch methods, one request
     * from this object runs at a time.
     */
    private synchronized int requestAvatar(
            String login,
            int width,
            int height,
            int type) {
        SettingsProvider settings = VippieApplication.getSettings();
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            addCredentials(settings, multipartEntity);
            multipartEntity.addPart("a",
                    new StringBody("get", "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("av", new StringBody(login,
                    "text/plain", Charset.forName("UTF-8")));
            if ((width > 0) && (height > 0)) {
                multipartEntity.addPart(
                        "w",
                        new StringBody(String.valueOf(width), "text/plain",
                                Charset.forName("UTF-8")));
                multipartEntity.addPart(
                        "h",
                        new StringBody(String.valueOf(height), "text/plain",
                                Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            Log2.error(e);
        }
        return postEntity(
                login,
                type,
                multipartEntity,
                VippieApplication.getStartupHelper().resolveUrl(
                        "/avatar.ashx"),
                false);
    }

    /**
     * Adds login and password as UTF-8 text parts named "l" and "p"; shared by requestAvatar and
     * downloadAvatar.
     */
    private static void addCredentials(AccountSettings settings, MultipartEntity multipartEntity)
            throws UnsupportedEncodingException {
        multipartEntity.addPart("l", new StringBody(settings.getUsername(),
                "text/plain", Charset.forName("UTF-8")));
        multipartEntity.addPart("p", new StringBody(settings.getPassword(),
                "text/plain", Charset.forName("UTF-8")));
    }

    /**
     * This method returns string with state of downloaded: "1" - downloaded to
     * local storage avatar present, "0" - is not downloaded, null - no record
     */
    public final String getDownloadedState(String login) {
        // The match uses LIKE with the login as the pattern. In SQLite that ignores ASCII case and
        // treats % or _ in a login as wildcards, and only the first matching row is read.
        Cursor cursor = database.query(true,
                "vippie_avatars", new String[]{"downloaded"},
                "vippie_login LIKE ?",
                new String[]{login}, null, null, null, null);
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the flag to debug text: null gives "not exist", "1" gives "downloaded", and any other
     * value, "0" included, gives "not downloaded".
     */
    public static String describeDownloadState(String downloadState) {
        if (downloadState == null) {
            return "not exist";
        }
        return "1".equals(downloadState) ? "downloaded" : "not downloaded";
    }

    /**
     * True when at least one row matches by LIKE; syncAvatars uses it to choose update over
     * insert, and those updates then match with "=" instead.
     */
    public final boolean hasAvatarRecord(String login) {
        boolean b = false;
        Log2.debug();
        Cursor cursor = database.query(true,
                "vippie_avatars",
                new String[]{"vippie_login"},
                "vippie_login LIKE ?",
                new String[]{login}, null, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            b = true;
            Log2.debug();
        } else {
            cursor.close();
        }
        return b;
    }

    /**
     * Returns the text "null" when login or database is null, no row matches, or the query throws.
     * A row reset by updateAvatarRecord also yields "null" until a thumbnail is saved again.
     */
    public final String getThumbnailFilename(String login) {
        String str = "null";
        if ((login != null) && (database != null))
            try {
                Cursor cursor = database.query(true,
                        "vippie_avatars",
                        new String[]{"avatar_thumbnail_fialename"},
                        "vippie_login LIKE ?",
                        new String[]{login}, null, null, null, null);
                if (cursor.moveToFirst()) {
                    str = cursor.getString(0);
                    cursor.close();
                } else {
                    cursor.close();
                }
            } catch (Exception e) {
                Log2.warning();
            }
        return str;
    }

    /**
     * Returns the full-size path when the file exists. Otherwise it queues a FULL download on the
     * handler and returns "null" at once, so callers must ask again later. Each call made while
     * the file is missing queues another request, and a successful download closes every
     * registered sink.
     */
    public final String getAvatarPath(final String login) {
        if (login == null) {
            return "null";
        }
        String fileStoragePath = StorageUtils.getStoragePath("avatars/") + login
                + ".jpg";
        if (new File(fileStoragePath).exists()) {
            return fileStoragePath;
        }
        if (!hasHandler()) {
            Log2.warning();
            return "null";
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (fetchAvatar(login) == 2) {
                    for (Sink sink : listeners) {
                        sink.close();
                    }
                }
            }
        });
        return "null";
    }

    /**
     * Matches the login exactly, unlike the LIKE lookups, and returns the number of rows changed;
     * 0 means no row had that login.
     */
    public final int updateAvatarFilename(String login, String path) {
        ContentValues values = new ContentValues();
        values.put("avatar_filename", path);
        return database.update("vippie_avatars", values,
                "vippie_login = ?",
                new String[]{login});
    }

    /**
     * Returns "" when no row matches, so the comparison in syncAvatars would treat the timestamp
     * as changed; syncAvatars only calls this after hasAvatarRecord returned true.
     */
    public final String getLastChange(String login) {
        String item = "";
        Cursor cursor = database.query(true,
                "vippie_avatars", new String[]{"avatar_last_change"},
                "vippie_login LIKE ?",
                new String[]{login}, null, null, null, null);
        if (cursor.moveToFirst()) {
            item = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return item;
    }

    /**
     * Rewrites the timestamp and flag and resets both file names to "null"; the login column gets
     * the same value the where clause matched, and the row count is returned.
     */
    public final int updateAvatarRecord(String login, String lastChange, String downloaded) {
        ContentValues values = new ContentValues();
        values.put("vippie_login", login);
        values.put("avatar_last_change", lastChange);
        values.put("downloaded", downloaded);
        values.put("avatar_thumbnail_fialename", "null");
        values.put("avatar_filename", "null");
        return database.update("vippie_avatars", values, "vippie_login = ?",
                new String[]{login});
    }

    /**
     * Downloads the avatar of the given id and stores it in the location that
     * belongs to the request type. Returns 2 on success and 1 on failure.
     */
    public static int downloadAvatar(final String logins, int avatarType) {
        MultipartEntity multipartEntity = new MultipartEntity();
        SettingsProvider settings = VippieApplication.getSettings();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        try {
            // Example: logins "123" gives the pm text {"id":"123"}, sent with the downloadAvatar
            // command to the gch endpoint.
            JSONObject pm = new JSONObject();
            pm.put("id", logins);
            addCredentials(settings, multipartEntity);
            multipartEntity.addPart(
                    "gm",
                    new StringBody("downloadAvatar", "text/plain", Charset
                            .forName("UTF-8")));
            multipartEntity.addPart("pm",
                    new StringBody(pm.toString(), "text/plain", Charset.forName("UTF-8")));
            nameValuePairs.add(new BasicNameValuePair("gm", "downloadAvatar"));
            nameValuePairs.add(new BasicNameValuePair("pm", pm.toString()));

        } catch (Exception e) {
            Log2.error(e);
        }
        String gchURL = VippieApplication.getStartupHelper().resolveUrl(
                "/gch.ashx");
        // Flag true puts the account's login:password in the Authorization header; avatarType
        // picks the file location in the same way as for requestAvatar.
        return postEntity(logins, avatarType, multipartEntity, gchURL, true);
    }

    /**
     * Runs the POST synchronously on the calling thread and streams a 200 answer into a file. If
     * writing fails after the file was opened, the partial file is deleted, so no half-written
     * avatar stays on disk.
     */
    private static int postEntity(final String logins, int type,
                                  MultipartEntity multipartEntity, String url, boolean flag) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        // flag selects the Authorization header: false uses the fixed API pair and true uses the
        // account's "login:password" pair. downloadAvatar passes true and requestAvatar passes
        // false.
        if (!flag) {
            httpPost.setHeader(
                    "Authorization",
                    "Basic "
                            + Base64.encodeToString(
                            "API_USER:API_PASSWORD".getBytes(),
                            Base64.NO_WRAP));
        } else {
            AccountSettings settings = VippieApplication.getSettings();
            String password = String.format("%s:%s", settings.getUsername(),
                    settings.getPassword());
            httpPost.setHeader(
                    "Authorization",
                    "Basic "
                            + Base64.encodeToString(password.getBytes(),
                            Base64.NO_WRAP));
        }
        httpPost.setHeader("User-Agent", UserAgent.getUserAgent());
        httpPost.setEntity(multipartEntity);

        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpPost);
            // Only a 200 answer is written to disk as the avatar and counts as success (2); any
            // other status, or an exception, leads to 1.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                return 1;
            }
            if (httpResponse != null) {
                FileOutputStream fos = null;
                InputStream is = null;
                File target = null;
                try {
                    String folder;
                    String name;
                    // The type chooses folder and name. For login "123": THUMBNAIL gives
                    // avatars/123_thumbnail.jpg, SMALL gives avatars/123av.jpg, OWN gives
                    // temp/123_thumbnail.jpg, and FULL or any other value gives avatars/123.jpg.
                    if (type == AvatarRequestType.THUMBNAIL) {
                        folder = "avatars/";
                        name = logins + "_thumbnail.jpg";
                    } else if (type == AvatarRequestType.SMALL) {
                        folder = "avatars/";
                        name = logins + "av.jpg";
                    } else if (type == AvatarRequestType.OWN) {
                        folder = "temp/";
                        name = logins + "_thumbnail.jpg";
                    } else {
                        folder = "avatars/";
                        name = logins + ".jpg";
                    }
                    // Refuses to write when the name resolves outside the chosen folder; the
                    // IOException is caught just below and yields 1.
                    if (!isInFolder(folder, name)) {
                        throw new IOException("Invalid avatar file name: " + logins);
                    }
                    target = new File(StorageUtils.getStoragePath(folder) + name);
                    fos = new FileOutputStream(target);
                    is = httpResponse.getEntity().getContent();
                    // Copies in 50 KB chunks, writing only the number of bytes each read returned.
                    int length = 1024 * 50;
                    byte[] buffer = new byte[length];
                    int bytesRead = 0;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    fos.close();
                    is.close();
                } catch (IllegalStateException | IOException e) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                        target.delete();
                    }
                    e.printStackTrace();
                    return 1;
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
        // Reached only after a 200 whose body was fully written and closed, so 2 means the file is
        // on disk.
        httpClient.getConnectionManager().shutdown();
        return 2;
    }

    /**
     * Collects logins whose downloaded flag matches "0", in the order the query returns them;
     * DISTINCT applies to the login and flag pair.
     */
    public final List<String> getPendingLogins() {
        List<String> result = new ArrayList<String>();
        Cursor cursor = database.query(true,
                "vippie_avatars", new String[]{
                        "vippie_login",
                        "downloaded"},
                "downloaded LIKE ?",
                new String[]{"0"}, null, null, null, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * The other SIP callbacks need no avatar work; only registration changes start a check.
     */
    @Override
    public final void onReleased() {

    }

    @Override
    public final void onDisconnected() {

    }

    @Override
    public final void onConnected() {

    }

    @Override
    public final void onStopped() {

    }

    @Override
    public final void onStarted() {

    }

    @Override
    public final void onRegistrationStateChanged(int sipState, int sipPreviousState) {
        // Acts only on the change into state 200, so repeated 200 reports while already registered
        // start nothing.
        if (sipState == 200 && sipPreviousState != 200) {

            Log2.debug();
            Log2.debug();
            // On the first check everything is synced at once from the early date and
            // first_avatar_check is stored as false, so later registrations take the delayed path.
            if (VippieApplication.getSettings().isFirstAvatarCheck()) {
                Log2.debug();
                // syncAvatars only posts the work, so the flag is saved before the sync runs. If
                // that sync fails, the table stays empty and the later delayed check still falls
                // back to the same early date.
                syncAvatars("1900-01-01T00:00:00");
                SettingsStore store = VippieApplication.getSettings().getPreferenceStore();
                store.get("first_avatar_check").setBoolean(false);
                store.saveToFile();
            } else {
                // The formatted UTC time is used only in the debug text.
                DateFormatter iso8601DateFormatter = new DateFormatter(
                        "yyyy-MM-dd'T'HH:mm:ss");
                iso8601DateFormatter.setTimeZone(TimeZone
                        .getTimeZone("UTC"));
                new StringBuilder("AvatarManager current timestamp: ")
                        .append(
                                iso8601DateFormatter.format(new Date(System
                                        .currentTimeMillis())));
                Log2.debug();
                if (!hasHandler()) {
                    Log2.warning();
                } else {
                    Message message = handler.obtainMessage(0);
                    Log2.debug();
                    new StringBuilder("AvatarManager removind pending checks! ")
                            .append(handler.hasMessages(0));
                    Log2.debug();
                    // Clears any earlier pending check before the new one is queued, so quick
                    // re-registrations collapse into one check 3000 ms after the last. The message
                    // obtained above is not queued yet, so it is not removed.
                    handler.removeMessages(0);
                    new StringBuilder(
                            "AvatarManager pending checks removed so do we have any?  ")
                            .append(handler.hasMessages(0));
                    Log2.debug();
                    handler.sendMessageDelayed(message,
                            3000L);
                }
            }
        }
    }
}

/*
 * Specializes the SipContactsSync flow. Partial updates and full syncs both pass their string to
 * containsSymbols, which sends it as "cl" in repeated "check" posts until data is ready, then
 * hands the reply's "add" object to onServerPush. Partial deletes succeed only on a "200" reply.
 * Each parameter list from super.buildParams gets an extra rp=http pair.
 */
package unique.packagename.sip;

import android.content.Context;

import com.jalvatra.settings.AccountSettings;
import com.jalvatra.log.Log2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public final class ContactsSyncManager extends SipContactsSync {
    public ContactsSyncManager(Context context) {
        super(context);
    }

    @Override
    protected final boolean applyPartUpdate(String str) {
        // True when polling ended with "{}" or with JSON whose "add" object was passed to
        // onServerPush.
        return containsSymbols(str);
    }

    @Override
    protected final boolean applyPartDelete(String str) {
        return "200".equals(str);
    }

    @Override
    protected final boolean applyFullSync(String str) {
        return containsSymbols(str);
    }

    @Override
    protected final void runPeriodicSync() {
        Log2.info();
    }

    public final void onSyncStopped() {

    }

    @Override
    protected final List<NameValuePair> buildParams(String str, String str2) {
        List<NameValuePair> buildParams = super.buildParams(str, str2);
        buildParams.add(new BasicNameValuePair("rp", "http"));
        return buildParams;
    }

    private Boolean containsSymbols(String str) {
        long sleep;
        Boolean bool = Boolean.valueOf(false);
        // Inputs of three characters or fewer are rejected before any request is sent.
        if (str.length() <= 3) {
            return bool;
        }
        sleepQuietly(500);
        long j = 0;
        String str3 = "";
        // poll the server until it returns data, asks to wait (454) or reports another status
        for (int i = 0; i < 100; i++) {
            AccountSettings settings = VippieApplication.getSettings();
            List<NameValuePair> arrayList = new ArrayList<>(4);
            arrayList.add(new BasicNameValuePair("l", settings.getUsername()));
            arrayList.add(new BasicNameValuePair("p", settings.getPassword()));
            arrayList.add(new BasicNameValuePair("cl", str));
            arrayList.add(new BasicNameValuePair("sm", "check"));
            str3 = post(arrayList, "check");
            // Sentinels: -10 keeps the reply and stops, -11 discards it and stops, and a positive
            // value is a wait in ms. After 100 rounds of "454" the loop gives up after 500 s of
            // waiting, with str3 still holding "454".
            if (str3.length() > 3 || "{}".equals(str3)) {
                sleep = -10;
            } else if ("454".equals(str3)) {
                sleep = 5000;
            } else if ("453".equals(str3)) {
                sleep = -11;
            } else {
                sleep = -11;
            }
            if (sleep == -10) {
                break;
            } else if (sleep == -11) {
                str3 = "";
                break;
            } else {
                j += sleep;
                sleepQuietly(sleep);
            }
        }
        StringBuilder stringBuilder = new StringBuilder("SipContactsSynchronizationManagerNew got data after ");
        // j is the sum of the 5000 ms waits, so three "454" replies log 15s.
        stringBuilder.append(j / 1000).append("s");
        Log2.error();
        Log2.error();
        if ("{}".equals(str3)) {
            return Boolean.valueOf(true);
        }
        // An emptied reply, a leftover "454" or JSON without an "add" object all throw
        // JSONException here and yield false.
        try {
            onServerPush(new JSONObject(str3).getJSONObject("add").toString());
            return Boolean.valueOf(true);
        } catch (JSONException e) {
            Log2.info("SipContactsSynchronizationManagerNew error parsing json", e);
            return bool;
        }
    }

    /**
     * An interrupt only ends the wait early; it is logged and polling carries on.
     */
    private static void sleepQuietly(long millis) {
        Log2.debug();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log2.warning("SipContactsSynchronizationManagerNew sleep interrupted", e);
        }
        Log2.debug();
    }
}

/*
 * Runs a user search against the service's /search.ashx endpoint. search picks the request
 * parameter from the shape of the query, startRequest posts it on a new thread, and parseUsers
 * turns the JSON array reply into FoundUser objects. Results reach the SearchResultListener from
 * that worker thread through the callback matching the request type. Avatar prefetches are then
 * queued as messages on a Handler, whose handleMessage asks the avatar manager for thumbnails or
 * for a full avatar.
 */
package unique.packagename.features.search;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.VippieApplication;
import unique.packagename.net.HttpPostRequest;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.util.EmailValidator;
import unique.packagename.util.LooperHolder;
import unique.packagename.util.StringUtils2;

public final class UserSearch {
    SearchResultListener listener;

    public UserSearch(SearchResultListener listener) {
        this.listener = listener;
    }

    public final void search(final String query) {
        final String param;
        // An email address wins first. Otherwise, characters other than letters, digits, dot, star
        // and underscore are dropped, and a digits-only remainder means a phone number. For
        // example, "+48 600-100-200" cleans to "48600100200" and becomes "pn", "anna.k" becomes
        // "q", and an empty query also becomes "q".
        if (EmailValidator.isValid(query)) {
            param = "em";
        } else {
            final String cleaned = query.replaceAll("[^a-zA-Z0-9.*_]", "");
            if (cleaned.matches("\\d+")) {
                param = "pn";
            } else {
                param = "q";
            }
        }
        // A phone value is normalized from the original query, not from the cleaned string; the
        // other types send the query unchanged.
        final String value = "pn".equals(param) ? SipContactsSync.normalizeNumber(query) : query;
        startRequest(value, param);
    }

    protected final void startRequest(final String value, final String type) {
        // Each call starts its own thread, so overlapping searches can finish in any order and the
        // listener may get several results.
        new Thread() {
            public final void run() {
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair(type, value));
                HttpPostRequest httpPost = new HttpPostRequest();
                String respondString = null;
                try {
                    // Any exception leaves respondString null, which is then reported through
                    // onEmpty just like an empty reply.
                    respondString = httpPost.executePost(nameValuePairs, VippieApplication.getStartupHelper()
                            .resolveUrl("/search.ashx"));
                } catch (Exception e) {
                    Log2.warning("Error deactivating account ", e);
                }

                if (StringUtils2.isEmpty(respondString)) {
                    listener.onEmpty();
                } else {
                    // A reply that is not a JSON array still reaches the type callback, as an
                    // empty list.
                    final ArrayList<FoundUser> foundUser = parseUsers(respondString);
                    // The type string picks the callback. "un" is never produced by search but can
                    // be passed to startRequest directly; any other type gets no callback, though
                    // the avatar prefetching below still runs.
                    if ("q".equals(type)) {
                        listener.onQueryResults(foundUser);
                    } else if ("em".equals(type)) {
                        listener.onEmailResults(foundUser);
                    } else if ("pn".equals(type)) {
                        listener.onPhoneResults(foundUser);
                    } else if ("un".equals(type)) {
                        listener.onUserNameResults(foundUser);
                    }
                    // message 1: prefetch avatar thumbnails of all found users
                    if (foundUser.size() > 0) {
                        // Pending thumbnail requests from an earlier search are dropped before one
                        // message is queued for each user with an avatar file and a real login.
                        handler.removeMessages(1);
                        for (FoundUser user : foundUser) {
                            if (user.fileExist && !"-1".equals(user.login)) {
                                String userId = String.valueOf(user.login);
                                Message message = handler.obtainMessage(1, userId);
                                handler.sendMessage(message);
                            }
                        }
                    }
                    // message 3: prefetch the full avatar of a single found user
                    if (foundUser.size() == 1) {
                        // For a single result, the thumbnail messages just queued are removed and
                        // replaced by one full-avatar request; for example, one user with
                        // fileExist and login 77 leaves message 3 carrying "77".
                        FoundUser user = foundUser.get(0);
                        handler.removeMessages(3);
                        handler.removeMessages(1);
                        if (user.fileExist && !"-1".equals(user.login)) {
                            String userId = String.valueOf(user.login);
                            Message message = handler.obtainMessage(3, userId);
                            handler.sendMessage(message);
                        }
                    }
                }
                Log2.debug();
            }
        }.start();
    }

    // parses the search result and returns array list
    static ArrayList<FoundUser> parseUsers(final String string) {
        // Never returns null: an unparseable reply gives an empty list, and an element that is not
        // an object or lacks a field is skipped on its own. For example, a three-element array
        // whose second object has no "ts" yields two users.
        final ArrayList<FoundUser> userList = new ArrayList<FoundUser>();
        JSONArray list;
        try {
            list = new JSONArray(string);
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject user = list.getJSONObject(i);
                    userList.add(new FoundUser(user));
                } catch (Exception e) {
                    Log2.warning("UserSearch: error parsing found user as JsonObject", e);
                }
            }
        } catch (JSONException e) {
            Log2.warning("UserSearch: error parsing response as JsonArray", e);
        }
        return userList;
    }

    /**
     * Created as an instance field, so it exists before the constructor body runs; it is bound to
     * the Looper of a new LooperHolder, and msg.obj carries the login string.
     */
    Handler handler = new Handler(new LooperHolder().getLooper()) {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log2.debug();
                    (VippieApplication.getSipManager()).getAvatarManager().fetchThumbnail((String) msg.obj);
                    Log2.debug();
                    listener.onError();
                    break;
                case 2:
                    Log2.debug();
                    listener.onError();
                    break;
                case 3:
                    Log2.debug();
                    (VippieApplication.getSipManager()).getAvatarManager().fetchAvatar((String) msg.obj);
                    Log2.debug();
                    listener.onError();
                    break;
                default:
                    break;
            }
        }
    };
}

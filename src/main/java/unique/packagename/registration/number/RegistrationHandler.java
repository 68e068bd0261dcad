/*
 * Drives phone-number registration: startRegistration checks the result last stored for the number
 * in SharedPreferences and either acts on it or starts a FirstStepThread, whose reply
 * handleResponse turns into listener events and a stored code. A 201 reply starts scheduleRetry,
 * which posts delayed messages to a RetryHandler; each one runs a StatusCheckTask whose
 * RegistrationTestCallback either reports success or schedules the next check with a longer delay.
 * reset cancels queued checks whenever a registration starts or state is saved.
 */
package unique.packagename.registration.number;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvatra.log.Log2;

import unique.packagename.util.StringUtils2;

public final class RegistrationHandler {
    private SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    RegistrationCallbacks listener;
    String udid;
    RegistrationNumber registrationNumber;
    private String code;

    private Context context;
    /**
     * Last delay used, in milliseconds; scheduleRetry steps it through 2000, 5000 and 10000, and
     * reset returns it to 1000.
     */
    private int retryDelay = 1000;
    /**
     * Sum of the delays scheduled since the last reset; no new check is scheduled once it exceeds
     * 120000.
     */
    private int totalDelay = 0;
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so this
     * object must be created on a thread that has one, and delayed checks are dispatched there.
     */
    private Handler handler = new RetryHandler(this);

    /*
     * builds the request parameters shared by the first step and login requests
     */
    static List<NameValuePair> buildParameters(RegistrationNumber number, String udid, String code) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>(5);
        parameters.add(new BasicNameValuePair("os", "and"));
        parameters.add(new BasicNameValuePair("udid", udid));
        // cc, cn and pn come from the number's countryCode, countryIso and preparedNumber;
        // preparedNumber is also the key under which storeResult keeps this number's result.
        parameters.add(new BasicNameValuePair("cc", number.countryCode));
        parameters.add(new BasicNameValuePair("cn", number.countryIso));
        parameters.add(new BasicNameValuePair("pn", number.preparedNumber));
        parameters.add(new BasicNameValuePair("code", code));
        return parameters;
    }

    public RegistrationHandler(Context ctx) {
        this.context = ctx;
        this.listener = new NoOpListener(this);
    }

    /*
     * cancels pending status checks and resets the retry delays
     */
    private void reset() {
        // scheduleRetry posts only what-1 messages, so this drops every check still waiting; a
        // check already running on its own thread carries on.
        handler.removeMessages(1);
        totalDelay = 0;
        retryDelay = 1000;
    }

    /**
     * @param callback - callback to handle events, if not supplied default
     *            NoOpListener will be used instead
     */
    public RegistrationHandler(Context ctx, RegistrationCallbacks callback) {
        this.context = ctx;
        this.listener = callback;
    }

    /**
     * Initialize handler
     * @param deviceId - udid
     */
    public final void init(String deviceId) {
        // init must run before save, getStoredValue or any step that
        // stores a result, because editor and prefs are only set here.
        prefs = context.getSharedPreferences("registration_prefs_vippie", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.udid = deviceId;
    }

    /**
     * Save data to persistent shared preferences storage
     */
    public final void save() {
        // commit writes the pending edits synchronously; reset then cancels queued checks and
        // restarts the delays at 1000 ms.
        editor.commit();
        reset();
    }

    /**
     * @return value stored in state preferences
     */
    final String getStoredValue(String key) {
        return prefs.getString(key, "-1");
    }

    /**
     * entry point to be called by outside classes
     */
    public final void startRegistration(RegistrationNumber number, String code, boolean spn) {
        this.registrationNumber = number;
        this.code = code;
        reset();
        String value = getStoredValue(registrationNumber.preparedNumber);

        Boolean start = false;

        // With nothing stored, the first step starts. Otherwise code "-2" sends the stored value
        // to handleResponseCode and any other code to handleErrorCode, so code must not be null.
        // Example: a stored "201" with code "5" reaches handleErrorCode, which schedules a status
        // check and returns false, so no first step is sent.
        if ("-1".equals(value)) {
            start = true;
            retryDelay = 1000;
        }else{ if (code.equals("-2")) {
            start = handleResponseCode(value, number);
        } else {
            start = handleErrorCode(value, number);
        } }

        if (start) {
            new FirstStepThread(this, registrationNumber, code, spn).start();
        }
    }

    /**
     * Used when code is "-2": 202 reports onPendingConflict and stops, 421 stops with no event,
     * and any other value, including one that fails to parse and so stays 0, starts the first step
     * again.
     */
    private Boolean handleResponseCode(String value, RegistrationNumber number) {
        Boolean start = false;

        int code = 0;

        try {
            code = Integer.valueOf(value);

        } catch (Exception e) {
            Log2.error();
        }

        switch (code) {
            case 202: // 202 - Pending conflic resolution
                start = false;
                listener.onPendingConflict(number);
                break;
            case 421: // 421 regisration blocked
                start = false;
                break;

            default: // unknown response
                Log2.error();
                start = true;
                break;
        }
        return start;
    }

    /**
     * Used for any other code: 201 reports onAddedToQueue and schedules a check, while 421, 414
     * and 422 report blocked, service error and number conflict. Each of these stops the first
     * step; every other value, such as "1100" or an unparsable one read as 0, lets it start.
     */
    private boolean handleErrorCode(String value, RegistrationNumber number) {
        boolean start = false;
        int code = 0;
        try {
            code = Integer.parseInt(value);
            Log2.debug();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (code) {

            case 201:// 201 Numer added to queue
                listener.onAddedToQueue();
                // ask for more
                start = scheduleRetry();
                break;
            case 421: // blocked on serwer
                onBlocked();
                start = false;
                break;
            case 414: // 414 - package name problem
                onServiceError();
                start = false;
                break;
            case 422: // 422 - Pending conflict resolution
                handleNumberConflict(number);
                start = false;
                break;
            default:
                start = true;
        }

        return start;
    }

    /**
     * Posts one delayed status check if the delays since the last reset total at most 120000 ms,
     * and returns false in every case. The delay steps 2000, 5000, then 10000 for each later call,
     * so the totals run 2000, 7000, 17000, 27000 and on to 127000, which gives fourteen checks
     * before it stops.
     */
    final boolean scheduleRetry() {
        int delay = 10000;

        if (totalDelay <= 120000) {
            // schedule retry
            String code = this.code;
            RegistrationNumber number = this.registrationNumber;
            RegistrationTestCallback t = new RegistrationTestCallback(this, number, code);
            switch (retryDelay) {
                case 1000:
                    delay = 2000;
                    retryDelay = delay;
                    break;
                case 2000:
                    delay = 5000;
                    retryDelay = delay;
                    break;
                case 5000:
                    delay = 10000;
                    retryDelay = delay;
                    break;
            }
            Message msg = handler.obtainMessage(1, t);
            totalDelay += delay;
            handler.sendMessageDelayed(msg, delay);
        }

        return false;
    }

    private void handleNumberConflict(RegistrationNumber number) {
        listener.onNumberConflict(number);
    }

    final void onServiceError() {
        listener.onServiceError();
    }

    final void onBlocked() {
        listener.onBlocked();

    }

    /**
     * Commits at once, so the next startRegistration for this number reads the value through
     * getStoredValue.
     */
    private void storeResult(RegistrationNumber number, String value) {
        editor.putString(number.preparedNumber, value);
        editor.commit();
    }

    /**
     * Arguments arrive as password then login but reach onRegistered as login then password;
     * "1100" is stored only after the listener returns.
     */
    final void onLoginSuccess(String password, String login, RegistrationNumber number) {
        listener.onRegistered(login, password, number);
        storeResult(number, "1100");
    }

    /*
     * handles the server reply to the first step and login requests
     */
    static void handleResponse(RegistrationHandler owner, RegistrationNumber number, String response) {
        // response from serwer
        if (response.length() > 3) {
            // Replies longer than three characters are read as JSON with string keys "l" and "p";
            // non-JSON text or a missing key throws JSONException, which is only logged, so no
            // listener event follows.
            try {
                JSONObject response_json = new JSONObject(response);
                String login = response_json.getString("l");
                String password = response_json.getString("p");

                if (!StringUtils2.isBlank(password) &&
                        !StringUtils2.isBlank(login)) {
                    // "1100" is stored after the credentials are reported; a later
                    // startRegistration treats it as an unknown stored value and starts the first
                    // step again.
                    owner.listener.onCredentialsReceived(login, password, number);
                    owner.storeResult(number, "1100");
                } else {
                    // unknown reply
                    owner.listener.onInvalidResponse();
                    new StringBuilder("RegistrationHandler: login:").append(login).append(" pass:").append(password);
                    Log2.debug();

                }

            } catch (JSONException je) {
                Log2.debug();
                je.printStackTrace();
            }
        } else { // response to short for JSON, try string
            int code = 0;
            try {
                // A short reply that is not a number leaves code at 0 and ends in onError; the
                // fallback "001" parses to 1.
                code = Integer.parseInt(response);
                Log2.debug();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only 201, 202, 403, 421 and 422 are stored as the number's result; the other codes
            // only notify the listener.
            switch (code) {

                case 1:
                    owner.listener
                            .onCountryUnsupported();
                    break;
                case 201:
                    // registration status pending
                    owner.listener
                            .onAddedToQueue();
                    // start tests
                    owner.scheduleRetry();
                    owner.storeResult(number, response);
                    break;
                case 202:
                    owner.listener
                            .onPending();
                    owner.storeResult(number, response);
                    break;
                case 403:
                    owner.listener
                            .onForbidden(number);
                    owner.storeResult(number, response);
                    break;
                case 414: // package name problem
                    // notify ui
                    owner.onServiceError();
                    break;
                case 421:
                    owner.onBlocked();
                    owner.storeResult(number, response);
                    break;
                case 422:
                    owner.handleNumberConflict(number);
                    owner.storeResult(number, response);
                    break;
                case 427:
                    owner.listener
                            .onNoAccount(number);
                    break;
                case 436:
                    owner.listener.onNumberNotPending();
                    break;
                case 441:
                    owner.listener.onRequestRefused();
                    break;
                case 500:
                    owner.listener.onServerError();
                    break;
                default:
                    owner.listener.onError(); // error
                    break;
            }

        }
    }
}

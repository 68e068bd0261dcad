/*
 * Turns native dial and SMS intents into this app's calls and screens. routeIntent copies a call
 * or SMS intent's action and data onto the app's own intent. The handler dials whatever is in
 * pendingNumber over SIP. Message 7 dials at once if SIP is registered; otherwise it attaches
 * sipListener and waits. When a qualifying registration change arrives, the listener posts message
 * 8, which tries once more and then clears pendingNumber and detaches the listener. Because both
 * handler cases read pendingNumber, a caller must set it before sending message 7.
 */
package unique.packagename.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.log.Log2;
import com.jalvatra.sip.SipListener;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipContactsSync;
import unique.packagename.sip.SipServersManager;

public final class CallInterceptor {

    /**
     * Matched by exact, case-sensitive equality in isCallAction; two entries are raw action
     * strings rather than Intent constants.
     */
    public static final String[] CALL_ACTIONS = new String[] {
            "android.intent.action.CALL_PRIVILEGED", "android.intent.action.CALL_DIAL",
            Intent.ACTION_CALL, Intent.ACTION_NEW_OUTGOING_CALL, Intent.ACTION_DIAL
    };

    /**
     * Only actions listed here get the sms_body extra copied in routeIntent.
     */
    public static final String[] SMS_ACTIONS = new String[] {
            Intent.ACTION_SENDTO, Intent.ACTION_SEND
    };

    /**
     * The context is what the handler uses to start CallActivity.
     */
    public CallInterceptor(Context context) {
        this.context = context;
    }

    Context context;
    /**
     * Null means nothing is pending, and then both handler cases do nothing. It is cleared after
     * message 8, after an exception in message 7, and when the listener drops the call.
     */
    public String pendingNumber;
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * object, so construction must happen on a looper thread such as the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 7 is the first attempt: when SIP is not registered, the number stays
                // pending instead of being dropped.
                case 7:
                    try {
                        String number = pendingNumber;

                        Log2.debug();

                        if (number != null) {

                            if (VippieApplication.getSipManager().isRegistered()) {
                                String normalized = VippieApplication.stripNonDialChars(number);
                                // Non-dial characters are stripped before normalizing; the
                                // prepared value serves both as the contacts-sync lookup key and
                                // as the display part of the URI.
                                String prepared = SipContactsSync.normalizeNumber(normalized);

                                String.format("NativeActionInterceptHelper call %s normalized:%s prepared:%s",
                                        number, normalized, prepared
                                );
                                Log2.info();

                                // A number known to contacts sync is dialed as an external call to
                                // its mapped number, on the server picked for that number. Any
                                // other number becomes an internal call with an empty host and a
                                // user part of "int" plus the number. For example, prepared
                                // "12345" gives the user part "int12345".
                                if (VippieApplication.getSipManager().getContactsSync().hasNumber(prepared)) {
                                    String api = VippieApplication.getSipManager().getContactsSync().getVippieNumber(prepared);

                                    SipUri uri = SipUri.create(api, SipServersManager.getServerForNumber(api),
                                            prepared, ""
                                            );
                                    CallActivity.startExternalCall(context, uri, true);
                                } else {
                                    SipUri uri = SipUri.create("int" + prepared, "", prepared,
                                            ""
                                            );

                                    CallActivity.startInternalCall(context, uri);
                                }
                            } else {
                                Log2.debug();

                                // The listener is attached before registration is checked again. A
                                // registration that completed after the first check is therefore
                                // still caught, either by the re-check below or by a later
                                // callback.
                                VippieApplication.getSipManager().addListener(sipListener);

                                // wait for sip to become available; retry at once if it already is
                                if (VippieApplication.getSipManager().isRegistered()) {
                                    scheduleCallRetry();
                                }
                            }
                        }
                    } catch (Exception e) {
                        new StringBuilder("NativeActionInterceptHelper Error while handling call interception: ")
                                .append(e);
                        Log2.warning();
                        // On any failure the pending number and the listener are dropped, so a
                        // later registration event cannot redial.
                        pendingNumber = null;
                        VippieApplication.getSipManager().removeListener(sipListener);
                    }
                    break;
                // Message 8 is the only retry and never waits again: whether it dials, finds SIP
                // unregistered, or throws, the cleanup below runs.
                case 8:
                    try {
                        String number = pendingNumber;

                        Log2.debug();

                        if (number != null) {

                            if (VippieApplication.getSipManager().isRegistered()) {
                                String normalized = VippieApplication.stripNonDialChars(number);
                                String prepared = SipContactsSync.normalizeNumber(normalized);

                                String.format("NativeActionInterceptHelper call %s normalized:%s prepared:%s",
                                        number, normalized, prepared
                                );
                                Log2.info();

                                if (VippieApplication.getSipManager().getContactsSync().hasNumber(prepared)) {
                                    String api = VippieApplication.getSipManager().getContactsSync().getVippieNumber(prepared);

                                    SipUri uri = SipUri.create(api, SipServersManager.getServerForNumber(api),
                                            prepared, ""
                                            );
                                    CallActivity.startExternalCall(context, uri, true);
                                } else {
                                    SipUri uri = SipUri.create("int" + prepared, "", prepared,
                                            ""
                                            );

                                    CallActivity.startInternalCall(context, uri);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log2.error("NativeActionInterceptHelper Error while handling call interception: " + e, e);
                    }
                    // This sits outside the try, so the number is cleared and the listener
                    // detached on success and on failure alike.
                    pendingNumber = null;
                    VippieApplication.getSipManager().removeListener(sipListener);

                    break;
            }
        }
    };

    /**
     * The listener is attached only while a call waits for registration; each callback that acts
     * either posts the retry or clears the number and detaches itself.
     */
    SipListener sipListener = new SipListener() {

        // A statusCode of 200 paired with any extendedCode other than 200 posts the retry. For
        // example, (200, 0) retries, while (200, 200) or (403, 0) drop the pending call.
        @Override
        public void onRegistrationStateChanged(int statusCode, int extendedCode) {
            // retry the pending call on this transition, otherwise drop it
            if (statusCode == 200 && extendedCode != 200) {
                scheduleCallRetry();
            } else {
                Log2.debug();
                pendingNumber = null;
                VippieApplication.getSipManager().removeListener(sipListener);
            }
        }

        // Start, stop and in-progress registration callbacks leave the pending call untouched.
        @Override
        public void onStarted() {}

        @Override
        public void onRegistered() {}

        @Override
        public void onRegistrationFailed() {
            // A failed registration drops the call outright, with no retry.
            Log2.debug();
            pendingNumber = null;
            VippieApplication.getSipManager().removeListener(sipListener);
        }

        @Override
        public void onRegistering() {}

        @Override
        public void onStopped() {}

    };

    /**
     * The retry is posted rather than run directly, so it executes on the handler's thread after
     * the current callback returns.
     */
    final void scheduleCallRetry() {
        handler.sendEmptyMessage(8);
    }

    /**
     * A null action returns false.
     */
    public static boolean isCallAction(String whatToCheck) {
        if (whatToCheck != null) {
            for (String item : CALL_ACTIONS) {
                if (item.equals(whatToCheck)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies action and data, plus the SMS body for SMS actions, onto toIntent; a share without data
     * hands on its action and type. Any other intent without data is left unrouted, and toIntent is
     * then unchanged.
     */
    public static void routeIntent(Intent fromIntent, Intent toIntent) {
        String action = fromIntent.getAction();

        // This check runs before any action test, so an intent relaunched from history leaves
        // toIntent unchanged even if it carries a call action.
        if ((fromIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {

            // relaunched from recent tasks: nothing to route

            return;
        }

        if (isCallAction(action)) {
            Uri data = fromIntent.getData();

            String.format("Start intent Action: %s uri: %s", action,
                    data != null ? data.toString() : null
            );
            Log2.debug();

            // A call action without data does not return here; it falls through to the SMS and
            // share checks.
            if (data != null) {
                toIntent.setAction(action);
                toIntent.setData(data);

                return;
            }
        }

        if (isSmsAction(action)) {
            Uri data = fromIntent.getData();
            // The body is read before the data check, but it is copied only when data is present
            // and the body is non-null.
            String extra = fromIntent.getStringExtra("sms_body");

            String.format("Start intent Action: %s uri: %s body: %b", action,
                    data != null ? data.toString() : null, extra != null
                    );

            Log2.debug();

            if (data != null) {
                toIntent.setAction(action);
                toIntent.setData(data);

                if (extra != null) {
                    toIntent.putExtra("sms_body", extra);
                }
                return;
            }
        }

        // This is reached only when no call or SMS branch returned; share handling is left to
        // IntentHelper.
        if (IntentHelper.isShareIntent(fromIntent)) {
            IntentHelper.copyShareExtras(fromIntent, toIntent);
            return;
        }

        Log2.info();
    }

    /**
     * Uses the same exact, case-sensitive match as isCallAction, but over SMS_ACTIONS; a null
     * action returns false.
     */
    private static boolean isSmsAction(String whatToCheck) {
        if (whatToCheck != null) {
            for (String item : SMS_ACTIONS) {
                if (item.equals(whatToCheck)) {
                    return true;
                }
            }
        }

        return false;
    }
}

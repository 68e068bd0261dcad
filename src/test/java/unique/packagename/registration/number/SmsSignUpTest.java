/*
 * Drives sign-up by number end to end under Robolectric against the web API server that
 * StandIns.start returns, then checks that the credentials it hands out reach the stored settings,
 * the SIP account and later web API calls. The main test walks screen to screen with StandIns.next
 * and the shadow's started intents, so each step needs the previous one to have started its
 * successor. The SMS code reaches the fragment three ways in turn: typed by hand, read from the
 * inbox on resume, and delivered as an SMS_RECEIVED broadcast built by pdu. The two smaller tests
 * call the registration callback and the declared SMS receiver directly, with no screens.
 */
package unique.packagename.registration.number;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.android.internal.telephony.GsmAlphabet;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.northeastvoip.ocy.R;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.AppStartTest;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.activation.SmsActivationReceiver;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.settings.SettingsStore;
import unique.packagename.sip.SipManager;
import unique.packagename.stub.webapi.WebApiServer;

/**
 * Sign-up by number with the SMS code, from the welcome screen to a registered SIP account,
 * with the same login and password at the SIP registration and in the web API calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSignUpTest {

    @Test
    public void signUpBySmsCode() throws Exception {
        WebApiServer server = StandIns.start();
        // Replaces the first SIP server entry the web API hands out, so the final check can expect
        // the account URI at sip.example on the default port.
        server.sipServers.set(0, new String[] {"7", "sip.example"}); // the stand-in's logins start with 7
        // The SIM country is set to pl, and the server lookups below use the typed digits with 48
        // in front, so the typed local number is expected to gain that prefix.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("pl");
        Activity welcome = AppStartTest.launch();
        welcome.findViewById(R.id.welcome_agree).performClick();
        Activity begin = StandIns.next(welcome);
        begin.findViewById(R.id.register_id_text).performClick();
        // The registration screen is built from the intent the begin screen actually started, so
        // whatever that intent carries reaches the fragment; setup runs the activity up to
        // resumed.
        ActivityController<SingleActivityRegistration> controller = Robolectric.buildActivity(SingleActivityRegistration.class,
                Shadows.shadowOf(begin).getNextStartedActivity()).setup();
        SingleActivityRegistration screen = controller.get();
        RegistrationFragment fragment = (RegistrationFragment) screen.getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
        EditText phone = fragment.phoneNumberField;
        phone.requestFocus();

        // an invalid number is refused on screen and nothing is sent
        phone.setText("601");
        fragment.registerButton.performClick();
        assertNotNull(phone.getError());
        assertNull(server.smsCode("48601"));

        phone.setText("601 234 567");
        fragment.registerButton.performClick();
        // A valid number first opens a confirmation dialog, and only its go button sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.registration_dialog_go).performClick();
        // The code is read from the server only once the state machine has moved to 2, so the
        // request has completed before smsCode is asked.
        StandIns.await(() -> fragment.stateMachine.state == 2);
        String code = server.smsCode("48601234567");
        assertNotNull(code);

        // a wrong code shows the wrong-code message and keeps the code entry
        fragment.verificationCodeField.setText(code.equals("1111") ? "2222" : "1111");
        fragment.sendCodeButton.performClick();
        StandIns.await(() -> screen.getString(R.string.registration_wrong_authorisation_code).equals(ShadowToast.getTextOfLatestToast()));

        // back on the screen, the code is read from the inbox message under the app's tag
        ContentValues sms = new ContentValues();
        sms.put("address", "Ocy");
        sms.put("body", "Your Ocy activation code is " + code);
        sms.put("date", System.currentTimeMillis());
        screen.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // The field is emptied first so the value seen after pause and resume can only come from
        // the inbox read done on resume.
        fragment.verificationCodeField.setText("");
        controller.pause().resume();
        assertEquals(code, fragment.verificationCodeField.getText().toString());
        assertEquals(screen.getString(R.string.account_activation_sms_obtained), ShadowToast.getTextOfLatestToast());

        // the SMS receiver reads the code from a message under the app's tag; the screen's receiver for the code
        // carries the export flag that a device asks for at the manifest's targetSdk 34 (registering throws without)
        assertTrue(Shadows.shadowOf(screen.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction(SmsActivationReceiver.ACTIVATION_ACTION) && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // Emptied again so the wait below can only pass by way of the broadcast path.
        fragment.verificationCodeField.setText("");
        // One PDU from pdu with the 3gpp format, the extras an SMS_RECEIVED broadcast carries on
        // the platform.
        screen.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Ocy", "Your Ocy activation code is " + code)}).putExtra("format", "3gpp"));
        StandIns.await(() -> code.equals(fragment.verificationCodeField.getText().toString()));
        // Sending the correct code must finish sign-up; the wait ends when the screen starts its
        // next activity.
        fragment.sendCodeButton.performClick();
        StandIns.await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);

        // The login and password the server created for this number must be the ones saved under
        // the user name and password keys.
        WebApiServer.Account account = server.accountByNumber("48601234567");
        SettingsStore settings = VippieApplication.getSettings().getPreferenceStore();
        assertEquals(account.login, settings.get("settings_key_user_name").value);
        assertEquals(account.password, settings.get("settings_key_password").value);
        // The intro shows once after sign-up; a tap on its visible "Intro end" marks it seen and goes on to the tabs
        IntroActivity intro = StandIns.next(StandIns.next(screen));
        TextView go = intro.findViewById(R.id.go);
        assertEquals(intro.getString(R.string.intro_end), go.getText().toString());
        // The tap goes through the root view at the button's centre in window coordinates, DOWN
        // then UP, rather than performClick, so it lands only if the button is laid out where it
        // is hit-tested.
        int[] at = new int[2];
        go.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            go.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + go.getWidth() / 2f, at[1] + go.getHeight() / 2f, 0));
        }
        // Drains work posted by the tap, such as saving the intro flag and starting the next
        // screen, before the checks read them.
        ShadowLooper.idleMainLooper();
        assertTrue(VippieApplication.getSettings().isIntroShown());
        assertEquals(TabsFragmentActivity.class, StandIns.next(StandIns.next(intro)).getClass());
        // Starts the SIP service; until is wrapped in assertTrue, so a false result fails the test
        // here.
        StandIns.sipService();
        assertTrue(StandIns.until(() -> SipManager.getInstance().isRegistered()));

        // The same login and password reach the SIP registration (at the server the web API
        // hands out, default port) and the web API calls, in their l/p fields and in Basic auth
        assertTrue(StandIns.until(() -> PJSIPWrapper.account[0].startsWith("sip:" + account.login + "@sip.example:5060;")));
        assertArrayEquals(new String[] {account.login, account.password}, new String[] {PJSIPWrapper.account[1], PJSIPWrapper.account[2]});
        // The server keys credentials by auth kind and path; both entries must exist before their
        // values are compared.
        assertTrue(StandIns.until(() -> server.credentials.containsKey("form /pn.ashx") && server.credentials.containsKey("basic /presence")));
        assertArrayEquals(new String[] {account.login, account.password}, server.credentials.get("form /pn.ashx"));
        assertArrayEquals(new String[] {account.login, account.password}, server.credentials.get("basic /presence"));
    }

    /** A final status of the SMS poll reports the SMS state and nothing else: it is no block. */
    @Test
    public void finalSmsStatusIsNoBlock() throws Exception {
        StandIns.start();
        java.util.List<String> calls = new java.util.ArrayList<>();
        // A dynamic proxy records the name of every callback the handler makes and returns null,
        // so any extra call, not just a missing one, shows in the list.
        RegistrationCallbacks screen = (RegistrationCallbacks) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RegistrationCallbacks.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        RegistrationHandler handler = new RegistrationHandler(RuntimeEnvironment.getApplication(), screen);
        // The state fed in is the final SMS poll status the header describes; the handler is given
        // a real application context and the recording screen.
        new RegistrationTestCallback(handler, new RegistrationNumber("pl", "48", "601234567"), "-1")
                .onStateChange("udid", new RegistrationState(null, "delivered", 4));
        // Exactly one call may come out: a block or error callback would add a second name to the
        // list.
        assertEquals(java.util.Collections.singletonList("onTestResult"), calls);
    }

    /** A received SMS (3GPP SMS-DELIVER) from an alphanumeric sender. */
    /** The receiver the manifest declares for SMS_RECEIVED hands on the code of a message under the app's tag only. */
    @Test
    public void declaredSmsReceiverHandsOnTheCode() throws Exception {
        StandIns.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both messages go to the application, not a screen, so only the receiver the manifest
        // declares can react; the first comes from another sender and must be ignored.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Bank", "Your code is 1234")}).putExtra("format", "3gpp"));
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Ocy", "Your Ocy activation code is 4321")}).putExtra("format", "3gpp"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.util.List<Intent> codes = new java.util.ArrayList<>();
        // All broadcasts the app sent are filtered to the activation action; exactly one must
        // exist, carrying the code from the tagged message.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (SmsActivationReceiver.ACTIVATION_ACTION.equals(sent.getAction())) {
                codes.add(sent);
            }
        }
        assertEquals(1, codes.size());
        assertEquals("4321", codes.get(0).getStringExtra(SmsActivationReceiver.EXTRA_ACTIVATION_CODE));
    }

    /**
     * Builds one SMS-DELIVER PDU byte by byte, fields in the order the PDU holds them. The
     * sender's packed bytes are written without their first byte, and the length value before them
     * is twice the remaining count: a packed sender of 4 bytes writes 3 bytes and the value 6. The
     * body's packed bytes follow the fixed seven-byte block whole, first byte included. Reordering
     * the writes shifts every later field and breaks parsing.
     */
    static byte[] pdu(String sender, String body) throws Exception {
        byte[] from = GsmAlphabet.stringToGsm7BitPacked(sender);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        out.write((from.length - 1) * 2);
        out.write(0xD0);
        out.write(from, 1, from.length - 1);
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}

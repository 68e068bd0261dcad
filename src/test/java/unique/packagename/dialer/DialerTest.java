package unique.packagename.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;

/** The dialer opened from the More drawer: keys, country, call, redial, balance, add contact. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void dialerFromMoreDrawer() throws Exception {
        StandIns.registeredUser("48501234567");
        Activity tabs = StandIns.launch();
        tabs.findViewById(R.id.more_dialer_click_receiver).performClick();
        DialerFragmentActivity dialer = StandIns.next(tabs);
        ShadowActivity shadow = Shadows.shadowOf(dialer);
        EditText number = dialer.findViewById(R.id.dialpad_number);

        // keys type and sound, backspace takes the last one off
        press(dialer, R.id.dialpad_btn_5, R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_bckspace);
        assertEquals("50", number.getText().toString());
        DialerFragment2 fragment = (DialerFragment2) dialer.getSupportFragmentManager().getFragments().get(0);
        SoundPool pool = ((unique.packagename.dialer.widget.buttons.MultiTapButton) dialer.findViewById(R.id.dialpad_btn_5)).getSoundPool();
        assertTrue(Shadows.shadowOf(pool).wasResourcePlayed(R.raw.btn_5));

        // picking a country writes its calling code in front of the number
        Spinner country = dialer.findViewById(R.id.country_spinner);
        int germany = -1;
        for (int i = 0; i < country.getCount(); i++) {
            if (String.valueOf(country.getItemAtPosition(i)).contains("[DE]")) germany = i;
        }
        fragment.countrySpinnerEnabled = true;
        country.setSelection(germany);
        StandIns.await(() -> number.getText().toString().startsWith("+49"));

        // five digits or more: the rate checker (web API) prices the number on the dialpad
        press(dialer, R.id.dialpad_btn_3, R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2);
        TextView rate = dialer.findViewById(R.id.dialpad_checkrate);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        StandIns.await(() -> rate.getText().toString().contains("0.015"));

        // a typed number with its code selects its country (libphonenumber)
        number.setText("");
        press(dialer, R.id.dialpad_btn_0);
        number.setText("+4822123456");
        press(dialer, R.id.dialpad_btn_7);
        StandIns.await(() -> String.valueOf(country.getSelectedItem()).contains("[PL]"));

        // the call button places an app call to "int" + the normalized number
        press(dialer, R.id.dialpad_btn_dialer_call);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("int48221234567", ((SipUri) call.getParcelableExtra("EXTRA_CALL_URI")).user);

        // the rate popup (nothing in the app shows it: shown here through its own handler) gets the
        // rate the call button asked for, and offers a paid call and an SMS invite
        SearchDialog popup = fragment.numberInfoPopup;
        popup.handler.sendEmptyMessage(0);
        press(dialer, R.id.dialpad_btn_dialer_call);
        shadow.getNextStartedActivity();
        StandIns.await(() -> popup.numberMsgView.getText().toString().contains("0.02"));
        popup.findViewById(R.id.paid_call).performClick();
        assertEquals("int48221234567", ((SipUri) shadow.getNextStartedActivity().getParcelableExtra("EXTRA_CALL_URI")).user);
        popup.handler.sendEmptyMessage(2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        popup.findViewById(R.id.invite_dialog).performClick();
        Intent sms = shadow.getNextStartedActivity();
        assertEquals("smsto:+48221234567", sms.getDataString());

        // an emergency number goes to the native dialer
        number.setText("112");
        press(dialer, R.id.dialpad_btn_dialer_call);
        Intent nativeCall = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, nativeCall.getAction());

        // an empty number brings back the last dialled one from the call log
        VippieApplication.getCallLog().logCall(SipUri.create("int4930123456", "", "+4930123456", ""), 1, 20, new Date());
        number.setText("");
        press(dialer, R.id.dialpad_btn_dialer_call);
        StandIns.await(() -> number.getText().toString().replaceAll("\\D", "").equals("4930123456"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        StandIns.await(() -> rate.getVisibility() == android.view.View.VISIBLE && rate.getText().toString().contains("0.015"));

        // balance button opens the account screen, add-contact the phone book insert
        press(dialer, R.id.dialpad_btn_balance);
        assertEquals(AccountFragmentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        press(dialer, R.id.add_contact_icon);
        Intent insert = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("+4930123456", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}

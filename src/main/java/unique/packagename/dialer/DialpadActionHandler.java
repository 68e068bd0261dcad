/*
 * Turns dialpad events into work for DialerFragment2, mostly by posting messages to its handler
 * instead of touching views. A number change picks a spinner message by whether the number is
 * empty. The call button either calls the typed number or fetches the latest call-log number on a
 * background thread. Rate results go to the info popup after a delay.
 */
package unique.packagename.dialer;

import android.os.Message;

import com.northeastvoip.ocy.R;
import com.jalvatra.calllog.CallsLogEntry;
import com.jalvatra.log.Log2;

import unique.packagename.features.balance.CurrencyFormatter;
import unique.packagename.features.rates2.RateInfo;
import unique.packagename.dialer.widget.DialpadListener;
import unique.packagename.util.StringUtils2;

final class DialpadActionHandler implements DialpadListener {
    final DialerFragment2 fragment;

    DialpadActionHandler(DialerFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNumberChanged(String number, int offset) {
        // Any non-empty number sends COUNTRY_SPINNER_GONE_MSG and an empty one sends
        // COUNTRY_SPINNER_VILIBLE_MSG. Both re-run country detection in the fragment.
        if (number.length() > 0) {
            fragment.handler.sendEmptyMessage(DialerFragment2.COUNTRY_SPINNER_GONE_MSG);
        } else {
            fragment.handler.sendEmptyMessage(DialerFragment2.COUNTRY_SPINNER_VILIBLE_MSG);
        }
    }

    @Override
    public final void onButtonPressed(int buttonId) {
        // Only the call button is handled; any other id has no effect.
        switch (buttonId) {
            case R.id.dialpad_btn_dialer_call:
                new StringBuilder("DialerActivity: callFromDialpad: getSipForNumber: ").append(fragment.dialpad.lookupUser(fragment.dialpad.getNumber()));
                Log2.debug();
                if (fragment.dialpad != null) {
                    String number = fragment.dialpad.getNumber();
                    boolean isEmpty = StringUtils2.isEmpty(number);
                    if (!isEmpty) {
                        fragment.callNumber(number);
                    } else {
                        // nothing typed: fetch the last number from the call log
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                // Searches entries of types "1" and "3" and uses the first one
                                // returned. The result goes back through the fragment handler,
                                // which sets the dialpad number.
                                CallsLogEntry entries[] = fragment.callLog.findEntriesByTypes(new String[]{"1", "3"});
                                new StringBuilder("DialerFragment: CallsLogEntries size: ").append((entries != null) ? entries.length : null);
                                Log2.debug();
                                if (entries != null && entries.length > 0) {
                                    Message msg = new Message();
                                    CallsLogEntry entry = entries[0];
                                    String number = entry.name;
                                    // A name starting with "int" is used with "+" in place of each
                                    // "int". Otherwise the stored number is used with all spaces
                                    // removed; for example, "48 12 345" becomes "4812345".
                                    if (number.startsWith("int")) {
                                        number = number.replace("int", "+");
                                    } else {
                                        number = entry.number.replaceAll(" ", "");
                                    }
                                    Log2.debug();
                                    msg.obj = number;
                                    msg.what = DialerFragment2.COUNTRY_NUMBER_FROM_LOG_MSG;
                                    fragment.handler.sendMessage(msg);
                                }
                            }
                        });
                        thread.start();
                    }
                }
                break;


        }

    }

    @Override
    public final void onVoicemailRequested() {
        DialerFragment2.idle();
    }

    @Override
    public final void onHideRequested() {
    }

    @Override
    public final void onRateReceived(RateInfo info) {
        if (fragment.numberInfoPopup != null) {

            String msg = String.format(fragment.getString(R.string.dialer_msg_number_non_vippie),
                    fragment.getString(R.string.app_name),
                    CurrencyFormatter.applySymbol(info.mRate),
                    fragment.getString(R.string.dialpad_rate_suffix));
            msg = String.format(msg);

            Message message = new Message();
            // Message code 2 is handled by the popup's own handler, not by DialerFragment2's.
            message.what = 2;
            message.obj = msg;

            // The delay counts 2500 ms from lastShownTime: shown 1000 ms ago gives 1500 ms, and
            // shown 3000 ms ago gives 0. Nothing is sent while the popup is not showing.
            long delay = 2500;
            if (fragment.numberInfoPopup != null && fragment.numberInfoPopup.isShowing()) {
                delay -= (System.currentTimeMillis() - fragment.lastShownTime);
                if (delay < 0) {
                    delay = 0;
                }
                fragment.numberInfoPopup.handler.sendMessageDelayed(message, delay);

            }
        }

    }

}

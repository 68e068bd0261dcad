/*
 * Checks that a missed SIP call, and calls logged directly through the call log API, appear in the
 * app's provider and in the system call log. It then drives the call log tab: grouping, the missed
 * and in/out filters, calling back, the context menu actions and the empty state. The native call
 * log setting is saved to file before launch so that the app sees it. The list loads off the main
 * thread, so each change is followed by waiting until the adapter reaches the expected size.
 */
package unique.packagename.callslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;
import com.northeastvoip.ocy.R;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import unique.packagename.StandIns;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.sip.SipManager;

/** A finished call goes into the call log (and the system's), and the call log tab shows and acts on it. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * A null selection counts every row. The cursor is closed right away, so only the count
     * escapes.
     */
    static int count(Activity a, android.net.Uri uri, String selection) {
        Cursor c = a.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Shows the call log tab of the tabs screen and returns its page. */
    public static CallLogFragment openCallLog(android.app.Activity tabs) {
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets the pager attach the page at index 2, the call log tab, before the fragment list is
        // searched. If no CallLogFragment is attached, the method returns null.
        ShadowLooper.idleMainLooper();
        CallLogFragment log = null;
        for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (f instanceof CallLogFragment) {
                log = (CallLogFragment) f;
            }
        }
        return log;
    }

    /**
     * The fragment's context handlers read the list position from AdapterContextMenuInfo, so this
     * item supplies that position with no target view and row id 0.
     */
    public static RoboMenuItem item(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    @Test
    public void missedCallIsLoggedAndTheCallLogTabFiltersCallsBackAndDeletes() throws Exception {
        StandIns.registeredUser("48501234567");
        // Stored and saved to file before launch, so that the native call log copy is on when the
        // app starts.
        VippieApplication.getSettings().getPreferenceStore().setBoolean("settings_key_native_calllog", true);
        VippieApplication.getSettings().getPreferenceStore().saveToFile();
        final Activity tabs = StandIns.launch();
        StandIns.sipService();
        StandIns.await(() -> SipManager.getInstance().isRegistered());

        // The far end rings and hangs up before the user answers: a missed call.
        int call = PJSIPWrapper.injectIncomingCall("\"48600111222\" <sip:48600111222@sip.example>", false, null);
        ShadowLooper.idleMainLooper();
        Intent ringing = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.Robolectric.buildActivity(CallActivity.class, ringing).setup();
        ShadowLooper.idleMainLooper();
        PJSIPWrapper.injectRemoteHangup(call);
        StandIns.await(() -> count(tabs, CallsLogImplProvider.callLogUri, "type=2") == 1);
        // The system call log copy is written right after, on the same SIP thread.
        StandIns.await(() -> count(tabs, CallLog.Calls.CONTENT_URI, "type=" + CallLog.Calls.MISSED_TYPE) == 1);
        // Two outgoing calls to another number, then one more to it: grouped into one row of three.
        SipUri other = SipUri.create("int48600333444", "sip.example", "48600333444", "");
        for (int i = 1; i <= 3; i++) {
            // The three calls get the same uri, outgoing type 1, third argument 10, 20 and 30, and
            // dates 1 to 3 s ahead. That makes them newer than the missed call, so their group
            // sorts first.
            VippieApplication.getCallLog().logCall(other, 1, 10 * i, new Date(System.currentTimeMillis() + i * 1000));
        }

        final CallLogFragment fragment = openCallLog(tabs);
        // A load may come before the last calls are written: wait for the list of all three.
        StandIns.await(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 2
                && ((BaseCallLogAdapter) fragment.getListAdapter()).getEntry(0).getGroupCount() == 3);
        final TextView message = fragment.getView().findViewById(R.id.calllog_message);
        assertEquals("no empty text above rows", View.GONE, message.getVisibility());
        BaseCallLogAdapter adapter = (BaseCallLogAdapter) fragment.getListAdapter();
        assertEquals("newest first", "int48600333444", adapter.getEntry(0).name);
        // The second, older row is the missed call, type 2.
        assertEquals(2, adapter.getEntry(1).type);

        // With only missed calls shown, one row is left, and its number is shown with a "+" in
        // front.
        fragment.getView().findViewById(R.id.call_log_filter_missed).performClick();
        StandIns.await(() -> fragment.getListAdapter().getCount() == 1);
        assertEquals(View.GONE, message.getVisibility());
        assertEquals("+48600111222", ((BaseCallLogAdapter) fragment.getListAdapter()).getEntry(0).number);

        // Tapping row 0 calls that number back, which starts the call screen from the tabs
        // activity.
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        Intent back = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), back.getComponent().getClassName());

        fragment.getView().findViewById(R.id.call_log_filter_in_out).performClick();
        StandIns.await(() -> fragment.getListAdapter().getCount() == 2);
        // The context actions are picked by menu item id and row position: 1 opens the details for
        // the row and 4 the chat. Item 2 on row 1 removes the missed call, which leaves 3 provider
        // rows, and item 6 on the group removes its three calls.
        fragment.onContextItemSelected(item(1, 0)); // details: the contact's info with these calls
        Intent details = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(unique.packagename.contacts.ContactInfoActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("extra_show_call_log", false));
        // The details screen gets the ids of all calls grouped in the row, which is three here.
        assertEquals(3, details.getLongArrayExtra("extra_call_log_ids").length);
        fragment.onContextItemSelected(item(4, 0)); // message
        assertEquals(unique.packagename.messages.MessagesFragmentActivity.class.getName(),
                Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        fragment.onContextItemSelected(item(2, 1));
        assertEquals(3, count(tabs, CallsLogImplProvider.callLogUri, null));
        StandIns.await(() -> fragment.getListAdapter().getCount() == 1);
        fragment.onContextItemSelected(item(6, 0));
        StandIns.await(() -> fragment.getListAdapter().getCount() == 0);
        assertEquals(0, count(tabs, CallsLogImplProvider.callLogUri, null));
        assertEquals(View.VISIBLE, message.getVisibility());
        // With no rows left, the message view shows the empty list text instead of staying hidden.
        assertEquals(tabs.getString(R.string.calllog_empty_list), message.getText().toString());

        // The recents button opens the dialer screen.
        fragment.getView().findViewById(R.id.dialpad_button_recents).performClick();
        assertEquals(DialerFragmentActivity.class.getName(),
                Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}

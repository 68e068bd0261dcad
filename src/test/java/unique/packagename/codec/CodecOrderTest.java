/*
 * Drives the audio codec list by dispatching raw touch events to its ListView, so the drag
 * handling runs as it would on a device. The list is opened through CodecActivity.launch from a
 * settings screen and built from the intent that launch starts. Tearing the screen down is what
 * writes the preferences file, so the saved ranks are read only after destroy. OutgoingCallTest
 * relies on the same file name and rank layout.
 */
package unique.packagename.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import com.northeastvoip.ocy.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import unique.packagename.StandIns;
import unique.packagename.settings.SettingsActivity;

/**
 * The audio codec screen (the settings screen takes its entries off: opened by its own
 * launcher from the settings screen, as their listeners would): a codec dragged by its handle moves up, an
 * unticked one is switched off, and leaving the screen saves the order for the profile (negative =
 * off). OutgoingCallTest shows the next call's SDP following that file.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecOrderTest {

    /**
     * Down time and event time are both "now", and meta state is 0. The return value tells whether
     * the list consumed the event, which is how a drag start is detected.
     */
    private static boolean touch(ListView list, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        return list.dispatchTouchEvent(ev);
    }

    @Test
    public void dragTickAndSaveForTheProfile() throws Exception {
        StandIns.registeredUser("48501234567");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CodecActivity.launch(settings, CodecType.AUDIO);
        Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
        ActivityController<CodecActivity> controller = Robolectric.buildActivity(CodecActivity.class, open).setup();
        CodecActivity screen = controller.get();
        ListView list = screen.findViewById(android.R.id.list);
        // Six codecs are listed, with OPUS first before any change.
        assertEquals(6, list.getCount());
        assertEquals(Codec.OPUS, list.getItemAtPosition(0));

        // a touch on the row's left part starts no drag; PCMA taken by its handle and dropped on the first row goes first
        View pcma = list.getChildAt(4);
        // Row 4 holds PCMA. Its handle's left edge and the row's vertical middle set where the
        // drag begins.
        View handle = pcma.findViewById(R.id.codec_drag_handle);
        float y = pcma.getTop() + pcma.getHeight() / 2f;
        // A down at x = 2 falls outside the handle, so the later up over the first row moves
        // nothing and PCMA stays at position 4.
        touch(list, MotionEvent.ACTION_DOWN, 2, y);
        touch(list, MotionEvent.ACTION_UP, 2, list.getChildAt(0).getTop() + 2);
        assertEquals(Codec.PCMA, list.getItemAtPosition(4));
        // A down on the handle's centre is consumed, which starts the drag. Moving and then
        // releasing over the first row drops PCMA at 0 and pushes OPUS to 1.
        assertTrue(touch(list, MotionEvent.ACTION_DOWN, handle.getLeft() + handle.getWidth() / 2f, y));
        touch(list, MotionEvent.ACTION_MOVE, handle.getLeft() + 2, y - 100);
        touch(list, MotionEvent.ACTION_UP, handle.getLeft() + 2, list.getChildAt(0).getTop() + 2);
        assertEquals(Codec.PCMA, list.getItemAtPosition(0));
        assertEquals(Codec.OPUS, list.getItemAtPosition(1));

        // G729 (now third) unticked
        Shadows.shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(2).findViewById(R.id.codec_enabled)).performClick();
        // Leaving the screen is what saves the order, so the file is read only after destroy.
        controller.pause().stop().destroy();

        SharedPreferences saved = settings.getSharedPreferences(CodecPreferences.preferencesName(settings), Context.MODE_PRIVATE);
        assertEquals("codec_pref_default", CodecPreferences.preferencesName(settings));
        // Ranks are 1-based in list order, and an unticked codec is stored negated, so G729 in
        // third place becomes -3. VP8, which is not among the six audio rows, is kept as 7.
        assertEquals(1, saved.getInt("PCMA", 0));
        assertEquals(2, saved.getInt("OPUS", 0));
        assertEquals(-3, saved.getInt("G729", 0));
        assertEquals(4, saved.getInt("G722", 0));
        assertEquals(7, saved.getInt("VP8", 0));
    }
}

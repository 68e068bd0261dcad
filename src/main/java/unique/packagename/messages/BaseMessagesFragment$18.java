/*
 * Touch listener for a press-and-hold control. Pressing down records the start point and calls
 * access$3700. Lifting stops voice recording and then calls access$2700, unless the finger moved
 * more than 500 pixels to the left.
 */
package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

import com.jalvatra.log.Log2;

final class BaseMessagesFragment$18
    implements android.view.View.OnTouchListener
{
    final BaseMessagesFragment fragment;
    private float touchStartX;
    private float touchStartY;

    BaseMessagesFragment$18(BaseMessagesFragment basemessagesfragment)
    {
        fragment = basemessagesfragment;
        touchStartX = 0.0F;
        touchStartY = 0.0F;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean flag = true;
        switch (motionevent.getAction())
        {
        default:
            flag = false;
            break;

        // Case 0 is ACTION_DOWN and case 1 is ACTION_UP. Every other action returns false, so it
        // is not consumed.
        case 0:
            touchStartX = motionevent.getX();
            touchStartY = motionevent.getY();
            BaseMessagesFragment.access$3700(fragment);
            break;

        case 1:
            float f = motionevent.getX() - touchStartX;
            motionevent.getY();
            fragment.stopVoiceRecording();
            Log2.debug();
            // Example: down at x 600 and up at x 50 gives f = -550, so access$2700 is skipped. Up
            // at x 200 gives -400, so it runs.
            if (f > -500F)
                BaseMessagesFragment.access$2700(fragment);
            break;
        }
        return flag;
    }
}

/*
 * Turns one touch gesture into at most one of three callbacks. ACTION_DOWN records the start
 * point, ACTION_UP measures the travel, and all other actions go to View's default handling.
 * Upward travel is tested first, and only when video is enabled, so a diagonal swipe counts as
 * upward only when its vertical part is larger than its horizontal part. A swipe shorter than the
 * threshold in every direction calls nothing.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The swipe control that answers a ringing call while the keyguard is up: a swipe to the left
 * ends the call (onReady), to the right answers it (onReset) and, when video is offered, upwards
 * answers with video (onDone). A swipe counts once it crosses a third of the control.
 */
public class ScreenLock extends View {

    private ActionCallback listener;
    private boolean videoEnabled;
    private float downX;
    private float downY;

    public ScreenLock(Context context) {
        super(context);
    }

    public ScreenLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenLockListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture; without it the view would not receive the
                // matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // Screen y grows downward, so the subtraction is reversed to make an upward swipe
                // positive.
                float dy = downY - event.getY();
                // With no listener set, the gesture is still consumed but does nothing.
                if (listener == null) {
                    return true;
                }
                // On a 300 by 600 view, up needs dy above 200 and above |dx|, while right or left
                // needs |dx| above 100. For example, dx 150 and dy 250 gives onDone with video on,
                // and onReset with video off.
                if (videoEnabled && dy > getHeight() / 3f && dy > Math.abs(dx)) {
                    listener.onDone();
                } else if (dx > getWidth() / 3f) {
                    listener.onReset();
                } else if (-dx > getWidth() / 3f) {
                    listener.onReady();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

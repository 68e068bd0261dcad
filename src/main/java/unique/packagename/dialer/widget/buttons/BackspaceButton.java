/*
 * A dialpad key that edits the attached text view. A press removes one character by sending it a
 * delete key event. The feedback hook clears the whole text and reports true.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackspaceButton extends TextButton {

    public BackspaceButton(final Context context) {
        super(context);
    }

    public BackspaceButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BackspaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void playSound() {
        super.playSound();
    }

    @Override
    public final void onPress() {
        super.onPress();
        deleteLastCharacter();
    }

    @Override
    public final void deleteLastCharacter() {
        // Only an ACTION_DOWN event is sent, so the deletion is done by the text view's own key
        // handling rather than by TextButton's string trimming. textView must be set before any
        // press.
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        this.textView.dispatchKeyEvent(keyEventDown);
    }

    @Override
    public final void setBusy(final boolean busy) {
        super.setBusy(busy);
    }

    @Override
    public final boolean isFeedbackEnabled() {
        super.isFeedbackEnabled();
        clearText();
        return true;
    }

}

/*
 * Text field that catches the Back key before the input method sees it and calls
 * notifyKeyboardHidden; other keys take the superclass pre-IME path. A listener can be stored with
 * setListener and is dropped when the view leaves its window.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Android's {@link EditText} omit Back key event. This custom edit text class detects Back key.
 */
public class ControlledEditText extends EditText {

    private EditTextListener mListener;

    public ControlledEditText(
                    Context context,
                    AttributeSet attrs){
        super(context, attrs);
    }

    public ControlledEditText(
                    Context context,
                    AttributeSet attrs,
                    int defStyle){
        super(context, attrs, defStyle);
    }

    public ControlledEditText(Context context){
        super(context);
    }

    @Override
    public boolean onKeyPreIme(
                    int keyCode,
                    KeyEvent event){
        boolean result;

        // Only the key code of the event is tested; the keyCode argument is not read here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            notifyKeyboardHidden();
            // Returning false leaves the Back event unconsumed, so it still continues through the
            // normal key handling after this hook.
            result = false;
        } else {
            // Other keys go to the pre-IME handler of the
            // superclass.
            result = super.onKeyPreIme(keyCode, event);
        }
        return result;
    }

    private void notifyKeyboardHidden(){
    }

    public void setListener(
                    EditTextListener listener){
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow(){
        // Clearing the reference on detach keeps the view from holding the listener once it has
        // left the window.
        mListener = null;
        super.onDetachedFromWindow();
    }
}

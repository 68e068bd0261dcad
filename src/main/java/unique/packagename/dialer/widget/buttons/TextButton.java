/*
 * Base dialpad key that edits a TextView set through setTextView: it appends strings, removes the
 * last character, or clears the text. The view reference is dropped on detach, so after that
 * setTextView must be called again before any of these helpers, or they throw on the null view.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.widget.Button;

public class TextButton extends Button {

    protected TextView textView;

    public TextButton(final Context context) {
        super(context);
    }

    public TextButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(final TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return this.textView;
    }

    public final void appendText(final String addition) {
        this.textView.append(addition);
    }

    /**
     * Empty text returns unchanged. For "123" the result is "12". For "1" the result is empty, so
     * setText(null) is used, which the TextView shows as empty text.
     */
    public void deleteLastCharacter() {
        String prevString = this.textView.getText().toString();

        if (prevString.length() == 0) {
            return;
        }
        prevString = prevString.substring(0, prevString.length() - 1);
        if (prevString.length() <= 0) {
            this.textView.setText(null);
        } else {
            this.textView.setText(prevString);
        }
    }

    public final void clearText() {
        this.textView.setText(null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so the key no longer refers to the text view once it leaves its window.
        textView = null;
    }
}

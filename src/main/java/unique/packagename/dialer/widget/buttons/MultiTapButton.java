/*
 * A dialpad key that cycles through several characters. A press appends the first character. The
 * feedback hook appends the second character and starts a cycle. A handler then keeps replacing
 * the last character with the next one in the list. cycleIndex is shared by the press, feedback
 * and handler paths, and zero means no cycle is running. The class also keeps a sound pool handed
 * in from outside and a lazily loaded static typeface.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

public class MultiTapButton extends TextButton {

    /**
     * Index in characters of the character the cycle last appended. onPress treats 0 as no cycle
     * running, which decides between appending and resetting.
     */
    int cycleIndex;

    /**
     * Must be set through setCharacters before any press: onPress reads element 0 and
     * isFeedbackEnabled reads length, so a null array throws.
     */
    String[] characters;

    private Context context;

    public MultiTapButton(final Context context) {
        super(context);
        this.context = context;
    }

    public MultiTapButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultiTapButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setCharacters(String[] characters) {
        this.characters = characters;
    }

    /**
     * Overridden empty, so callers of playSound on this key get no sound. The key plays only
     * through its explicit super.playSound calls.
     */
    @Override
    public final void playSound() {}

    // Replaces the last character with the next one of the cycle and reschedules itself.
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            // Worked step: with characters {"2","a","b","c"} and cycleIndex 3, the index wraps to
            // 0 and "2" replaces "c". Each step re-sends message 1, so the replacement repeats
            // every 600 ms.
            if (msg.what == 1) {
                deleteLastCharacter();
                if (++cycleIndex >= characters.length) {
                    cycleIndex = 0;
                }
                appendText(characters[cycleIndex]);
                vibrate();

                handler.sendEmptyMessageDelayed(1, 600L);
            }
        }
    };

    @Override
    public final void onPress() {
        // Appends the first character unless a multi-tap cycle is running, which is reset instead.
        if (cycleIndex == 0) {
            super.playSound();
            appendText(characters[0]);
        } else {
        	cycleIndex = 0;
        }
        super.onPress();
    }

    @Override
    public final void setBusy(final boolean busy) {
        super.setBusy(busy);
    }

    @Override
    public final boolean isFeedbackEnabled() {
        // A single-character key appends nothing here. Otherwise the second character is appended
        // and cycleIndex becomes 1, so the following onPress takes its reset branch.
        if(characters.length > 1) {
            super.playSound();
            appendText(characters[1]);
            cycleIndex = 1;
        }
        return super.isFeedbackEnabled();
    }
       
    /**
     * Supplied from outside through setSoundPool and dropped on detach, so getSoundPool returns
     * null until it is set and after the view leaves its window.
     */
    private SoundPool soundPool;
    
    @Override
    public SoundPool getSoundPool() {
        return soundPool;
    }

    public void setSoundPool(final SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool = null;
    }
    
    /**
     * Created on the first setVippieLikeFont call and reused by every later call in the process.
     */
    private static Typeface typeface;
    
    public static void setVippieLikeFont(TextView textView){
        if (typeface == null){
            typeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Roboto-Regular.ttf");
        }
        textView.setTypeface(typeface);
    }
}

/*
 * A multi-tap dialpad key whose three constructors all finish by calling setCustomFont, so every
 * instance gets the one typeface cached in MultiTapButton.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dialpad button that uses the Roboto font outside of layout edit mode.
 */
public class DialpadButtonVippie extends MultiTapButton {

    private void setCustomFont(Context context){
        // isInEditMode is true inside layout preview tools, so the font asset lookup through the
        // application class is not made there.
        if(!isInEditMode()){
            // setVippieLikeFont loads the typeface once per process and reuses it, so building
            // many keys reads the asset only once.
            setVippieLikeFont(this);
        }
    }
    
    public DialpadButtonVippie(Context context) {
        super(context);
        setCustomFont(context);
    }

    public DialpadButtonVippie(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public DialpadButtonVippie(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }
}

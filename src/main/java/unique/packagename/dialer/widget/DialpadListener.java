package unique.packagename.dialer.widget;

import unique.packagename.features.rates2.RateInfo;

/**
 * Interface that defines a {@link DialpadListener} that will be notified about {@link Dialpad} state.
 */
public interface DialpadListener {

    /**
     * Called when user press any button on dialpad and pass the button id.
     * 
     * @param id Button id.
     */
    void onButtonPressed(int id);

    /**
     * Notify that user has changed the number by some dialpad actions and pass new number.
     * 
     * @param number New number.
     * @param delta 1 after backspace, 2 when the number was set, otherwise 0
     */
    void onNumberChanged(String number, int delta);

    /**
     * Notify that user has requested to call voicemail.
     */
    void onVoicemailRequested();

    /**
     * Notify that user has requested to hide the dialpad view.
     */
    void onHideRequested();

    /**
     * Notify that Dialpad has received rate info about current number.
     * 
     * @param info About rate info.
     */
    void onRateReceived(RateInfo info);

}

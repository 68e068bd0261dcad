/*
 * Notified with one of AudioPlayer's STATE_ values each time the state changes.
 */
package unique.packagename.features.audio;

public interface PlayerStateListener {

    public void onStateChanged(int state);
}

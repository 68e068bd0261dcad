/*
 * Receives the emoticon a user taps in the picker grid.
 */
package unique.packagename.messages.widget;

import unique.packagename.messages.Emoticon;

public interface EmotIconPickedListener {

	void onEmotIconPicked(Emoticon emoticon);
}

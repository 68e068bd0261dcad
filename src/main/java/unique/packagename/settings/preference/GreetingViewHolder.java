/*
 * Caches the greeting row's child views. getView looks them up once and keeps the holder as the
 * row view's tag.
 */
package unique.packagename.settings.preference;

import android.widget.LinearLayout;
import android.widget.TextView;

final class GreetingViewHolder{
	GreetingViewHolder(final PreferenceGreetingVoicemail v)
	{
		owner = v;
	}
	final PreferenceGreetingVoicemail owner;
	LinearLayout micButton;
	TextView centerText;
	TextView leftText;
	LinearLayout playButton;
	LinearLayout deleteButton;
	TextView timeText;
}

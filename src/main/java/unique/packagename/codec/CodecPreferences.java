/*
 * Loads the stored enabled state and priority of each codec for the active profile into the shared
 * Codec constants, and returns all codecs sorted by priority.
 */
package unique.packagename.codec;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unique.packagename.settings.profile.ActiveProfile;

public final class CodecPreferences {
	public List<Codec>	sortedCodecs;
	
	private ActiveProfile	profileSettings = new ActiveProfile();

	/**
	 * Uses one preferences file per active profile, named codec_pref_ followed by the profile
	 * name.
	 */
	static String preferencesName(Context context) {
		return "codec_pref_" + ActiveProfile.getActiveProfileName(context);
	}

	public List<Codec> loadCodecs(final Context context)
	{
		// Load codecs from preferences
		final SharedPreferences prefs = context.getSharedPreferences(preferencesName(context), Context.MODE_PRIVATE);
		final Map<String, ?> prefsMap = prefs.getAll();

		// With an empty or missing preferences file, the codecs keep their current values; a codec
		// without a stored key is also left as it is.
		if (prefsMap != null && !prefsMap.isEmpty()) {
		
			for (Codec codec : Codec.values()) {
				if (prefs.contains(codec.name())) { 
					int priority = prefs.getInt(codec.name(), 0);
					
					// a negative stored priority marks a disabled codec
					if (priority >= 0) {
						codec.setPriority(priority);
						codec.setEnable(true);
					}
					else {
						// A stored -3 becomes priority 3 with the codec disabled.
						codec.setPriority(Math.abs(priority));
						codec.setEnable(false);
					}
				}
			}
		}
		
		sortedCodecs = Arrays.asList(Codec.values());
		Collections.sort(sortedCodecs, new CodecPriorityComparator());
		return sortedCodecs;
	}
	
}

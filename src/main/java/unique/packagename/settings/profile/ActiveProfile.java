package unique.packagename.settings.profile;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * This class handles work with user settings profiles.
 * Main task is to check if there is active profile, and get its name.
 */
public final class ActiveProfile
{
	/**
	 * Returns the name of the active profile, or "default" when no profile is marked active.
	 * @param context
	 * @return
	 */
	public static String getActiveProfileName(Context context)
	{
		// Stays null unless some stored flag is true, which makes the method fall back to
		// "default".
		String activeProfile = null;
		SharedPreferences profilesStorage = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
		Map<String, ?> profiles = profilesStorage.getAll();
		// Look for active profile
		if (!profiles.isEmpty())
		{
			for (String profileName : profiles.keySet())
			{
				// If several profiles are flagged true, whichever the map yields first wins, and
				// that order is unspecified.
				if(profilesStorage.getBoolean(profileName, false))
				{
					activeProfile = profileName;
					break;
				}
			}
		}
		 // Return either single active profile or default 
		 return (activeProfile != null) ? activeProfile : "default";
	}

}

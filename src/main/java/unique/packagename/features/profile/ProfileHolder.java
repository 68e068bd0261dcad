/*
 * Lazily creates one ProfilePreferences on the first getInstance call and returns it afterwards.
 */
package unique.packagename.features.profile;

public final class ProfileHolder {

    private static ProfileSource instance;

    public static ProfileSource getInstance() {
        if (instance == null) {
            instance = new ProfilePreferences();
        }
        return instance;
    }
}

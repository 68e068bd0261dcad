package unique.packagename.features;

/**
 * Interface between Fragments that want to hook onto Back button press and their hosting activity
 */
public interface BackHandlerInterface {
	/**
	 * Called from onStart of each fragment; the host should treat the latest call as the fragment
	 * that gets the next back press.
	 */
	void registerFragment(BackHandledFragment backHandledFragment);
}

package unique.packagename.registration.fragment;

/**
 * Told when the user picks a login mode.
 */
public interface LoginModeListener
{
	/**
	 * The user has selected a specific authentication mode.
	 * @param id the selected mode
	 */
	public void selectMode(int id);
}

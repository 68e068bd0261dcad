package unique.packagename.registration.fragment;

/**
 * Told when the user picks a registration mode.
 */
public interface RegistrationModeListener
{
	/**
	 * The user has selected a specific registration mode.
	 * @param id the selected mode
	 */
	public void selectMode(int id);
}

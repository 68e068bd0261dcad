package unique.packagename.registration;

/**
 * Holder class with no members.
 */
public final class RegistrationDialogs {
}

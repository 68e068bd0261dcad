package unique.packagename.activation;

/**
 * The activation service of the service locator.
 */
public interface ActivationMarker {
}

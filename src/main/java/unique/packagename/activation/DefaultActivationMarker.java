/*
 * Empty default implementation of the ActivationMarker interface, with no behavior.
 */
package unique.packagename.activation;

public class DefaultActivationMarker implements ActivationMarker {
}

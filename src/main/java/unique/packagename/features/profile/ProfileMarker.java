/*
 * Empty marker interface that declares no methods.
 */
package unique.packagename.features.profile;

public abstract interface ProfileMarker {
}

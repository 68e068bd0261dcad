package unique.packagename.features.profile;

/**
 * Marker implementation with no behaviour.
 */
final class ProfilePreferences$1 implements ProfileMarker {
}

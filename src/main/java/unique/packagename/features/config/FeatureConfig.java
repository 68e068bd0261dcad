/*
 * Holds a single compile-time constant, defaultFeature, fixed at zero.
 */
package unique.packagename.features.config;

/**
 * Build-time feature configuration.
 */
public final class FeatureConfig {
	public static final int defaultFeature = 0;
}

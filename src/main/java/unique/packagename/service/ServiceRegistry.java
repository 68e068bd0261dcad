/*
 * Static, synchronized holder; setConfig replaces any earlier configuration with the latest one.
 */
package unique.packagename.service;

/**
 * Holds the service configuration registered at start-up.
 */
public final class ServiceRegistry {

	private static ServiceConfig config;

	public static synchronized void setConfig(ServiceConfig serviceConfig) {
		config = serviceConfig;
	}
}

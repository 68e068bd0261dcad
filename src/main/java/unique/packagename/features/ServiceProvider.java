package unique.packagename.features;

import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.rates2.RateChecker;
import unique.packagename.features.geolocation.GeolocationReceiver;

/**
 * Provides access to defined services.
 */
public interface ServiceProvider {
    /**
     * Returns instance of a location service.
     * @return the location service
     */
    GeolocationReceiver getGeolocationReceiver();

    /**
     * Returns instance of a balance service.
     * @return the balance service
     */
  BalanceProvider getBalanceProvider();

    /**
     * Returns instance of a contact service.
     * @return contact service
     */
  RateChecker getRateChecker();
}

/*
 * Keeps one lazily created locator that hands out the balance, rate-checking and geolocation
 * services. Each service object is created with the locator, so every getter call returns the same
 * object for the life of the process.
 */
package unique.packagename.features;

import unique.packagename.activation.ActivationMarker;
import unique.packagename.activation.DefaultActivationMarker;
import unique.packagename.features.balance.BalanceProvider;
import unique.packagename.features.balance.BalanceProviderImpl;
import unique.packagename.features.callhistory.CallHistoryService;
import unique.packagename.features.rates2.RateChecker;
import unique.packagename.features.rates2.RateCheckerImpl;
import unique.packagename.features.geolocation.GeolocationReceiver;

/**
 * Service locator pattern implementation.
 */
public class ServiceLocator implements ServiceProvider {
  /**
   * Declared as the interface type and filled only by getInstance.
   */
  private static ServiceProvider instance = null;

  private BalanceProvider balanceProvider = new BalanceProviderImpl();
  /**
   * Backs getRateChecker.
   */
  private RateChecker rateChecker = new RateCheckerImpl();
  private CallHistoryService callHistoryService = null;
  @SuppressWarnings("unused")
  private ActivationMarker activationService = new DefaultActivationMarker();
  private GeolocationReceiver geolocationReceiver = new GeolocationReceiver();

  /**
   * Returns single instance of service provider.
   */
  public static ServiceProvider getInstance() {
    // Locking on the class object stops two threads that call this at the same time from each
    // creating a locator.
    synchronized (ServiceLocator.class) {
      if (instance == null) {
        instance = new ServiceLocator();
      }
    }
    return instance;
  }

  /**
   * Private so that getInstance is the only way to obtain a locator.
   */
  private ServiceLocator() {
  }


  /**
   * Hands out the one receiver created with the locator; no new object is made per call.
   */
  @Override
  public final GeolocationReceiver getGeolocationReceiver() {
    return geolocationReceiver;
  }

  @Override
  public final BalanceProvider getBalanceProvider() {
    return balanceProvider;
  }

  @Override
  public final RateChecker getRateChecker() {
    return rateChecker;
  }
}

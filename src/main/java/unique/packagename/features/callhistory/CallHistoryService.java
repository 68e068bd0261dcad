package unique.packagename.features.callhistory;

/**
 * The call history service of the service locator.
 */
public interface CallHistoryService {
}

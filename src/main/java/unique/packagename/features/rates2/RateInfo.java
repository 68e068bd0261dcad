/*
 * Immutable holder for one rate lookup result, built by RateCheckerImpl from the destination, the
 * call rate, the SMS rate and the queried number, which is stored as the prefix. Duration is
 * always null, and toString prints every field.
 */
package unique.packagename.features.rates2;

/**
 * Keeps rate information.
 * 
 */
public final class RateInfo {
    
    public final String mDestination;
    public final String mRate;
    public final String mSmsRate;
    public final String mDuration;
    public final String mPrefix;
    
    RateInfo(String destination, String rate, String receivedSmsRate, String prefix) {
        mDestination = destination;
        mRate = rate;
        mDuration = null;
        mPrefix = prefix;
        mSmsRate = receivedSmsRate;
    }
    
    @Override
    public final String toString() {
        return "RateInfo [mDestination=" + mDestination + ", mRate=" + mRate + ", mSmsRate="
                + mSmsRate + ", mDuration=" + mDuration + ", mPrefix=" + mPrefix + "]";
    }

}

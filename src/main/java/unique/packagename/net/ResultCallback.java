/*
 * Reports an outcome through onComplete as a boxed Boolean, which can be null, so implementations
 * that unbox it directly can throw.
 */
package unique.packagename.net;

public interface ResultCallback {
    
    public void onComplete(Boolean result);

}

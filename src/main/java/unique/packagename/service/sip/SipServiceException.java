/*
 * Checked exception carrying the failing wrapper call and its status.
 */
package unique.packagename.service.sip;

public final class SipServiceException extends Exception 
{
	public SipServiceException() {
	}
	
	public SipServiceException(String detailMessage) {
    	super(detailMessage);
    }
}

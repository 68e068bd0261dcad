/*
 * Describes one SOAP operation: endpoint url, SOAP action, request body, and how to turn the reply
 * object into a result.
 */
package unique.packagename.net;

import org.ksoap2.serialization.SoapObject;

public abstract class SoapService {

    public abstract Object parseResponse(SoapObject callResult);

    public abstract String getUrl();

    public abstract SoapObject buildRequest();

    public abstract String getSoapAction();

}

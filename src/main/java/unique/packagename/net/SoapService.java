package unique.packagename.net;

public abstract class SoapService {

    public abstract Object parseResponse(org.a.a.h callResult);

    public abstract String getUrl();

    public abstract org.a.a.h buildRequest();

    public abstract String getSoapAction();

}

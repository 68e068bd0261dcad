package unique.packagename.net;

public final class CallResult {

    public final int statusCode;
    public static int STATUS_SUCCESS = 1;
    public static int STATUS_ERROR = 2;
    public final org.a.a.h response;
    @SuppressWarnings("unused")
    private final Exception exception;

    public CallResult(final int statusCode, final org.a.a.h response, final Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

}

/*
 * Wraps the outcome of one server request: a ResultStatus plus either string values, a message
 * text or string resource id, and an optional exception. Status and values are read through the
 * chain of first children, so a result with children reports what its deepest first child holds.
 */
package unique.packagename.net;

import com.northeastvoip.ocy.R;

import java.util.List;

/**
 * Represents result of http connector request
 */
public final class ActionResult {

    private ResultStatus status;
    public int messageResId;
    private int code;
    private Exception exception;
    private String message;
    private String[] values;
    List<ActionResult> children;

    public ActionResult(ResultStatus status, String[] values) {
        this.status = status;
        this.values = values;
    }

    public ActionResult(ResultStatus status, String message, Exception exception) {
        this.status = status;
        this.message = message;
        this.exception = exception;
    }

    public ActionResult(ResultStatus status, int message, Exception exception) {
        this.status = status;
        messageResId = message;
        this.exception = exception;
    }

    /**
     * Used for HTTP-level failures: the message is always the connection-failed string resource,
     * and code keeps the numeric code.
     */
    public ActionResult(ResultStatus status, int code) {
        this.status = status;
        messageResId = R.string.http_connection_failed;
        this.code = code;
    }

    public ActionResult() {
    }

    public final ResultStatus getStatus() {
        ActionResult result = this;
        // Follows children.get(0) down to a leaf; an empty children list makes get(0) throw
        // IndexOutOfBoundsException.
        while (result.children != null) {
            result = result.children.get(0);
        }
        return result.status;
    }

    public final String[] getValues() {
        ActionResult result = this;
        while (result.children != null) {
            result = result.children.get(0);
        }
        return result.values;
    }
}

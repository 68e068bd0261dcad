/*
 * Receives an upload task's result array, plus its built message on success.
 */
package unique.packagename.messages.outgoing;

import com.jalvatra.messages.Message;

public interface SendCallback
{
    public void onSuccess(final String [] result, final Message message);
    public void onError(final String [] result);
}

/*
 * Runs one SOAP call off the UI thread for a subclass that supplies the service and receives the
 * outcome. onPreExecute shows a progress dialog, the background step posts the service's request
 * and wraps the reply or error in a CallResult, and onPostExecute closes the dialog and passes
 * that result to onServiceResult. A delayed handler message cancels the task after 30 seconds, and
 * onCancelled then shows an error alert in place of a result.
 */
package unique.packagename.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.northeastvoip.ocy.R;
import com.jalvatra.log.Log2;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapRequestTask extends AsyncTask<String, Void, CallResult> {

    public abstract SoapService getService();

    public abstract void onServiceResult(CallResult result);

    protected Context context;
    private ProgressDialog progressDialog;
    private boolean showProgress;

    /**
     * The progress dialog is enabled here, and nothing shown turns it off.
     */
    public SoapRequestTask(final Context context) {
        this.context = context;
        showProgress = true;
    }

    @Override
    protected CallResult doInBackground(final String... params) {
        // The params passed to execute are ignored; the request comes from getService().
        return callService();
    }

    @Override
    protected void onPostExecute(final CallResult result) {
        if (showProgress) {
            // The dialog was created in onPreExecute, so it exists whenever showProgress is true.
            progressDialog.dismiss();
        }
        onServiceResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null, context.getResources().getText(
                    R.string.callback_message_connecting));
        }
    }

    private CallResult callService() {

        // Message 0 fires after 30000 ms and cancels the task if it is still running.
        timeoutHandler.sendEmptyMessageDelayed(0, 30000);

        final SoapService service = getService();
        CallResult result;
        try {
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
            // The dotNet flag makes ksoap2 serialize the envelope in the form .NET web services
            // expect.
            envelope.dotNet = true;
            envelope.bodyOut = service.buildRequest();

            final HttpTransportSE transport = new HttpTransportSE(service.getUrl());
            transport.call(service.getSoapAction(), envelope);

            if (envelope.bodyIn instanceof SoapFault) {
                // SoapFault extends IOException, so this throw lands in the IOException catch
                // below and becomes an error result.
                throw (SoapFault) envelope.bodyIn;
            }

            final KvmSerializable response = (KvmSerializable) envelope.bodyIn;

            final Object result1;
            // With zero properties the value is null, with one it is that property, and with three
            // it is a Vector of all three in order.
            if (response.getPropertyCount() == 0) {
                result1 = null;
            } else if (response.getPropertyCount() == 1) {
                result1 = response.getProperty(0);
            } else {
                final Vector<Object> tmp = new Vector<Object>();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    tmp.add(response.getProperty(i));
                }
                result1 = tmp;
            }
            
            // A list of properties is no SoapObject: the response itself holds them in order.
            result = new CallResult(CallResult.STATUS_SUCCESS, result1 instanceof Vector ? (SoapObject) response : (SoapObject) result1, null);
        } catch (final IOException e) {
            Log2.info("IOStream problem with connection to remote server", e);
            // Both failure paths return STATUS_ERROR with no data and keep the exception for the
            // caller.
            result = new CallResult(CallResult.STATUS_ERROR, null, e);
        } catch (final XmlPullParserException e) {
            Log2.info("XmlPullParserException problem with connection to remote server", e);
            result = new CallResult(CallResult.STATUS_ERROR, null, e);
        }
        return result;
    }

    // Cancels the task when the request takes too long
    private Handler timeoutHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // cancel(true) interrupts the background thread, so onCancelled runs instead
                    // of onPostExecute.
                    if (!isCancelled()) {
                        cancel(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (showProgress) {
            progressDialog.dismiss();
        }
        // The alert is built with the task's context, so it needs a context that can still show
        // windows.
        final AlertDialog.Builder alertBder = new AlertDialog.Builder(context);
        alertBder.setTitle(R.string.regstate_error_title);
        alertBder.setMessage(R.string.regstate_server_error);
        alertBder.setPositiveButton(R.string.callback_message_ok, null);
        alertBder.show();
    }

}

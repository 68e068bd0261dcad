/*
 * Handler bound to the looper of the thread that creates it, handling three message kinds. 5 shows
 * msg.obj as a long toast. 6 shows string resource arg1, formatted with the optional Object[] in
 * obj. 7 updates the application foreground flag.
 */
package unique.packagename;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.log.Log2;

/**
 * handler for showing toasts and setting application foreground flag
 */
public final class ToastHandler extends Handler {

    protected ToastHandler() {
        super();
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any other what value matches no case and is ignored.
        switch (msg.what) {
            case 5:
                String text = (String) msg.obj;
                Toast.makeText(VippieApplication.context, text, Toast.LENGTH_LONG).show();
                break;

            case 6:
                int resId = msg.arg1;
                Object[] formatArgs = (Object[]) msg.obj;
                // A null obj loads the plain string; otherwise obj is passed as the format
                // arguments.
                text = formatArgs != null ?
                        VippieApplication.context.getString(resId, formatArgs) :
                        VippieApplication.context.getString(resId);

                Toast.makeText(VippieApplication.context, text, Toast.LENGTH_LONG).show();
                break;

            case 7:
                Boolean isForeground = (Boolean) msg.obj;
                // The callback fires only on a real change: sending true twice calls
                // onForegroundChanged once.
                if (VippieApplication.baseForeground != isForeground.booleanValue()) {
                    VippieApplication.baseForeground = isForeground;
                    VippieApplication.onForegroundChanged(isForeground.booleanValue());
                    String.format("Application set foreground: %b", isForeground);
                    Log2.verbose();
                } else {
                    String.format("Application set foreground skipped, app is in foreground: %b",
                            isForeground);
                    Log2.verbose();
                }
                break;
        }

    }

}

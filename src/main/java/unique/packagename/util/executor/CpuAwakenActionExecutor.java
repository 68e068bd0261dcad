/*
 * Holds a partial wake lock so the CPU stays awake while actions run. The lock is created in
 * start, acquired when a post flips running to true, and released when the worker goes idle or
 * stop is called. Errors from acquiring or releasing are logged, not thrown.
 */
package unique.packagename.util.executor;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public abstract class CpuAwakenActionExecutor<T> extends ActionExecutor<T> {

    private Context context;
    PowerManager.WakeLock wakeLock;

    public CpuAwakenActionExecutor(Context context) {
        this.context = context;
    }

    /**
     * setRunning calls this only when the flag actually changes, so repeated posts while busy do
     * not acquire the lock again.
     */
    @Override
    protected final void onRunningChanged(boolean running) {
        super.onRunningChanged(running);

        if (running) {
            if (wakeLock != null) {
                try {
                    wakeLock.acquire();
                } catch (Exception e) {
                    Log.w("CpuAwakenActionExecutor", "error acquiring cpu wake lock: " + e);
                }
            }
        } else {
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                Log.w("CpuAwakenActionExecutor", "CpuAwakenActionExecutor error releasing cpu wake lock: " + e);
            }
        }
    }

    @Override
    public final synchronized void start() {
        super.start();
        // The lock is created once and reused across stop and start; before the first start it is
        // null, and running changes acquire nothing.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    CpuAwakenActionExecutor.class.getName()
            );
        }
    }

    @Override
    public final synchronized void stop() {
        super.stop();
        releaseWakeLock();
    }

}

/*
 * Executor whose posted actions are Runnables, each run on the worker thread while the wake lock
 * is held.
 */
package unique.packagename.util.executor;

import android.content.Context;

@SuppressWarnings("rawtypes")
public final class RunnableActionExecutor extends CpuAwakenActionExecutor {

    @Override
    public final void process(Object action) {
        ((Runnable) action).run();
    }

    public RunnableActionExecutor(Context context) {
        super(context);
    }

}

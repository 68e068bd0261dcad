/*
 * Runs posted actions one at a time and in posting order on a single worker thread. post queues an
 * action and wakes the worker. The executor object is the monitor that post and the worker share.
 * The running flag reports busy or idle changes through onRunningChanged. start must come before
 * post, which throws while no worker exists.
 */
package unique.packagename.util.executor;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ActionExecutor<T> {

    private boolean running;
    T current;
    Queue<T> queue = new LinkedList<T>();
    private ExecutorThread worker;

    protected void onRunningChanged(boolean running) {

    }

    public final synchronized void post(T action) {
        if (worker == null) {
            throw new IllegalStateException("Executor not inited");
        }

        queue.offer(action);

        String.format("ActionExecutor post action:%s current:%s total:%d", action, current,
                queue.size()
        );

        notifyWorker();
    }

    private synchronized void notifyWorker() {
        setRunning(true);
        notifyAll();
    }

    void setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
            onRunningChanged(running);
        }
    }

    public abstract void process(T action);

    public synchronized void start() {
        if (worker == null) {
            worker = new ExecutorThread(this);
            worker.start();
        }
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

}

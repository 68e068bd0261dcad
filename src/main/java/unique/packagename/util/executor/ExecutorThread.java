/*
 * Worker loop for ActionExecutor. It takes queued actions one at a time under the executor's
 * monitor, then calls process outside it, so post is not blocked while an action runs. On an empty
 * queue it marks the executor idle and waits for post's notifyAll. An interrupt from stop ends the
 * loop.
 */
package unique.packagename.util.executor;

final class ExecutorThread extends Thread {

    ExecutorThread(ActionExecutor e) {

        super();
        this.executor = e;
        this.lock = e;
    }

    final ActionExecutor executor;

    private final Object lock;

    @Override
    public final void run() {
        super.run();

        while (!isInterrupted()) {

            Object current = takeNext();

            // takeNext returns null after an interrupt; this check keeps that null from being
            // processed.
            if (isInterrupted()) {
                break;
            }

            executor.current = current;
            executor.process(current);
            executor.current = null;
        }
    }

    private Object takeNext() {

        synchronized (lock) {

            while (true) {

                Object item = executor.queue.poll();

                if (item != null) {
                    return item;
                }

                try {
                    executor.setRunning(false);

                    lock.wait();

                } catch (InterruptedException e) {
                    interrupt();
                    return item;
                }
            }
        }
    }

}

/*
 * TaskExecutor wraps every task in this, so a null task runs as a no-op instead of being rejected
 * by the pool.
 */
package app.thread;

/**
 * 包装待执行的任务，任务为空时不执行
 */
public class SafeRunnable implements Runnable {
    private Runnable task;

    public SafeRunnable(Runnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        if (task != null) {
            task.run();
        }
    }
}

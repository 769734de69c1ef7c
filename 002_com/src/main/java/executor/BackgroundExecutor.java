package executor;

import android.os.Handler;

import app.thread.TaskExecutor;

/**
 * 后台任务执行器: the program's TaskExecutor under the name that its callers use; each call is handed to it.
 *
 */
public final class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private BackgroundExecutor() {
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * 获取后台HandlerThread对应的Handler
     *
     * @return 后台Handler
     */
    public Handler getHandler() {
        return TaskExecutor.getInstance().getBackgroundHandler();
    }

    /**
     * 获取主线程Handler
     *
     * @return 主线程Handler
     */
    public Handler getMainHandler() {
        return TaskExecutor.getInstance().getMainHandler();
    }

    /**
     * 在线程池中执行任务
     *
     * @param runnable 待执行的任务
     */
    public static void execute(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 提交任务，TaskExecutor的cancelPending会将其释放
     *
     * @param runnable 待执行的任务
     */
    public static void submit(Runnable runnable) {
        TaskExecutor.getInstance().submit(runnable);
    }

    /**
     * 派发任务到主线程
     *
     * @param runnable 待执行的任务
     */
    public static void postTask(Runnable runnable) {
        TaskExecutor.getInstance().getMainHandler().post(runnable);
    }
}

package dao.rx;

import org.greenrobot.greendao.annotation.apihint.Experimental;

import rx.Scheduler;

/**
 * Holds a greenDAO object with an optional RxJava {@link Scheduler}.
 */
@Experimental
public class DaoSessionHolder extends SchedulerHolder {

    /**
     * The session is set once per instance and cannot be reassigned.
     */
    private final org.greenrobot.greendao.a_2 session;

    /**
     * This constructor uses the no-argument super constructor, so the scheduler is null.
     */
    public DaoSessionHolder(org.greenrobot.greendao.a_2 session) {
        this.session = session;
    }

    public DaoSessionHolder(org.greenrobot.greendao.a_2 session, Scheduler scheduler) {
        super(scheduler);
        this.session = session;
    }
}

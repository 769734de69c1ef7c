/*
 * Pairs a greenDAO session with a Scheduler kept in SchedulerHolder. The one-argument constructor
 * leaves the scheduler null, and the two-argument one stores whatever it is given.
 */
package dao.rx;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.annotation.apihint.Experimental;

import rx.Scheduler;

/**
 * Holds a greenDAO object with an optional RxJava {@link Scheduler}.
 */
@Experimental
public class DaoSessionHolder extends SchedulerHolder {

    private final AbstractDaoSession session;

    public DaoSessionHolder(AbstractDaoSession session) {
        this.session = session;
    }

    public DaoSessionHolder(AbstractDaoSession session, Scheduler scheduler) {
        super(scheduler);
        this.session = session;
    }
}

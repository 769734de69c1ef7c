/*
 * Pairs a greenDAO DAO with an optional Scheduler kept in SchedulerHolder.
 */
package dao.rx;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.annotation.apihint.Experimental;

import rx.Scheduler;

/**
 * Wraps a DAO with an optional RxJava {@link Scheduler}.
 */
@Experimental
public class DaoWrapper<T, K> extends SchedulerHolder {
    private final AbstractDao<T, K> dao;

    @Experimental
    public DaoWrapper(AbstractDao<T, K> dao) {
        // Gives the same state as passing null to the two-argument constructor.
        this(dao, null);
    }

    @Experimental
    public DaoWrapper(AbstractDao<T, K> dao, Scheduler scheduler) {
        super(scheduler);
        this.dao = dao;
    }

}

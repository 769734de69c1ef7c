/*
 * Base class holding one Scheduler for subclasses; the no-argument constructor stores null, so
 * subclasses must cope with a missing scheduler.
 */
package dao.rx;

import org.greenrobot.greendao.annotation.apihint.Experimental;
import org.greenrobot.greendao.annotation.apihint.Internal;

import rx.Scheduler;

/** Scheduler holder */
@Internal
class SchedulerHolder {
    protected final Scheduler scheduler;

    SchedulerHolder() {
        this.scheduler = null;
    }

    @Experimental
    SchedulerHolder(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}

package app.helper.scheduler;

import io.reactivex.Scheduler;

/**
 * Supplies the scheduler that results are observed on.
 */
public interface SchedulerProvider {
    Scheduler ui();
}

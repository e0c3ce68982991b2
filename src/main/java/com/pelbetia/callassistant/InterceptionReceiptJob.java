/*
 * Runs the receipt retry job off the main thread on a private single-thread executor, so job runs
 * of this service execute one at a time in arrival order.
 */
package com.pelbetia.callassistant;

import android.app.job.JobParameters;
import android.app.job.JobService;

import tasks.JobRunnable;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 回执补发 JobService。 */
public final class InterceptionReceiptJob extends JobService {

    public static final int stable = 0;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a task still running when the service is torn down.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Intrinsics.checkNotNullParameter(params, "params");
        JobRunnable task = new JobRunnable(this, 9, params);
        this.executor.execute(task);
        // True tells the system the work continues on the executor after this returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // True asks the scheduler to run the stopped job again later.
        return true;
    }
}

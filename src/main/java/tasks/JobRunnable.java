package tasks;

import android.app.job.JobParameters;

import com.pelbetia.callassistant.InterceptionReceiptJob;
import com.pelbetia.callassistant.ReceiptRecorder;

/** The receipt job's work (kind 9): drain, then finish the job, asking for a retry when the drain says so. */
public final class JobRunnable implements Runnable {
    public final InterceptionReceiptJob job;
    public final int kind;
    public final JobParameters params;

    public JobRunnable(InterceptionReceiptJob job, int kind, JobParameters params) {
        this.job = job;
        this.kind = kind;
        this.params = params;
    }

    @Override
    public void run() {
        job.jobFinished(params, ReceiptRecorder.drainPendingReceipts(job));
    }
}

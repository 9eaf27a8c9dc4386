// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served). It is a
// platform android.app.job.JobService: JobScheduler starts and stops it, and it forwards to the
// onStartJob/onStopJob(JobParameters) that a job's service overrides. The service is declared in
// the manifest with the BIND_JOB_SERVICE permission.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /**
     * Returns true while work goes on in the background, false when the job is done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Returns true to have the job scheduled again.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params.getExtras().getString(GooglePlayDriver.EXTRA_TAG)));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params.getExtras().getString(GooglePlayDriver.EXTRA_TAG)));
    }
}

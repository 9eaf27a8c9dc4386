// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher, not served).
// Instead of Google Play services it schedules through Android's own JobScheduler: the job's
// JobService (a platform JobService, see JobService) runs as soon as the platform allows.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class GooglePlayDriver {

    /** Key of the job's tag in the platform job's extras. */
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One platform job per tag: scheduling a tag again replaces the pending one. A zero deadline
     * asks for the job to run now.
     */
    boolean schedule(Job job) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.getTag());
        JobInfo jobInfo = new JobInfo.Builder(job.getTag().hashCode(),
                new ComponentName(context, job.getService()))
                .setOverrideDeadline(0)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS;
    }
}

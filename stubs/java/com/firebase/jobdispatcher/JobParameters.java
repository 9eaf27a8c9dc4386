// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher, not served): what
// JobService hands to onStartJob/onStopJob, the tag of the running job.
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}

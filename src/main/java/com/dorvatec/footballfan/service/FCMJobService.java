package com.dorvatec.footballfan.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class FCMJobService extends JobService {

    /**
     * Returning false marks the job as finished as soon as it starts.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        //Return true indicates that the job has work in progress on a background thread
        //Return false when job has finished work and does not need to be called anymore
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}

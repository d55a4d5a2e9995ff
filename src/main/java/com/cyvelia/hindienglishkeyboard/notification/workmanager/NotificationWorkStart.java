/*
 * Worker whose only job is to register NotificationWorkManager as unique periodic work that runs
 * every 12 hours, and only while a network connection is available. The unique name is the
 * worker's class name and the policy is KEEP, so running this again while that schedule exists
 * leaves it unchanged instead of restarting the 12-hour period.
 */
package com.cyvelia.hindienglishkeyboard.notification.workmanager;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class NotificationWorkStart extends Worker {

    /**
     * Work Request
     */
    private PeriodicWorkRequest mPeriodicWorkRequest;


    public NotificationWorkStart(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The tag also uses the class name, so the work can be looked up or cancelled by tag as
        // well as by unique name.
        mPeriodicWorkRequest = new PeriodicWorkRequest.Builder(NotificationWorkManager.class, 12, TimeUnit.HOURS)
                .addTag(NotificationWorkManager.class.getName())
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(NotificationWorkManager.class.getName(), ExistingPeriodicWorkPolicy.KEEP, mPeriodicWorkRequest);

        return Result.success();
    }
}

/*
 * Worker that posts one local notification each time WorkManager runs it. The title is the app
 * name, the text is a fixed description string and the tap intent comes from
 * AppUtils.getSplashIntent. It always returns success, so WorkManager does not retry it.
 * NotificationWorkStart schedules it every 12 hours.
 */
package com.cyvelia.hindienglishkeyboard.notification.workmanager;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.helper.AppUtils;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.application.BaseApplication;

public class NotificationWorkManager extends Worker {

    Context context;
    String channelId = null;

    public NotificationWorkManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        context = getApplicationContext();

        // The "ANDROID" suffix keeps these reminders on a different channel from the "PUSH"
        // channel that FCM messages use.
        channelId = context.getPackageName().concat("ANDROID");
        Intent intent = AppUtils.getSplashIntent(context);
        String title = context.getResources().getString(R.string.app_name);
        String description = context.getResources().getString(R.string.notification_description);
        // The cast requires the application class to be BaseApplication, which supplies a fresh
        // notification ID for each run.
        int id = ((BaseApplication) getApplicationContext()).generateId();
        AppUtils.showNotification(context, channelId, id, title, description, intent);
        return Result.success();
    }
}

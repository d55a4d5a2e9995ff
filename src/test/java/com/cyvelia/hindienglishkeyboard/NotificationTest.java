/*
 * Tests for the reminder notification and for push messages. Opening the home screen enqueues a
 * one-time starter request under a tag. Running that starter's worker by hand enqueues a unique
 * periodic reminder, and running the reminder's worker posts the notification. The workers are
 * created and run synchronously through runWorker rather than by WorkManager's scheduler. Their
 * stored WorkSpec rows are read to check delay, interval and constraints. The push tests call
 * FCMIntentService.onMessageReceived directly and read the posted notifications through the shadow
 * NotificationManager.
 */
package com.cyvelia.hindienglishkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.common.module.storage.AppPref;
import com.cyvelia.hindienglishkeyboard.activities.MainActivity;
import com.cyvelia.hindienglishkeyboard.activities.SplashActivity;
import com.cyvelia.hindienglishkeyboard.notification.push.service.FCMIntentService;
import com.cyvelia.hindienglishkeyboard.notification.workmanager.NotificationWorkManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder, through its two workers, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Runs each task on the calling thread, so everything the worker hands to its executors
     * finishes inside runWorker.
     */
    private static final Executor DIRECT = Runnable::run;

    /** Runs the stored request's worker as WorkManager would: created by the default factory from its class name. */
    private static void runWorker(Context context, WorkSpec spec) {
        // The parameters carry the stored request's id, empty input data, no tags and a run
        // attempt of 0.
        WorkerParameters params = new WorkerParameters(UUID.fromString(spec.id), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, DIRECT, new WorkManagerTaskExecutor(DIRECT),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, spec.workerClassName, params);
        // The cast assumes both workers extend the synchronous Worker class. doWork then runs on
        // the test thread and must report success.
        assertEquals(ListenableWorker.Result.success(), ((androidx.work.Worker) worker).doWork());
    }

    /**
     * The stored WorkSpec carries the initialDelay, intervalDuration and constraints fields that
     * the test reads. get() blocks until the single background query returns.
     */
    private static WorkSpec spec(WorkInfo info) throws Exception {
        // Room refuses queries on the main (test) thread.
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance().getWorkDatabase()
                .workSpecDao().getWorkSpec(info.getId().toString())).get();
    }

    /**
     * Keeps list order, so two id lists are equal only when they hold the same requests in the
     * same order.
     */
    private static List<UUID> ids(List<WorkInfo> infos) {
        List<UUID> ids = new ArrayList<>();
        for (WorkInfo info : infos) {
            ids.add(info.getId());
        }
        return ids;
    }

    /**
     * String.valueOf turns a missing title into "null" rather than throwing. The method returns
     * null when no posted notification has that title.
     */
    private static Notification find(Context context, String title) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private static void assertOpensSplash(Notification n) {
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void homeSchedulesReminderThatPostsNotificationOpeningSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager wm = WorkManager.getInstance(app);
        String startTag = "com.cyvelia.hindienglishkeyboard.notification.workmanager.NotificationWorkStart";
        // Starter requests that already exist are removed from the count below, so the count
        // covers only the request this setup added.
        List<UUID> before = ids(wm.getWorkInfosByTag(startTag).get());
        Robolectric.buildActivity(MainActivity.class).setup();
        List<WorkInfo> enqueued = new ArrayList<>(wm.getWorkInfosByTag(startTag).get());
        enqueued.removeIf(info -> before.contains(info.getId()));
        assertEquals(1, enqueued.size());
        WorkSpec start = spec(enqueued.get(0));
        // The starter's delay must fall between 0 and one day, that is 86,400,000 ms.
        assertTrue(start.initialDelay >= 0 && start.initialDelay <= TimeUnit.DAYS.toMillis(1));

        runWorker(app, start);
        // The periodic reminder is unique work named after the NotificationWorkManager class.
        List<WorkInfo> periodic = wm.getWorkInfosForUniqueWork(NotificationWorkManager.class.getName()).get();
        assertEquals(1, periodic.size());
        WorkSpec reminder = spec(periodic.get(0));
        // Twelve hours is 43,200,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(12), reminder.intervalDuration);
        assertEquals(NetworkType.CONNECTED, reminder.constraints.getRequiredNetworkType());

        runWorker(app, reminder);
        // The reminder uses the app name as its title, and that title is what find searches for.
        Notification n = find(app, app.getString(R.string.app_name));
        assertNotNull(n);
        assertEquals(app.getString(R.string.notification_description), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensSplash(n);

        // Every home start enqueues the starter again; the periodic reminder is kept, not doubled.
        runWorker(app, start);
        // Equal id lists show that the same single periodic request survives a second run of the
        // starter.
        assertEquals(ids(periodic), ids(wm.getWorkInfosForUniqueWork(NotificationWorkManager.class.getName()).get()));
    }

    /**
     * The "gcm.n.e" and "gcm.notification.body" keys give the message a notification part. Its
     * body becomes the notification title, and the "description" data value becomes the text.
     */
    private static RemoteMessage message(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.body", body);
        bundle.putString("description", "Details of " + body);
        bundle.putString("id", "7");
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushMessageShowsNotificationOpeningSplash() {
        // The service is only created, never started, and the test delivers the message to it
        // directly.
        FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
        service.onMessageReceived(message("New themes"));
        Notification n = find(service, "New themes");
        assertNotNull(n);
        assertEquals("Details of New themes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensSplash(n);
    }

    @Test
    public void pushPostsNothingWithAdsRemovedOrWithoutNotificationPart() {
        Application app = RuntimeEnvironment.getApplication();
        FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
        // The first message carries data only. The second has a notification part but arrives
        // after REMOVE_ADS_KEY is set, and neither one posts anything.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("description", "data only");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        AppPref.getInstance(app).setValue("REMOVE_ADS_KEY", true);
        service.onMessageReceived(message("Sale"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}

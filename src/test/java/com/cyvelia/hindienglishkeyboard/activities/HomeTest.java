/*
 * Robolectric tests drive the home activity that setUp builds: each test taps views or menu items,
 * lets the main looper run, and reads what the activity started from its shadow. setUp starts the
 * test server, runs the activity through its lifecycle, idles two seconds of looper time, then
 * clears the started-intent queue so assertions see only intents from the test's own actions. tap,
 * started and enqueuedReminders are shared helpers: tap clicks and drains posted work, started
 * pops one intent and reduces it to a class name or action, and enqueuedReminders counts reminder
 * work still waiting. Order inside a test matters because each read of the next started intent
 * consumes it.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.helper.AppConfig;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;
import com.cyvelia.hindienglishkeyboard.notification.workmanager.NotificationWorkStart;
import com.google.android.material.navigation.NavigationView;
import com.module.activitys.ExitActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's cards, info, back, drawer, microphone request and reminder. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private MainActivity activity;
    /**
     * Robolectric shadow of the activity; it keeps a queue of the intents the activity started,
     * which the tests pop one at a time.
     */
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // The user looks at the screen a moment before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Launching, or the work that ran in the two idle seconds, may already have started
        // activities; clearing them makes the first intent each test reads come from its own tap.
        shadow.clearNextStartedActivities();
    }

    /**
     * A click may only post work to the main looper, and idle() runs that work so the started
     * intent is queued before the caller reads it. idle() runs only tasks already due and does not
     * move the clock, so tests use idleFor to pass time between taps.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started intent and names it: null when none is queued, the target class name
     * for an explicit intent, and the action for an implicit one such as a chooser.
     */
    private String started() {
        Intent next = shadow.getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Counts work tagged with the reminder worker's class name that is in the ENQUEUED state;
     * get() blocks on WorkManager's future, and running, finished or cancelled work is not
     * counted.
     */
    private long enqueuedReminders() throws Exception {
        List<WorkInfo> reminders = WorkManager.getInstance(app)
                .getWorkInfosByTag(NotificationWorkStart.class.getName()).get();
        return reminders.stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count();
    }

    @Test
    public void homeOpensScreensAsksForMicrophoneAndSchedulesReminder() throws Exception {
        // The microphone request made during setUp's launch; the same request code 113 is checked
        // on the onboarding permission screen.
        assertEquals(113, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // WorkManager outlives a test here: count the reminders another home start adds.
        long before = enqueuedReminders();
        // The assertion expects each launch to add exactly one waiting reminder, e.g. a count of 1
        // before must become 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 1, enqueuedReminders());

        tap(R.id.cvTheme);
        Intent theme = shadow.getNextStartedActivity();
        assertEquals(KeyboardThemeActivity.class.getName(), theme.getComponent().getClassName());
        // The default is true, so the check passes only when the home screen put the extra
        // explicitly as false.
        assertFalse(theme.getBooleanExtra(AppConfig.comeFromKeyboardKey, true));

        // Two seconds of looper time separate this tap from the theme tap, keeping it clear of the
        // 1.5-second ignore window the next test shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(R.id.ivInfo);
        Intent info = shadow.getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
        // The default is false, so only an explicit true passes; the onboarding walkthrough is
        // opened with false instead.
        assertTrue(info.getBooleanExtra(app.getString(R.string.come_from_setting_screen), false));

        // Back is handled by opening ExitActivity, not by finishing: isFinishing stays false, so a
        // change that also called finish() would fail here.
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), started());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSecondCardTapWithinOneAndAHalfSecondsIsIgnored() {
        // Timeline in looper time: history at 0 ms is accepted; voice dictionary at 1200 ms is
        // ignored; speak-to-translate at 1600 ms is accepted, 1600 ms after the last accepted tap;
        // voice dictionary at 3200 ms is accepted, again 1600 ms after the last accepted tap.
        tap(R.id.cvHistory);
        assertEquals(HistoryActivity.class.getName(), started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        tap(R.id.cvVoiceDictionary);
        assertNull(started());
        // The window counts from the last accepted tap, not from the ignored one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(R.id.cvSpeakToTranslate);
        assertEquals(TextToTranslateActivity.class.getName(), started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        tap(R.id.cvVoiceDictionary);
        assertEquals(VoiceDictionaryActivity.class.getName(), started());
    }

    @Test
    public void drawerItemsShareOpenSettingsLicencesAndRate() {
        // Menu actions are invoked directly through performIdentifierAction, so the drawer does
        // not have to be opened first.
        NavigationView nav = activity.findViewById(R.id.navView);

        nav.getMenu().performIdentifierAction(R.id.navShareApp, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its text must start with the
        // share message and end with an id= query naming this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_app_message)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        nav.getMenu().performIdentifierAction(R.id.navSetting, 0);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(SettingKeyboardActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra(AppConfig.comeFromKeyboardKey, true));

        nav.getMenu().performIdentifierAction(R.id.navLicenceAndCredits, 0);
        assertEquals(LicenseDetailActivity.class.getName(), started());

        nav.getMenu().performIdentifierAction(R.id.navRateApp, 0);
        // Idling first lets any posted show() run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from AppCompat's alertTitle view, and the expected text comes from the
        // com.module resources, not this app's.
        assertEquals(app.getString(com.module.R.string.rate_app_title),
                ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button must both dismiss the dialog and start a VIEW intent whose data ends
        // with id= and this package name.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(rate.isShowing());
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
    }
}

/*
 * Robolectric tests walk the launch flow, in which the splash and permission screens choose a step
 * or open the walkthrough from three system states: whether this app's input method is enabled,
 * whether it is the default, and whether the microphone is granted. The helpers fake each state:
 * enableKeyboard fills the input method manager's enabled list, selectKeyboard writes the default
 * input method setting, and grantPermissions on the application shadow grants audio. The screens
 * react when they are created or resumed, regain window focus, or get a permission or activity
 * result, so each test sets the state first and then triggers one of those events. waitFor polls
 * where the result comes from the focus timer's thread.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;

import java.time.Duration;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Routing of the splash and onboarding: enable, select, allow, then the walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Passed both to grantPermissions and to onRequestPermissionsResult, so the grant and the
     * delivered result name the same single permission.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Service class name from which enableKeyboard and selectKeyboard both build their ids, so the
     * enabled entry and the default setting point at the same keyboard.
     */
    private static final String IME = "com.cyvelia.hindienglishkeyboard.keyboard.HindiEnglishTranslateKeyboard";
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** What the user does in the system settings: enables this app's keyboard. */
    private void enableKeyboard() {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), IME, "Hindi English Keyboard", null);
        // Replaces the whole enabled list with this one entry, so any earlier list in the test is
        // dropped.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
    }

    /** ... and picks it in the system picker. */
    private void selectKeyboard() {
        // The value takes the package/class form, here the app's package name, a slash, then IME.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + IME);
    }

    /**
     * Text of the step button, which reads enable, select or allow depending on the step shown.
     */
    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvSelect)).getText().toString();
    }

    /**
     * Pops for-result intents until one carries the given request code, discarding others on the
     * way, and returns null if the queue runs out first; skipped entries are gone for later calls.
     */
    private static ShadowActivity.IntentForResult startedForResult(ShadowActivity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        while ((started = activity.getNextStartedActivityForResult()) != null && started.requestCode != requestCode) {
        }
        return started;
    }

    /** The focus timer runs on its own thread and posts back: wait for it, idling the main looper. */
    private static <T> T waitFor(Supplier<T> value, Predicate<T> done) throws InterruptedException {
        // Checks once, then up to 100 times sleeps 50 ms and drains the main looper, about five
        // seconds in all; the last value is returned even if done never held, so the caller's
        // assertion reports the failure.
        T result = value.get();
        for (int i = 0; i < 100 && !done.test(result); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }

    private void assertOpensWalkthrough(Intent next) {
        assertNotNull(next);
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false, which
        // tells the first-run walkthrough apart from the one home opens with true.
        assertFalse(next.getBooleanExtra(app.getString(R.string.come_from_setting_screen), true));
    }

    @Test
    public void splashRoutesByKeyboardAndPermissionState() {
        // Enabled and selected but no microphone yet: onboarding still.
        enableKeyboard();
        selectKeyboard();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms of looper time is idled so the splash's delayed routing has run before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(KeyboardPermissionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Everything done: the splash goes to the walkthrough's first-run path and closes.
        shadowOf(app).grantPermissions(AUDIO);
        // A new splash instance is built so its routing runs again with the microphone now
        // granted.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertOpensWalkthrough(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantingTheMicrophoneLeadsToTheWalkthrough() throws Exception {
        enableKeyboard();
        selectKeyboard();
        ActivityController<KeyboardPermissionActivity> controller =
                Robolectric.buildActivity(KeyboardPermissionActivity.class).setup();
        KeyboardPermissionActivity activity = controller.get();
        // With the keyboard enabled and selected but no grant, the screen starts on the allow
        // step.
        assertEquals(app.getString(R.string.allow), label(activity));

        activity.findViewById(R.id.clSelect).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(113, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // The user allows it; the system dialog closes and the window has the focus again.
        shadowOf(app).grantPermissions(AUDIO);
        // Cleared so the walkthrough intent is the first one queued after the grant.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(113, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission result alone is not asserted on; the walkthrough start is awaited after
        // focus returns, polled with waitFor because the focus timer posts from its own thread and
        // each poll pops the queue.
        controller.windowFocusChanged(true);
        assertOpensWalkthrough(waitFor(shadowOf(activity)::getNextStartedActivity, Objects::nonNull));
    }

    @Test
    public void stepsEnableSelectAllowThenWalkthrough() throws Exception {
        ActivityController<KeyboardPermissionActivity> controller =
                Robolectric.buildActivity(KeyboardPermissionActivity.class).setup();
        KeyboardPermissionActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // With nothing faked, the screen starts on the enable step.
        assertEquals(app.getString(R.string.enable_), label(activity));

        // Enable: a dialog explains, its button opens the input method settings for result 111.
        activity.findViewById(R.id.clSelect).performClick();
        // Idling lets the explanation dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cleared so the two checks below see only what the dialog button started.
        shadow.clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric records a start for result both in the for-result list and in the plain
        // started list, so this one launch is read here and again below, and the null check proves
        // nothing else was started.
        ShadowActivity.IntentForResult settings = startedForResult(shadow, 111);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertNull("the settings open once", shadow.getNextStartedActivity());

        // Back from the settings with the keyboard enabled: the select step.
        enableKeyboard();
        // The settings return RESULT_CANCELED, so the move to the select step must come from the
        // enabled list, not from the result code.
        shadow.callOnActivityResult(111, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.select), label(activity));
        assertEquals(app.getString(R.string.select_keyboard),
                ((TextView) activity.findViewById(R.id.tvPermissionMsg)).getText().toString());

        // Select: the system picker is shown (no screen of the app opens); the user picks it.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.clSelect).performClick();
        assertNull(shadow.getNextStartedActivity());
        selectKeyboard();
        // Pause, resume and window focus follow the user's return from the picker; the label
        // changes through the focus timer, so waitFor polls it until it reads allow.
        controller.pause().resume();
        controller.windowFocusChanged(true);
        String allow = app.getString(R.string.allow);
        assertEquals(allow, waitFor(() -> label(activity), allow::equals));
        assertEquals(app.getString(R.string.audio_permission),
                ((TextView) activity.findViewById(R.id.tvPermissionMsg)).getText().toString());

        // Allow, denied: the explanation dialog sends the user to the app's settings for 113.
        activity.findViewById(R.id.clSelect).performClick();
        assertEquals(113, shadow.getLastRequestedPermission().requestCode);
        // A denial shows the rationale dialog; idling lets it appear before it is read.
        activity.onRequestPermissionsResult(113, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The app details screen is started for result under 113, the same code the later
        // callOnActivityResult passes back.
        ShadowActivity.IntentForResult appSettings = startedForResult(shadow, 113);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.intent.getAction());

        // Granted there: back on this screen it goes on to the walkthrough.
        shadowOf(app).grantPermissions(AUDIO);
        shadow.clearNextStartedActivities();
        // Back from the app settings with the permission granted and a cancelled result, the
        // walkthrough starts at once, with no focus wait.
        shadow.callOnActivityResult(113, Activity.RESULT_CANCELED, null);
        assertOpensWalkthrough(shadow.getNextStartedActivity());
    }
}

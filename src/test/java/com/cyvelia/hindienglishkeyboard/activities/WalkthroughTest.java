/*
 * Runs InformationActivity's walkthrough under Robolectric. It checks the hint shown through its
 * title and content views, the next, previous and skip controls, the seen flag in app_pref under
 * IS_FIRST_TIME_INFO_SHOW, and which activity starts afterwards. open() builds the activity with
 * the come-from-settings extra and idles 600 ms of looper time before anything is read. tap()
 * clicks and then drains the looper. The preferences persist across activities within a test, and
 * the later open() calls rely on that.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The walkthrough's eight hints over the home layout, next, previous, skip and the seen flag. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
    /**
     * Expected titles in order: TITLES[i] is the hint shown after i taps of next.
     */
    private static final int[] TITLES = {R.string.keyboard_theme, R.string.voice_dictionary,
            R.string.text_to_translate, R.string.emoji_keyboard, R.string.speak_to_translate,
            R.string.settings, R.string.hindi_keyboard, R.string.translation_enable};
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity open(boolean fromSettings) {
        // The extra's key is the value of a string resource, read the same way the activity would
        // have to.
        Intent intent = new Intent(app, InformationActivity.class)
                .putExtra(app.getString(R.string.come_from_setting_screen), fromSettings);
        Activity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    private static View hint(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static String title(Activity activity) {
        TextView title = (TextView) hint(activity, com.module.R.id.tvTitle);
        // Returns null when no hint view is attached, which the tests use to assert that no hint
        // is showing.
        return title == null ? null : title.getText().toString();
    }

    private static void tap(Activity activity, int id) {
        hint(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean seen() {
        // Defaults to false, so an unset flag reads as not seen.
        return app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("IS_FIRST_TIME_INFO_SHOW", false);
    }

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheThemeHintThenTheNext() {
        Activity activity = open(false);
        assertEquals(app.getString(R.string.keyboard_theme), title(activity));
        assertEquals(app.getString(R.string.tap_to_open_theme_screen),
                ((TextView) hint(activity, R.id.tvContent)).getText().toString());
        tap(activity, R.id.tvNext);
        assertEquals(app.getString(R.string.voice_dictionary), title(activity));
    }

    @Test
    public void nextAndPreviousWalkAllEightAndFinishSavesSeen() {
        Activity activity = open(false);
        // The first hint has no previous button.
        assertEquals(View.GONE, hint(activity, R.id.tvPrevious).getVisibility());
        // Starts at 1 because hint 0 is already showing; the loop ends on hint 7, the last one.
        for (int i = 1; i < TITLES.length; i++) {
            tap(activity, R.id.tvNext);
            assertEquals(app.getString(TITLES[i]), title(activity));
        }
        // The last hint: no next, and skip reads "Finish".
        assertEquals(View.GONE, hint(activity, R.id.tvNext).getVisibility());
        assertEquals(View.VISIBLE, hint(activity, R.id.tvPrevious).getVisibility());
        assertEquals(app.getString(R.string.hintcase_finish), ((TextView) hint(activity, R.id.tvSkip)).getText().toString());
        // Going back from hint 7 to hint 6 restores the skip text.
        tap(activity, R.id.tvPrevious);
        assertEquals(app.getString(TITLES[6]), title(activity));
        assertEquals(app.getString(R.string.hintcase_skip), ((TextView) hint(activity, R.id.tvSkip)).getText().toString());
        // Returns to the last hint, so the skip below acts as finish.
        tap(activity, R.id.tvNext);

        assertFalse(seen());
        // Skip on the last hint saves the seen flag, removes the hints and starts MainActivity.
        tap(activity, R.id.tvSkip);
        assertTrue(seen());
        assertNull(title(activity));
        assertEquals(MainActivity.class.getName(), startedClass(activity));

        // Seen: the first-run path goes straight home; from the settings it shows the hints again
        // and skip returns there.
        Activity again = open(false);
        assertNull(title(again));
        assertEquals(MainActivity.class.getName(), startedClass(again));
        // Coming from the settings shows the hints even when they were seen. There, skip only
        // finishes the activity and starts nothing.
        Activity fromSettings = open(true);
        assertEquals(app.getString(TITLES[0]), title(fromSettings));
        tap(fromSettings, R.id.tvSkip);
        assertTrue(fromSettings.isFinishing());
        assertNull(startedClass(fromSettings));
    }

    @Test
    public void skipBeforeTheLastHintDoesNotSaveSeen() {
        Activity activity = open(false);
        tap(activity, R.id.tvNext);
        // Skip on hint 1 leaves the flag unset but still goes to MainActivity.
        tap(activity, R.id.tvSkip);
        assertFalse(seen());
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        // So the next first-run start shows the walkthrough again.
        assertEquals(app.getString(TITLES[0]), title(open(false)));
    }
}

/*
 * Robolectric tests for the exit screen. The screen shows promoted-app tiles built from the ad
 * data cached in a file, and these tests check how its tiles, privacy row and yes/no buttons
 * respond. The first test starts the stub server and waits until the home screen has cached that
 * data. It then presses back, captures the intent that opens the exit screen, and builds the
 * screen from that intent. The second test writes the cached data itself through FileUtils and
 * sets the remove-ads preference, to check how many tiles show and when they hide.
 */
package com.cyvelia.hindienglishkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.common.module.utils.FileUtils;
import com.cyvelia.hindienglishkeyboard.activities.MainActivity;
import com.module.activitys.ExitActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The exit screen, its cross-promotion tiles from the cached ad data and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ExitAndAdsTest {

    /**
     * Checks the condition up to 500 times, running pending main-looper tasks and then sleeping 20
     * ms each round, so it waits about 10 seconds plus idle time before the final assertion fails.
     * Idling is needed because results from background work reach the UI through main-thread
     * callbacks.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The id must belong to a TextView, or the cast throws ClassCastException.
     */
    private static String text(ExitActivity exit, int id) {
        return ((TextView) exit.findViewById(id)).getText().toString();
    }

    @Test
    public void backFromHomeOpensExitScreenWithPromotedAppsPolicyYesAndNo() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The exit screen reads the cached file, not the network, so the test waits until the home
        // screen's fetch from the stub server has written it.
        await(() -> FileUtils.readeDataFromFile(app) != null);
        main.onBackPressed();
        // getNextStartedActivity hands back the recorded intent and removes it, so each later call
        // returns the next start.
        Intent exitIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.rlAdLayout).getVisibility());
        // A set makes the check independent of which tile holds which app.
        Set<String> names = new HashSet<>();
        for (int id : new int[]{R.id.tvAds1, R.id.tvAds2, R.id.tvAds3, R.id.tvAds4}) {
            names.add(text(exit, id));
        }
        assertEquals(Set.of("Notes Keeper", "Photo Frames", "Unit Converter", "QR Scanner"), names);

        // A tile asks, then opens that app's store page.
        String third = text(exit, R.id.tvAds3);
        exit.findViewById(R.id.llAds3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example." + third.toLowerCase().replace(" ", ""), store.getDataString());

        assertTrue(exit.findViewById(R.id.rlPolicy).isShown());
        exit.findViewById(R.id.rlPolicy).performClick();
        Intent policy = shadowOf(exit).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The base of the policy link is the stub server address that TestServer.start stored in
        // the app.server.url system property.
        assertEquals(System.getProperty("app.server.url") + "/pages/privacy-policy.html", policy.getStringExtra("url"));

        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());
        // A second screen is built for the yes button because the no button has already finished
        // the first one.
        ExitActivity again = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        again.findViewById(R.id.btnYes).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void tilesFollowTheCachedAdCountAndHideWithAdsRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        // This screen is built with no intent extras and before this test writes any ad data.
        ExitActivity empty = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.rlAdLayout).getVisibility());
        assertFalse(empty.findViewById(R.id.rlPolicy).isShown());

        // Three promoted apps: one row of two tiles.
        FileUtils.writeDataToFile(app, "{\"data\":[{\"adsOfThisCategory\":[{\"appName\":\"A\"},{\"appName\":\"B\"},"
                + "{\"appName\":\"C\"}]}],\"privacyUrl\":\"http://127.0.0.1/p\"}");
        ExitActivity three = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.VISIBLE, three.findViewById(R.id.rlAdLayout).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.llHorizontal2).getVisibility());

        FileUtils.writeDataToFile(app, "{\"data\":[{\"adsOfThisCategory\":[{\"appName\":\"A\"},{\"appName\":\"B\"},"
                + "{\"appName\":\"C\"},{\"appName\":\"D\"}]}],\"privacyUrl\":\"http://127.0.0.1/p\"}");
        // Four apps would fill both rows, but with the remove-ads flag set the whole ad layout is
        // hidden and the first tile keeps an empty text.
        AppPref.getInstance(app).setValue("REMOVE_ADS_KEY", true);
        ExitActivity adFree = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals(View.GONE, adFree.findViewById(R.id.rlAdLayout).getVisibility());
        assertEquals("", text(adFree, R.id.tvAds1));
    }
}

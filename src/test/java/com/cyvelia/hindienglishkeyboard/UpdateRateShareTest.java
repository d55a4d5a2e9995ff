/*
 * Tests for the home drawer's update check, rate, share and licence items. Each item is triggered
 * by calling onNavigationItemSelected with the menu item, taken through the drawer helper shared
 * with ConsentAndPurchaseTest. Rating first shows a confirmation dialog and only starts the store
 * intent after the positive button is pressed. The second test registers a browser and makes
 * activity starts check for a handler, to cover the web fallback.
 */
package com.cyvelia.hindienglishkeyboard;

import static com.cyvelia.hindienglishkeyboard.ConsentAndPurchaseTest.drawer;
import static com.cyvelia.hindienglishkeyboard.ConsentAndPurchaseTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvelia.hindienglishkeyboard.activities.LicenseDetailActivity;
import com.cyvelia.hindienglishkeyboard.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Update check, rate app, share app, licence and credits, from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRateShareTest {

    /**
     * This is the expected rate link when nothing restricts which activities can start.
     */
    private static final String STORE = "market://details?id=com.cyvelia.hindienglishkeyboard";

    @Before
    public void setUp() {
        // Runs before each test, so the home screen is created with audio recording already
        // permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    /**
     * Selects the rate item, confirms the dialog it shows and returns the intent that confirming
     * started.
     */
    private static Intent rate(MainActivity main) {
        main.onNavigationItemSelected(drawer(main).findItem(R.id.navRateApp));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerUpdateRateShareAndLicence() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the home screen by itself must show no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        main.onNavigationItemSelected(drawer(main).findItem(R.id.navCheckUpdate));
        // The update check reports its result as a dialog, and message reads that dialog's text.
        assertEquals(app.getString(R.string.app_up_to_date), message(ShadowDialog.getLatestDialog()));

        Intent store = rate(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        main.onNavigationItemSelected(drawer(main).findItem(R.id.navShareApp));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(app.getString(R.string.share_app_message)));
        // The shared text is the share message followed by the web store link.
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.cyvelia.hindienglishkeyboard"));

        main.onNavigationItemSelected(drawer(main).findItem(R.id.navLicenceAndCredits));
        Intent licence = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenseDetailActivity.class.getName(), licence.getComponent().getClassName());
        // The licence screen is built from the captured intent and shows the license_detail
        // string.
        LicenseDetailActivity screen = Robolectric.buildActivity(LicenseDetailActivity.class, licence).setup().get();
        assertEquals(app.getString(R.string.license_detail), ((TextView) screen.findViewById(R.id.tvLicenseDetail)).getText().toString());
    }

    @Test
    public void rateOpensStoreWebPageWithoutStoreApp() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, a start that no registered activity can handle fails. Only an
        // https browser is registered here, so the market: link cannot open.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // Implicit starts resolve only to filters that include CATEGORY_DEFAULT, so the browser's
        // filter needs it.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent store = rate(main);
        // The rate flow therefore ends on the https store page instead of the market: link.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.cyvelia.hindienglishkeyboard"), store.getData());
    }
}

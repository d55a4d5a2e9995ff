/*
 * Drives MainActivity's drawer and toolbar and checks the dialogs, toasts, started intents and
 * AppPref values they leave behind. setUp starts the test server, clears the static consent and
 * grants audio recording before each test. Results of network calls are polled with
 * ExitAndAdsTest.await. ShadowDialog and ShadowToast report the latest dialog or toast, and the
 * shadow activity's started-intent queue is popped with getNextStartedActivity. The server URL
 * comes from the app.server.url system property, which one test points at a dead server and then
 * restores.
 */
package com.cyvelia.hindienglishkeyboard;

import static com.cyvelia.hindienglishkeyboard.ExitAndAdsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.helper.AppConfig;

import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.cyvelia.hindienglishkeyboard.activities.MainActivity;
import com.cyvelia.hindienglishkeyboard.activities.SplashActivity;
import com.cyvelia.hindienglishkeyboard.datalayers.retrofit.RetrofitProvider;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Privacy policy and user consent from the drawer, and the ad-free purchase from home. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndPurchaseTest {

    private Application app;
    private AppPref pref;

    @Before
    public void setUp() {
        TestServer.start();
        // AppConfig.consent is static and outlives a single test, so it is reset here; otherwise
        // an assertNull could see another test's result.
        AppConfig.consent = null;
        app = RuntimeEnvironment.getApplication();
        pref = AppPref.getInstance(app);
        // Granted so that checks for the audio permission pass.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
    }

    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navView)).getMenu();
    }

    /**
     * Reads the AlertDialog's android.R.id.message view; a dialog without a message would make
     * this throw.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * With no active network info, the app's connectivity check reports offline.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String policyUrl() {
        // Follows the server URL property, so it stays correct when a test changes that property.
        return System.getProperty("app.server.url") + "/pages/privacy-policy.html";
    }

    @Test
    public void splashLoadsConsentSoDrawerOffersUserConsentThatShowsPolicyAndSavesChoice() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's loadConsent(null) saves EEA_USER from the reply, and the wait ends once it
        // is true.
        await(() -> pref.getValue("EEA_USER", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = drawer(main);
        // The consent item is offered because EEA_USER is now true.
        assertTrue(menu.findItem(R.id.navUserConsent).isVisible());
        main.onNavigationItemSelected(menu.findItem(R.id.navUserConsent));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.consent_message), message(dialog));

        // BaseActivity replaces the neutral button's click handler when the dialog is shown, so
        // the policy opens and the dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(policyUrl(), policy.getStringExtra("url"));
        assertTrue(dialog.isShowing());

        // Choosing agree runs saveConsentChoice(true), which saves the choice; the builder's
        // button then dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.getValue("ADS_CONSENT_SET_KEY", false));
        assertFalse(dialog.isShowing());

        // The intent captured above is replayed to build the policy page itself. Its WebView is
        // expected as the first child of the content view.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policyUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void privacyItemOpensPolicyOnFirstTapAndNeedsInternet() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = drawer(main);
        main.onNavigationItemSelected(menu.findItem(R.id.navPrivacyPolicy));
        // The first tap may go through the network, so the test waits for the start. The second
        // tap is checked without waiting, so it must start the page at once.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(policyUrl(), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        main.onNavigationItemSelected(menu.findItem(R.id.navPrivacyPolicy));
        assertEquals(policyUrl(), shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        goOffline();
        main.onNavigationItemSelected(menu.findItem(R.id.navPrivacyPolicy));
        // Both earlier intents were popped, so null here means the offline tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.check_internet_connection), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void unreachableConsentServerSaysNoInternet() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Port 0 takes any free port; stopping the server right away leaves a URL with nothing
        // listening.
        StubServer stopped = StubServer.start(0);
        stopped.stop();
        String server = System.getProperty("app.server.url");
        // RetrofitProvider caches the consent Retrofit in a static field. Clearing it makes the
        // next call build a client from the changed property.
        Field cached = RetrofitProvider.class.getDeclaredField("retrofitConsent");
        cached.setAccessible(true);
        cached.set(null, null);
        System.setProperty("app.server.url", stopped.getBaseUrl());
        try {
            main.onNavigationItemSelected(drawer(main).findItem(R.id.navUserConsent));
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            assertNull(AppConfig.consent);
        } finally {
            System.setProperty("app.server.url", server);
            cached.set(null, null);
        }
    }

    @Test
    public void consentItemHiddenOutsideEeaAndIdleWithAdsRemoved() throws Exception {
        MainActivity outside = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(drawer(outside).findItem(R.id.navUserConsent).isVisible());

        // EEA alone would show the item; REMOVE_ADS_KEY hides it again.
        pref.setValue("EEA_USER", true);
        pref.setValue("REMOVE_ADS_KEY", true);
        MainActivity adFree = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(drawer(adFree).findItem(R.id.navUserConsent).isVisible());
        adFree.onNavigationItemSelected(drawer(adFree).findItem(R.id.navUserConsent));
        // The pause gives any request time to be answered before the looper runs. Then no dialog
        // and no consent prove the selection did nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AppConfig.consent);
    }

    @Test
    public void adFreePurchaseFromHomeEndsUnpaid() {
        // Marks the install as coming from the store, which is what makes the ivInApp offer
        // visible.
        pref.setValue("IS_FROM_PLAY_STORE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View buy = main.findViewById(R.id.ivInApp);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer's positive button leads to startAdFreePurchase, which always ends unpaid. So
        // REMOVE_ADS_KEY stays false and the ad-supported layout stays visible.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMain).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.clMainAdsFree).getVisibility());
    }

    @Test
    public void purchaseOfferRules() {
        // Not installed from the store: no offer on the toolbar or in the drawer.
        MainActivity sideloaded = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh preference store has no IS_FROM_PLAY_STORE, so neither offer entry point shows.
        assertEquals(View.GONE, sideloaded.findViewById(R.id.ivInApp).getVisibility());
        assertFalse(drawer(sideloaded).findItem(R.id.addFreeVersion).isVisible());

        // A pending purchase is shown on start.
        pref.setValue("IS_PURCHASE_PENDING", true);
        // Only a new start reads the pending flag; the activity built earlier is not affected.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.purchase_pending_message), message(ShadowDialog.getLatestDialog()));

        // Offline the offer is replaced by the no-internet dialog.
        goOffline();
        // Selecting the hidden item directly still opens the no-internet dialog while offline.
        sideloaded.onNavigationItemSelected(drawer(sideloaded).findItem(R.id.addFreeVersion));
        assertEquals(app.getString(R.string.check_internet_connection), message(ShadowDialog.getLatestDialog()));
    }
}

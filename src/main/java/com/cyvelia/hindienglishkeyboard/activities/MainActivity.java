/*
 * Runs the app's home screen. At creation it sets up the toolbar and drawer, schedules a reminder
 * notification, checks the store for a newer version, starts ad loading and asks for microphone
 * access. Taps on the home cards and drawer entries open other screens through openActivity, and a
 * shared timestamp throttles the card taps. Ad and consent state lives in AppPref flags and
 * AppConfig.consent. onCreate, onComplete and onResume read REMOVE_ADS_KEY to choose between the
 * ad layout llMain and the ad-free layout clMainAdsFree, and to hide drawer items. The native ad
 * is chosen only after clTop has been laid out, because the choice depends on measured heights.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.ui.contract.ActivityContract;
import app.module.core.contract.ConsentListener;
import app.helper.AdsHelper;
import app.helper.AppConfig;
import app.helper.AppUtils;
import app.helper.DialogHelper;
import app.module.core.helper.LogUtils;
import app.helper.PermissionUtils;
import app.module.core.update.UpdateChecker;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.datalayers.serverad.OnAdLoaded;
import com.cyvelia.hindienglishkeyboard.notification.workmanager.NotificationWorkStart;
import com.google.android.material.navigation.NavigationView;
import com.module.activitys.ExitActivity;
import com.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements ActivityContract, OnAdLoaded, NavigationView.OnNavigationItemSelectedListener, ConsentListener {
    @BindView(R.id.ivInApp)
    AppCompatImageView ivInApp;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;
    /**
     * When true, adLoad never redirects to DemoActivity.
     */
    boolean isFromDemo = false;
    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;
    /**
     * Uptime in milliseconds of the last accepted card or info tap. Zero normally lets the first
     * tap through, since elapsedRealtime counts from boot.
     */
    private long lastClickTime = 0;
    /**
     * Single-permission array shared by requestAudioPermission, the rationale check in
     * showPermissionDialog and the permission-result handling, all tied to request code 113.
     */
    private String[] audioPermissions = {"android.permission.RECORD_AUDIO"};
    @BindView(R.id.llMain)
    LinearLayout llMain;
    @BindView(R.id.clMainAdsFree)
    ConstraintLayout clMainAdsFree;
    @BindView(R.id.navView)
    NavigationView navView;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.ivInfo)
    AppCompatImageView ivInfo;
    @BindView(R.id.clTop)
    ConstraintLayout clTop;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected ActivityContract getActivityContract() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        // Either flag alone hides the consent item. It stays visible only for a user marked as EEA
        // who has not removed ads.
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            hideMenuItem(R.id.navUserConsent);
        }

        if (!AppPref.getInstance(this).getValue("EEA_USER", false)) {
            hideMenuItem(R.id.navUserConsent);
        }

    }

    private void init() {
        // setupStatusBar runs before the padding is applied. The toolbar then gets top padding
        // equal to the status bar height, which pushes its content below that area.
        setupStatusBar();
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        // Only the presence of the extra matters, not its value.
        isFromDemo = getIntent().hasExtra("comeFromDemo");
        setUpToolbar();
        scheduleNotificationWork();
        checkPlayStoreUpdate();
        initAds();
        showAppCenterIcon();
        checkPendingPurchase();
        setUpDrawer();
        requestAudioPermission();
        // Runs last and only registers a layout listener, so the ad is placed once clTop has real
        // dimensions.
        setUpNativeAdLayout();
    }

    private void requestAudioPermission() {
        // Asks only when the permission is missing. The answer comes back to
        // onRequestPermissionsResult with code 113.
        if (!PermissionUtils.hasPermissions(this, audioPermissions)) {
            PermissionUtils.requestPermissions(this, audioPermissions, 113);
        }
    }

    private void checkPlayStoreUpdate() {
        UpdateChecker updateChecker = new UpdateChecker(this);
        // Stays null if the package lookup fails. In that case the stack trace is printed and the
        // null is still handed to checkPlayStoreVersion.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        updateChecker.checkPlayStoreVersion(packageInfo, (installedVersionName, playStoreVersion, playStoreDate, isPublish) -> {
            LogUtils.Logger.log("playStoreVersion", playStoreVersion);
            LogUtils.Logger.log("playStoreDate", playStoreDate);
            LogUtils.Logger.log("isPublish", isPublish + "");
            // The dialog appears only when isPublish is true. Its button opens the store page and
            // finishes this activity.
            if (isPublish) {
                DialogHelper.showUpdateDialog(this, playStoreVersion, view -> {
                    AppUtils.openPlayStore(this);
                    finish();
                });
            }
        });
    }

    private void initAds() {
        loadNativeAd();
    }

    private void scheduleNotificationWork() {
        // The delay comes from AppUtils in minutes. Each creation of this activity enqueues a
        // fresh one-time request, because enqueue adds work rather than replacing existing work.
        long minutesUntilReminder = AppUtils.getMinutesUntilReminder();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorkStart.class)
                .setInitialDelay(minutesUntilReminder, TimeUnit.MINUTES)
                .build();

        WorkManager.getInstance(getApplicationContext())
                .enqueue(workRequest);

    }

    @OnClick({R.id.cvSpeakToTranslate, R.id.cvSpeakToTranslateAdsFree, R.id.cvTheme, R.id.cvThemeAdsFree, R.id.cvHistory, R.id.cvHistoryAdsFree, R.id.cvVoiceDictionary, R.id.cvVoiceDictionaryAdsFree, R.id.ivEnd, R.id.ivInfo, R.id.ivInApp, R.id.ivAppCenter})
    public void onViewClicked(View view) {
        // Taps within 1.5 seconds of the previous one are ignored
        switch (view.getId()) {
            // lastClickTime is shared by the history, theme, voice dictionary, translate and info
            // branches, so a tap on one card also blocks a different card. For example, history
            // accepted at 10000 ms and theme at 11200 ms gives 1200 < 1500, so the theme tap is
            // dropped.
            case R.id.cvHistory:
            case R.id.cvHistoryAdsFree:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                // The timestamp is stored only when a tap is accepted, so rejected taps do not
                // extend the window.
                lastClickTime = SystemClock.elapsedRealtime();
                openHistory();
                break;
            case R.id.cvTheme:
            case R.id.cvThemeAdsFree:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openKeyboardTheme();
                break;
            case R.id.cvVoiceDictionary:
            case R.id.cvVoiceDictionaryAdsFree:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openVoiceDictionary();
                break;
            case R.id.cvSpeakToTranslate:
            case R.id.cvSpeakToTranslateAdsFree:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openTextToTranslate();
                break;
            // The menu button toggles the start drawer and is not throttled by lastClickTime.
            case R.id.ivEnd:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            // ivInApp and ivAppCenter also skip the time check. Only the binding's click
            // debouncing applies to them.
            case R.id.ivInApp:
                showAdFreeDialog();
                break;
            case R.id.ivAppCenter:
                showRateDialog();
                break;
            case R.id.ivInfo:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openInformation();
                break;
        }
    }

    private void openInformation() {
        Intent i = new Intent(this, InformationActivity.class);
        // The extra's key comes from a string resource, and its value is true.
        i.putExtra(getString(R.string.come_from_setting_screen), true);
        openActivity(i);
    }

    private void openLicenseDetail() {
        openActivity(new Intent(this, LicenseDetailActivity.class));
    }

    /**
     * The settings, translate, theme and voice dictionary screens each receive comeFromKeyboardKey
     * set to false when started from here.
     */
    private void openSettingKeyboard() {
        Intent i = new Intent(this, SettingKeyboardActivity.class);
        i.putExtra(AppConfig.comeFromKeyboardKey, false);
        openActivity(i);
    }

    private void openTextToTranslate() {
        Intent i = new Intent(this, TextToTranslateActivity.class);
        i.putExtra(AppConfig.comeFromKeyboardKey, false);
        openActivity(i);
    }

    private void openKeyboardTheme() {
        Intent i = new Intent(this, KeyboardThemeActivity.class);
        i.putExtra(AppConfig.comeFromKeyboardKey, false);
        openActivity(i);
    }

    private void openVoiceDictionary() {
        Intent i = new Intent(this, VoiceDictionaryActivity.class);
        i.putExtra(AppConfig.comeFromKeyboardKey, false);
        openActivity(i);
    }

    private void openHistory() {
        openActivity(new Intent(this, HistoryActivity.class));
    }

    private void setUpToolbar() {
        ivInApp.setVisibility(View.VISIBLE);
        // The title is emptied and the in-app, drawer and info icons are shown. onResume may hide
        // ivInApp again afterwards.
        tvToolbarTitle.setText("");
        ivEnd.setVisibility(View.VISIBLE);
        ivInfo.setVisibility(View.VISIBLE);
    }

    private void showRateDialog() {
        // Confirming opens the store page without finishing this activity, unlike the update
        // dialog.
        Utils.showRateAppDialog(this, view -> {
            AppUtils.openPlayStore(this);
        });
    }

    private void showAdFreeDialog() {
        // The purchase dialog needs a connection. Offline, only the no-internet dialog appears and
        // startAdFreePurchase is not reached.
        if (AppUtils.isInternetConnected(this)) {
            Utils.showDialogBuyAdFree(this, view -> startAdFreePurchase());
        } else {
            DialogHelper.showNoInternetDialog(this);
        }
    }

    private void loadNativeAd() {
        loadAd(this);
    }

    @Override
    public void adLoad(boolean isSuccess) {
        // Unless opened from the demo, a set isStatusChanged flag hands over to DemoActivity and
        // finishes this screen.
        if (!isFromDemo) {
            if (AppPref.getInstance(this).getValue("isStatusChanged", false)) {
                Intent demo = new Intent(this, DemoActivity.class);
                startActivity(demo);
                finish();
            }
        }
    }

    @Override
    public void onComplete() {
        // Guards against a callback that arrives while the activity is finishing, or after unbind
        // has set llMain to null.
        if (!isFinishing() && llMain != null) {
            // The native ad is refreshed before the layout switch. With REMOVE_ADS_KEY set, the
            // ad-free layout replaces llMain and the consent and ad-free drawer items are hidden.
            updateNativeAd();
            if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
                ivInApp.setVisibility(View.GONE);
                llMain.setVisibility(View.GONE);
                clMainAdsFree.setVisibility(View.VISIBLE);
                hideMenuItem(R.id.navUserConsent);
                hideMenuItem(R.id.addFreeVersion);
            } else {
                llMain.setVisibility(View.VISIBLE);
                clMainAdsFree.setVisibility(View.GONE);
            }
            // A pending purchase is reported again after each completion, as well as from init.
            checkPendingPurchase();
        }
    }

    private void setUpDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
        navView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, back opens ExitActivity instead of calling super, so this
            // activity is not finished here.
            openActivity(new Intent(this, ExitActivity.class));
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addFreeVersion:
                showAdFreeDialog();
                break;
            case R.id.navShareApp:
                AppUtils.shareApp(this, getString(R.string.share_app_message));
                break;
            case R.id.navSetting:
                openSettingKeyboard();
                break;
            case R.id.navCheckUpdate:
                DialogHelper.checkForUpdate(this);
                break;
            case R.id.navRateApp:
                Utils.showRateAppDialog(this, view -> {
                    AppUtils.openPlayStore(this);
                });
                break;
            case R.id.navLicenceAndCredits:
                openLicenseDetail();
                break;
            case R.id.navPrivacyPolicy:
                // Both branches need a connection. Offline, only the no-internet dialog is shown.
                if (AppUtils.isInternetConnected(this)) {
                    // With no consent data yet, the policy page opens once the fetch has loaded it.
                    if (AppConfig.consent == null) {
                        fetchConsent(this);
                    } else {
                        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                        // Reads the privacy policy URL through the consent data's account.
                        intent.putExtra("url", AppConfig.consent.getData().getAccount().getUrlPp());
                        startActivity(intent);
                    }
                } else {
                    DialogHelper.showNoInternetDialog(this);
                }
                break;
            case R.id.navUserConsent:
                handleUserConsent();
                break;
        }
        // The drawer closes after every item. Returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void handleUserConsent() {
        // Nothing happens for a user who removed ads. Otherwise consent data is requested when
        // AppConfig.consent is null, or the consent dialog is shown with the cached data.
        if (AppUtils.isInternetConnected(this)) {
            if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
                if (AppConfig.consent == null) {
                    requestConsent(this);
                } else {
                    showConsentDialog(true, this, AppConfig.consent);
                }
            }
        } else {
            DialogHelper.showNoInternetDialog(this);
        }

    }

    @Override
    public void openPrivacyPolicy() {
        // Reached through ConsentListener. It expects AppConfig.consent to be filled by then,
        // because the URL is read without a check.
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("url", AppConfig.consent.getData().getAccount().getUrlPp());
        startActivity(intent);
    }

    public void updateNativeAd() {
        // Without ADS_CONSENT_SET_KEY, the ad container is hidden and no ad is requested.
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            // heightTop adds largePadding to the measured heights of the toolbar and clTop, which
            // are zero before layout. For example, 32 + 160 + 900 = 1092 px. With bars of 60 + 120
            // = 180 px on a 2000 px screen, heightBottom is 2000 - 1272 = 728 px. A negative
            // result simply selects the small ad.
            int heightTop = this.getResources().getDimensionPixelSize(R.dimen.largePadding) + tbMain.getHeight() + clTop.getHeight();
            int navBar = AppUtils.getTopBarHeight(this) + AppUtils.getBottomBarHeight(this);
            int heightBottom = AppConfig.screenHeight - (heightTop + navBar);
            // The large native ad is used only when the free space fits a rectangle banner
            if (heightBottom > getResources().getDimensionPixelSize(R.dimen.rectangleBannerHeight)) {
                AdsHelper.showNativeAd(flNativeAd, true, this);
            } else {
                AdsHelper.showSmallNativeAd(flNativeAd, this);
            }
        } else {
            flNativeAd.setVisibility(View.GONE);
        }
    }

    public void setUpNativeAdLayout() {
        clTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once, on the first layout pass,
                // rather than on every later layout.
                clTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateNativeAd();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 113 is also passed to openAppSettings. On a result with that code, the permission
        // is checked and requested again if it is still missing.
        if (requestCode == 113) {
            requestAudioPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 113) {
            // Only granted entries are collected, so a count below grantResults.length means at
            // least one denial. For example, one denied entry gives 0 != 1 and the dialog shows.
            // An empty result gives 0 == 0 and shows nothing.
            List<String> granted = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                }
            }
            if (granted.size() != grantResults.length) {
                showPermissionDialog(requestCode, getString(R.string.audio_permission), getString(R.string.permission_message));
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and repeats the layout choice made in onComplete, so a change
        // to REMOVE_ADS_KEY while away shows on return.
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ivInApp.setVisibility(View.GONE);
            llMain.setVisibility(View.GONE);
            clMainAdsFree.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.addFreeVersion);
        } else {
            clMainAdsFree.setVisibility(View.GONE);
            llMain.setVisibility(View.VISIBLE);
        }
        // Independent of the ads flag: without IS_FROM_PLAY_STORE, the purchase button and its
        // menu item are hidden.
        if (!AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            ivInApp.setVisibility(View.GONE);
            hideMenuItem(R.id.addFreeVersion);
        }
        super.onResume();
    }

    private void showPermissionDialog(int requestCode, String permissionType, String permissionMessage) {
        // Any open permission dialog is dismissed first so that dialogs do not stack.
        PermissionUtils.dismissPermissionDialog();
        PermissionUtils.showPermissionDialog(this, permissionType, permissionMessage, view -> {
            // When no rationale should be shown, the positive button opens the app settings with
            // the request code. Otherwise that button does nothing, and the negative button never
            // does anything.
            if (!PermissionUtils.shouldShowRationale(this, audioPermissions)) {
                AppUtils.openAppSettings(this, requestCode);
            }
        }, view -> {
        });
    }

    private void showAppCenterIcon() {
        ivAppCenter.setVisibility(View.VISIBLE);
    }

    private void checkPendingPurchase() {
        // Called from init and after each onComplete. Shows the dialog only while the flag is set.
        if (AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false)) {
            DialogHelper.showPendingPurchaseDialog(this);
        }
    }

    private void hideMenuItem(int id) {
        // The id must exist in the drawer menu, because findItem's result is used directly. Hiding
        // an item twice has no further effect.
        navView.getMenu().findItem(id).setVisible(false);
    }

}

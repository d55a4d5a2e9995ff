package com.cyvelia.hindienglishkeyboard.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.helper.PermissionUtils;
import app.ui.contract.ActivityContract;

import com.cyvelia.hindienglishkeyboard.R;

/**
 * Launcher screen, also opened by both notifications. After a short pause it goes to
 * KeyboardPermissionActivity until the keyboard is enabled, selected as default and
 * RECORD_AUDIO is granted; after that to InformationActivity on its first-run path, which moves
 * on to MainActivity once the walkthrough has been seen. Meanwhile it loads the consent data, so
 * the home screen knows whether to offer the user consent item.
 */
public class SplashActivity extends BaseActivity implements ActivityContract {

    private static final long SPLASH_DELAY_MS = 1000;

    private final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable routeTask = this::route;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected ActivityContract getActivityContract() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConsent(null);
        handler.postDelayed(routeTask, SPLASH_DELAY_MS);
    }

    private void route() {
        Intent intent;
        if (PermissionUtils.isKeyboardEnabled(this) && PermissionUtils.isDefaultKeyboard(this)
                && PermissionUtils.hasPermissions(this, audioPermissions)) {
            intent = new Intent(this, InformationActivity.class);
            intent.putExtra(getString(R.string.come_from_setting_screen), false);
        } else {
            intent = new Intent(this, KeyboardPermissionActivity.class);
        }
        openActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the pause ends opens nothing.
        handler.removeCallbacks(routeTask);
        super.onDestroy();
    }

    @Override
    public void onComplete() {
    }
}

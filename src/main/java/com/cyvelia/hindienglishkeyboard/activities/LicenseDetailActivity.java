package com.cyvelia.hindienglishkeyboard.activities;

import app.ui.contract.ActivityContract;

import com.cyvelia.hindienglishkeyboard.R;

/**
 * Shows the licences and credits of the libraries the app uses (the text is the
 * license_detail string shown by the layout).
 */
public class LicenseDetailActivity extends BaseActivity implements ActivityContract {

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_license_detail;
    }

    @Override
    protected ActivityContract getActivityContract() {
        return this;
    }

    @Override
    public void onComplete() {
    }
}

package com.cyvelia.hindienglishkeyboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.helper.AppConfig;
import app.helper.AppUtils;
import app.module.core.contract.ConsentListener;
import app.ui.contract.ActivityContract;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.module.model.AdDataResponse;
import com.common.module.model.Consent;
import com.common.module.model.ConsentResponse;
import com.common.module.storage.AppPref;
import com.common.module.utils.FileUtils;
import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.datalayers.retrofit.ApiInterface;
import com.cyvelia.hindienglishkeyboard.datalayers.retrofit.RetrofitProvider;
import com.cyvelia.hindienglishkeyboard.datalayers.serverad.OnAdLoaded;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's screens: sets the layout from getLayoutId() and binds ButterKnife views,
 * and holds the shared status bar, message, ad data, consent and ad-free purchase steps. Network
 * replies are handed back on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    /**
     * The layout to show, or null for none.
     */
    protected abstract Integer getLayoutId();

    /**
     * Told through onComplete() when a consent choice or purchase attempt has finished.
     */
    protected abstract ActivityContract getActivityContract();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer layoutId = getLayoutId();
        if (layoutId != null) {
            setContentView(layoutId);
        }
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Draws the layout under a transparent status bar; callers pad their top bar by
     * getStatusBarHeight.
     */
    public void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public int getStatusBarHeight(Context context) {
        return AppUtils.getTopBarHeight(context);
    }

    public void showMessage(String message, boolean longDuration) {
        Toast.makeText(this, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the cross-promotion ad data and keeps its JSON in the file ExitActivity reads
     * (FileUtils.readeDataFromFile), then reports whether that worked.
     */
    public void loadAd(OnAdLoaded onAdLoaded) {
        RetrofitProvider.createAdService(ApiInterface.class).getServerAdsUsingAppKey(getPackageName()).enqueue(new Callback<AdDataResponse>() {
            @Override
            public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                boolean success = response.isSuccessful() && response.body() != null;
                if (success) {
                    FileUtils.writeDataToFile(BaseActivity.this, new Gson().toJson(response.body()));
                }
                runOnUiThread(() -> onAdLoaded.adLoad(success));
            }

            @Override
            public void onFailure(Call<AdDataResponse> call, Throwable t) {
                runOnUiThread(() -> onAdLoaded.adLoad(false));
            }
        });
    }

    /**
     * Loads the consent data into AppConfig.consent, then opens the privacy policy.
     */
    public void fetchConsent(ConsentListener listener) {
        loadConsent(listener::openPrivacyPolicy);
    }

    /**
     * Loads the consent data, then shows the consent dialog.
     */
    public void requestConsent(ConsentListener listener) {
        loadConsent(() -> showConsentDialog(true, listener, AppConfig.consent));
    }

    /**
     * Loads the consent data into AppConfig.consent and saves whether it applies as EEA_USER,
     * then runs onLoaded, if any.
     */
    protected void loadConsent(Runnable onLoaded) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("appKey", getPackageName());
        RetrofitProvider.createConsentService(ApiInterface.class).getConsent(data).enqueue(new Callback<Consent>() {
            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                runOnUiThread(() -> {
                    if (response.isSuccessful() && response.body() != null) {
                        AppConfig.consent = response.body();
                        AppPref.getInstance(BaseActivity.this).setValue("EEA_USER", AppConfig.consent.getData().isEEA());
                        if (onLoaded != null && !isFinishing()) {
                            onLoaded.run();
                        }
                    } else {
                        showMessage(getString(R.string.no_internet), false);
                    }
                });
            }

            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                runOnUiThread(() -> showMessage(getString(R.string.no_internet), false));
            }
        });
    }

    /**
     * Asks whether ads may use personal data. The privacy policy button opens the policy and
     * leaves the dialog open; a choice is sent to the consent server, saved as
     * ADS_CONSENT_SET_KEY and followed by onComplete(). Only a dialog opened from the settings
     * (the drawer) can be dismissed without a choice.
     */
    public void showConsentDialog(boolean fromSettings, ConsentListener listener, Consent consent) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(fromSettings)
                .setPositiveButton(R.string.consent_agree, (d, which) -> saveConsentChoice(true))
                .setNegativeButton(R.string.consent_disagree, (d, which) -> saveConsentChoice(false))
                .setNeutralButton(R.string.privacy_policy, null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> listener.openPrivacyPolicy()));
        dialog.show();
    }

    private void saveConsentChoice(boolean agreed) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("appKey", getPackageName());
        data.put("isAgree", agreed);
        RetrofitProvider.createConsentService(ApiInterface.class).postSelection(data).enqueue(new Callback<ConsentResponse>() {
            @Override
            public void onResponse(Call<ConsentResponse> call, Response<ConsentResponse> response) {
            }

            @Override
            public void onFailure(Call<ConsentResponse> call, Throwable t) {
            }
        });
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", agreed);
        getActivityContract().onComplete();
    }

    /**
     * Billing stand-in: there is no billing service here, so the ad-free purchase always ends
     * unpaid. REMOVE_ADS_KEY is never set.
     */
    public void startAdFreePurchase() {
        showMessage(getString(R.string.purchase_not_completed), true);
        getActivityContract().onComplete();
    }
}

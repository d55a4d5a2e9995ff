/*
 * Full-screen exit confirmation: No and back close only this screen, while Yes finishes the whole
 * task stack through finishAffinity. On every resume it shows a native ad when ad consent is
 * stored. Unless ads are removed, it also reads cached ad JSON from a file, picks up to four
 * distinct random entries from the first category, and shows their logos and names in two rows
 * with a zoom animation. Tapping an entry shows a dialog that can open its Play Store URL. The
 * policy row opens PrivacyPolicyActivity with the privacy URL from the same cached response.
 */
package com.module.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.model.AdData;
import com.common.module.model.AdDataResponse;
import com.common.module.model.AdsOfThisCategory;
import com.common.module.storage.AppPref;
import com.common.module.utils.AdUtils;
import com.common.module.utils.CommonUtils;
import com.common.module.utils.FileUtils;
import com.google.gson.Gson;
import com.module.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExitActivity extends AppCompatActivity {

    AppCompatButton btnYes, btnNo;
    RelativeLayout rlContent;
    RelativeLayout rlExitActivityRoot;

    RelativeLayout rlpolicy;

    LinearLayout llAds1;
    TextView tvAds1;
    ImageView ivAds1;

    LinearLayout llAds2;
    TextView tvAds2;
    ImageView ivAds2;

    LinearLayout llAds3;
    TextView tvAds3;
    ImageView ivAds3;

    LinearLayout llAds4;
    TextView tvAds4;
    ImageView ivAds4;

    Animation zoomAnimationIvAdd1, zoomAnimationIvAdd2, zoomAnimationIvAdd3, zoomAnimationIvAdd4;
    RelativeLayout rlAdLayout;

    /**
     * Starts empty, so the click handlers' size checks and displayAdds' branches work before, or
     * without, any cached data.
     */
    List<AdsOfThisCategory> lstAdsThisCategory = new ArrayList<>();
    FrameLayout flNativeAd;
    /**
     * Indexes into lstAdsThisCategory chosen by displayAdds. Each slot's click handler reads its
     * index, so a tap uses the most recent pick.
     */
    int positionForAds1;
    int positionForAds2;
    int positionForAds3;
    int positionForAds4;
    LinearLayout llHorizontal1, llHorizontal2;
    /**
     * Stays null until getServerData parses a non-empty cached file. sendIntentToWebView reads its
     * privacy URL.
     */
    AdDataResponse adDataResponse;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        initView();

        // Stretches the window to fill the screen after the content is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Each ad image gets its own Animation instance rather than sharing one.
        zoomAnimationIvAdd1 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
        zoomAnimationIvAdd2 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
        zoomAnimationIvAdd3 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
        zoomAnimationIvAdd4 = AnimationUtils.loadAnimation(this, R.anim.ad_zoom);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the native ad is shown again each time the screen returns to
        // the foreground.
        loadAd();
        if(!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY",false)) {
            getServerData();
        }else {
            //Remove margin from root view if ads is to be hide
            RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlExitActivityRoot.setLayoutParams(params);
        }
        super.onResume();
    }

    private void getServerData() {
        // An empty or missing file leaves the list as it was, so displayAdds then hides the ad
        // layout.
        String file = FileUtils.readeDataFromFile(this);
        if (!TextUtils.isEmpty(file)) {
            adDataResponse = new Gson().fromJson(file, AdDataResponse.class);
            // Only the first element of the response's data list is used.
            AdData adData = adDataResponse.getData().get(0);
            lstAdsThisCategory = adData.getAdsOfThisCategory();
        }
        displayAdds();
    }

    private void initView() {
        btnYes = findViewById(R.id.btnYes);
        btnNo = findViewById(R.id.btnNo);

        rlContent = findViewById(R.id.rlContent);
        rlExitActivityRoot = findViewById(R.id.rlExitActivityRoot);
        rlpolicy = findViewById(R.id.rlPolicy);

        ivAds1 = findViewById(R.id.ivAds1);
        tvAds1 = findViewById(R.id.tvAds1);
        llAds1 = findViewById(R.id.llAds1);


        ivAds2 = findViewById(R.id.ivAds2);
        tvAds2 = findViewById(R.id.tvAds2);
        llAds2 = findViewById(R.id.llAds2);

        ivAds3 = findViewById(R.id.ivAds3);
        tvAds3 = findViewById(R.id.tvAds3);
        llAds3 = findViewById(R.id.llAds3);

        ivAds4 = findViewById(R.id.ivAds4);
        tvAds4 = findViewById(R.id.tvAds4);
        llAds4 = findViewById(R.id.llAds4);

        flNativeAd = findViewById(R.id.flNativeAd);

        llHorizontal1 = findViewById(R.id.llHorizontal1);
        llHorizontal2 = findViewById(R.id.llHorizontal2);

        rlAdLayout = findViewById(R.id.rlAdLayout);

        btnNo.setOnClickListener(v -> finish());
        // finishAffinity closes this activity and every activity below it in the same task.
        btnYes.setOnClickListener(v -> finishAffinity());

        llAds1.setOnClickListener(v -> {
            // The size check avoids reading from an empty list. With no data, the positions stay
            // at their default of 0.
            if (lstAdsThisCategory.size() > 0)
                openPlayStore(lstAdsThisCategory.get(positionForAds1));

        });

        llAds2.setOnClickListener(v -> {
            if (lstAdsThisCategory.size() > 0)
                openPlayStore(lstAdsThisCategory.get(positionForAds2));

        });

        llAds3.setOnClickListener(v -> {
            if (lstAdsThisCategory.size() > 0)
                openPlayStore(lstAdsThisCategory.get(positionForAds3));

        });

        llAds4.setOnClickListener(v -> {
            if (lstAdsThisCategory.size() > 0)
                openPlayStore(lstAdsThisCategory.get(positionForAds4));

        });

        rlpolicy.setOnClickListener(view -> sendIntentToWebView());
    }

    private void loadAd() {
        // The native ad is shown only after the ADS_CONSENT_SET_KEY preference is true; otherwise
        // its container is removed from the layout.
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            AdUtils.displayNativeAdForExitAcititity(flNativeAd, ExitActivity.this);
        } else {
            flNativeAd.setVisibility(View.GONE);
        }
    }

    private void openPlayStore(AdsOfThisCategory adsOfThisCategory) {

        // The URL is opened only from the listener passed to the dialog, not directly on tap.
        CommonUtils.showNavigateToPlaystoreDialog(ExitActivity.this, adsOfThisCategory, view -> {
            // A null or empty Play Store URL means nothing is launched.
            if (!TextUtils.isEmpty(adsOfThisCategory.getPlayStoreUrl())) {

                // Any exception from starting the viewer, such as no app able to handle the URL,
                // is swallowed.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(adsOfThisCategory.getPlayStoreUrl()));
                    startActivity(i);
                } catch (Exception e) {
                }

            }
        });
    }
    private void sendIntentToWebView() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("url", adDataResponse.getPrivacyUrl());
        startActivity(intent);
    }

    /**
     * Fills slots 1 and 2 when there are at least 2 entries, and slots 3 and 4 when there are at
     * least 4. It then sets row visibility to match and starts all four zoom animations.
     */
    public void displayAdds() {
        //check for the size of ads
        rlAdLayout.setVisibility(View.VISIBLE);
        // The while loop redraws until the two indexes differ. With 2 entries, slot 1 gets 0 or 1
        // at random and slot 2 ends up with the other.
        if (lstAdsThisCategory.size() >= 2) {
            positionForAds1 = getRandom();
            FileUtils.loadImageFromPath(ivAds1, lstAdsThisCategory.get(positionForAds1).getAppLogo(), lstAdsThisCategory.get(positionForAds1).getAppName(), tvAds1, this);
            positionForAds2 = getRandom();
            while (positionForAds1 == positionForAds2) {
                positionForAds2 = getRandom();
            }
            FileUtils.loadImageFromPath(ivAds2, lstAdsThisCategory.get(positionForAds2).getAppLogo(), lstAdsThisCategory.get(positionForAds2).getAppName(), tvAds2, this);
        }

        // Requires 4 or more entries. With exactly 3, only slots 1 and 2 are filled and the second
        // row is hidden.
        if (lstAdsThisCategory.size() > 3) {
            positionForAds3 = getRandom();
            // Every redraw loop ends because the list has more entries than slots already taken.
            while (positionForAds1 == positionForAds3 || positionForAds2 == positionForAds3) {
                positionForAds3 = getRandom();
            }
            FileUtils.loadImageFromPath(ivAds3, lstAdsThisCategory.get(positionForAds3).getAppLogo(), lstAdsThisCategory.get(positionForAds3).getAppName(), tvAds3, this);
            positionForAds4 = getRandom();
            while (positionForAds1 == positionForAds4 || positionForAds2 == positionForAds4 || positionForAds3 == positionForAds4) {
                positionForAds4 = getRandom();
            }
            FileUtils.loadImageFromPath(ivAds4, lstAdsThisCategory.get(positionForAds4).getAppLogo(), lstAdsThisCategory.get(positionForAds4).getAppName(), tvAds4, this);
        }

        //Handling view display as per the size of the ads
        if (lstAdsThisCategory.size() > 3) {
            llHorizontal1.setVisibility(View.VISIBLE);
            llHorizontal2.setVisibility(View.VISIBLE);
        } else if (lstAdsThisCategory.size() >= 2) {
            llHorizontal1.setVisibility(View.VISIBLE);
            llHorizontal2.setVisibility(View.GONE);
        } else {
            rlAdLayout.setVisibility(View.GONE);
            llHorizontal1.setVisibility(View.VISIBLE);
            llHorizontal2.setVisibility(View.GONE);
        }
        // Animations start whatever the entry count, including on views that were hidden above.
        ivAds1.startAnimation(zoomAnimationIvAdd1);
        ivAds4.startAnimation(zoomAnimationIvAdd4);
        ivAds2.startAnimation(zoomAnimationIvAdd2);
        ivAds3.startAnimation(zoomAnimationIvAdd3);


    }
    /**
     * Returns a uniform index from 0 to size - 1. For a size of 5, this is nextInt(5), giving 0 to
     * 4. On an empty list, nextInt(0) would throw, but displayAdds calls this only when there are
     * 2 or more entries.
     */
    public int getRandom() {
        Random rand = new Random();
        int max = lstAdsThisCategory.size() - 1;
        int min = 0;
        return rand.nextInt((max - min) + 1) + min;
    }
}

package app.helper;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad network: no ad is loaded or shown. Every ad container handed in is hidden,
 * and the interstitial calls do nothing.
 */
public class AdsHelper {

    public static void loadBannerAd(View container, Activity activity) {
        container.setVisibility(View.GONE);
    }

    public static void loadInterstitialAd(Activity activity) {
    }

    public static void showInterstitialAd(Activity activity) {
    }

    public static void refresh(Activity activity) {
    }

    public static void showNativeAd(View container, boolean isLarge, Activity activity) {
        container.setVisibility(View.GONE);
    }

    public static void showSmallNativeAd(View container, Activity activity) {
        container.setVisibility(View.GONE);
    }
}

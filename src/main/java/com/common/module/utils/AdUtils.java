package com.common.module.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the native ad network: no ad is loaded or shown, and the ad container is hidden.
 */
public class AdUtils {

    public static void displayNativeAdForExitAcititity(ViewGroup container, Context context) {
        container.setVisibility(View.GONE);
    }
}

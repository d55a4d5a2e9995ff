package com.common.module.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.common.module.model.AdsOfThisCategory;
import com.module.R;

/**
 * Window size and the dialog that leads from a promoted app to its store page.
 */
public class CommonUtils {

    /**
     * The window size in pixels, set by setWindowDimensions.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void setWindowDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Asks whether to open the promoted app in the store; the open button closes the dialog and
     * calls the listener with the button.
     */
    public static void showNavigateToPlaystoreDialog(Activity activity, AdsOfThisCategory adsOfThisCategory, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(adsOfThisCategory.getAppName())
                .setMessage(activity.getString(R.string.navigate_to_playstore_message, adsOfThisCategory.getAppName()))
                .setPositiveButton(R.string.open, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            dialog.dismiss();
            listener.onClick(view);
        });
    }
}

package com.module.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.module.R;

/**
 * The rate-app and ad-free offer dialogs of the home screen. In each, the positive button closes
 * the dialog and calls the listener with the button; the negative one only closes it.
 */
public class Utils {

    public static void showRateAppDialog(Activity activity, View.OnClickListener listener) {
        showDialog(activity, R.string.rate_app_title, R.string.rate_app_message, R.string.rate_now, R.string.later, listener);
    }

    public static void showDialogBuyAdFree(Activity activity, View.OnClickListener listener) {
        showDialog(activity, R.string.buy_ad_free_title, R.string.buy_ad_free_message, R.string.buy, android.R.string.cancel, listener);
    }

    private static void showDialog(Activity activity, int title, int message, int positive, int negative, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            dialog.dismiss();
            listener.onClick(view);
        });
    }
}

/*
 * Builds the app's alert dialogs through one helper, showDialog, which the public methods fill
 * with their strings and listeners. Buttons are wired only once the dialog is shown, so each
 * button first dismisses the dialog and then runs its listener. checkForUpdate asks UpdateChecker
 * for the store version and, on the UI thread, shows either the update offer or an up-to-date
 * notice. PermissionUtils also calls showDialog, which is why it returns the dialog.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.module.core.update.UpdateChecker;

import com.cyvelia.hindienglishkeyboard.R;

public class DialogHelper {

    /**
     * Shows a dialog whose buttons close it and then call their listener with the button view.
     * A null button text leaves that button out.
     */
    static AlertDialog showDialog(Context context, String title, String message, String positiveText, View.OnClickListener positiveListener,
                                  String negativeText, View.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positiveText != null) {
            // The builder gets no click handler, because handlers set here would always dismiss
            // before the caller could act; wireButton attaches the real ones.
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        // getButton returns null until the dialog is shown, so the buttons are wired in the show
        // listener.
        dialog.setOnShowListener(d -> {
            wireButton(dialog, AlertDialog.BUTTON_POSITIVE, positiveListener);
            wireButton(dialog, AlertDialog.BUTTON_NEGATIVE, negativeListener);
        });
        dialog.show();
        return dialog;
    }

    private static void wireButton(AlertDialog dialog, int which, View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        // A button left out because its text was null comes back as null and is skipped.
        if (button != null) {
            button.setOnClickListener(v -> {
                // Dismissing first lets the listener open another dialog or screen without this
                // one staying on top.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }

    public static void showDeleteDialog(Context context, String title, String message, String positiveText, View.OnClickListener deleteListener) {
        // Cancel only closes the dialog, and a tap outside or the back key also closes it.
        showDialog(context, title, message, positiveText, deleteListener,
                context.getString(android.R.string.cancel), null, true);
    }

    /**
     * Explains that the keyboard has to be enabled; the positive button runs enableListener,
     * which opens the input method settings.
     */
    public static void showKeyboardPermissionDialog(Activity activity, View.OnClickListener enableListener) {
        showDialog(activity, activity.getString(R.string.select_keyboard),
                activity.getString(R.string.please_select_keyboard_in_your_phone_settings_language_input),
                activity.getString(R.string.enable_), enableListener,
                activity.getString(android.R.string.cancel), null, true);
    }

    public static void showUpdateDialog(Activity activity, String playStoreVersion, View.OnClickListener updateListener) {
        showDialog(activity, activity.getString(R.string.update_available),
                activity.getString(R.string.update_available_message, playStoreVersion),
                activity.getString(R.string.update), updateListener,
                activity.getString(android.R.string.cancel), null, true);
    }

    public static void showNoInternetDialog(Activity activity) {
        showDialog(activity, activity.getString(R.string.no_internet),
                activity.getString(R.string.check_internet_connection),
                activity.getString(android.R.string.ok), null, null, null, true);
    }

    public static void showPendingPurchaseDialog(Activity activity) {
        showDialog(activity, activity.getString(R.string.app_name),
                activity.getString(R.string.purchase_pending_message),
                activity.getString(android.R.string.ok), null, null, null, true);
    }

    /**
     * Asks the store check for a newer version: offers the update when there is one, otherwise
     * says the app is up to date.
     */
    public static void checkForUpdate(Activity activity) {
        PackageInfo packageInfo = null;
        try {
            // If the package is not found, packageInfo stays null and UpdateChecker reports an
            // empty installed version name.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The callback may run on any thread, so the dialogs are shown through runOnUiThread.
        new UpdateChecker(activity).checkPlayStoreVersion(packageInfo, (installedVersionName, playStoreVersion, playStoreDate, isPublish) -> activity.runOnUiThread(() -> {
            if (isPublish) {
                // The update button opens this app's store page, in the store app or else the
                // browser.
                showUpdateDialog(activity, playStoreVersion, view -> AppUtils.openPlayStore(activity));
            } else {
                showDialog(activity, activity.getString(R.string.app_name),
                        activity.getString(R.string.app_up_to_date),
                        activity.getString(android.R.string.ok), null, null, null, true);
            }
        }));
    }
}

package app.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    // The permission dialog on screen, so a new one can replace it.
    private static AlertDialog permissionDialog;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when the system would still explain any of the permissions; false once the user
     * chose not to be asked again (or before the first request).
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's input method is enabled in the system settings.
     */
    public static boolean isKeyboardEnabled(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's input method is the selected (default) one.
     */
    public static boolean isDefaultKeyboard(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName componentName = defaultInputMethod == null ? null : ComponentName.unflattenFromString(defaultInputMethod);
        return componentName != null && context.getPackageName().equals(componentName.getPackageName());
    }

    public static void showPermissionDialog(Activity activity, String title, String message, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        permissionDialog = DialogHelper.showDialog(activity, title, message,
                activity.getString(android.R.string.ok), positiveListener,
                activity.getString(android.R.string.cancel), negativeListener, false);
    }

    public static void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;
    }
}

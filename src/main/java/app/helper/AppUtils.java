/*
 * Static helpers the screens call for the clipboard, sharing, connectivity, the soft keyboard,
 * system bar sizes, settings and store navigation, the daily reminder delay and notifications.
 * Most methods stand alone and take the context or activity they act on. shareApp builds on
 * shareTextWithChooser, and both it and openPlayStore's browser fallback use the same private
 * store web address built from the package name. The only shared state is AppConfig.screenHeight,
 * which updateScreenSize overwrites.
 */
package app.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.activities.SplashActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class AppUtils {

    // The daily reminder is first due at this hour of the day (local time).
    private static final int REMINDER_HOUR = 20;
    /**
     * Default scheme and host for getTranslateUrl, used whenever the app.server.url system
     * property is not set.
     */
    private static final String TRANSLATE_BASE_URL = "https://translate.googleapis.com";

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces whatever was on the primary clipboard; label is the clip's
        // description, not its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void shareTextWithChooser(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the receiving app each time, and its title is the app
        // name.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void shareApp(Context context, String message) {
        // The message comes first, then a newline, then this package's store web address.
        shareTextWithChooser(message + "\n" + getPlayStoreWebUrl(context), context);
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // The window mode keeps the keyboard hidden when the window regains focus; the call below
        // hides one already showing, and with no focused view only the mode change applies.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The request URL both TranslateTasks fetch. The reply is a nested JSON array whose [0][0][0]
     * is the translation. The system property app.server.url, when set, replaces the scheme and
     * host (for example "http://127.0.0.1:8089").
     */
    public static String getTranslateUrl(String text, String from, String to) {
        String baseUrl = System.getProperty("app.server.url", TRANSLATE_BASE_URL);
        String encoded;
        try {
            // Percent-encodes the text for the query string; for example "a b&c" becomes
            // "a+b%26c".
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only guards the
            // checked exception.
            encoded = text;
        }
        // from and to are appended without encoding, so they must be plain language codes.
        return baseUrl + "/translate_a/single?client=gtx&sl=" + from + "&tl=" + to + "&dt=t&q=" + encoded;
    }

    public static int getNavigationBarHeight(Context context) {
        // Platform dimension resource names; a name the device lacks gives 0.
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int getTopBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getBottomBarHeight(Context context) {
        // The bottom bar is the navigation bar, so this returns the same value.
        return getNavigationBarHeight(context);
    }

    private static int getSystemDimension(Context context, String name) {
        // getIdentifier returns 0 when the platform package has no such dimension, and then the
        // height is 0 rather than an exception.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void updateScreenSize(Context context) {
        // Display height in pixels, written into the shared AppConfig field; call again after a
        // size change to keep it current.
        AppConfig.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens this app's system settings page; the result returns under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI names this app, so the details page opened is its own.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens this app's store page, in the store app when there is one, else in the browser.
     */
    public static void openPlayStore(Context context) {
        try {
            // The market scheme needs a store app; when none can handle it, startActivity throws
            // ActivityNotFoundException and the browser fallback runs.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreWebUrl(context))));
        }
    }

    private static String getPlayStoreWebUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Minutes from now until the next REMINDER_HOUR:00, today or tomorrow.
     */
    public static long getMinutesUntilReminder() {
        Calendar now = Calendar.getInstance();
        Calendar reminder = Calendar.getInstance();
        // The reminder starts from the current date with its time set to REMINDER_HOUR:00:00.000.
        reminder.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
        reminder.set(Calendar.MINUTE, 0);
        reminder.set(Calendar.SECOND, 0);
        reminder.set(Calendar.MILLISECOND, 0);
        // At exactly 20:00:00.000 the reminder is not after now, so it moves to tomorrow; for
        // example 19:30 gives 30 minutes and 21:15 gives 1365.
        if (!reminder.after(now)) {
            reminder.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Integer division drops partial minutes, so at 19:59:30 the result is 0.
        return (reminder.getTimeInMillis() - now.getTimeInMillis()) / 60000;
    }

    /**
     * Posts a notification on channelId (created when needed); tapping it starts intent.
     */
    public static void showNotification(Context context, String channelId, int id, String title, String text, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from Android M, and newer Android versions reject a
            // PendingIntent that states no mutability.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // id is also the request code, so each notification id keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting again with the same id replaces the notification already shown.
        notificationManager.notify(id, builder.build());
    }

    public static Intent getSplashIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts the splash in a fresh task, finishing the activities
        // already in that task, and also allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}

package app.module.core.update;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the store version check: there is no store to ask here, so the check reports the
 * installed version as the store version, with no release date and no newer version published.
 */
public class UpdateChecker {

    private final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Answers at once through the callback. isPublish is true only when the store holds a newer
     * version than the installed one, which this stand-in never reports. A null packageInfo gives
     * an empty installed version name.
     */
    public void checkPlayStoreVersion(PackageInfo packageInfo, OnVersionCheckListener callback) {
        String installedVersionName = packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "";
        String playStoreVersion = installedVersionName;
        String playStoreDate = "";
        boolean isPublish = false;
        callback.onVersionChecked(installedVersionName, playStoreVersion, playStoreDate, isPublish);
    }

    public interface OnVersionCheckListener {
        void onVersionChecked(String installedVersionName, String playStoreVersion, String playStoreDate, boolean isPublish);
    }
}

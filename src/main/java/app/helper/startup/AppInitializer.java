package app.helper.startup;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.common.module.storage.AppPref;

/**
 * Start-up steps nothing else does. There is no manifest merger, so no provider initialises
 * WorkManager: it is initialised here, once per process (a second initialize throws). The
 * IS_FROM_PLAY_STORE flag follows the package that installed the app.
 */
public class AppInitializer {

    public static void initialize(Context context) {
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        AppPref.getInstance(context).setValue("IS_FROM_PLAY_STORE", "com.android.vending".equals(installer));
    }
}

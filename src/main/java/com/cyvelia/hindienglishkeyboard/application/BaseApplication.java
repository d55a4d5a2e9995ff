/*
 * Keeps a static reference to the running application and sets up process-wide helpers when the
 * process starts. onCreate stores the instance first, then writes a preference value, installs
 * multidex, records screen sizes, initializes the keyboard database and runs the app initializer,
 * in that order. generateId supplies int IDs taken from the current second.
 */
package com.cyvelia.hindienglishkeyboard.application;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.helper.AppUtils;
import app.helper.startup.AppInitializer;

import com.common.module.storage.AppPref;
import com.common.module.utils.CommonUtils;
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard;

import java.util.Date;
import java.util.Random;

public class BaseApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so it stays null until the framework has created the application.
     */
    public static BaseApplication instance;
    public static boolean enabled = true;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Two calls within the same second return the same ID. Example: 1,700,000,000,000 ms becomes
     * 1,700,000,000, which is below Integer.MAX_VALUE and so is unchanged by the modulo. If
     * anything throws, the fallback is a random value from 10 to 9008.
     */
    public int generateId() {
        int myLocalId;
        try {
            long time = new Date().getTime();

            // Seconds since the epoch, kept within the int range
            myLocalId = (int) (time / 1000 % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            Random rand = new Random();
            myLocalId = rand.nextInt(8999) + 10;
        }
        return myLocalId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers run, so getInstance returns this object from this point on.
        instance = this;
        // Stored on every launch under the NATIVE_ADS_CODE key, which overwrites any earlier
        // value.
        AppPref.getInstance(this).setValue("NATIVE_ADS_CODE", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        MultiDex.install(this);
        AppUtils.updateScreenSize(instance);
        CommonUtils.setWindowDimensions(instance);
        DatabaseForKeyboard.INSTANCE.initialize(this);
        AppInitializer.initialize(this);
    }
}

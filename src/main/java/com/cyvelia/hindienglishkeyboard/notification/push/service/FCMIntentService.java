/*
 * Receives Firebase Cloud Messaging messages and turns each one that has a notification payload
 * into a local notification. onMessageReceived first sets channelId, action, id and
 * NOTIFICATION_ID on the service instance, and sendOtherNotification then reads them, so it must
 * run after those fields are set. A tap opens SplashActivity when BaseApplication.enabled is true
 * and otherwise uses an empty Intent. Nothing is shown while the REMOVE_ADS_KEY preference is
 * true.
 */
package com.cyvelia.hindienglishkeyboard.notification.push.service;

import android.content.Intent;

import app.helper.AppUtils;

import com.common.module.storage.AppPref;
import com.cyvelia.hindienglishkeyboard.activities.SplashActivity;
import com.cyvelia.hindienglishkeyboard.application.BaseApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class FCMIntentService extends FirebaseMessagingService {

    public long id;
    public int NOTIFICATION_ID = 0;
    String action = "";

    /**
     * Channel Id
     **/
    String channelId = null;


    private void sendOtherNotification(Map<String, String> data, RemoteMessage remoteMessage) {
        // Data-only messages with no notification part are ignored.
        if (remoteMessage.getNotification() != null) {
            String pushMessage = remoteMessage.getNotification().getBody();
            boolean enabled = true;
            try {
                // If BaseApplication cannot be loaded or initialized, the error is caught and
                // enabled stays true.
                enabled = BaseApplication.enabled;
            } catch (ExceptionInInitializerError | Exception | NoClassDefFoundError e) {
                e.printStackTrace();
            }
            // Null when the message data has no description key.
            String pushDescription = data.get("description");
            Intent intentMain = null;
            if (enabled) {
                intentMain = new Intent(getApplicationContext(), SplashActivity.class);
            }


            // Guarantees that showNotification always receives a non-null Intent.
            if (intentMain == null) {
                intentMain = new Intent();
            }

            //showing notification only when ads are not removed
            if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
                AppUtils.showNotification(this, channelId, NOTIFICATION_ID, pushMessage, pushDescription, intentMain);
            }

        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;
        // Push notifications use the package name plus "PUSH" as their channel, which keeps them
        // apart from the scheduled reminders' "ANDROID" channel.
        channelId = getPackageName().concat("PUSH");
        Map<String, String> data = remoteMessage.getData();
        action = data.get("action");
        try {
            // A missing id makes data.get return null, and Long.parseLong throws
            // NumberFormatException for that. The exception is caught, and id keeps its previous
            // value.
            id = Long.parseLong(data.get("id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // Seconds since the epoch, taken modulo Integer.MAX_VALUE so the result fits an int.
            // For example, 3,000,500 ms gives 3000, so messages arriving in different seconds get
            // different IDs.
            NOTIFICATION_ID = (int) ((new Date().getTime()) / 1000 % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            Random r = new Random();
            // nextInt(8999) yields 0 to 8998, so the fallback ID falls in 10 to 9008.
            NOTIFICATION_ID = r.nextInt(8999) + 10;
        }
        sendOtherNotification(data, remoteMessage);
    }
}

package base.app.common.helper.analytics;

import app.module.core.helper.LogUtils;

/**
 * Records the keyboard's usage events. There is no analytics service in this app, so each event
 * is written to the log.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";

    /**
     * The length of a text sent for translation.
     */
    public static void logTranslationLength(String length) {
        LogUtils.Logger.log(TAG, "translation_length: " + length);
    }

    /**
     * Whether translation into Hindi (the English layout's translator key) is on.
     */
    public static void logHindiState(boolean enabled) {
        LogUtils.Logger.log(TAG, "hindi_translation_on: " + enabled);
    }

    /**
     * Whether translation into English (the Hindi layouts' translator key) is on.
     */
    public static void logEnglishState(boolean enabled) {
        LogUtils.Logger.log(TAG, "english_translation_on: " + enabled);
    }
}

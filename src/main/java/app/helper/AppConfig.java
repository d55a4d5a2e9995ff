package app.helper;

import com.common.module.model.Consent;

/**
 * Values shared across the screens: the intent extra that marks a screen opened from the keyboard,
 * the consent data once loaded, and the screen height measured at start-up.
 */
public class AppConfig {
    public static final String comeFromKeyboardKey = "comeFromKeyboard";
    // Stays null until BaseActivity.fetchConsent or requestConsent has loaded it.
    public static Consent consent = null;
    // Set by AppUtils.updateScreenSize, in pixels.
    public static int screenHeight = 0;
}

/*
 * Implements an Android input method with English, Hindi and symbol layouts that can replace each
 * finished word, or spoken text, with a translation fetched over the network. onCreateInputView
 * builds the five Keyboard layouts and the toolbar, and onStartInputView rereads the preferences
 * to choose one of eight KeyboardView variants and a theme. onKey dispatches every key code and
 * records the current word in typedText. A space goes to handleSpace, which may call
 * translateText; TranslateTask then swaps the field's last word for the result. Voice input goes
 * through SpeechRecognizer to onResults, which either commits the text or asks for a translation
 * that is inserted at the cursor. The translation direction comes from isHindiMode and
 * isTranslateMode together with the stored PREF_HINDI and PREF_ENG flags.
 */
package com.cyvelia.hindienglishkeyboard.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.helper.AppConfig;
import app.helper.AppUtils;
import base.app.common.helper.analytics.AnalyticsLogger;

import com.common.module.storage.AppPref;
import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.activities.KeyboardThemeActivity;
import com.cyvelia.hindienglishkeyboard.activities.SettingKeyboardActivity;
import com.cyvelia.hindienglishkeyboard.activities.TextToTranslateActivity;
import com.cyvelia.hindienglishkeyboard.activities.VoiceDictionaryActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import github.ankushsachdeva.emojicon.EmojiconsPopup;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * The service is its own listener for key actions on whichever KeyboardView is active, for speech
 * recognition callbacks and for taps on the toolbar icons, so all of these share the fields below.
 */
public class HindiEnglishTranslateKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
        RecognitionListener, View.OnClickListener {
    /**
     * The one visible view out of the eight variants, chosen by selectKeyboardView; every layout
     * switch, icon change and redraw goes through this reference.
     */
    private KeyboardView activeKeyboardView;
    /**
     * Built again on each emoji tap in showEmojiPopup and kept so the close listener can dismiss
     * it.
     */
    private EmojiconsPopup emojiconsPopup;
    /**
     * One-shot shift: the shift key toggles it and committing any character clears it again; only
     * englishKeyboard has its shifted state kept in step with it.
     */
    private boolean isShifted;
    /**
     * Together with isHindiMoreLayout this records which layout updateKeyboardLayout puts back;
     * when both are false it puts back English, and isHindiLayout wins if both are true.
     */
    private boolean isHindiLayout;
    private boolean isHindiMoreLayout;
    /**
     * True while English is being typed: a finished word is translated from the input to the
     * output language when PREF_HINDI is set; selectKeyboardView sets it and the symbol layouts
     * clear it.
     */
    private boolean isHindiMode;
    /**
     * True on the Hindi layouts: a finished word is translated from the output to the input
     * language when PREF_ENG is set.
     */
    private boolean isTranslateMode;
    /**
     * Before a translation it holds the word or spoken text to translate, taken from typedText in
     * onKey or from onResults; after a TranslateTask succeeds it holds the translation followed by
     * one space.
     */
    private String translatedText;
    /**
     * Characters committed since the last space, the word that a following space may translate;
     * handleSpace, onStartInputView and the emoji button empty it.
     */
    private StringBuilder typedText;
    /**
     * Cached connection, refreshed by onKey, the mic tap and commitTypedText; onResults and
     * commitChar use whatever was cached last.
     */
    private InputConnection currentInputConnection;
    private Keyboard englishKeyboard;
    private Keyboard symbolsKeyboard;
    private Keyboard symbolsShiftKeyboard;
    private Keyboard hindiKeyboard, hindiMoreKeyboard;
    /**
     * Replaced on each voice start so only the newest session calls back, and destroyed in
     * onDestroy.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Set by the mic tap and cleared by onResults in Hindi mode and in plain mode, so one tap
     * leads to at most one commit or translation there.
     */
    private boolean voiceInputPending;
    /**
     * Set while onResults asks for a translation: spoken text was never typed into the field, so
     * its translation is added at the cursor instead of replacing the last word.
     */
    private boolean voiceTranslation;
    /**
     * These five switches are read from preferences in onStartInputView each time the keyboard is
     * shown, so changes made in the settings screens take effect on the next showing.
     */
    private boolean vibrateEnabled;
    private boolean soundEnabled, voiceInputEnabled, popupEnabled, keyBackgroundEnabled;
    /**
     * The eight views cover every mix of key preview popup on or off and key background on or off,
     * each in a gray form used for theme 0 and a coloured form used for the others.
     */
    private KeyboardView keyboardPopupBg, keyboardPopupNoBg, keyboardNoPopupBg;
    private KeyboardView keyboardNoPopupNoBg;
    private ConstraintLayout widgetsLayout, inputViewLayout;
    /**
     * Copy of the field text, kept in onKey on delete and on done.
     */
    private StringBuilder lastEditorText;
    /**
     * Background drawable of the current theme, also handed to the emoji popup so it matches the
     * keyboard.
     */
    private int themeBackgroundRes;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Either 0 or 2. It becomes 2 after a space typed offline, so the offline toast shows only for
     * the first such space; the next space typed online puts the layout back and resets it to 0.
     */
    private int pendingState = 0;
    /**
     * 0 selects the gray views with black icons, 1 to 11 select the coloured themes with the other
     * icon set; read in applyThemeFromPrefs.
     */
    private int themeIndex = 0;
    /**
     * Asset path of the click sound; loadClickSound replaces it when the stored choice is 1 to 6.
     */
    private String soundPath = "sounds/altemark__click.wav";
    private Toast toast;
    private ImageView micIcon, settingsIcon, dictionaryIcon, emojiIcon, themeIcon;
    private KeyboardView keyboardGrayPopupBg, keyboardGrayPopupNoBg, keyboardGrayNoPopupBg, keyboardGrayNoPopupNoBg;
    /**
     * One timestamp shared by the four toolbar buttons that open screens, so a tap on any of them
     * blocks all four for 2000 ms.
     */
    private long lastClickTime = 0;

    /**
     * Theme 0 gets the black key icons and every other theme the non-black set; both sets are
     * applied to whatever layout is showing at the time.
     */
    private void updateKeyIcons() {
        if (themeIndex == 0) {
            applyDarkKeyIcons();
        } else {
            applyLightKeyIcons();
        }
    }

    /**
     * The null check covers calls made before onCreateInputView has found the toolbar views; all
     * five are found in the same step there, so checking one covers them all.
     */
    private void setBlackToolbarIcons() {
        if (themeIcon != null) {
            themeIcon.setImageResource(R.drawable.ic_theme_black);
            dictionaryIcon.setImageResource(R.drawable.ic_dictionary_black);
            emojiIcon.setImageResource(R.drawable.ic_emoji_black);
            micIcon.setImageResource(R.drawable.ic_black_mic);
            settingsIcon.setImageResource(R.drawable.ic_settings_black);
        }
    }

    /**
     * Maps the stored SELECTED_SOUND value, which defaults to 1, to a sound asset; any value
     * outside 1 to 6 keeps the current soundPath.
     */
    private void loadClickSound() {
        int value = AppPref.getInstance(this).getValue("SELECTED_SOUND", 1);
        switch (value) {
            case 1:
                soundPath = "sounds/edgyboi_metronome_click1.wav";
                break;
            case 2:
                soundPath = "sounds/errysn_click2.ogg";
                break;
            case 3:
                soundPath = "sounds/altemark_click3.wav";
                break;
            case 4:
                soundPath = "sounds/reitanna_pen_click4.wav";
                break;
            case 5:
                soundPath = "sounds/reitanna_pen_click5.wav";
                break;
            case 6:
                soundPath = "sounds/tongue_click6.wav";
                break;
            default:
                break;
        }
    }

    /**
     * Finds the eight keyboard views, shows the one that fits the popup, key background and theme
     * settings, then colours the toolbar strip, sets the icons and puts the theme background on
     * the keyboard. selectKeyboardView has to run first, because the icon and background steps act
     * on activeKeyboardView. Example: popup on, key background off, theme 3 gives
     * keyboardWithPopupWithoutButtonBg, color_2_bottom_transparent and drawable_bg_theme2.
     */
    private void applyThemeFromPrefs() {
        this.keyboardPopupBg = inputViewLayout.findViewById(R.id.keyboardWithPopupWithButtonBg);
        this.keyboardPopupNoBg = inputViewLayout.findViewById(R.id.keyboardWithPopupWithoutButtonBg);
        this.keyboardNoPopupBg = inputViewLayout.findViewById(R.id.keyboardWithoutPopupWithButtonBg);
        this.keyboardNoPopupNoBg = inputViewLayout.findViewById(R.id.keyboardWithoutPopupWithoutButtonBg);
        this.keyboardGrayPopupBg = inputViewLayout.findViewById(R.id.keyboardGrayWithPopupWithButtonBg);
        this.keyboardGrayPopupNoBg = inputViewLayout.findViewById(R.id.keyboardGrayWithPopupWithoutButtonBg);
        this.keyboardGrayNoPopupBg = inputViewLayout.findViewById(R.id.keyboardGrayWithoutPopupWithButtonBg);
        this.keyboardGrayNoPopupNoBg = inputViewLayout.findViewById(R.id.keyboardGrayWithoutPopupWithoutButtonBg);

        // The mic is shown only when voice input is turned on; the other toolbar icons stay as
        // they are.
        if (voiceInputEnabled) {
            this.micIcon.setVisibility(View.VISIBLE);
        } else {
            this.micIcon.setVisibility(View.GONE);
        }

        // Stored as a field because onResults, onEndOfSpeech and onError later use it to choose
        // the toolbar icon set.
        themeIndex = AppPref.getInstance(this).getValue("SELECTED_THEME", 0);
        if (popupEnabled) {
            if (keyBackgroundEnabled) {
                if (themeIndex == 0)
                    selectKeyboardView(R.id.keyboardGrayWithPopupWithButtonBg);
                else
                    selectKeyboardView(R.id.keyboardWithPopupWithButtonBg);
            } else {
                if (themeIndex == 0)
                    selectKeyboardView(R.id.keyboardGrayWithPopupWithoutButtonBg);
                else
                    selectKeyboardView(R.id.keyboardWithPopupWithoutButtonBg);
            }
        } else {
            if (keyBackgroundEnabled) {

                if (themeIndex == 0)
                    selectKeyboardView(R.id.keyboardGrayWithoutPopupWithButtonBg);
                else
                    selectKeyboardView(R.id.keyboardWithoutPopupWithButtonBg);
            } else {
                if (themeIndex == 0)
                    selectKeyboardView(R.id.keyboardGrayWithoutPopupWithoutButtonBg);
                else
                    selectKeyboardView(R.id.keyboardWithoutPopupWithoutButtonBg);
            }
        }

        // Index n from 2 to 11 uses the resources numbered n - 1, while 0 and 1 use theme 11 and
        // theme 12; any other index leaves the strip colour and themeBackgroundRes as they were.
        switch (themeIndex) {
            case 0:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_11_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme11;
                break;
            case 1:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_12_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme12;
                break;
            case 2:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_1_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme1;
                break;
            case 3:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_2_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme2;
                break;
            case 4:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_3_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme3;
                break;
            case 5:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_4_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme4;
                break;
            case 6:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_5_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme5;
                break;
            case 7:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_6_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme6;
                break;
            case 8:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_7_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme7;
                break;
            case 9:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_8_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme8;
                break;
            case 10:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_9_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme9;
                break;
            case 11:
                widgetsLayout.setBackgroundColor(getResources().getColor(R.color.color_10_bottom_transparent));
                themeBackgroundRes = R.drawable.drawable_bg_theme10;
                break;
        }
        // selectKeyboardView has just set englishKeyboard, so only the English branch of the icon
        // methods runs here.
        updateKeyIcons();

        if (themeIndex == 0) {
            setBlackToolbarIcons();
        } else {
            setLightToolbarIcons();
        }

        activeKeyboardView.setBackground(ResourcesCompat.getDrawable(getResources(), themeBackgroundRes, null));
    }

    /**
     * Finds the showing layout by comparing it with the five Keyboard objects, then sets black
     * icons on keys chosen by their position in the layout's key list. These positions follow the
     * key order in the layout XML, so adding or moving keys there changes which keys get these
     * icons. The translation key's on or off icon follows the stored preference. When offline it
     * shows off and PREF_HINDI is cleared for good, so translation stays off until it is turned on
     * again. invalidateAllKeys at the end of each branch redraws the new icons.
     */
    private void applyDarkKeyIcons() {
        if (activeKeyboardView.getKeyboard() == englishKeyboard) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();

            activeKeyboardView.invalidateKey(19);       //Shift
            activeKeyboardView.invalidateKey(27);       //Backspace
            activeKeyboardView.invalidateKey(28);       //Symbol
            activeKeyboardView.invalidateKey(30);       //Language Toggle Key
            activeKeyboardView.invalidateKey(33);       //Translator
            activeKeyboardView.invalidateKey(34);       //Enter Key

            keys.get(19).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock_black, null);
            keys.get(27).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_numbers_black, null);
            keys.get(30).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_black, null);
            keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key_black, null);
            // Offline, translation cannot run, so the stored PREF_HINDI flag is cleared as well as
            // the icon being set to off.
            if (!AppUtils.isInternetConnected(this)) {
                keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_off, null);
                AppPref.getInstance(this).setValue("PREF_HINDI", false);
            } else {
                if (AppPref.getInstance(this).getValue("PREF_HINDI", false)) {
                    keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_on, null);
                } else {
                    keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_off, null);
                }
            }
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(hindiKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();

            activeKeyboardView.invalidateKey(21);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(29);
            activeKeyboardView.invalidateKey(31);
            activeKeyboardView.invalidateKey(34);
            activeKeyboardView.invalidateKey(35);

            keys.get(21).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock_black, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
            keys.get(29).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_numbers_black, null);
            keys.get(31).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_abc, null);
            keys.get(41).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key_black, null);
            if (!AppUtils.isInternetConnected(this)) {
                keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                AppPref.getInstance(this).setValue("PREF_HINDI", false);
            } else {
                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                } else
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
            }
            // Whatever the branch above picked, index 34 ends up with the delete icon on this
            // layout; that branch only has a lasting effect when offline, where it clears
            // PREF_HINDI.
            keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);      //Delete Key
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(hindiMoreKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();
            activeKeyboardView.invalidateKey(22);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(30);
            activeKeyboardView.invalidateKey(31);
            activeKeyboardView.invalidateKey(33);

            activeKeyboardView.invalidateKey(36);
            activeKeyboardView.invalidateKey(37);

            keys.get(22).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock_black, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
            keys.get(30).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
            keys.get(31).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_numbers_black, null);
            keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_abc, null);
            keys.get(35).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key_black, null);

            // Index 34 on this layout shows on or off from PREF_ENG while online; offline it shows
            // off and PREF_HINDI is cleared.
            if (!AppUtils.isInternetConnected(this)) {
                keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
                AppPref.getInstance(this).setValue("PREF_HINDI", false);
            } else {
                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                } else
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
            }
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(symbolsKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();
            activeKeyboardView.invalidateKey(20);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(33);
            keys.get(20).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock_black, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
            keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key_black, null);
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(symbolsShiftKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();
            activeKeyboardView.invalidateKey(20);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(33);
            keys.get(20).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock_black, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black, null);
            keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key_black, null);
            activeKeyboardView.invalidateAllKeys();
        }
    }

    /**
     * Same layout checks and key positions as applyDarkKeyIcons but with the non-black drawables;
     * any change to key positions has to be made in both methods.
     */
    private void applyLightKeyIcons() {
        if (activeKeyboardView.getKeyboard() == englishKeyboard) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();

            activeKeyboardView.invalidateKey(19);       //Shift
            activeKeyboardView.invalidateKey(27);       //Backspace
            activeKeyboardView.invalidateKey(28);       //Symbol
            activeKeyboardView.invalidateKey(30);       //Language Toggle Key
            activeKeyboardView.invalidateKey(33);       //Translator
            activeKeyboardView.invalidateKey(34);       //Enter Key

            keys.get(19).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock, null);
            keys.get(27).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_numbers, null);
            keys.get(30).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi, null);
            keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key, null);
            if (!AppUtils.isInternetConnected(this)) {
                keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_off, null);
                AppPref.getInstance(this).setValue("PREF_HINDI", false);
            } else {
                if (AppPref.getInstance(this).getValue("PREF_HINDI", false)) {
                    keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_on, null);
                } else {
                    keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_off, null);
                }
            }
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(hindiKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();

            activeKeyboardView.invalidateKey(21);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(29);
            activeKeyboardView.invalidateKey(31);
            activeKeyboardView.invalidateKey(34);
            activeKeyboardView.invalidateKey(35);

            keys.get(21).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
            keys.get(29).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_numbers, null);
            keys.get(31).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_abc, null);
            keys.get(41).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key, null);
            if (!AppUtils.isInternetConnected(this)) {
                keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                AppPref.getInstance(this).setValue("PREF_HINDI", false);
            } else {
                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                } else
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
            }
            keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);      //Delete Key
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(hindiMoreKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();
            activeKeyboardView.invalidateKey(22);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(30);
            activeKeyboardView.invalidateKey(31);
            activeKeyboardView.invalidateKey(33);

            activeKeyboardView.invalidateKey(36);
            activeKeyboardView.invalidateKey(37);

            keys.get(22).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
            keys.get(30).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
            keys.get(31).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_numbers, null);
            keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_abc, null);
            keys.get(35).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key, null);

            if (!AppUtils.isInternetConnected(this)) {
                keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
                AppPref.getInstance(this).setValue("PREF_HINDI", false);
            } else {
                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                } else
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
            }
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(symbolsKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();
            activeKeyboardView.invalidateKey(20);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(33);
            keys.get(20).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
            keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key, null);
            activeKeyboardView.invalidateAllKeys();
        } else if (activeKeyboardView.getKeyboard().equals(symbolsShiftKeyboard)) {
            List<Keyboard.Key> keys = activeKeyboardView.getKeyboard().getKeys();
            activeKeyboardView.invalidateKey(20);
            activeKeyboardView.invalidateKey(28);
            activeKeyboardView.invalidateKey(33);
            keys.get(20).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_caps_lock, null);
            keys.get(28).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear, null);
            keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_enter_key, null);
            activeKeyboardView.invalidateAllKeys();
        }
    }

    private void setLightToolbarIcons() {
        if (themeIcon != null) {
            themeIcon.setImageResource(R.drawable.ic_theme);
            dictionaryIcon.setImageResource(R.drawable.ic_dictionary);
            emojiIcon.setImageResource(R.drawable.ic_emoji);
            micIcon.setImageResource(R.drawable.ic_white_mic);
            settingsIcon.setImageResource(R.drawable.ic_settings);
        }
    }

    /**
     * Puts back the layout recorded in the two layout flags and then redraws its icons;
     * handleSpace uses it to leave a symbol layout once a space is typed offline, or online after
     * that.
     */
    private void updateKeyboardLayout() {
        if (isHindiLayout) {
            activeKeyboardView.setKeyboard(hindiKeyboard);
        } else {
            if (isHindiMoreLayout) {
                activeKeyboardView.setKeyboard(hindiMoreKeyboard);
            } else {
                activeKeyboardView.setKeyboard(englishKeyboard);
            }
        }
        updateKeyIcons();
    }

    /**
     * A 100 ms buzz; from API 26 it goes through VibrationEffect with amplitude 1, the weakest
     * non-zero level on the 1 to 255 scale.
     */
    private void vibrateKey() {
        if (this.vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, 1));
        } else {
            vibrator.vibrate(100);
        }
    }

    /**
     * Frees the click player when the keyboard hides; playKeySound builds a new one on the next
     * key.
     */
    @Override
    public void hideWindow() {
        if (mediaPlayer != null) mediaPlayer.release();
        super.hideWindow();
    }

    /**
     * The mic listens in the output language while the Hindi layout is showing and in the input
     * language otherwise. The four screen buttons share lastClickTime: for example, theme tapped
     * at 0 ms and settings at 1500 ms ignores the settings tap, while a tap at 2000 ms or later
     * goes through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMic:
                voiceInputPending = true;
                // Cached here so that onResults commits into the field that was active when the
                // mic was tapped.
                currentInputConnection = getCurrentInputConnection();
                if (activeKeyboardView.getKeyboard().equals(hindiKeyboard)) {
                    startVoiceRecognition(getString(R.string.outputLanguageCode));
                } else {
                    startVoiceRecognition(getString(R.string.inputLanguageCode));
                }
                break;
            case R.id.ivVoiceTranslation:
                // Prevent multiple quick clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                openScreen(1);
                break;

            case R.id.ivDictionary:
                // Prevent multiple quick clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                openScreen(3);
                break;
            case R.id.ivTheme:
                // Prevent multiple quick clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                openScreen(2);
                break;
            case R.id.ivEmoji:
                // commitTypedText commits all of typedText, which already holds the word being
                // typed; emptying it first keeps that word from being inserted a second time along
                // with the emoji.
                typedText = new StringBuilder();
                showEmojiPopup();
                break;

            case R.id.ivSetting:
                // Prevent multiple quick clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) return;
                lastClickTime = SystemClock.elapsedRealtime();
                openScreen(4);
                break;
        }
    }

    /**
     * Sets up the word buffers before anything else, because onStartInputView and onKey use them
     * and the platform calls this first. The inflated layout holds all eight keyboard views; which
     * one is visible is decided later, in onStartInputView. The voice translation button is only
     * given a listener and is not kept in a field.
     */
    @Override
    public View onCreateInputView() {
        this.typedText = new StringBuilder();
        this.lastEditorText = new StringBuilder();
        createKeyboards();

        inputViewLayout = (ConstraintLayout) this.getLayoutInflater().inflate(R.layout.layout_input_view, null);
        widgetsLayout = inputViewLayout.findViewById(R.id.lay_widgets);
        ImageView voiceTranslation = inputViewLayout.findViewById(R.id.ivVoiceTranslation);
        themeIcon = inputViewLayout.findViewById(R.id.ivTheme);
        emojiIcon = inputViewLayout.findViewById(R.id.ivEmoji);
        dictionaryIcon = inputViewLayout.findViewById(R.id.ivDictionary);
        settingsIcon = inputViewLayout.findViewById(R.id.ivSetting);
        micIcon = inputViewLayout.findViewById(R.id.ivMic);

        emojiIcon.setOnClickListener(this);
        voiceTranslation.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        dictionaryIcon.setOnClickListener(this);
        themeIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Starting player for key clicks; playKeySound swaps it for a new instance on each key.
        this.mediaPlayer = new MediaPlayer();

        return inputViewLayout;
    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    /**
     * startVoiceRecognition switched the mic to its active icon; resetting the toolbar set for the
     * current theme brings back the idle mic.
     */
    @Override
    public void onEndOfSpeech() {
        if (themeIndex == 0) {
            setBlackToolbarIcons();
        } else {
            setLightToolbarIcons();
        }
    }

    /**
     * A failed recognition resets the icons the same way, so the mic does not stay in its active
     * state.
     */
    @Override
    public void onError(int error) {
        if (themeIndex == 0) {
            setBlackToolbarIcons();
        } else {
            setLightToolbarIcons();
        }
    }

    /**
     * Plays the feedback first, then does nothing more if there is no connection or the field text
     * cannot be read. Any exception is swallowed, so a failing key just leaves the field as it
     * was. Negative custom codes switch layouts and modes: -9999 gives English with Hindi mode,
     * -99 and -10 give the two Hindi layouts with translate mode, and -1111, -2222 and -3333
     * toggle the translation preference for the layout while noting it in the layout flags. Both
     * symbol layouts clear both modes, so a space typed there never translates.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        try {
            if (vibrateEnabled) vibrateKey();
            if (soundEnabled) playKeySound();
            char handleCharacter = (char) primaryCode;
            currentInputConnection = getCurrentInputConnection();
            if (currentInputConnection == null) return;

            ExtractedText extractedText = currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText == null) {
                return;
            } else if (extractedText.text.toString().length() == 0) {
                lastEditorText.delete(0, lastEditorText.length());
            }
            // The word is captured before this key changes typedText, so a space sees the word
            // that ended just before it. Example: after typing "ram", the space key finds
            // translatedText = "ram", while handleSpace empties typedText.
            translatedText = typedText.toString();

            if (primaryCode == -9999) {
                isHindiMode = true;
                isTranslateMode = false;
                isHindiLayout = false;
                isHindiMoreLayout = false;
                activeKeyboardView.setKeyboard(englishKeyboard);
            } else if (primaryCode == -3333) {
                // toggleLanguage has no "Hindi_Shift" case, so this uses its last branch and the
                // key at index 34.
                toggleLanguage("Hindi_Shift");
                isHindiLayout = false;
                isHindiMoreLayout = true;
            } else if (primaryCode == -2222) {
                toggleLanguage("Hindi");
                isHindiLayout = true;
                isHindiMoreLayout = false;
            } else if (primaryCode == -1111) {
                toggleLanguage("English");
                isHindiLayout = false;
                isHindiMoreLayout = false;
            } else if (primaryCode == -99) {
                isHindiMode = false;
                isTranslateMode = true;
                isHindiLayout = true;
                isHindiMoreLayout = false;
                activeKeyboardView.setKeyboard(hindiKeyboard);
                updateKeyIcons();
            } else if (primaryCode == -97) {
                activeKeyboardView.setKeyboard(symbolsShiftKeyboard);
                updateKeyIcons();
                isHindiMode = false;
                isTranslateMode = false;
            } else if (primaryCode == -10) {
                isHindiMode = false;
                isTranslateMode = true;
                isHindiLayout = false;
                isHindiMoreLayout = true;
                activeKeyboardView.setKeyboard(hindiMoreKeyboard);
                updateKeyIcons();
            } else if (primaryCode == 10) {
                sendKeyCode(KeyEvent.KEYCODE_ENTER);
            } else if (primaryCode == 32) {
                // primaryCode is 32 here, so handleCharacter is the space character that
                // handleSpace checks for.
                handleSpace(handleCharacter);
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // The app deletes through the DEL key event, then typedText loses its last
                // character so a later space translates what is really left. Example: "rama"
                // becomes "ram", and an empty buffer stays empty.
                sendKeyCode(KeyEvent.KEYCODE_DEL);

                currentInputConnection.deleteSurroundingText(0, 0);
                if (this.typedText.length() > 0) {
                    String trimmed = this.typedText.toString().substring(0, this.typedText.length() - 1);
                    this.typedText.delete(0, this.typedText.length());
                    this.typedText.append(trimmed);
                } else {
                    this.typedText.delete(0, this.typedText.length());
                }

                if (lastEditorText.length() > 0) {
                    String trimmed = lastEditorText.toString().substring(0, lastEditorText.length() - 1);
                    lastEditorText.delete(0, lastEditorText.length());
                    lastEditorText.append(trimmed);
                    if (lastEditorText.length() != 0) {
                        lastEditorText.setLength(lastEditorText.length() - 1);
                    }
                } else {
                    lastEditorText.delete(0, lastEditorText.length());
                }

                if (currentInputConnection == null) return;

                // When the field can be read after the delete, lastEditorText is replaced by its
                // whole text, so the trimming above stands only when this read returns null.
                ExtractedText textAfterDelete = currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                if (textAfterDelete != null) {
                    lastEditorText.delete(0, lastEditorText.length());
                    lastEditorText.append(textAfterDelete.text.toString());
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                // Only a key down event is sent for done, and lastEditorText gets a line
                // separator.
                this.lastEditorText.append(System.lineSeparator());
                this.currentInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                activeKeyboardView.setKeyboard(symbolsKeyboard);
                updateKeyIcons();
                isHindiMode = false;
                isTranslateMode = false;
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // Only englishKeyboard's shifted state is set; the other layouts stay unshifted,
                // but committed letters are still upper-cased while the flag is on.
                this.isShifted = !this.isShifted;
                englishKeyboard.setShifted(this.isShifted);
                activeKeyboardView.invalidateAllKeys();
            } else {
                // Shift upper-cases one letter and is then turned off after the commit. Example:
                // shift then 'a' commits "A", and the next 'b' commits "b".
                if (Character.isLetter(handleCharacter) && this.isShifted)
                    handleCharacter = Character.toUpperCase(handleCharacter);
                this.currentInputConnection.commitText(String.valueOf(handleCharacter), 1);
                // Track the character as it was committed
                this.typedText.append(handleCharacter);
                if (this.isShifted) {
                    this.isShifted = false;
                    englishKeyboard.setShifted(this.isShifted);
                    activeKeyboardView.invalidateAllKeys();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Partial results are ignored; text is handled only once recognition finishes, in onResults.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    /**
     * Takes the first of up to three recognition candidates and strips every period; for example,
     * "hello there." becomes "hello there". Offline, or with nothing left, the text is committed
     * as it is. Otherwise the modes and preferences pick between committing and translating, in
     * the same way as handleSpace does for typed words.
     */
    @Override
    public void onResults(Bundle results) {
        // The key for the result list comes from a string resource, and the first candidate is the
        // one used.
        String spokenText = results.getStringArrayList(getString(R.string.results_recognition)).get(0);
        speechRecognizer.stopListening();
        if (themeIndex == 0) {
            setBlackToolbarIcons();
        } else {
            setLightToolbarIcons();
        }
        translatedText = spokenText.replace(".", "");
        if (!AppUtils.isInternetConnected(this)) {
            typedText.append(" ");
            currentInputConnection.commitText(translatedText, 1);
            return;
        }

        if (translatedText == null || translatedText.isEmpty()) {
            typedText.append(" ");
            currentInputConnection.commitText(translatedText, 1);
            return;
        }

        // In Hindi mode the speech is translated from input to output language when PREF_HINDI is
        // set. In translate mode it is translated from output to input language when PREF_ENG is set.
        voiceTranslation = true;
        if (isHindiMode) {
            if (AppPref.getInstance(this).getValue("PREF_HINDI", false)) {
                translatedText = translatedText.trim();
                if (voiceInputPending)
                    translateText(translatedText, getString(R.string.inputLanguageCode), getString(R.string.outputLanguageCode));
                voiceInputPending = false;
            } else {
                if (voiceInputPending) {
                    typedText.append(" ");
                    currentInputConnection.commitText(translatedText, 1);
                    voiceInputPending = false;
                }
            }
        } else {
            // The translate-mode branch does not check or clear voiceInputPending, unlike the two
            // branches around it.
            if (isTranslateMode) {
                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    translateText(translatedText, getString(R.string.outputLanguageCode), getString(R.string.inputLanguageCode));
                } else {
                    typedText.append(" ");
                    currentInputConnection.commitText(translatedText, 1);
                }
            } else {
                if (voiceInputPending) {
                    typedText.append(" ");
                    currentInputConnection.commitText(translatedText, 1);
                    voiceInputPending = false;
                }
            }
        }
        // TranslateTask copies voiceTranslation into its append field when it is created, so
        // clearing the flag here leaves a request already started unchanged, and typed words
        // translated later replace the last word as usual.
        voiceTranslation = false;
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    /**
     * Runs each time a field gains the keyboard: it empties the current word, rereads the settings
     * and rebuilds the view choice. Through selectKeyboardView this also brings back the English
     * layout and Hindi mode on every showing.
     */
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        this.typedText.delete(0, this.typedText.length());

        vibrateEnabled = AppPref.getInstance(this).getValue("VIBRATE_ENABLE", false);
        soundEnabled = AppPref.getInstance(this).getValue("SOUND_ENABLE", false);
        voiceInputEnabled = AppPref.getInstance(this).getValue("VOICE_INPUT_ENABLE", false);
        popupEnabled = AppPref.getInstance(this).getValue("POPUP_ENABLE", false);
        keyBackgroundEnabled = AppPref.getInstance(this).getValue("KEY_BACKGROUND_ENABLE", false);

        loadClickSound();
        applyThemeFromPrefs();
    }

    /**
     * Swipe gestures on the keyboard view have no effect.
     */
    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Hides all eight variants, then shows and wires up the chosen one: this service as listener,
     * key previews as set in preferences, and the English layout with Hindi mode on.
     */
    private void selectKeyboardView(int id) {
        this.keyboardPopupNoBg.setVisibility(View.GONE);
        this.keyboardPopupBg.setVisibility(View.GONE);
        this.keyboardNoPopupBg.setVisibility(View.GONE);
        this.keyboardNoPopupNoBg.setVisibility(View.GONE);
        this.keyboardGrayPopupBg.setVisibility(View.GONE);
        this.keyboardGrayPopupNoBg.setVisibility(View.GONE);
        this.keyboardGrayNoPopupBg.setVisibility(View.GONE);
        this.keyboardGrayNoPopupNoBg.setVisibility(View.GONE);

        activeKeyboardView = inputViewLayout.findViewById(id);
        activeKeyboardView.setVisibility(View.VISIBLE);

        activeKeyboardView.setOnKeyboardActionListener(this);
        activeKeyboardView.setPreviewEnabled(popupEnabled);
        activeKeyboardView.setKeyboard(englishKeyboard);

        isHindiMode = true;
    }

    /**
     * Five layouts are built once per input view and shared by all eight views, so icon changes
     * made on a Keyboard's keys stay with it whichever view shows it.
     */
    private void createKeyboards() {
        this.hindiKeyboard = new Keyboard(this, R.xml.hindi_new);
        this.hindiMoreKeyboard = new Keyboard(this, R.xml.hindi_more);
        this.englishKeyboard = new Keyboard(this, R.xml.english_keyboard_new);
        this.symbolsKeyboard = new Keyboard(this, R.xml.symbols_new);
        this.symbolsShiftKeyboard = new Keyboard(this, R.xml.symbols_shift_new);
    }

    /**
     * A new player is built for each key press: the old one is released, the asset is opened and
     * attached, and prepare() runs on the calling thread. The asset descriptor can be closed
     * straight after setDataSource because the player keeps its own reference. Any failure, such
     * as a missing asset, is swallowed, so the key still works without sound.
     */
    public void playKeySound() {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor afd = getAssets().openFd(soundPath);
            this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            this.mediaPlayer.prepare();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    HindiEnglishTranslateKeyboard.this.mediaPlayer.start();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the word buffer first, so the next word starts empty even if translation fails.
     * Online with a word, the modes and preferences choose the direction. Example: English layout,
     * PREF_HINDI set, "ram" typed gives translateText("ram", input, output). When translation
     * runs, no space is committed here: TranslateTask adds one after the translation, or commits
     * one on failure. With no word, or translation not wanted, only the space is committed.
     * Offline, the layout is put back, the toast shows once, and the space is committed.
     */
    private void handleSpace(char code) {
        typedText.delete(0, typedText.length());
        if (code != ' ') return;
        try {
            if (AppUtils.isInternetConnected(this)) {
                if (translatedText != null && translatedText.length() > 0) {
                    if (isHindiMode) {
                        if (AppPref.getInstance(this).getValue("PREF_HINDI", false)) {
                            translateText(translatedText.trim(), getString(R.string.inputLanguageCode), getString(R.string.outputLanguageCode));
                        } else {
                            commitChar(code);
                        }
                    } else {
                        if (!isTranslateMode) {
                            commitChar(code);
                        } else {
                            if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                                translateText(translatedText, getString(R.string.outputLanguageCode), getString(R.string.inputLanguageCode));
                            } else {
                                commitChar(code);
                            }
                        }
                    }
                } else {
                    commitChar(code);
                }
                if (pendingState == 2) {
                    updateKeyboardLayout();
                    pendingState = 0;
                }
            } else {
                // Putting the layout back also redraws the icons, which offline shows the
                // translation keys as off and clears PREF_HINDI.
                updateKeyboardLayout();
                if (pendingState == 0) {
                    Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
                pendingState = 2;
                commitChar(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the pending shift to letters only and commits through the cached connection; for the
     * space that handleSpace passes, the shift check does nothing.
     */
    private void commitChar(char c) {
        if (Character.isLetter(c) && isShifted) {
            c = Character.toUpperCase(c);
        }
        currentInputConnection.commitText(String.valueOf(c), 1);
    }

    /**
     * A down and up pair makes the app see a complete key press; this uses a fresh connection, not
     * the cached one.
     */
    private void sendKeyCode(int keyEventCode) {
        InputConnection ic = getCurrentInputConnection();
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * These RecognitionListener callbacks have no effect; only results, end of speech and errors
     * are handled.
     */
    public void onReadyForSpeech(Bundle params) {
    }

    public void onBeginningOfSpeech() {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence sequence) {
    }

    public void onBufferReceived(byte[] buffer) {
    }

    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * A new recognizer is made for each session after the old one is destroyed, so a previous
     * session cannot deliver results. It asks for free-form speech in the given language with up
     * to three candidates. If creating or starting it throws, only a toast is shown and the mic
     * icon stays idle.
     */
    private void startVoiceRecognition(String languageTag) {
        try {
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
            }
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(this);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
            speechRecognizer.startListening(intent);
            showToast(getString(R.string.say_something));
            // The active mic icon stays until onEndOfSpeech, onError or onResults reset the
            // toolbar icons.
            micIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_start_mic, null));
        } catch (Exception e) {
            showToast(getString(R.string.speech_not_supported));
        }
    }

    /**
     * Builds a new emoji popup over the keyboard, sized to the whole input view's height and using
     * the theme background. A tapped emoji goes into typedText and is committed at once through
     * commitTypedText, which empties the buffer again, so no emoji stays in the word that a space
     * would translate. The popup's backspace sends a DEL key event like the keyboard's delete key.
     */
    public void showEmojiPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View emojiconsPopupView = layoutInflater.inflate(R.layout.emoji_listview_layout, null);
        this.emojiconsPopup = new EmojiconsPopup(emojiconsPopupView, this, this.themeBackgroundRes);
        this.emojiconsPopup.setSizeForSoftKeyboard();
        this.emojiconsPopup.setSize(ViewGroup.LayoutParams.MATCH_PARENT, inputViewLayout.getHeight());
        this.emojiconsPopup.showAtLocation(activeKeyboardView, 100, 0, 0);
        this.emojiconsPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyboardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                // Closing the soft keyboard takes the popup away with it, so it does not stay on
                // screen alone.
                if (emojiconsPopup.isShowing()) {
                    emojiconsPopup.dismiss();
                }
            }
        });
        this.emojiconsPopup.setOnEmojiconClickedListener(emojicon -> {
            typedText.append(emojicon.getEmoji());
            commitTypedText();
        });
        emojiconsPopup.setOnEmojiconBackspaceClickedListener(v -> {
            sendKeyCode(KeyEvent.KEYCODE_DEL);
        });
    }

    /**
     * Cancels the previous toast so fast messages replace each other instead of lining up, and
     * centres the new one.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Fetches the translation URL in the background and reads the first string of the first array
     * inside the first array of the JSON reply; for example, a body [[["x","y"]]] gives "x". Any
     * network error, non-JSON body or different shape returns null.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {
        OkHttpClient client = new OkHttpClient();
        /**
         * Copied when the task is created, during translateText, from the voiceTranslation flag:
         * true inserts the result at the cursor, false replaces the last word of the field.
         */
        final boolean append = voiceTranslation;

        @Override
        public String doInBackground(String... urls) {
            Request.Builder builder = new Request.Builder();
            builder.url(urls[0]);
            try {
                Response response = client.newCall(builder.build()).execute();
                return new JSONArray(response.body().string()).getJSONArray(0).getJSONArray(0).getString(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public void onPostExecute(String translation) {
            super.onPostExecute(translation);
            try {
                // A failed translation of a typed word still commits the space that started it.
                if (translation == null) {
                    if (!append) commitChar(' ');
                    return;
                }
                // The cached connection can be null if no key or mic tap has set it, so the
                // current one is fetched before giving up.
                if (currentInputConnection == null) {
                    currentInputConnection = getCurrentInputConnection();
                }
                if (currentInputConnection == null) return;
                translatedText = translation;
                // The trailing space takes the place of the space key that started the
                // translation, which handleSpace did not commit.
                translatedText = translatedText.concat(" ");
                if (append) {
                    currentInputConnection.commitText(translatedText, 1);
                    return;
                }
                CharSequence fieldText = currentInputConnection.getExtractedText(new ExtractedTextRequest(), 0).text;
                String newText = fieldText.toString();
                int lengthBefore = currentInputConnection.getTextBeforeCursor(fieldText.length(), 0).length();
                int lengthAfter = currentInputConnection.getTextAfterCursor(fieldText.length(), 0).length();
                currentInputConnection.deleteSurroundingText(lengthBefore, lengthAfter);
                if (!newText.contains(" ")) {
                    newText = translatedText;
                } else {
                    // The pattern matches the last space and the non-space characters after it up
                    // to the end, and that span becomes a space plus the translation.
                    newText = newText.replaceAll(" \\S*$", " " + translatedText);
                }
                currentInputConnection.commitText(newText, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument order sets the direction: handleSpace and onResults pass input then output in
     * Hindi mode, and output then input in translate mode. A timeout or failure in get() is only
     * printed, and the task goes on running.
     */
    private void translateText(String sourceText, String sourceLangCode, String targetLangCode) {
        // The returned string is the request URL that TranslateTask fetches as urls[0].
        String url = AppUtils.getTranslateUrl(sourceText, sourceLangCode, targetLangCode);
        try {
            AnalyticsLogger.logTranslationLength(String.valueOf(sourceText.length()));
            // get() waits for doInBackground to finish, so keys typed meanwhile are handled after
            // the translation is in. The wait ends after 2 seconds at most, so a slow network holds
            // the keyboard only that long. onPostExecute is delivered on the main thread whenever
            // the request completes.
            new TranslateTask().execute(url).get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "English" toggles PREF_HINDI and the icon at index 33; "Hindi" toggles PREF_ENG and the icon
     * at index 40; any other value toggles PREF_ENG and the icon at index 34. Offline, nothing is
     * stored: the off icon is shown, the matching mode flag is set and a toast appears. Example:
     * online, "English" with PREF_HINDI false stores true and shows the on icon. Both flags are
     * logged afterwards, whichever one changed.
     */
    public void toggleLanguage(String language) {
        List<Keyboard.Key> keys = this.activeKeyboardView.getKeyboard().getKeys();
        if (language.equals("English")) {
            if (!AppUtils.isInternetConnected(this)) {
                activeKeyboardView.invalidateKey(33);
                keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_off, null);
                isHindiMode = true;
                Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                if (AppPref.getInstance(this).getValue("PREF_HINDI", false)) {
                    activeKeyboardView.invalidateKey(33);
                    keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_off, null);
                    AppPref.getInstance(this).setValue("PREF_HINDI", false);
                } else {
                    activeKeyboardView.invalidateKey(33);
                    keys.get(33).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hindi_on, null);
                    AppPref.getInstance(this).setValue("PREF_HINDI", true);
                }
            }
            activeKeyboardView.invalidateAllKeys();
        } else if (language.equals("Hindi")) {
            if (!AppUtils.isInternetConnected(this)) {
                activeKeyboardView.invalidateKey(40);
                keys.get(40).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
                isTranslateMode = true;
                Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
            } else {

                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    activeKeyboardView.invalidateKey(40);
                    keys.get(40).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
                    AppPref.getInstance(this).setValue("PREF_ENG", false);
                } else {
                    activeKeyboardView.invalidateKey(40);
                    keys.get(40).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                    AppPref.getInstance(this).setValue("PREF_ENG", true);
                }
            }
            activeKeyboardView.invalidateAllKeys();
        } else {
            if (!AppUtils.isInternetConnected(this)) {
                activeKeyboardView.invalidateKey(34);
                keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
                isTranslateMode = true;
                Toast.makeText(this, getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                if (AppPref.getInstance(this).getValue("PREF_ENG", false)) {
                    activeKeyboardView.invalidateKey(34);
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_off, null);
                    AppPref.getInstance(this).setValue("PREF_ENG", false);
                } else {
                    activeKeyboardView.invalidateKey(34);
                    keys.get(34).icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_english_on, null);
                    AppPref.getInstance(this).setValue("PREF_ENG", true);
                }
            }
            activeKeyboardView.invalidateAllKeys();
        }
        AnalyticsLogger.logHindiState(AppPref.getInstance(this).getValue("PREF_HINDI", false));
        AnalyticsLogger.logEnglishState(AppPref.getInstance(this).getValue("PREF_ENG", false));
    }

    /**
     * Commits the whole buffer and empties it; an empty buffer does nothing. The emoji listener
     * calls it right after adding an emoji.
     */
    public void commitTypedText() {
        if (typedText.length() > 0) {
            currentInputConnection = getCurrentInputConnection();
            currentInputConnection.commitText(typedText, 1);
            typedText.setLength(0);
        }
    }


    /**
     * Screen 1 is the translation screen, 2 themes, 3 the dictionary and 4 settings; any other
     * value starts nothing. A service has to add NEW_TASK to start an activity, and the extra
     * tells the activity it was opened from the keyboard.
     */
    public void openScreen(int screenId) {
        Intent intent;
        switch (screenId) {
            case 1:
                intent = new Intent(this, TextToTranslateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppConfig.comeFromKeyboardKey, true);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, KeyboardThemeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppConfig.comeFromKeyboardKey, true);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, VoiceDictionaryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppConfig.comeFromKeyboardKey, true);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, SettingKeyboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AppConfig.comeFromKeyboardKey, true);
                startActivity(intent);
                break;
        }
    }
}

/*
 * Drives the HindiEnglishTranslateKeyboard input method under Robolectric, doing the host's steps
 * by hand. startKeyboard() gives an EditText focus and takes its InputConnection. It then creates
 * the service and its input view, and binds and starts input through the service's InputMethod
 * interface, so commits land in the EditText. Keys go straight to onKey, each followed by a looper
 * idle. The shown layout is the single visible KeyboardView child of the input view, checked by
 * key codes and icons at fixed key indices. Settings go through AppPref, network state through the
 * ConnectivityManager shadow, and translations come from TestServer in the tests that start it.
 */
package com.cyvelia.hindienglishkeyboard.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.helper.AppConfig;

import com.common.module.storage.AppPref;
import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;
import com.cyvelia.hindienglishkeyboard.activities.KeyboardThemeActivity;
import com.cyvelia.hindienglishkeyboard.activities.SettingKeyboardActivity;
import com.cyvelia.hindienglishkeyboard.activities.TextToTranslateActivity;
import com.cyvelia.hindienglishkeyboard.activities.VoiceDictionaryActivity;

import java.io.Closeable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/**
 * The keyboard: the service as the host creates it, an EditText's connection bound through the
 * service's own InputMethod interface, key codes sent to onKey.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private ServiceController<HindiEnglishTranslateKeyboard> service;
    private HindiEnglishTranslateKeyboard ime;
    private EditText editor;
    /**
     * Root from onCreateInputView; shown() and click() search only its views.
     */
    private ViewGroup inputView;
    /**
     * Tests set settings here and call onStartInputView again to apply them.
     */
    private AppPref pref;

    /** The host's part: an editor with focus, the IME's input view, then input bound and started. */
    private void startKeyboard() {
        // Window focus is reported so the editor's focus and input connection behave as in a
        // focused window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        InputConnection connection = editor.onCreateInputConnection(new EditorInfo());
        service = Robolectric.buildService(HindiEnglishTranslateKeyboard.class).create();
        ime = service.get();
        pref = AppPref.getInstance(ime);
        inputView = (ViewGroup) ime.onCreateInputView();
        InputMethod inputMethod = ime.onCreateInputMethodInterface();
        // Binds the editor's connection with a null token and uid and pid 0, before startInput, as
        // a host does.
        inputMethod.bindInput(new InputBinding(connection, null, 0, 0));
        EditorInfo info = new EditorInfo();
        inputMethod.startInput(connection, info);
        // Reads the settings and picks the keyboard view; themeAndSettingsPickTheKeyboardView
        // calls it again after changing settings.
        ime.onStartInputView(info, false);
    }

    @After
    public void destroyKeyboard() {
        // Null when the test failed before the service was built.
        if (service != null) service.destroy();
    }

    private void key(int code) {
        // Passes only the primary code in the codes array; the idle then runs whatever the key
        // posted to the main looper before the next key or assert.
        ime.onKey(code, new int[]{code});
        idle();
    }

    private void type(String text) {
        // Each char's value is its key code, so 'a' sends 97 and ' ' sends 32, the space key's
        // code.
        for (char c : text.toCharArray()) {
            key(c);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text() {
        return editor.getText().toString();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) ime.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service's connectivity check reads this active network: a Wi-Fi entry marked
        // connected or disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The one KeyboardView the service shows. */
    private KeyboardView shown() {
        // Fails if a second visible KeyboardView appears; returns null if none is visible.
        KeyboardView visible = null;
        for (int i = 0; i < inputView.getChildCount(); i++) {
            View child = inputView.getChildAt(i);
            if (child instanceof KeyboardView && child.getVisibility() == View.VISIBLE) {
                assertNull("only one keyboard view is visible", visible);
                visible = (KeyboardView) child;
            }
        }
        return visible;
    }

    /** Asserts the codes of the shown layout at the given key indices: index, code, index, code... */
    private void assertCodes(int... indexAndCode) {
        List<Keyboard.Key> keys = shown().getKeyboard().getKeys();
        // Reads the arguments in pairs: assertCodes(19, -1, 27, -5) checks that key 19's first
        // code is -1 and key 27's is -5. An odd count throws at i + 1.
        for (int i = 0; i < indexAndCode.length; i += 2) {
            assertEquals("key " + indexAndCode[i], indexAndCode[i + 1], keys.get(indexAndCode[i]).codes[0]);
        }
    }

    private void assertIcon(int index, int drawable) {
        Keyboard.Key key = shown().getKeyboard().getKeys().get(index);
        // Compares constant states, because each getDrawable call returns a new Drawable, while
        // drawables from one resource share a state.
        assertSame("icon of key " + index, ResourcesCompat.getDrawable(ime.getResources(), drawable, null)
                .getConstantState(), key.icon.getConstantState());
    }

    /**
     * Searches the whole layout, for keys whose index differs between the pages tested.
     */
    private boolean hasCode(int code) {
        for (Keyboard.Key key : shown().getKeyboard().getKeys()) {
            if (key.codes[0] == code) return true;
        }
        return false;
    }

    private void click(int id) {
        inputView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void typedEnglishWordsAreReplacedByTheirHindiTranslationOnSpace() {
        TestServer.start();
        startKeyboard();
        key(-1111); // translator key on
        type("good ");
        // Space replaces the word typed since the last space with its translation and keeps the
        // space; the next word is appended after it.
        assertEquals("अच्छा ", text());
        type("morning ");
        assertEquals("अच्छा सुबह ", text());
    }

    @Test
    public void layoutKeysSwitchLayoutsAndIconsLandOnTheirKeys() {
        startKeyboard();
        // English: shift, delete, symbols, Hindi, space, translator, enter.
        assertCodes(19, -1, 27, -5, 28, -2, 30, -99, 32, 32, 33, -1111, 34, 10);
        assertIcon(19, R.drawable.ic_caps_lock_black);
        assertIcon(27, R.drawable.ic_clear_black);
        assertIcon(30, R.drawable.ic_hindi_black);
        assertIcon(33, R.drawable.ic_hindi_off);
        assertIcon(34, R.drawable.ic_enter_key_black);

        // -99 brings up the Hindi layout: -10 at 21, the -2222 translator key at 40, and -9999 at
        // 31 with the abc icon.
        key(-99);
        assertCodes(21, -10, 28, -5, 29, -2, 31, -9999, 34, -5, 40, -2222, 41, 10);
        assertIcon(28, R.drawable.ic_clear_black);
        assertIcon(31, R.drawable.ic_abc);
        assertIcon(34, R.drawable.ic_clear_black);
        assertIcon(41, R.drawable.ic_enter_key_black);

        // -10 brings up the second Hindi layout, 38 keys, with -3333 at 34.
        key(-10);
        assertCodes(22, -99, 28, -5, 30, -5, 31, -2, 33, -9999, 34, -3333, 35, 10);
        assertEquals(38, shown().getKeyboard().getKeys().size());
        assertIcon(30, R.drawable.ic_clear_black);
        assertIcon(33, R.drawable.ic_abc);
        assertIcon(35, R.drawable.ic_enter_key_black);

        // From there, -99 returns to the first Hindi layout, and -9999 brings back the English
        // codes at 30 and 33.
        key(-99);
        assertCodes(21, -10, 40, -2222);
        key(-9999);
        assertCodes(30, -99, 33, -1111);

        // On the symbols layout, -97 leads to a page with -2 at key 20 in its place. -9999 is
        // present on both pages, at an index not pinned here.
        key(-2);
        assertCodes(20, -97, 28, -5, 33, 10);
        assertTrue(hasCode(-9999));
        assertIcon(33, R.drawable.ic_enter_key_black);
        key(-97);
        assertCodes(20, -2, 28, -5, 33, 10);
        assertTrue(hasCode(-9999));
        assertIcon(28, R.drawable.ic_clear_black);
        key(-9999);
        assertCodes(30, -99, 33, -1111);
        // Symbols are committed as typed, and space is plain on the symbols layout.
        key(-2);
        type("1 ");
        assertEquals("1 ", text());
    }

    @Test
    public void translatorKeysToggleOnlyOnlineAndHindiLayoutTranslatesToEnglish() {
        TestServer.start();
        startKeyboard();
        // Each online tap flips PREF_HINDI and the icon on key 33; the third tap turns it back on
        // for the offline check.
        key(-1111);
        assertTrue(pref.getValue("PREF_HINDI", false));
        assertIcon(33, R.drawable.ic_hindi_on);
        key(-1111);
        assertFalse(pref.getValue("PREF_HINDI", false));
        assertIcon(33, R.drawable.ic_hindi_off);
        key(-1111);

        setOnline(false);
        // Offline, the tap is refused: the flag stays true, the icon stays off and one connection
        // toast is shown.
        key(-1111);
        assertTrue("offline tap keeps the flag", pref.getValue("PREF_HINDI", false));
        assertIcon(33, R.drawable.ic_hindi_off);
        assertEquals(ime.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        setOnline(true);
        key(-99);
        // -2222 on the Hindi layout sets PREF_ENG, and an offline tap there also leaves it set and
        // adds a second toast.
        key(-2222);
        assertTrue(pref.getValue("PREF_ENG", false));
        assertIcon(40, R.drawable.ic_english_on);
        setOnline(false);
        key(-2222);
        assertTrue(pref.getValue("PREF_ENG", false));
        assertEquals(2, ShadowToast.shownToastCount());
        setOnline(true);
        key(-10);
        // The second Hindi layout's -3333 key toggles the same PREF_ENG flag: off, then on again.
        key(-3333);
        assertFalse(pref.getValue("PREF_ENG", false));
        assertIcon(34, R.drawable.ic_english_off);
        key(-3333);
        assertTrue(pref.getValue("PREF_ENG", false));

        // Hindi typed on the Hindi layouts goes to English on space.
        key(-99);
        type("नमस्ते ");
        assertEquals("hello ", text());
    }

    @Test
    public void shiftIsOneShotAndDeleteAndEnterEditTheField() {
        TestServer.start();
        startKeyboard();
        // Shift applies to one letter only: "ab" becomes "Ab".
        key(-1);
        type("ab");
        assertEquals("Ab", text());
        key(10);
        assertEquals("Ab\n", text());
        // Two deletes remove the newline and then the "b".
        key(-5);
        key(-5);
        assertEquals("A", text());

        // The word typed since the last space loses one letter per delete, as the field does.
        key(-1111);
        type(" hellox");
        // The delete drops the x both from the field and from the word the service tracks, so the
        // space translates "hello".
        key(-5);
        type(" ");
        assertEquals("A नमस्ते ", text());
    }

    @Test
    public void offlineSpaceCommitsAPlainSpaceAndToastsOnlyOnce() {
        TestServer.start();
        startKeyboard();
        key(-1111);
        setOnline(false);
        // Both spaces are committed as plain spaces with the words untranslated, and only the
        // first one toasts.
        type("hello you ");
        assertEquals("hello you ", text());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(ime.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());

        // An online space ends the offline spell; the next offline space warns again.
        setOnline(true);
        key(' ');
        setOnline(false);
        key(' ');
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private void speak(String heard) {
        // The mic tap starts a SpeechRecognizer; the results are delivered to the latest one, with
        // the heard text first.
        click(R.id.ivMic);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard, "other")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    @Test
    public void voiceResultIsTranslatedWithTranslatorOnAndCommittedRawWithItOff() {
        TestServer.start();
        startKeyboard();
        key(-1111);
        speak("hello.");
        // With the translator on, the result is replaced by its translation followed by a space.
        assertEquals("नमस्ते ", text());
        key(-1111);
        speak("good morning.");
        // With it off, "good morning." is committed without its final full stop and with no
        // trailing space.
        assertEquals("नमस्ते good morning", text());
        Intent listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        // On the English layout the recognizer listens in en; on the Hindi layout with -2222 on,
        // it listens in hi.
        assertEquals("en", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        key(-99);
        key(-2222);
        speak("पानी");
        listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals("hi", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The Hindi layouts' translator (PREF_ENG) turns spoken Hindi into English, added after the text.
        assertEquals("नमस्ते good morningwater ", text());
    }

    @Test
    public void aSlowTranslationHoldsTheKeyboardOnlyBriefly() throws Exception {
        TestServer.start();
        startKeyboard();
        key(-1111);
        // "good" is typed while the server answers, so only the space's translation meets the
        // silenced server.
        type("good");
        try (Closeable silent = TestServer.silentServer()) {
            long start = System.nanoTime();
            key(' ');
            // The space must return within 5 s of real time while no reply comes.
            assertTrue(System.nanoTime() - start < 5_000_000_000L);
        }
    }

    @Test
    public void emojiPopupCommitsTappedEmojiAndItsBackspaceDeletes() {
        startKeyboard();
        type("ab");
        click(R.id.ivEmoji);
        // ivEmoji opens a popup window; its content is searched for text cells.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        List<TextView> cells = new ArrayList<>();
        collectTexts(content, cells);
        // The first TextView found depth-first is taken as an emoji cell.
        TextView emoji = cells.get(0);
        emoji.performClick();
        idle();
        assertEquals("ab" + emoji.getText(), text());
        ArrayList<View> backspace = new ArrayList<>();
        // The popup's backspace is found by its "backspace" content description. One tap removes
        // the whole emoji, whatever its length in chars.
        content.findViewsWithText(backspace, "backspace", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        backspace.get(0).performClick();
        idle();
        assertEquals("ab", text());
    }

    private static void collectTexts(View view, List<TextView> out) {
        // Walks depth-first and adds each TextView before descending into any children.
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void toolbarIconsOpenTheirScreensWithATwoSecondDebounce() {
        startKeyboard();
        // The device has been up for longer than the debounce window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Opening from the service needs FLAG_ACTIVITY_NEW_TASK, since a service is not an
        // activity context; the intent also carries comeFromKeyboardKey set to true.
        click(R.id.ivTheme);
        Intent theme = shadowOf(ime).getNextStartedActivity();
        assertEquals(KeyboardThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue((theme.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(theme.getBooleanExtra(AppConfig.comeFromKeyboardKey, false));
        click(R.id.ivDictionary);
        assertNull("a second tap within 2 s is ignored", shadowOf(ime).getNextStartedActivity());

        int[] ids = {R.id.ivDictionary, R.id.ivSetting, R.id.ivVoiceTranslation};
        Class<?>[] screens = {VoiceDictionaryActivity.class, SettingKeyboardActivity.class, TextToTranslateActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // Each wait of 2 s of looper time is enough for the next tap to open its screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            click(ids[i]);
            assertEquals(screens[i].getName(), shadowOf(ime).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void themeAndSettingsPickTheKeyboardView() {
        startKeyboard();
        // With default settings: the gray view without popups or key backgrounds, and the mic
        // hidden.
        assertEquals(R.id.keyboardGrayWithoutPopupWithoutButtonBg, shown().getId());
        assertEquals(View.GONE, inputView.findViewById(R.id.ivMic).getVisibility());

        pref.setValue("SELECTED_THEME", 3);
        pref.setValue("POPUP_ENABLE", true);
        pref.setValue("KEY_BACKGROUND_ENABLE", true);
        pref.setValue("VOICE_INPUT_ENABLE", true);
        pref.setValue("VIBRATE_ENABLE", true);
        // Theme 3 with popups, key backgrounds, voice and vibration selects the popup view with
        // key backgrounds. It shows key previews and the mic, uses the non-black enter icon, and
        // vibrates 100 ms per key.
        ime.onStartInputView(new EditorInfo(), false);
        assertEquals(R.id.keyboardWithPopupWithButtonBg, shown().getId());
        assertTrue(shown().isPreviewEnabled());
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.ivMic).getVisibility());
        assertIcon(34, R.drawable.ic_enter_key);
        type("a");
        Vibrator vibrator = (Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        pref.setValue("SELECTED_THEME", 0);
        pref.setValue("KEY_BACKGROUND_ENABLE", false);
        // Theme 0 without key backgrounds, with popups still on, selects the gray popup view and
        // the black enter icon.
        ime.onStartInputView(new EditorInfo(), false);
        assertEquals(R.id.keyboardGrayWithPopupWithoutButtonBg, shown().getId());
        assertIcon(34, R.drawable.ic_enter_key_black);
    }
}

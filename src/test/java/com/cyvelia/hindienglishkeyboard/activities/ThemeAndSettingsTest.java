/*
 * Robolectric tests for the keyboard theme picker and keyboard settings screens, checking both
 * their views and the values they write to the app_pref shared preferences. Each screen is built
 * and driven by clicks, then often built a second time to show that its initial state is read back
 * from the same preferences. The key-sound preview is observed through ShadowMediaPlayer hooks
 * installed before the screen is built. A last test opens four screens as the keyboard would and
 * checks that back starts home in a new, cleared task.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.helper.AppConfig;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import soup.neumorphism.NeumorphCardView;

/** Keyboard theme and keyboard settings. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndSettingsTest {
    /**
     * SWITCHES and KEYS are parallel arrays: index i pairs a switch with its preference key, and
     * index 1, voice input, is the one that starts checked.
     */
    private static final int[] SWITCHES = {R.id.swVibrate, R.id.swVoiceInput, R.id.swPopupOnKeyPress,
            R.id.swSound, R.id.swKeyBackground};
    private static final String[] KEYS = {"VIBRATE_ENABLE", "VOICE_INPUT_ENABLE", "POPUP_ENABLE",
            "SOUND_ENABLE", "KEY_BACKGROUND_ENABLE"};
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // The file the screens write; a second activity built in the same test reads the values
        // the first one saved.
        prefs = app.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /**
     * Scrolls first so the row is bound and idles so layout runs; a row that was never laid out
     * would make findViewHolderForAdapterPosition return null.
     */
    private static View themeRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvTheme);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads, through the drawable's shadow, which resource the preview background was created
     * from.
     */
    private static int previewResId(Activity activity) {
        return shadowOf(activity.findViewById(R.id.clKeyboard).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pickingAThemePreviewsAndSavesIt() {
        Activity activity = Robolectric.buildActivity(KeyboardThemeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvTheme);
        // Twelve themes; with nothing saved the preview shows theme 11 and row 0 is marked,
        // matching index 0 being theme 11.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(R.drawable.drawable_bg_theme11, previewResId(activity));
        assertEquals(View.VISIBLE, themeRow(activity, 0).findViewById(R.id.ivSelect).getVisibility());

        themeRow(activity, 4).findViewById(R.id.clBackgroundTheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The -1 default proves the index was actually written.
        assertEquals(4, prefs.getInt("SELECTED_THEME", -1));
        // Index 4 is theme 3 (0 and 1 are themes 11 and 12), as the keyboard reads it.
        assertEquals(R.drawable.drawable_bg_theme3, previewResId(activity));
        assertEquals(View.VISIBLE, themeRow(activity, 4).findViewById(R.id.ivSelect).getVisibility());
        // Only one row stays marked: picking row 4 hides the mark on row 0.
        assertEquals(View.INVISIBLE, themeRow(activity, 0).findViewById(R.id.ivSelect).getVisibility());

        // Opened again, the saved theme is previewed and marked.
        Activity again = Robolectric.buildActivity(KeyboardThemeActivity.class).setup().get();
        assertEquals(R.drawable.drawable_bg_theme3, previewResId(again));
        assertEquals(View.VISIBLE, themeRow(again, 4).findViewById(R.id.ivSelect).getVisibility());
    }

    @Test
    public void keySoundIsPreviewedAndSavedAndWalkthroughOpens() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every player the screen makes; the media info gives each
        // source a 60-second duration and no preparation delay; the descriptor transform turns an
        // asset descriptor into a string keyed by its start offset so it can be compared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        Activity activity = Robolectric.buildActivity(SettingKeyboardActivity.class).setup().get();

        activity.findViewById(R.id.swSound).performClick();
        // Turning sound on reveals the sound choices, which start hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvSound4).getVisibility());
        activity.findViewById(R.id.cvSound4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, prefs.getInt("SELECTED_SOUND", -1));
        // The chosen card is drawn pressed and the others stay flat.
        assertEquals(NeumorphCardView.PRESSED, ((NeumorphCardView) activity.findViewById(R.id.cvSound4)).getShapeType());
        assertEquals(NeumorphCardView.FLAT, ((NeumorphCardView) activity.findViewById(R.id.cvSound1)).getShapeType());
        // The newest player is the preview; its source must equal the one built from sound 4's
        // asset offset, proving the preview played that file.
        ShadowMediaPlayer preview = shadowOf(players.get(players.size() - 1));
        try (AssetFileDescriptor sound = app.getAssets().openFd("sounds/reitanna_pen_click4.wav")) {
            assertEquals(DataSource.toDataSource("asset at " + sound.getStartOffset()), preview.getDataSource());
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());

        // The info link opens the same screen as home's info button, also with the settings flag
        // true.
        activity.findViewById(R.id.tvInfo).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra(app.getString(R.string.come_from_setting_screen), false));
    }

    @Test
    public void switchesAreSavedAndShownAgain() {
        Activity activity = Robolectric.buildActivity(SettingKeyboardActivity.class).setup().get();
        // Defaults: voice input on, the rest off, the sound choices hidden.
        for (int i = 0; i < SWITCHES.length; i++) {
            // The expected state is i == 1, so voice input alone starts checked.
            assertEquals(i == 1, ((CompoundButton) activity.findViewById(SWITCHES[i])).isChecked());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.cvSound1).getVisibility());
        // One click each flips every switch.
        for (int id : SWITCHES) {
            activity.findViewById(id).performClick();
        }
        for (int i = 0; i < KEYS.length; i++) {
            // The key is the failure message, and the default passed is the old value, so a key
            // that was never written fails.
            assertEquals(KEYS[i], i != 1, prefs.getBoolean(KEYS[i], i == 1));
        }
        // The key sound label appears once sound is on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvKeySound).getVisibility());

        Activity again = Robolectric.buildActivity(SettingKeyboardActivity.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++) {
            // A new instance shows the flipped values, read back from preferences.
            assertEquals(i != 1, ((CompoundButton) again.findViewById(SWITCHES[i])).isChecked());
        }
        // Turning sound off again saves false and hides the choices.
        again.findViewById(R.id.swSound).performClick();
        assertFalse(prefs.getBoolean("SOUND_ENABLE", true));
        assertEquals(View.GONE, again.findViewById(R.id.cvSound6).getVisibility());
    }

    @Test
    public void backFromAScreenTheKeyboardOpenedStartsHomeInAFreshTask() {
        // Masking checks that both flags are set while ignoring any others the intent carries.
        int freshTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        for (Class<? extends Activity> screen : List.of(KeyboardThemeActivity.class, SettingKeyboardActivity.class,
                VoiceDictionaryActivity.class, TextToTranslateActivity.class)) {
            // Each screen is opened with comeFromKeyboardKey true, as the keyboard opens it; back
            // must then start home rather than just return.
            Intent opened = new Intent(app, screen).putExtra(AppConfig.comeFromKeyboardKey, true);
            Activity activity = Robolectric.buildActivity(screen, opened).setup().get();
            activity.onBackPressed();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // The screen's class name is the failure message, naming the screen whose home intent
            // lacked the flags.
            assertEquals(screen.getName(), freshTask, home.getFlags() & freshTask);
        }
    }
}

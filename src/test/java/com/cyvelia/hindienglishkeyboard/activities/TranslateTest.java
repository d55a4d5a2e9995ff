/*
 * Drives TextToTranslateActivity under Robolectric. Each test starts the test server, opens the
 * activity, and then types or speaks text. It waits for the translation to be saved in
 * DatabaseForKeyboard, then checks the stored row, the list, the text-to-speech shadow and the row
 * actions. Replies arrive off the main thread, so translate() records the history size and
 * awaitSaved() polls for one more row, running the main looper between polls. hear() answers the
 * recognizer request through the shadow activity. row() idles before it looks up a list holder, so
 * freshly added rows are laid out.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard;
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Text translation through the stub server, saved, listed and spoken; row actions; language pick and swap. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    /**
     * Set by open(); every helper reads it, so each test calls open() first.
     */
    private TextToTranslateActivity activity;

    /**
     * Starts the server before setup() takes the activity through create, start and resume.
     */
    private void open() {
        TestServer.start();
        activity = Robolectric.buildActivity(TextToTranslateActivity.class).setup().get();
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of looper time, including delayed posts,
     * not just those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The reply arrives off the main thread: wait until that many rows are saved, running the main looper. */
    private static void awaitSaved(int count) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s of real time, and stops as soon as
        // the count is reached. For example, with 1 row saved and count 2, it loops until the
        // reply's row lands. A timeout surfaces as the count mismatch in the assert below.
        for (int i = 0; i < 250 && DatabaseForKeyboard.INSTANCE.getAllHistory().size() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, DatabaseForKeyboard.INSTANCE.getAllHistory().size());
    }

    /**
     * Does not wait for a reply; tests use it directly when no row should be saved, such as blank
     * text or a silenced server.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.edtType)).setText(text);
        activity.findViewById(R.id.ivTranslate).performClick();
    }

    private void translate(String text) throws InterruptedException {
        // Takes the current size as the baseline, so with 2 rows already saved this waits for
        // exactly 3.
        int saved = DatabaseForKeyboard.INSTANCE.getAllHistory().size();
        type(text);
        awaitSaved(saved + 1);
    }

    /** Taps the mic, then answers the recognizer it asked for with what was heard; returns that request. */
    private Intent hear(int mic, String heard) {
        // The mic tap starts the recognizer for a result; getNextStartedActivityForResult removes
        // that request, so each call sees only its own.
        activity.findViewById(mic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The list puts the heard text first and "other" second, so the saved rows show that only
        // the first candidate is used.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard, "other")));
        // Delivers the reply against the same request intent, as the activity's result handler
        // expects.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request.intent;
    }

    /**
     * Idles first so adapter changes posted to the main looper are bound before the holder lookup.
     * The list keeps the oldest row at position 0: after two saves, the second is row(1).
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rvSpeakToTranslate);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TblSpeakTranslate newest() {
        // Index 0 of getAllHistory is the latest saved row, the reverse of the list's order.
        return DatabaseForKeyboard.INSTANCE.getAllHistory().get(0);
    }

    private void assertSaved(TblSpeakTranslate saved, String from, String to, String source, String target) {
        // Compares the four fields as one list, so a failure shows all of them at once.
        assertEquals(Arrays.asList(from, to, source, target),
                Arrays.asList(saved.getTranslateFromText(), saved.getTranslateToText(), saved.getSourceLang(), saved.getDestinationLang()));
    }

    @Test
    public void typedAndSpokenTextIsTranslatedSavedListedAndSpoken() throws Exception {
        open();
        // The engine the activity created during setup, because nothing else creates one.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine reports that it is ready, as a bound engine does; it then reports each utterance done.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        View screen = activity.getWindow().getDecorView();
        assertEquals("English", text(screen, R.id.tvInputCountry));
        assertEquals("Hindi", text(screen, R.id.tvOutputCountry));

        translate("good morning");
        // The input field is cleared once the text is sent.
        assertEquals("", text(screen, R.id.edtType));
        assertSaved(newest(), "good morning", "अच्छा सुबह", "en", "hi");
        assertEquals("अच्छा सुबह", shadowOf(tts).getLastSpokenText());
        // Speech uses the target language code as its locale.
        assertEquals(new Locale("hi"), shadowOf(tts).getCurrentLanguage());
        View row = row(0);
        // tvLanguageTranslateTo holds the source text and tvLanguageTranslateFrom holds the
        // translation; the language codes are shown with a capital first letter.
        assertEquals("good morning", text(row, R.id.tvLanguageTranslateTo));
        assertEquals("अच्छा सुबह", text(row, R.id.tvLanguageTranslateFrom));
        assertEquals("En", text(row, R.id.tvLanguageTo));
        assertEquals("Hi", text(row, R.id.tvLanguageFrom));

        // Spoken: the recognizer listens in the source language; its first candidate is translated.
        Intent request = hear(R.id.ivMicToLanguage, "thank you");
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The recognizer is asked for the source side's language code.
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        awaitSaved(2);
        assertSaved(newest(), "thank you", "धन्यवाद आप", "en", "hi");
        assertEquals("धन्यवाद आप", shadowOf(tts).getLastSpokenText());
        assertEquals("thank you", text(row(1), R.id.tvLanguageTranslateTo));

        // The target side's mic hears the target language, which is translated back to the source.
        hear(R.id.ivMicFromLanguage, "पानी");
        awaitSaved(3);
        // The direction is reversed for this mic: the source is hi and the destination en.
        assertSaved(newest(), "पानी", "water", "hi", "en");
        assertEquals("water", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void rowSpeaksCopiesSharesFavouritesAndExpands() throws Exception {
        open();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        translate("hello friend");
        View row = row(0);

        // Rows start collapsed; tapping cvGreen expands the bottom view and ivArrow collapses it
        // again.
        assertEquals(View.GONE, row.findViewById(R.id.clBottomView).getVisibility());
        row.findViewById(R.id.cvGreen).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.clBottomView).getVisibility());
        row.findViewById(R.id.ivArrow).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.clBottomView).getVisibility());

        // Cleared so the next assert proves the speaker tap spoke, not the automatic speech after
        // translating.
        shadowOf(tts).clearLastSpokenText();
        row.findViewById(R.id.lottieSpeaker).performClick();
        assertEquals("नमस्ते दोस्त", shadowOf(tts).getLastSpokenText());
        // The engine reports the end of speech on a thread of its own.
        assertNull(SpeechEngine.reportDone(tts));

        row.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("नमस्ते दोस्त", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the translation on the clipboard and toasts text_copy.
        assertEquals(activity.getString(R.string.text_copy), ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.ivShare).performClick();
        // Share starts a chooser whose wrapped EXTRA_INTENT carries the translation as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("नमस्ते दोस्त", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The favourite button toggles: the first tap adds the row to favourites, and the second
        // removes it. The history keeps its single row either way.
        row.findViewById(R.id.ivFavourite).performClick();
        assertEquals("hello friend", DatabaseForKeyboard.INSTANCE.getAllFavouriteHistory().get(0).getTranslateFromText());
        row.findViewById(R.id.ivFavourite).performClick();
        assertTrue(DatabaseForKeyboard.INSTANCE.getAllFavouriteHistory().isEmpty());
        assertEquals(1, DatabaseForKeyboard.INSTANCE.getAllHistory().size());
    }

    @Test
    public void pickedAndSwappedLanguagesGoToTheRequestTheMicAndTheRecord() throws Exception {
        open();
        View screen = activity.getWindow().getDecorView();
        // A swap before any translation exchanges the two language names.
        activity.findViewById(R.id.clSwapLanguage).performClick();
        assertEquals("Hindi", text(screen, R.id.tvInputCountry));
        assertEquals("English", text(screen, R.id.tvOutputCountry));
        translate("नमस्ते दोस्त");
        assertSaved(newest(), "नमस्ते दोस्त", "hello friend", "hi", "en");
        // Each mic listens in its own side's language.
        activity.findViewById(R.id.ivMicToLanguage).performClick();
        assertEquals("hi", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        activity.findViewById(R.id.ivMicFromLanguage).performClick();
        assertEquals("en", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Pick the target from its list, then swap back.
        activity.findViewById(R.id.clOutputCountrySpinner).performClick();
        // The target picker shows a ListView in a popup window; index 19 is French in its adapter.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView languages = (ListView) popup.getContentView();
        assertEquals("French", languages.getAdapter().getItem(19));
        // Position and id are both 19; the pick closes the popup and sets the target name.
        languages.performItemClick(null, 19, 19);
        assertFalse(popup.isShowing());
        assertEquals("French", text(screen, R.id.tvOutputCountry));
        activity.findViewById(R.id.clSwapLanguage).performClick();
        assertEquals("French", text(screen, R.id.tvInputCountry));
        assertEquals("Hindi", text(screen, R.id.tvOutputCountry));
        translate("good");
        // After the swap, French is the source, so the row is saved with source fr.
        assertSaved(newest(), "good", "अच्छा", "fr", "hi");

        // Blank text is refused before any request.
        type(" \t ");
        // Whitespace-only input gets the enter_text toast and saves nothing: the history stays at
        // the 2 rows saved above.
        assertEquals(activity.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DatabaseForKeyboard.INSTANCE.getAllHistory().size());
    }

    @Test
    public void aSlowReplyDoesNotHoldTheScreen() throws Exception {
        open();
        // The server is silenced only within this block; closing the Closeable ends it.
        try (Closeable silent = TestServer.silentServer()) {
            long start = System.nanoTime();
            type("good");
            // The click must return within 2 s of real time even though no reply comes.
            assertTrue(System.nanoTime() - start < 2_000_000_000L);
        }
    }
}

package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/** The voice dictionary looks a typed or spoken word up on the stub server, lists its meanings and speaks them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DictionaryTest.AndroidRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DictionaryTest {
    /**
     * The host's part: on Android, Retrofit delivers callbacks on the main thread (its Android platform),
     * which the screen relies on; on this JVM it picks its plain Java platform, so the test restores that.
     */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class AndroidRetrofitPlatform {
        @Implementation
        protected Executor defaultCallbackExecutor() {
            return new Handler(Looper.getMainLooper())::post;
        }
    }

    private VoiceDictionaryActivity activity;

    private void open() {
        TestServer.start();
        activity = Robolectric.buildActivity(VoiceDictionaryActivity.class).setup().get();
    }

    /** The reply arrives through the network: wait for it, running the main looper in between. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("timed out", condition.getAsBoolean());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rvDictionary);
    }

    private View row(int position) {
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void search(String word) throws InterruptedException {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(word, true);
        waitFor(() -> activity.findViewById(R.id.pbVoiceDictionary).getVisibility() == View.GONE);
    }

    @Test
    public void typedAndSpokenWordsListTheirMeaningsAndAreSpoken() throws Exception {
        open();
        View screen = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptyViewMain).getVisibility());
        assertEquals(activity.getString(R.string.dictionary_empty_message), text(screen, R.id.tvEmptyMessage));

        search("hello");
        assertEquals("hello", text(screen, R.id.tvDictionary));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvDictionary).getVisibility());
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.llEmptyViewMain).getVisibility());
        assertEquals("verb", text(row(1), R.id.tvPartOfSpeech));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        activity.findViewById(R.id.lottieSpeaker).performClick();
        assertEquals("Definition: A greeting said when meeting someone or answering the telephone.. ", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
        // The engine is ready, and reports the end of speech on a thread of its own.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(SpeechEngine.reportDone(tts));
        row(1).findViewById(R.id.lottieSpeaker).performClick();
        assertEquals("Definition: To say or shout hello to someone.. Example: He helloed to us from across the street.. Synonyms: greet, hail, . ",
                shadowOf(tts).getLastSpokenText());

        // Spoken: the recognizer listens in English and the first word of its first candidate is looked up.
        activity.findViewById(R.id.ivMic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals("en", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("good morning", "could morning")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, heard);
        waitFor(() -> "good".equals(text(screen, R.id.tvDictionary)));
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Definition: Of a high standard or quality.. ", text(screen, R.id.tvDictionaryData));
    }

    @Test
    public void eachMeaningBecomesOneRowAndAnUnknownWordIsNotFound() throws Exception {
        open();
        search("hello");
        // Row 2 is the interjection: of its two definitions only the first is shown.
        View row = row(2);
        assertEquals("interjection", text(row, R.id.tvPartOfSpeech));
        assertEquals("Definition: Used as a greeting or to begin a telephone conversation.. ", text(row, R.id.tvDefinition));
        assertEquals("Example: Hello, is anyone there?. ", text(row, R.id.tvExample));
        assertEquals("Synonyms: hi, hey, . ", text(row, R.id.tvSynonyms));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvSynonyms).getVisibility());

        // A new word replaces the rows; parts its entry lacks are hidden.
        search("night");
        assertEquals(1, list().getAdapter().getItemCount());
        row = row(0);
        assertEquals("noun", text(row, R.id.tvPartOfSpeech));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDefinition).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvExample).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvSynonyms).getVisibility());

        // The server knows no such word (404): the screen says nothing was found.
        search("xyzzy");
        assertEquals(activity.getString(R.string.data_not_found), ShadowToast.getTextOfLatestToast());

        // An entry whose meaning has no part of speech lists nothing; the header speaker then has nothing to read.
        search("ok");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).clearLastSpokenText();
        activity.findViewById(R.id.lottieSpeaker).performClick();
        assertNull(shadowOf(tts).getLastSpokenText());
    }
}

package com.cyvelia.hindienglishkeyboard.activities;

import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/** The speech engine's part: it reports the end of an utterance on a thread of its own. */
final class SpeechEngine {
    private SpeechEngine() {
    }

    /** Reports an utterance done from the engine's thread; returns what the screen's listener threw there. */
    static Throwable reportDone(TextToSpeech tts) throws InterruptedException {
        UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        Throwable[] failure = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                listener.onDone("done");
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        engine.start();
        engine.join();
        return failure[0];
    }
}

/*
 * Tests for the history screen, whose ViewPager2 holds a history page and a favourites page. Rows
 * are seeded straight into DatabaseForKeyboard.INSTANCE before the screen opens, and the lists
 * show the newest row first. The fields controller, activity and page are set by open, awaitPages
 * and showTab. The helpers list, row, selection, deleteVisibility and confirmDelete all act on
 * whichever page was shown last, so a tab must be shown before they are used. Selection state is
 * read back as a string with one mark per row.
 */
package com.cyvelia.hindienglishkeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvelia.hindienglishkeyboard.R;
import com.cyvelia.hindienglishkeyboard.datalayers.database.DatabaseForKeyboard;
import com.cyvelia.hindienglishkeyboard.datalayers.database.TblSpeakTranslate;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** History and favourites tabs, row actions, long-press selection, select all and delete after confirming. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The controller is kept so the screen can be recreated in the last test.
     */
    private ActivityController<HistoryActivity> controller;
    private HistoryActivity activity;
    /**
     * Holds the root view of the page shown last, and showTab replaces it.
     */
    private View page;

    /**
     * Stores one row with id 0, English to Hindi and the given favourite flag. Rows seeded later
     * are listed above earlier ones.
     */
    private static void seed(String from, String to, boolean favourite) {
        DatabaseForKeyboard.INSTANCE.put(new TblSpeakTranslate(0, from, to, "en", "hi", false, favourite));
    }

    /**
     * Advances the main looper by 100 ms of simulated time, so posted UI work and short delays
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the screen on the given tab; the lists load off the main thread. */
    private void open(int tab) throws InterruptedException {
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        awaitPages(tab);
    }

    /**
     * Tries up to 200 times, about 4 seconds, for the pager to receive its adapter, because the
     * lists load off the main thread. The loop ends either way and then selects the tab.
     */
    private void awaitPages(int tab) throws InterruptedException {
        activity = controller.get();
        ViewPager2 pager = activity.findViewById(R.id.vpHistory);
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        showTab(tab);
    }

    private Fragment fragment(int tab) {
        // ViewPager2's fragment adapter tags each page "f" plus its item id, which here is the
        // position, so tab 1 is "f1".
        return activity.getSupportFragmentManager().findFragmentByTag("f" + tab);
    }

    private void showTab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tabLayoutMain)).getTabAt(tab).select();
        idle();
        page = fragment(tab).getView();
    }

    private RecyclerView list() {
        return page.findViewById(R.id.rvHistory);
    }

    private View row(int position) {
        idle();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // rows currently on screen can be used.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the list by that many steps of 100 pixels, down or up; no other entry shows expanded meanwhile. */
    private void scroll(int steps, int expanded) {
        // Each step scrolls 100 px, down for positive steps and up for negative ones. After every
        // step, each attached child must show its expanded part only if it displays the entry at
        // position expanded. For example, scroll(40, 0) moves 4000 px down.
        for (int step = 0; step < Math.abs(steps); step++) {
            list().scrollBy(0, Integer.signum(steps) * 100);
            idle();
            for (int i = 0; i < list().getChildCount(); i++) {
                View child = list().getChildAt(i);
                assertEquals(list().getChildAdapterPosition(child) == expanded ? View.VISIBLE : View.GONE,
                        child.findViewById(R.id.clBottomHistoryView).getVisibility());
            }
        }
    }

    private void longPress(int position) {
        row(position).findViewById(R.id.clHistory).performLongClick();
    }

    private void tap(int position) {
        row(position).findViewById(R.id.clHistory).performClick();
    }

    private void clickSelectAll() {
        page.findViewById(R.id.ivSelectAll).performClick();
        idle();
    }

    /** Which rows show as selected, e.g. "+-+". */
    private String selection() {
        // Visits every adapter position through row, so every row must be on screen.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            marks.append(row(i).findViewById(R.id.clSelect).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        return marks.toString();
    }

    private int deleteVisibility() {
        return page.findViewById(R.id.ivDelete).getVisibility();
    }

    /**
     * Clicks the page's delete icon, checks that a dialog is showing and presses its positive or
     * negative button.
     */
    private void confirmDelete(boolean confirm) {
        page.findViewById(R.id.ivDelete).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * Keeps the order the database returns.
     */
    private static List<String> saved(List<TblSpeakTranslate> rows) {
        List<String> texts = new ArrayList<>();
        for (TblSpeakTranslate row : rows) {
            texts.add(row.getTranslateFromText());
        }
        return texts;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historyRowsCopyShareSpeakFavouriteAndDelete() throws Exception {
        seed("good morning", "अच्छा सुबह", false);
        seed("thank you", "धन्यवाद आप", true);
        seed("hello", "नमस्ते", false);
        open(0);
        assertEquals(3, list().getAdapter().getItemCount());
        View row = row(0);
        // Row 0 is "hello", the last row seeded. Its source text appears in tvLanguageTranslateTo
        // and its translation in tvLanguageTranslateFrom.
        assertEquals("hello", text(row, R.id.tvLanguageTranslateTo));
        assertEquals("नमस्ते", text(row, R.id.tvLanguageTranslateFrom));

        tap(0);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.clBottomHistoryView).getVisibility());

        row(0).findViewById(R.id.ivCopy).performClick();
        // Copying puts the translated text on the clipboard.
        assertEquals("नमस्ते", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copy), ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("नमस्ते", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row(0).findViewById(R.id.ivFavourite).performClick();
        // "hello" is now a favourite and is listed before the earlier favourite, "thank you".
        assertEquals(List.of("hello", "thank you"), saved(DatabaseForKeyboard.INSTANCE.getAllFavouriteHistory()));
        assertEquals(activity.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());

        // Row 2 is the oldest entry, "good morning", and its own delete button removes it without
        // asking for confirmation.
        row(2).findViewById(R.id.ivDelete).performClick();
        assertEquals(List.of("hello", "thank you"), saved(DatabaseForKeyboard.INSTANCE.getAllHistory()));
        assertEquals(2, list().getAdapter().getItemCount());

        // The favourites tab lists the favourites, the one just added too; un-favouriting there drops the row.
        assertEquals(activity.getString(R.string.favourite), ((TabLayout) activity.findViewById(R.id.tabLayoutMain)).getTabAt(1).getText().toString());
        showTab(1);
        assertEquals(2, list().getAdapter().getItemCount());
        // The pages are made in tab order, so the last speech engine is this page's.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        row(0).findViewById(R.id.lottieSpeaker).performClick();
        // The speaker reads the translated text.
        assertEquals("नमस्ते", shadowOf(tts).getLastSpokenText());
        // Row 1 here is "thank you", and un-favouriting it leaves only "hello".
        row(1).findViewById(R.id.ivFavourite).performClick();
        idle();
        assertEquals(List.of("hello"), saved(DatabaseForKeyboard.INSTANCE.getAllFavouriteHistory()));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("hello", text(row(0), R.id.tvLanguageTranslateTo));
    }

    @Test
    public void historySelectionCountsAndSelectAll() throws Exception {
        seed("one", "एक", false);
        seed("two", "दो", false);
        seed("three", "तीन", false);
        open(0);
        // The delete icon stays INVISIBLE, not GONE, until some row is selected.
        assertEquals(View.INVISIBLE, deleteVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivSelectAll).getVisibility());

        // A long press starts selection mode, and the rows then hide their expand arrows.
        longPress(1);
        assertEquals("-+-", selection());
        assertEquals(View.VISIBLE, deleteVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ivArrowBlack).getVisibility());
        tap(0);
        tap(2);
        assertEquals("+++", selection());
        // Picking every row one by one counts as all selected: select all now clears them.
        clickSelectAll();
        assertEquals("---", selection());
        assertEquals(View.INVISIBLE, deleteVisibility());
        // Out of selection mode a tap expands the row again.
        tap(0);
        assertEquals("---", selection());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.clBottomHistoryView).getVisibility());

        clickSelectAll();
        assertEquals("+++", selection());
        assertEquals(View.VISIBLE, deleteVisibility());
        // After one row is deselected, select all selects every row again.
        tap(1);
        assertEquals("+-+", selection());
        clickSelectAll();
        assertEquals("+++", selection());
        tap(0);
        tap(1);
        assertEquals("--+", selection());
        assertEquals(View.VISIBLE, deleteVisibility());
        // Deselecting the last selected row ends selection mode.
        tap(2);
        assertEquals("---", selection());
        assertEquals(View.INVISIBLE, deleteVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivArrowBlack).getVisibility());
    }

    @Test
    public void favouritesSelectAllSelectsEveryRowAndTheLastDeselectClearsSelection() throws Exception {
        seed("plain", "सादा", false);
        seed("one", "एक", true);
        seed("two", "दो", true);
        seed("three", "तीन", true);
        // The favourites page lists only the three favourite rows and leaves "plain" out.
        open(1);
        assertEquals(3, list().getAdapter().getItemCount());

        clickSelectAll();
        assertEquals("+++", selection());
        assertEquals(View.VISIBLE, deleteVisibility());
        // With row 2 deselected, select all selects every row again, and a second click clears
        // them all.
        tap(2);
        clickSelectAll();
        assertEquals("+++", selection());
        clickSelectAll();
        assertEquals("---", selection());
        assertEquals(View.INVISIBLE, deleteVisibility());

        longPress(0);
        assertEquals("+--", selection());
        tap(0);
        assertEquals("---", selection());
        assertEquals(View.INVISIBLE, deleteVisibility());

        // Select all, then delete after confirming: only the favourites go.
        clickSelectAll();
        confirmDelete(true);
        assertEquals(0, list().getAdapter().getItemCount());
        // Deleting from the favourites page removes those rows from history as well, leaving only
        // the row that was never a favourite.
        assertEquals(List.of("plain"), saved(DatabaseForKeyboard.INSTANCE.getAllHistory()));
        assertEquals(View.GONE, page.findViewById(R.id.ivSelectAll).getVisibility());
    }

    @Test
    public void selectedRowsAreDeletedOnlyAfterConfirming() throws Exception {
        seed("one", "एक", false);
        seed("two", "दो", false);
        seed("three", "तीन", false);
        open(0);
        longPress(0);
        tap(1);
        assertEquals("++-", selection());

        // Cancelling keeps both the rows and the current selection.
        confirmDelete(false);
        assertEquals(3, DatabaseForKeyboard.INSTANCE.getAllHistory().size());
        assertEquals("++-", selection());

        confirmDelete(true);
        // Rows 0 and 1 were "three" and "two", newest first, so only "one" remains.
        assertEquals(List.of("one"), saved(DatabaseForKeyboard.INSTANCE.getAllHistory()));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("one", text(row(0), R.id.tvLanguageTranslateTo));
        assertEquals("-", selection());
        assertEquals(View.INVISIBLE, deleteVisibility());

        // The count starts again from zero: the one row left is all rows, so select all clears it.
        longPress(0);
        assertEquals("+", selection());
        clickSelectAll();
        assertEquals("-", selection());

        // This time select all marks the single row, and deleting it empties the page.
        clickSelectAll();
        confirmDelete(true);
        assertTrue(DatabaseForKeyboard.INSTANCE.getAllHistory().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llEmptyViewMain).getVisibility());
        assertEquals(activity.getString(R.string.no_data_found), text(page, R.id.tvEmptyMessage));
        assertEquals(View.GONE, page.findViewById(R.id.ivSelectAll).getVisibility());
    }

    @Test
    public void anExpandedRowStaysWithItsEntryWhenRowsAreRecycled() throws Exception {
        // Thirty rows make the list longer than the screen, so row views get recycled.
        for (int i = 0; i < 30; i++) {
            seed("word " + i, "शब्द " + i, false);
        }
        open(0);
        tap(0);
        // Scrolled away and back, the rows' views are reused for other entries.
        scroll(40, 0);
        scroll(-40, 0);
    }

    @Test
    public void pagesSpeakAndSurviveRecreationAndReleaseTheirSpeechEngines() throws Exception {
        seed("one", "एक", true);
        seed("two", "दो", false);
        open(0);
        // The history page keeps its speech engine in a field named textToSpeech and the
        // favourites page in one named tts, so each is read by reflection under its own name.
        String[] engineFields = {"textToSpeech", "tts"};
        TextToSpeech[] engines = new TextToSpeech[2];
        for (int tab = 0; tab < 2; tab++) {
            showTab(tab);
            engines[tab] = ReflectionHelpers.getField(fragment(tab), engineFields[tab]);
            // Reporting SUCCESS to the init listener stands for the engine becoming ready.
            shadowOf(engines[tab]).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            tap(0);
            row(0).findViewById(R.id.lottieSpeaker).performClick();
            // The engine reports the end of speech on a thread of its own.
            assertNull(SpeechEngine.reportDone(engines[tab]));
            idle();
        }

        // Rotation: the system recreates the screen and restores its pages.
        controller.recreate();
        awaitPages(0);
        // Both engines from before the recreation must be shut down.
        assertTrue(shadowOf(engines[0]).isShutdown());
        assertTrue(shadowOf(engines[1]).isShutdown());
        assertEquals(2, list().getAdapter().getItemCount());
        tap(0);
        // Row 0 is "two", the newest row, so after it is made a favourite the favourites page
        // lists two rows.
        row(0).findViewById(R.id.ivFavourite).performClick();
        showTab(1);
        assertEquals(2, list().getAdapter().getItemCount());
    }
}

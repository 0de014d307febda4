/*
 * Robolectric tests for the statistics page: its counts, the restart dialog, the link, and the up
 * and back navigation. They use MainActivityTest's launch to create the stored dictionaries, then
 * set up state directly through DataBase and stSharedParams before opening the page. Reads after
 * each action go through MainActivityTest's helpers, so the page and the tests look at the same
 * tables and the same "test" counter. A restart is checked in both directions: cancel leaves the
 * state unchanged, while confirm empties the tables and the counter, and a later launch fills the
 * tables again.
 */
package com.vellavia.app.learnwordsenfree;

import static com.vellavia.app.learnwordsenfree.MainActivityTest.counterLearnWords;
import static com.vellavia.app.learnwordsenfree.MainActivityTest.currDic;
import static com.vellavia.app.learnwordsenfree.MainActivityTest.launch;
import static com.vellavia.app.learnwordsenfree.MainActivityTest.mainDic;
import static com.vellavia.app.learnwordsenfree.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageInfoTest {

    static PageInfo open() {
        // Builds the page directly rather than through the launcher, and setup() brings it to
        // resumed.
        return Robolectric.buildActivity(PageInfo.class).setup().get();
    }

    static AlertDialog restartDialog(PageInfo p) {
        p.findViewById(R.id.btn_restart).performClick();
        // Takes the newest dialog shown, which the restart button must have opened. The cast
        // requires that dialog to be an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void statisticsCountWordsLeftAndLearned() throws Exception {
        launch(); // 10 words current, 10 not loaded
        DataBase idb = new DataBase(RuntimeEnvironment.getApplication());
        stCurrDic learned = currDic().get(0);
        // Deletes one current card with the page's own SQL and sets the counter to 1, so one word
        // counts as learned without using the UI.
        idb.getWritableDatabase().execSQL(idb.currdicGetTextSqlDelete(learned));
        idb.close();
        new stSharedParams(RuntimeEnvironment.getApplication(), "test").saveInt(Config.shp_counterLearnWords, 1);

        PageInfo p = open();
        // After the delete, 9 current rows and 10 unloaded rows remain, and the page reports 19
        // left.
        assertEquals("Осталось выучить: 19", text(p, R.id.restToLearn));
        assertEquals("Выучено слов: 1", text(p, R.id.learnWords));
        ProgressBar bar = p.findViewById(R.id.progressBarInfo);
        assertEquals(MainActivityTest.WORDS, bar.getMax());
        // The bar's maximum is the total of 20 words, and its progress equals the learned counter.
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void restartAsksThenClearsEverythingAndReloads() throws Exception {
        launch();
        // A non-zero counter set before opening lets the cancel branch prove that nothing is
        // reset.
        new stSharedParams(RuntimeEnvironment.getApplication(), "test").saveInt(Config.shp_counterLearnWords, 3);
        PageInfo p = open();

        AlertDialog dialog = restartDialog(p);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Config.blockCardsForLoad, currDic().size());
        assertEquals(3, counterLearnWords());
        // Cancelling starts no activity.
        assertNull(shadowOf(p).getNextStartedActivity());

        restartDialog(p).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming empties both dictionary tables and the counter, then starts the main screen.
        assertEquals(0, currDic().size());
        assertEquals(0, mainDic(false).size());
        assertEquals(0, counterLearnWords());
        Intent main = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking checks only that both flags are set, so other flags on the intent do not fail
        // the test.
        assertEquals(flags, main.getFlags() & flags);

        launch();
        // After a restart, launching loads the full dictionary and one batch again, as on a first
        // start.
        assertEquals(MainActivityTest.WORDS, mainDic(false).size());
        assertEquals(Config.blockCardsForLoad, currDic().size());
    }

    @Test
    public void linkOpensTheAddress() throws Exception {
        PageInfo p = open();
        p.findViewById(R.id.text_linc).performClick();
        Intent view = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(p.getString(R.string.linc)), view.getData());
    }

    @Test
    public void backHidesTheTaskAndUpLeadsToMain() throws Exception {
        PageInfo p = open();
        ActionBar bar = p.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // the page turns the arrow on, and AppCompat goes up to the parent that the manifest names
        assertTrue(shadowOf(p).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), p.getSupportParentActivityIntent().getComponent().getClassName());

        PageInfo q = open();
        // Back sends the whole task to the background and finishes the page, rather than returning
        // to the previous screen.
        q.onBackPressed();
        assertTrue(shadowOf(q).isTaskMovedToBack());
        assertTrue(q.isFinishing());
    }
}

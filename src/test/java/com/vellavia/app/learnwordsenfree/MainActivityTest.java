/*
 * Robolectric tests that run the word-card screen end to end, starting it through the manifest's
 * launcher intent and driving it with taps and button clicks. The state the tests check is read
 * back from storage rather than from the activity. A separate DataBase helper is opened and closed
 * for each read of the current and main dictionaries, and the learned-word counter comes from
 * stSharedParams under the name "test". PageInfoTest reuses the static helpers here, so their
 * behaviour is shared by both test classes. The dictionary holds 20 words, of which
 * Config.blockCardsForLoad go into the current dictionary on first start.
 */
package com.vellavia.app.learnwordsenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // rows in res/xml/dic.xml
    static final int WORDS = 20;

    // Starts the activity that the launcher entry of the manifest names, as Android does.
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry does not name MainActivity or
        // a subclass of it.
        Class<? extends MainActivity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() takes the activity through create, start and resume, so its views and first
        // prompt are ready.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Opens its own helper and closes it after reading, so each call sees the rows as they are
     * stored at that moment.
     */
    static ArrayList<stCurrDic> currDic() {
        ArrayList<stCurrDic> list = new ArrayList<>();
        DataBase idb = new DataBase(RuntimeEnvironment.getApplication());
        idb.loadFromBDCurrDic(list, idb.getReadableDatabase());
        idb.close();
        return list;
    }

    /**
     * With notLoadedOnly, only rows not yet moved into the current dictionary are returned. After
     * the current dictionary takes the last batch, this list is empty.
     */
    static ArrayList<stMainDic> mainDic(boolean notLoadedOnly) {
        ArrayList<stMainDic> list = new ArrayList<>();
        DataBase idb = new DataBase(RuntimeEnvironment.getApplication());
        if (notLoadedOnly) {
            idb.loadFromBDMainDicNotLoaded(list, idb.getReadableDatabase());
        } else {
            idb.loadFromBDMainDic(list, idb.getReadableDatabase());
        }
        idb.close();
        return list;
    }

    /**
     * Maps each word to its translation. If a word appeared twice, the later row's translation
     * would win.
     */
    static Map<String, String> translations() {
        Map<String, String> map = new HashMap<>();
        for (stMainDic line : mainDic(false)) {
            map.put(line.mz_word, line.mz_translate);
        }
        return map;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the counter from the same "test" store that PageInfoTest writes to.
     */
    static int counterLearnWords() {
        stSharedParams lc_sets = new stSharedParams(RuntimeEnvironment.getApplication(), "test");
        lc_sets.load();
        return lc_sets.m4_counterLearnWords;
    }

    // A finger on the shown word: the TextView does not take it, so it reaches the activity.
    static void tap(MainActivity a) {
        View v = a.findViewById(R.id.word);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Centre of the word view in window coordinates, e.g. a view at (0, 100) that is 200 by 50
        // gives (100, 125).
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        // A DOWN followed by an UP at the same point makes a tap.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void firstStartLoadsDictionaryShowsPromptAndSetsReminder() throws Exception {
        MainActivity a = launch();

        assertEquals(WORDS, mainDic(false).size());
        // The first prompt is a dictionary word shown without its translation, which appears only
        // after a tap.
        assertTrue(translations().containsKey(text(a, R.id.word)));
        assertEquals("", text(a, R.id.translate));
        assertEquals("Выучено слов: 0", text(a, R.id.learnWords));
        assertEquals(WORDS, ((ProgressBar) a.findViewById(R.id.progressBarMain)).getMax());
        // The current dictionary holds one load batch, and the main dictionary holds all the
        // words.
        assertEquals(Config.blockCardsForLoad, currDic().size());
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void tapShowsAnswerThenAnotherWordsPrompt() throws Exception {
        MainActivity a = launch();
        Map<String, String> dic = translations();

        // Each round needs two taps: the first reveals the translation of the same word, and the
        // second moves to a different word and clears the translation.
        for (int i = 0; i < 10; i++) {
            String word = text(a, R.id.word);
            tap(a);
            assertEquals(word, text(a, R.id.word));
            assertEquals(dic.get(word), text(a, R.id.translate));
            tap(a);
            assertNotEquals(word, text(a, R.id.word));
            assertEquals("", text(a, R.id.translate));
        }
    }

    @Test
    public void learnedTurnsCardRoundThenLearnsIt() throws Exception {
        MainActivity a = launch();
        Map<String, String> dic = translations();
        String first = text(a, R.id.word);

        // 0 -> 1, and the current dictionary (10 <= 30 words) takes the next batch
        a.findViewById(R.id.btn_learned).performClick();
        ArrayList<stCurrDic> curr = currDic();
        // The 10 current words plus the 10 not yet loaded give all 20 words, and none remain
        // outside the current dictionary.
        assertEquals(WORDS, curr.size());
        assertEquals(0, mainDic(true).size());
        for (stCurrDic line : curr) {
            // Only the card just marked as learned has status 1, and every other card is still 0.
            assertEquals(line.mz_word.equals(first) ? 1 : 0, (int) line.m4_status);
        }
        assertNotEquals(first, text(a, R.id.word));

        // a turned card is prompted by its translation; learning it deletes it
        while (dic.containsKey(text(a, R.id.word))) {
            a.findViewById(R.id.btn_learned).performClick();
        }
        String prompt = text(a, R.id.word);
        a.findViewById(R.id.btn_learned).performClick();
        // The card prompted by that translation is gone from the current dictionary.
        for (stCurrDic line : currDic()) {
            assertNotEquals(prompt, line.mz_translate);
        }
        assertEquals(1, counterLearnWords());
        assertEquals("Выучено слов: 1", text(a, R.id.learnWords));
        // The counter, its label and the progress bar all move from 0 to 1 together.
        assertEquals(1, ((ProgressBar) a.findViewById(R.id.progressBarMain)).getProgress());
    }

    @Test
    public void learningEveryWordEndsTheCourseWithTheLink() throws Exception {
        MainActivity a = launch();
        View link = a.findViewById(R.id.text_linc);
        assertEquals(View.GONE, link.getVisibility());

        // each word takes two presses
        for (int i = 0; i < 2 * WORDS - 1; i++) {
            a.findViewById(R.id.btn_learned).performClick();
        }
        assertNotEquals(Config.wordEnd, text(a, R.id.word));
        // The 40th press learns the last word and shows the closing texts and the link.
        a.findViewById(R.id.btn_learned).performClick();

        assertEquals(Config.wordEnd, text(a, R.id.word));
        assertEquals(Config.translateEnd, text(a, R.id.translate));
        assertEquals("Выучено слов: " + WORDS, text(a, R.id.learnWords));
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(a.getString(R.string.linc)), view.getData());

        // A fresh launch still shows the end screen, so the finished state is read from storage.
        MainActivity again = launch();
        assertEquals(Config.wordEnd, text(again, R.id.word));
        assertEquals(View.VISIBLE, again.findViewById(R.id.text_linc).getVisibility());
    }

    @Test
    public void menuInfoOpensStatistics() throws Exception {
        MainActivity a = launch();
        // The menu is built with MenuBuilder and passed to onCreateOptionsMenu so its item can be
        // looked up and selected.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        MenuItem info = menu.findItem(R.id.action_info);
        assertNotEquals("", info.getTitle().toString());

        // Returning true means the activity handled the item itself.
        assertTrue(a.onOptionsItemSelected(info));
        assertEquals(PageInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

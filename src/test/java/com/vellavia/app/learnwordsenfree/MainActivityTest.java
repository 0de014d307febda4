package com.vellavia.app.learnwordsenfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final List<String> WORDS = Arrays.asList("house", "water", "book", "friend", "city", "time",
            "day", "work", "hand", "eye", "tree", "sun", "bread", "school", "window", "door", "dog", "road",
            "name", "word");

    // Starts the activity that the launcher entry of the manifest names, as Android does.
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static ArrayList<stCurrDic> currDic() {
        ArrayList<stCurrDic> list = new ArrayList<>();
        DataBase idb = new DataBase(RuntimeEnvironment.getApplication());
        idb.loadFromBDCurrDic(list, idb.getReadableDatabase());
        idb.close();
        return list;
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartLoadsDictionaryShowsPromptAndSetsReminder() throws Exception {
        MainActivity a = launch();

        assertTrue(WORDS.contains(text(a, R.id.word)));
        assertEquals("", text(a, R.id.translate));
        assertEquals("Выучено слов: 0", text(a, R.id.learnWords));
        assertEquals(WORDS.size(), ((ProgressBar) a.findViewById(R.id.progressBarMain)).getMax());
        assertEquals(Config.blockCardsForLoad, currDic().size());
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    }
}

/*
 * Runs the flash-card screen. On creation it fills the main dictionary from the bundled XML
 * resource when that dictionary is empty, and refills the current dictionary when its count is at
 * or below Config.cardsMinInBlock. It then shows a randomly picked card. Each touch release
 * alternates between showing only the prompt side and revealing both sides, and a new card is
 * picked only after a reveal. The learned button raises the card's status and may delete the card.
 * The fields mc_currDic, mb_step and m4_countCurrDic carry state between these steps, and every
 * database access opens and closes its own DataBase helper.
 */
package com.vellavia.app.learnwordsenfree;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "main";

    private final Random mc_random = new Random();
    /**
     * Card on screen: showWord reads it and currDicUpdateStatus raises its status and writes it
     * back, so setCurrDicElem must have set it first; until then it is a blank card with status 0.
     */
    private stCurrDic mc_currDic = new stCurrDic();
    /**
     * List index of the previous pick, -1 before any pick, so the first draw is never rejected.
     */
    private int m4_lastRnd = -1;
    /**
     * Next half of the card cycle: false means the next showWord shows only the prompt, and true
     * means it reveals both sides.
     */
    private boolean mb_step = false;
    private int m4_countMainDic = 0;
    private int m4_countCurrDic = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.titleMain));

        // Hidden until showEnd makes it visible; a tap opens the URI in R.string.linc with
        // ACTION_VIEW.
        TextView textLinc = findViewById(R.id.text_linc);
        textLinc.setVisibility(View.GONE);
        textLinc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.linc)));
                startActivity(i);
            }
        });

        m4_countMainDic = countMainDic();
        m4_countCurrDic = countCurrDic();

        // The count is read again after loading because it is the progress bar maximum in showWord
        // and showEnd.
        if (m4_countMainDic <= 0) {
            initMainDic();

            m4_countMainDic = countMainDic();
        }

        // Refill happens at or below the threshold, not only when empty, and the count is reread
        // because initCurrDic returns nothing.
        if (m4_countCurrDic <= Config.cardsMinInBlock) {
            initCurrDic();

            m4_countCurrDic = countCurrDic();
        }

        // A count still at zero after the refill means nothing is left to study, so the end screen
        // is shown and the learned button gets no listener.
        if (m4_countCurrDic <= 0) {
            showEnd();
        } else {
            stSharedParams lc_sets = new stSharedParams(getApplicationContext(), TAG);

            lc_sets.load();
            lc_sets.show();

            // Reset so that the first showWord shows only the prompt.
            mb_step = false;
            setCurrDicElem();
            showWord();

            // Written after load and show, so show logs the value stored before this run.
            lc_sets.saveInt(Config.shp_isFirstRun, 1);

            setAlarm();

            // кнопка
            Button btn_learned = findViewById(R.id.btn_learned);
            btn_learned.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.v(TAG, "btn_learned OnClick");

                    // Order matters: the status change uses mc_currDic and m4_countCurrDic from
                    // before the recount, then the table is refilled if it is low, then a new card
                    // is picked and shown prompt first.
                    currDicUpdateStatus();

                    m4_countCurrDic = countCurrDic();

                    if (m4_countCurrDic <= Config.cardsMinInBlock) {
                        initCurrDic();

                        m4_countCurrDic = countCurrDic();
                    }

                    mb_step = false;

                    setCurrDicElem();
                    showWord();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");

        switch (item.getItemId()) {
            case R.id.action_info: {
                Log.i(TAG, "info OnClick");

                // переход на новую страницу
                Intent intent = new Intent(getApplicationContext(), PageInfo.class);
                startActivity(intent);

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException on a null or non-numeric id attribute, and
     * initMainDic's catch only logs it.
     */
    private int stoi(String pz_val)
    {
        return Integer.parseInt(pz_val);
    }

    private String itos(int p4_val)
    {
        return Integer.toString(p4_val);
    }

    // заполнить основной словарь из XML-ресурса
    private void initMainDic()
    {
        Log.i(TAG, "initMainDic begin");

        try {
            DataBase idb = new DataBase(getApplicationContext());
            final SQLiteDatabase sqdb = idb.getWritableDatabase();

            if (sqdb == null) {
                return;
            }

            // All inserts share one transaction, and setTransactionSuccessful is reached only if
            // the parser gets to END_DOCUMENT without throwing.
            sqdb.beginTransaction();

            String lz_insert = idb.maindicGetTextSqlInsertBind();
            // One compiled statement is rebound for each element instead of building SQL text per
            // row.
            SQLiteStatement lc_ins = sqdb.compileStatement(lz_insert);

            final XmlPullParser parser = getResources().getXml(R.xml.dic);

            // Only start tags named Config.xml_lineElementName produce a row, with their id, word
            // and translate attributes bound to positions 1, 2 and 3.
            while(parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if(parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals(Config.xml_lineElementName)) {
                        lc_ins.bindLong(1, stoi(parser.getAttributeValue(null, Config.xml_id)));
                        lc_ins.bindString(2, parser.getAttributeValue(null, Config.xml_word));
                        lc_ins.bindString(3, parser.getAttributeValue(null, Config.xml_translate));
                        lc_ins.execute();
                    }
                }

                // Advancing at the end of the body means the first event is examined before any
                // call to next.
                parser.next();
            }

            sqdb.setTransactionSuccessful();
            sqdb.endTransaction();

            sqdb.close();
            idb.close();
        } catch (Throwable t) {
            Log.i(TAG, "Ошибка при загрузке XML-документа: " + t.toString());
        }

        Log.i(TAG, "initMainDic end");
    }

    private void initCurrDic()
    {
        // Reads rows through loadFromBDMainDicNotLoadedLimit on one connection, then on a second
        // one inserts them into the current dictionary and marks them in the main dictionary using
        // a single update built from their ids.
        Log.i(TAG, "initCurrDic");

        ArrayList<stMainDic> ll_msgMainDicNotLoaded = new ArrayList<>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDMainDicNotLoadedLimit(ll_msgMainDicNotLoaded, sqdb);

            sqdb.close();
        }
        idb.close();

        // заносим
        String lz_idForUpdate = "";
        String lz_sep = ",";

        DataBase idb2 = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb2 = idb2.getWritableDatabase();
        if (sqdb2 != null) {
            sqdb2.beginTransaction();

            String lz_insert = idb2.currdicGetTextSqlInsertBind();
            SQLiteStatement lc_ins = sqdb2.compileStatement(lz_insert);

            for (int i1 = 0; i1 < ll_msgMainDicNotLoaded.size(); i1++) {
                lc_ins.bindLong(1, ll_msgMainDicNotLoaded.get(i1).m4_id);
                lc_ins.bindString(2, ll_msgMainDicNotLoaded.get(i1).mz_word);
                lc_ins.bindString(3, ll_msgMainDicNotLoaded.get(i1).mz_translate);

                lc_ins.execute();

                // The separator goes in only once the string is non-empty, so ids 5, 7 and 9 build
                // "5,7,9" with no leading comma.
                if (!lz_idForUpdate.equals("")) {
                    lz_idForUpdate += lz_sep;
                }

                lz_idForUpdate += ll_msgMainDicNotLoaded.get(i1).m4_id.toString();
            }

            // Skipped when no rows were copied, so an empty id list never reaches the update text.
            if (ll_msgMainDicNotLoaded.size() > 0) {
                String lz_updateMainDic = idb2.maindicGetTextSqlUpdateIsLoaded(lz_idForUpdate);

                Log.i(TAG, "sql = " + lz_updateMainDic);

                sqdb2.execSQL(lz_updateMainDic);
            }

            // The inserts and the update commit together.
            sqdb2.setTransactionSuccessful();
            sqdb2.endTransaction();

            sqdb2.close();
            idb2.close();
        }
    }

    // подсчитать количество слов в основном словаре
    private int countMainDic()
    {
        Log.i(TAG, "countMainDic");

        ArrayList<stMainDic> ll_msgMainDic = new ArrayList<>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDMainDic(ll_msgMainDic, sqdb);

            sqdb.close();
        }
        idb.close();

        Log.i(TAG, "count MainDic = " + ll_msgMainDic.size());

        // The list is filled only to take its size, and the result is 0 when no database could be
        // opened.
        return ll_msgMainDic.size();
    }

    // подсчитать количество слов в изучаемом словаре
    private int countCurrDic()
    {
        Log.i(TAG, "countCurrDic");

        ArrayList<stCurrDic> ll_msgCurrDic = new ArrayList<>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDCurrDic(ll_msgCurrDic, sqdb);

            sqdb.close();
        }
        idb.close();

        Log.i(TAG, "count CurrDic = " + ll_msgCurrDic.size());

        return ll_msgCurrDic.size();
    }

    // выбрать случайное слово из изучаемого словаря
    private void setCurrDicElem()
    {
        Log.i(TAG, "setCurrDicElem");

        ArrayList<stCurrDic> ll_msgCurrDic = new ArrayList<>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDCurrDic(ll_msgCurrDic, sqdb);

            sqdb.close();
        }
        idb.close();

        // Refreshed from the same load, because showWord checks it to decide on the end screen.
        m4_countCurrDic = ll_msgCurrDic.size();
        // With no cards, mc_currDic keeps whatever card it held before.
        if (m4_countCurrDic == 0) {
            return;
        }

        // случайное слово
        int l4_random;
        // Redraws while the index equals the last one, but only with more than one card. With 3
        // cards and a last pick of 1, a draw of 1 repeats until 0 or 2 comes up. With 1 card, the
        // first draw, 0, is kept.
        do {
            l4_random = mc_random.nextInt(ll_msgCurrDic.size());
        } while (m4_lastRnd == l4_random && ll_msgCurrDic.size() > 1);

        m4_lastRnd = l4_random;

        mc_currDic = ll_msgCurrDic.get(l4_random);
    }

    private void showWord()
    {
        Log.i(TAG, "showWord");

        if (m4_countCurrDic == 0) {
            showEnd();
        } else {
            final TextView textWord = findViewById(R.id.word);
            final TextView textTranslate = findViewById(R.id.translate);
            final TextView textLearnWords = findViewById(R.id.learnWords);

            Log.i(TAG, "mb_step=" + mb_step);

            // True is the reveal step: both sides are shown and the flag is cleared. False is the
            // prompt step: only the prompt is shown and the flag is set.
            if (mb_step) {
                mb_step = false;

                // Status 0 prompts with the word; any other status reverses direction and prompts
                // with the translation.
                if (mc_currDic.m4_status == 0) {
                    textWord.setText(mc_currDic.mz_word);
                    textTranslate.setText(mc_currDic.mz_translate);
                } else {
                    textWord.setText(mc_currDic.mz_translate);
                    textTranslate.setText(mc_currDic.mz_word);
                }
            } else {
                mb_step = true;

                if (mc_currDic.m4_status == 0) {
                    textWord.setText(mc_currDic.mz_word);
                    textTranslate.setText("");
                } else {
                    textWord.setText(mc_currDic.mz_translate);
                    textTranslate.setText("");
                }
            }

            final stSharedParams lc_sets = new stSharedParams(getApplicationContext(), TAG);

            lc_sets.load();

            // The learned count comes from shared preferences, not from the database.
            textLearnWords.setText(String.format(getString(R.string.learnWords), itos(lc_sets.m4_counterLearnWords)));

            ProgressBar progressBarMain = findViewById(R.id.progressBarMain);

            // Scale is the main dictionary size, so with 200 words and 50 learned the bar is a
            // quarter full.
            progressBarMain.setMax(m4_countMainDic);
            progressBarMain.setProgress(lc_sets.m4_counterLearnWords);
        }
    }

    private void showEnd()
    {
        Log.i(TAG, "showEnd");

        final TextView textWord = findViewById(R.id.word);
        final TextView textTranslate = findViewById(R.id.translate);
        final TextView textLearnWords = findViewById(R.id.learnWords);

        // Replaces the card with the Config end texts, keeps the same progress display and reveals
        // the link.
        textWord.setText(Config.wordEnd);
        textTranslate.setText(Config.translateEnd);

        final stSharedParams lc_sets = new stSharedParams(getApplicationContext(), TAG);

        lc_sets.load();

        textLearnWords.setText(String.format(getString(R.string.learnWords), itos(lc_sets.m4_counterLearnWords)));

        ProgressBar progressBarMain = findViewById(R.id.progressBarMain);

        progressBarMain.setMax(m4_countMainDic);
        progressBarMain.setProgress(lc_sets.m4_counterLearnWords);

        findViewById(R.id.text_linc).setVisibility(View.VISIBLE);
    }

    // повысить статус текущего слова или удалить его как выученное
    private void currDicUpdateStatus()
    {
        Log.i(TAG, "currDicUpdateStatus");

        // No write is made when the last count found no cards.
        if (m4_countCurrDic > 0) {
            DataBase idb = new DataBase(getApplicationContext());

            final SQLiteDatabase sqdb = idb.getWritableDatabase();
            if (sqdb != null) {
                // A first press takes status 0 to 1 and stores it. A press at status 1 makes it 2,
                // which is above 1, so the card is deleted and the learned counter in preferences
                // rises by one.
                mc_currDic.m4_status++;

                if (mc_currDic.m4_status <= 1) {
                    String lz_updateCurr = idb.currdicGetTextSqlUpdateStatus(mc_currDic);

                    sqdb.execSQL(lz_updateCurr);
                } else {
                    String lz_updateCurr = idb.currdicGetTextSqlDelete(mc_currDic);

                    sqdb.execSQL(lz_updateCurr);

                    // обновляем количество выученных
                    final stSharedParams lc_sets = new stSharedParams(getApplicationContext(), TAG);

                    lc_sets.load();

                    lc_sets.m4_counterLearnWords++;

                    lc_sets.saveInt(Config.shp_counterLearnWords, lc_sets.m4_counterLearnWords);
                }

                sqdb.close();
            }

            idb.close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.i(TAG, "onTouchEvent =" + e.getAction());

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            // Only the release acts. A false mb_step means the last card was revealed, so a new
            // card is picked, and showWord then flips the flag. Successive taps therefore give
            // prompt, reveal, then a new prompt.
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION_UP");

                if (!mb_step) {
                    setCurrDicElem();
                }

                showWord();

                break;

            default:
                break;
        }

        return true;
    }

    private void setAlarm()
    {
        // Runs on each creation that has cards to show, passing the application context to
        // AlarmManagerBroadcastReceiver.setAlarm.
        Log.i(TAG, "setAlarm");

        final AlarmManagerBroadcastReceiver lc_alarm = new AlarmManagerBroadcastReceiver();

        lc_alarm.setAlarm(getApplicationContext());
    }
}

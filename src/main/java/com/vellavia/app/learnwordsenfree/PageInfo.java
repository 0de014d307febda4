/*
 * Shows study statistics. Words left is countMainDicNotLoaded plus countCurrDic, the learned count
 * comes from shared preferences, and the progress bar runs up to the main dictionary size. The
 * restart button asks for confirmation, then calls DataBase.clearBD, zeroes the learned counter
 * and starts MainActivity. Each count opens and closes its own DataBase helper.
 */
package com.vellavia.app.learnwordsenfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class PageInfo extends AppCompatActivity {

    private static final String TAG = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.page_info);
        setTitle(getString(R.string.titleInfo));

        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final TextView textRestToLearn = findViewById(R.id.restToLearn);
        final TextView textLearnWords = findViewById(R.id.learnWords);

        final stSharedParams lc_sets = new stSharedParams(getApplicationContext(), TAG);

        lc_sets.load();

        int l4_countMainDicNotLoaded = countMainDicNotLoaded();
        int l4_countCurrDic = countCurrDic();
        // Example: 120 from countMainDicNotLoaded plus 15 from countCurrDic shows 135.
        int l4_countWordsAll = l4_countMainDicNotLoaded + l4_countCurrDic;

        textRestToLearn.setText(String.format(getString(R.string.restToLearn), itos(l4_countWordsAll)));
        textLearnWords.setText(String.format(getString(R.string.learnWords), itos(lc_sets.m4_counterLearnWords)));

        ProgressBar progressBarInfo = findViewById(R.id.progressBarInfo);

        // Same scale as the main screen: the maximum is the main dictionary size and the progress
        // is the learned counter.
        progressBarInfo.setMax(countMainDic());
        progressBarInfo.setProgress(lc_sets.m4_counterLearnWords);

        // Opens the URI in R.string.linc with ACTION_VIEW.
        TextView textLinc = findViewById(R.id.text_linc);
        textLinc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.linc)));
                startActivity(i);
            }
        });

        // кнопка
        Button btn_restart = findViewById(R.id.btn_restart);
        btn_restart.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                               Log.v(TAG, "btn_restart OnClick");

                                               // The negative button has no listener, so it only
                                               // dismisses the dialog; all the work is in the
                                               // positive listener.
                                               AlertDialog restartDialog = new AlertDialog.Builder(PageInfo.this)
                                                       .setMessage(getString(R.string.reqRestart))
                                                       .setNegativeButton(getString(R.string.ko), null)
                                                       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog, int which) {
                                                                // чистим таблицы
                                                               DataBase idb = new DataBase(getApplicationContext());

                                                               // Clearing runs before the counter reset and the
                                                               // navigation, so MainActivity counts the tables
                                                               // after they are cleared.
                                                               final SQLiteDatabase sqdb = idb.getReadableDatabase();
                                                               if (sqdb != null) {
                                                                   idb.clearBD(sqdb);

                                                                   sqdb.close();
                                                               }
                                                               idb.close();

                                                               // сбрасываем счетчики
                                                               final stSharedParams lc_sets = new stSharedParams(getApplicationContext(), TAG);

                                                               // saveInt writes straight to storage without a prior
                                                               // load; only the learned counter is zeroed, and the
                                                               // first-run flag stays as stored.
                                                               lc_sets.saveInt(Config.shp_counterLearnWords, 0);

                                                               // переходим на главную страницу
                                                               Log.i(TAG, "intent to MainActivity");

                                                               Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                               // CLEAR_TOP finishes the activities stacked above an
                                                               // existing MainActivity, this page included. In the
                                                               // standard launch mode that MainActivity is also
                                                               // recreated, so its onCreate runs again.
                                                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                               startActivity(intent);
                                                           }
                                                       })
                                                       .create();
                                               restartDialog.show();
                                           }
                                       }
        );
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");

        // Back sends the whole task to the background and finishes this page, instead of returning
        // to MainActivity.
        moveTaskToBack(true);
        finish();
    }

    private String itos(int p4_val)
    {
        return Integer.toString(p4_val);
    }

    // подсчитать количество ещё не загруженных слов основного словаря
    private int countMainDicNotLoaded()
    {
        Log.i(TAG, "countMainDicNotLoaded");

        ArrayList<stMainDic> ll_msgMainDicNotLoaded = new ArrayList<stMainDic>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDMainDicNotLoaded(ll_msgMainDicNotLoaded, sqdb);

            sqdb.close();
        }
        idb.close();

        // Size of the list filled by loadFromBDMainDicNotLoaded; 0 when no database was opened.
        return ll_msgMainDicNotLoaded.size();
    }

    // подсчитать количество слов в основном словаре
    private int countMainDic()
    {
        Log.i(TAG, "countMainDic");

        ArrayList<stMainDic> ll_msgMainDic = new ArrayList<stMainDic>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDMainDic(ll_msgMainDic, sqdb);

            sqdb.close();
        }
        idb.close();

        // Used only as the progress bar maximum.
        return ll_msgMainDic.size();
    }

    // подсчитать количество слов в изучаемом словаре
    private int countCurrDic()
    {
        Log.i(TAG, "countCurrDic");

        ArrayList<stCurrDic> ll_msgCurrDic = new ArrayList<stCurrDic>();

        // считываем
        DataBase idb = new DataBase(getApplicationContext());

        final SQLiteDatabase sqdb = idb.getReadableDatabase();
        if (sqdb != null) {
            idb.loadFromBDCurrDic(ll_msgCurrDic, sqdb);

            sqdb.close();
        }
        idb.close();

        return ll_msgCurrDic.size();
    }
}

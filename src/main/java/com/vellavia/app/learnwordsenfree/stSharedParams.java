/*
 * Wraps the app's private SharedPreferences file named by Config.APP_PREFERENCES. load copies the
 * learned counter and the first-run flag into fields, each defaulting to 0 when absent, and show
 * logs them. saveInt writes one integer key directly. The fields match storage only after load,
 * and saveInt does not update them, so callers that increment m4_counterLearnWords must save it
 * themselves.
 */
package com.vellavia.app.learnwordsenfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class stSharedParams {
    /**
     * Static, so each new instance overwrites the tag used by all instances.
     */
    private static String TAG;

    private final Context mc_context;

    public int m4_counterLearnWords;
    private int m4_isFirstRun;

    public stSharedParams(Context pc_context, String pz_tag) {
        mc_context = pc_context;
        TAG = pz_tag + " - stSharedParams";

        m4_counterLearnWords = 0;
        m4_isFirstRun = 0;
    }

    // загрузка параметров
    public void load() {
        Log.v(TAG, "load");

        final SharedPreferences sharedPref = mc_context.getSharedPreferences(
                Config.APP_PREFERENCES, Context.MODE_PRIVATE);

        // Reads both keys into the fields, each defaulting to 0 when the key is absent.
        m4_counterLearnWords = sharedPref.getInt(Config.shp_counterLearnWords, 0);
        m4_isFirstRun = sharedPref.getInt(Config.shp_isFirstRun, 0);
    }

    // показать параметры
    public void show() {
        Log.v(TAG, "show");

        Log.i(TAG, "counterLearnWords=:" + m4_counterLearnWords + ":");
        Log.i(TAG, "isFirstRun=:" + m4_isFirstRun + ":");
    }

    // сохранить целочисленный параметр
    public void saveInt(String pz_key, int p4_val) {
        Log.v(TAG, "saveInt");

        try {
            Log.i(TAG, "key=" + pz_key + "   value=" + Integer.toString(p4_val));

            final SharedPreferences sharedPref = mc_context.getSharedPreferences(
                    Config.APP_PREFERENCES, Context.MODE_PRIVATE);

            final SharedPreferences.Editor editor = sharedPref.edit();

            editor.putInt(pz_key, p4_val);
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a later load in the same process sees the new value.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();

            Log.e(TAG, "Получено исключение (saveInt)", e);
        }
    }
}

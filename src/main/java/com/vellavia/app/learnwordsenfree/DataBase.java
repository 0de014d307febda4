/*
 * Keeps the app's word lists in an SQLite database with two tables: MainDic holds every word with
 * an isLoaded flag, and CurrDic holds the words being studied with a status. The helper creates
 * the tables on first open and drops and recreates them on a version upgrade. Write statements are
 * not run here; the GetTextSql methods return SQL strings for the caller to execute on a database
 * it already holds. The load methods append rows in id order to a list the caller supplies.
 * Marking rows with the isLoaded update removes them from the two not-loaded queries.
 */
package com.vellavia.app.learnwordsenfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

class DataBase extends SQLiteOpenHelper {
    private static final String TAG="DataBase";
    private static final String DATABASE_NAME="learnwords_database.db"                       ;
    /**
     * Column names for MainDic. The CD_ names below are the same strings for CurrDic.
     */
    private static final String MD_ID                         ="id"                  ;
    private static final String MD_WORD                       ="word"                ;
    private static final String MD_GENDER                     ="gender"              ;
    private static final String MD_TRANSLATE                  ="translate"           ;
    private static final String MD_ISLOADED                   ="isLoaded"            ;
    private static final String TABLE_NAME_MAINDIC="MainDic";
    private static final String CD_ID                         ="id"                  ;
    private static final String CD_WORD                       ="word"                ;
    private static final String CD_GENDER                     ="gender"              ;
    private static final String CD_TRANSLATE                  ="translate"           ;
    private static final String CD_STATUS                     ="status"              ;
    private static final String CD_COUNTOK                    ="countOK"             ;
    private static final String TABLE_NAME_CURRDIC="CurrDic";
    /**
     * Raising this makes the helper call onUpgrade on existing installs, which wipes both tables.
     */
    private static final int DATABASE_VERSION=1;
    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.v(TAG, "constructor");
    }
    @Override
    public void onCreate(SQLiteDatabase _db) {
        // Runs only when the helper creates the database, so both CREATE statements run once per
        // fresh install.
        Log.v(TAG, "onCreate");
        _db.execSQL(SQL_CREATE_MAINDIC);
        _db.execSQL(SQL_CREATE_CURRDIC);
    }
    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int 	newVersion) {
        // Удаляем предыдущую таблицу при апгрейде
        Log.v(TAG, "onUpgrade");
        Log.w(TAG, "Обновление базы данных с версии " + oldVersion + " до версии " + newVersion
                + ", которое удалит все старые данные");
        // Drops both tables before recreating them, so every stored word, status and isLoaded flag
        // is lost on upgrade.
        _db.execSQL(DataBase.SQL_DROP_MAINDIC);
        _db.execSQL(DataBase.SQL_DROP_CURRDIC);

        // Создаём новый экземпляр таблицы
        onCreate(_db);
    }
    /**
     * Empties both tables but keeps their schema, unlike onUpgrade. The caller passes in an open
     * database.
     */
    public void clearBD(SQLiteDatabase db) {
        Log.v(TAG, "clearBD");
        db.execSQL(SQL_DELETE_MAINDIC);
        db.execSQL(SQL_DELETE_CURRDIC);
    }
    /**
     * id is the primary key, so inserting a word whose id is already present fails with a
     * constraint error. The key clause spells the column as the literal id rather than MD_ID, so
     * renaming the column means editing both.
     */
    private static final String SQL_CREATE_MAINDIC =
            "CREATE TABLE " + TABLE_NAME_MAINDIC + " (" +
                MD_ID                     + "  INT                           " + ",  " +
                MD_WORD                   + "  TEXT        DEFAULT ''        " + ",  " +
                MD_GENDER                 + "  TEXT        DEFAULT ''        " + ",  " +
                MD_TRANSLATE              + "  TEXT        DEFAULT ''        " + ",  " +
                MD_ISLOADED               + "  INT         DEFAULT 0         " + ",  " +
                " PRIMARY KEY (id) "                                      +
                " ) " ;
    private static final String SQL_DROP_MAINDIC = "DROP TABLE IF EXISTS " + TABLE_NAME_MAINDIC;
    private static final String SQL_DELETE_MAINDIC = "DELETE FROM " + TABLE_NAME_MAINDIC;
    /**
     * Same layout as MainDic, with status and countOK in place of isLoaded; both start at 0.
     */
    private static final String SQL_CREATE_CURRDIC =
            "CREATE TABLE " + TABLE_NAME_CURRDIC + " (" +
                    CD_ID                     + "  INT                           " + ",  " +
                    CD_WORD                   + "  TEXT        DEFAULT ''        " + ",  " +
                    CD_GENDER                 + "  TEXT        DEFAULT ''        " + ",  " +
                    CD_TRANSLATE              + "  TEXT        DEFAULT ''        " + ",  " +
                    CD_STATUS                 + "  INT         DEFAULT 0         " + ",  " +
                    CD_COUNTOK                + "  INT         DEFAULT 0         " + ",  " +
                    " PRIMARY KEY (id) "                                      +
                    " ) " ;
    private static final String SQL_DROP_CURRDIC = "DROP TABLE IF EXISTS " + TABLE_NAME_CURRDIC;
    private static final String SQL_DELETE_CURRDIC = "DELETE FROM " + TABLE_NAME_CURRDIC;



    /**
     * Returns an insert with three placeholders bound in the order id, word, translate. gender and
     * isLoaded take their defaults '' and 0, so each new row counts as not loaded.
     */
    public String maindicGetTextSqlInsertBind ()      {
        Log.v(TAG, "maindicGetTextSqlInsertBind");
        String zl_textSql_TMP;
        zl_textSql_TMP = "INSERT INTO "+TABLE_NAME_MAINDIC+"( " +
        MD_ID               + "," +
        MD_WORD             + "," +
        MD_TRANSLATE     +" ) VALUES (?,?,?)";
        Log.v(TAG, "maindicGetTextSqlInsertBind = " + zl_textSql_TMP);
        return zl_textSql_TMP;
    }
    /**
     * ids is spliced in verbatim as a comma-separated list: "3,7,12" gives UPDATE MainDic SET
     * isLoaded = 1 WHERE id in (3,7,12). Marked rows stop appearing in the two NotLoaded queries.
     */
    public String maindicGetTextSqlUpdateIsLoaded (String ids)      {
        Log.v(TAG, "maindicGetTextSqlUpdateIsLoaded");
        String zl_textSql_TMP;
        zl_textSql_TMP = "UPDATE "+TABLE_NAME_MAINDIC+" SET " +
                MD_ISLOADED     + " = 1" +
                " WHERE "+ MD_ID + " in (" + ids + ")";
        return zl_textSql_TMP;
    }
    /**
     * The binding order is id, word, translate; status and countOK start at 0.
     */
    public String currdicGetTextSqlInsertBind ()      {
        Log.v(TAG, "currdicGetTextSqlInsert");
        String zl_textSql_TMP;
        zl_textSql_TMP = "INSERT INTO "+TABLE_NAME_CURRDIC+"( " +
                CD_ID               + "," +
                CD_WORD             + "," +
                CD_TRANSLATE        +" ) VALUES (?,?,?)";
        Log.v(TAG, "currdicGetTextSqlInsertBind = "+zl_textSql_TMP);
        return zl_textSql_TMP;
    }
    // currdicGetTextSqlUpdateStatus
    public String currdicGetTextSqlUpdateStatus (stCurrDic any_line)      {
        // Builds the statement from the row's own values: status 2 and id 15 give UPDATE CurrDic
        // SET status = 2 WHERE id = 15. Both fields must be non-null because toString is called on
        // them.
        Log.v(TAG, "currdicGetTextSqlUpdateStatus");
        String zl_textSql_TMP;
        zl_textSql_TMP = "UPDATE "+TABLE_NAME_CURRDIC+" SET " +
                CD_STATUS +" = "+ any_line.m4_status.toString() +
                " WHERE "+ CD_ID +" = "+ any_line.m4_id.toString();
        return zl_textSql_TMP;
    }
    // currdicGetTextSqlDelete
    public String currdicGetTextSqlDelete (stCurrDic any_line)      {
        // Removes the single CurrDic row whose id matches; m4_id must be non-null.
        Log.v(TAG, "currdicGetTextSqlDelete");
        String zl_textSql_TMP;
        zl_textSql_TMP =  "DELETE FROM "+ TABLE_NAME_CURRDIC
                + " WHERE " + CD_ID + " = " + any_line.m4_id.toString();
        return zl_textSql_TMP;
    }
    // loadFromBDMainDic
    public void loadFromBDMainDic(ArrayList<stMainDic> m1_MainDic, SQLiteDatabase db)      {
        // Appends every MainDic row, sorted by id, without clearing the list first, so a second
        // call with the same list duplicates entries. Only id, word and translate are copied. Any
        // exception is logged and swallowed, leaving whatever rows were already appended.
        Log.v(TAG, "loadFromBDMainDic");
        stMainDic zl_line_TMP;
        Cursor zl_cursor;
        try {
            zl_cursor = db.query(TABLE_NAME_MAINDIC, new String[]{
                MD_ID, MD_WORD, MD_GENDER, MD_TRANSLATE, MD_ISLOADED
            }, null, null, null, null, MD_ID );
            boolean zl_eof_TMP;
            // moveToFirst returns false on an empty result, so an empty table adds nothing. The
            // loop ends when moveToNext runs past the last row.
            for ( zl_eof_TMP = zl_cursor.moveToFirst(); zl_eof_TMP; zl_eof_TMP = zl_cursor.moveToNext()) {
                zl_line_TMP = new stMainDic();
                zl_line_TMP.m4_id = zl_cursor.getInt(zl_cursor.getColumnIndex(MD_ID));
                zl_line_TMP.mz_word = zl_cursor.getString(zl_cursor.getColumnIndex(MD_WORD));
                zl_line_TMP.mz_translate = zl_cursor.getString(zl_cursor.getColumnIndex(MD_TRANSLATE));
                m1_MainDic.add(zl_line_TMP);
            }
            zl_cursor.close();
        }catch (Exception e) {
            Log.e(TAG, "loadFromBDMainDic", e);
        }
    }
    public void loadFromBDMainDicNotLoaded(ArrayList<stMainDic> m1_MainDic, SQLiteDatabase db)      {
        // Same copy as loadFromBDMainDic, restricted to rows whose isLoaded is 0.
        Log.v(TAG, "loadFromBDMainDicNotLoaded");
        stMainDic zl_line_TMP;
        Cursor zl_cursor;
        try {
            zl_cursor = db.query(TABLE_NAME_MAINDIC, new String[]{
                MD_ID, MD_WORD, MD_GENDER, MD_TRANSLATE, MD_ISLOADED
            }, MD_ISLOADED + " =0 ", null, null, null, MD_ID );
            boolean zl_eof_TMP;
            for ( zl_eof_TMP = zl_cursor.moveToFirst(); zl_eof_TMP; zl_eof_TMP = zl_cursor.moveToNext()) {
                zl_line_TMP = new stMainDic();
                zl_line_TMP.m4_id = zl_cursor.getInt(zl_cursor.getColumnIndex(MD_ID));
                zl_line_TMP.mz_word = zl_cursor.getString(zl_cursor.getColumnIndex(MD_WORD));
                zl_line_TMP.mz_translate = zl_cursor.getString(zl_cursor.getColumnIndex(MD_TRANSLATE));
                m1_MainDic.add(zl_line_TMP);
            }
            zl_cursor.close();
        }catch (Exception e) {
            Log.e(TAG, "loadFromBDMainDic", e);
        }
    }
    public void loadFromBDMainDicNotLoadedLimit(ArrayList<stMainDic> m1_MainDic, SQLiteDatabase db)      {
        // Like loadFromBDMainDicNotLoaded, but stops after Config.blockCardsForLoad rows. With 25
        // unloaded rows holding ids 1 to 25 it appends ids 1 to 10; with 4 such rows it appends
        // all 4.
        Log.v(TAG, "loadFromBDMainDicNotLoadedLimit");
        stMainDic zl_line_TMP;
        Cursor zl_cursor;
        try {
            zl_cursor = db.query(TABLE_NAME_MAINDIC, new String[]{
                    MD_ID, MD_WORD, MD_GENDER, MD_TRANSLATE, MD_ISLOADED
            }, MD_ISLOADED + " =0 ", null, null, null, MD_ID );
            boolean zl_eof_TMP;
            int zl_count_TMP=0;
            for ( zl_eof_TMP = zl_cursor.moveToFirst(); zl_eof_TMP; zl_eof_TMP = zl_cursor.moveToNext() ) {
                zl_line_TMP = new stMainDic();
                zl_line_TMP.m4_id = zl_cursor.getInt(zl_cursor.getColumnIndex(MD_ID));
                zl_line_TMP.mz_word = zl_cursor.getString(zl_cursor.getColumnIndex(MD_WORD));
                zl_line_TMP.mz_translate = zl_cursor.getString(zl_cursor.getColumnIndex(MD_TRANSLATE));
                m1_MainDic.add(zl_line_TMP);
                zl_count_TMP++;
                // Checked after the add, so exactly blockCardsForLoad rows are taken when that
                // many exist.
                if (zl_count_TMP>=Config.blockCardsForLoad){
                    break;
                }
            }
            zl_cursor.close();
        }catch (Exception e) {
            Log.e(TAG, "loadFromBDMainDic", e);
        }
    }
    // loadFromBDCurrDic
    public void loadFromBDCurrDic(ArrayList<stCurrDic> m1_CurrDic, SQLiteDatabase db)      {
        // Appends all CurrDic rows in id order, copying status as well as id, word and translate.
        // Like the MainDic loads, it does not clear the list, and it swallows exceptions after
        // logging them.
        Log.v(TAG, "loadFromBDCurrDic");
        stCurrDic zl_line_TMP;
        Cursor zl_cursor;
        try {
            zl_cursor = db.query(TABLE_NAME_CURRDIC, new String[]{
                CD_ID, CD_WORD, CD_GENDER, CD_TRANSLATE, CD_STATUS, CD_COUNTOK
            }, null, null, null, null, CD_ID );
            boolean zl_eof_TMP;
            for ( zl_eof_TMP = zl_cursor.moveToFirst(); zl_eof_TMP; zl_eof_TMP = zl_cursor.moveToNext()) {
                zl_line_TMP = new stCurrDic();
                zl_line_TMP.m4_id = zl_cursor.getInt(zl_cursor.getColumnIndex(CD_ID));
                zl_line_TMP.mz_word = zl_cursor.getString(zl_cursor.getColumnIndex(CD_WORD));
                zl_line_TMP.mz_translate = zl_cursor.getString(zl_cursor.getColumnIndex(CD_TRANSLATE));
                zl_line_TMP.m4_status = zl_cursor.getInt(zl_cursor.getColumnIndex(CD_STATUS));
                m1_CurrDic.add(zl_line_TMP);
            }
            zl_cursor.close();
        }catch (Exception e) {
            Log.e(TAG, "loadFromBDCurrDic", e);
        }
    }

}

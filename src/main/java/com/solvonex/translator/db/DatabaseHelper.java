/*
 * Defines the SQLite file translator.db at version 1 and creates its five tables the first time
 * the file is opened. The tables hold language history, translation history, the per-page language
 * choice, voice history and favorites. Column names are exposed as public KEY_ constants, which
 * HistoryDao uses to build its queries. Most table definitions are built from those same
 * constants, so renaming one changes both the column and the queries, but chooseLanguage spells
 * its columns out literally.
 */
package com.solvonex.translator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int  DATABASE_VERSION                   = 1;
    private static final String  DATABASE_NAME               = "translator.db";

    /**
     * These columns are literals, not KEY_ constants, yet HistoryDao addresses them as KEY_PAGE,
     * KEY_ORIGIN and KEY_TARGET. The strings must therefore stay equal to those constants.
     */
    private static final String  CHOOSE_LANGUAGE_TABLE_CREATE     = "create table chooseLanguage("
            + "id integer primary key autoincrement," + "page integer,"
            + "origin text," + "target text" +");";

    public static final String KEY_ID="id";//主键
    public static final String KEY_PAGE="page";
    public static final String KEY_LANGUAGE="language";
    public static final String KEY_SHORTHAND="shortLanguage";
    public static final String KEY_ORIGIN="origin";
    public static final String KEY_TARGET="target";
    public static final String KEY_INPUT="input";
    public static final String KEY_OUTPUT="output";
    public static final String KEY_SOURCE="source";
    public static final String KEY_RESULT="result";
    public static final String KEY_DOTIME="dotime";

    /**
     * HistoryDao reads columns 2 and 3 of this table by index, so the order id, page, language,
     * shortLanguage must not change.
     */
    private static final String LANGUAGE_HISTORY_TABLE_CREATE = "create table languageHistory("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_PAGE+" integer,"
            + KEY_LANGUAGE+" text,"
            + KEY_SHORTHAND+" text"

            +");";

    /**
     * Here source and target hold language names and input/output hold the texts. In favorites, by
     * contrast, source and result hold the texts.
     */
    private static final String TRANSLATE_HISTORY_TABLE_CREATE = "create table translateHistory("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_PAGE+" integer,"
            + KEY_SOURCE+" text,"
            + KEY_TARGET+" text,"
            + KEY_INPUT+" text,"
            + KEY_OUTPUT+" text"

            +");";

    private static final String VOICE_HISTORY_TABLE_CREATE = "create table voiceHistory("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_ORIGIN+" text,"
            + KEY_TARGET+" text,"
            + KEY_SOURCE+" text,"
            + KEY_RESULT+" text,"
            + "flag integer"

            +");";

    /**
     * The declared type "long" gets NUMERIC affinity in SQLite, so whole-number values for dotime
     * are stored as integers.
     */
    private static final String FAVORITES_TABLE_CREATE = "create table favorites("
            + KEY_ID + " integer primary key autoincrement,"
            + KEY_DOTIME + " long,"
            + KEY_ORIGIN + " text,"
            + KEY_TARGET + " text,"
            + KEY_SOURCE + " text,"
            + KEY_RESULT + " text"

            +");";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Runs only when the database file does not exist yet. Editing these statements later does not
     * alter an installed database unless DATABASE_VERSION is raised and onUpgrade handles the
     * change.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LANGUAGE_HISTORY_TABLE_CREATE);
        db.execSQL(TRANSLATE_HISTORY_TABLE_CREATE);
        db.execSQL(CHOOSE_LANGUAGE_TABLE_CREATE);
        db.execSQL(VOICE_HISTORY_TABLE_CREATE);
        db.execSQL(FAVORITES_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (newVersion) {

        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    @Override
    public synchronized void close() {
        super.close();
    }
}

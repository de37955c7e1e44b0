/*
 * Builds and upgrades LineDict.db through SQLiteOpenHelper, using the names in
 * LineDictWordCardDBContract. The wordcard and folderinfo templates carry a %s that String.format
 * fills with the table name, so one template yields both the default table and its "_e2id" copy.
 * The studydata table has a fixed name. onCreate makes all five tables for a new database, while
 * onUpgrade only adds the _e2id pair for databases older than version 2.
 */
package com.naver.android.globaldict.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates LineDict.db with the default and the "_e2id" tables, whatever the dict mode is, because
 * the user may switch to e2id later.
 */
public class LineDictWordCardDBHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final String DATABASE_NAME = "LineDict.db";
    /**
     * Android calls onUpgrade when the stored version is lower than this. onUpgrade acts only
     * below E2ID_SUPPORTED_DATABASE_VERSION, so raising this value alone adds no schema change.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Databases stored with a version below this one get the _e2id tables added in onUpgrade.
     */
    private static final int E2ID_SUPPORTED_DATABASE_VERSION = 2;
    /**
     * Type names start with a space so they can be appended directly after a column name.
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    private static final String SQL_CREATE_STUDY_DATA =
            "CREATE TABLE " + LineDictWordCardDBContract.StudyData.TABLE_NAME + " (" +
                    LineDictWordCardDBContract.StudyData.COLUMN_NAME_DATA_ID + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    LineDictWordCardDBContract.StudyData.COLUMN_NAME_DATA_CONTENT + TEXT_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.StudyData.COLUMN_NAME_LEVEL + INTEGER_TYPE +
                    ")";

    /**
     * String.format replaces the %s with the table name; the column names are fixed when the class
     * loads.
     */
    private static final String SQL_CREATE_WORDCARD_FOLDER_INFO =
            "CREATE TABLE %s (" +
                    LineDictWordCardDBContract.WordCardFolderInfo.COLUMN_NAME_FOLDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    LineDictWordCardDBContract.WordCardFolderInfo.COLUMN_NAME_FOLDER_NAME + TEXT_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCardFolderInfo.COLUMN_NAME_FOLDER_CREATED_TIME + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCardFolderInfo.COLUMN_NAME_ENTRY_COUNT + INTEGER_TYPE + // 文件夹中条目数
                    ")";

    /**
     * entry_assembled_id is the primary key, so a second row with the same assembled id is
     * rejected.
     */
    private static final String SQL_CREATE_WORDCARD =
            "CREATE TABLE %s (" +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_ENTRY_ASSEMBLED_ID + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_ENTRY + TEXT_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_DICTTYPE + TEXT_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_FOLDER + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_LEVEL + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_ADDED_TIME + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_LATEST_SEARCH_TIME + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_SEARCH_COUNT + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUMN_NAME_IS_ONLINE_DATA + INTEGER_TYPE + COMMA_SEP +
                    LineDictWordCardDBContract.WordCard.COLUNM_NAME_IS_REMEMBER + INTEGER_TYPE + //是否记住
                    ")";

    public LineDictWordCardDBHelper(Context context) {
        // A null cursor factory makes SQLite use the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(SQL_CREATE_WORDCARD, LineDictWordCardDBContract.WordCard.DEFAULT_TABLE_NAME+"_e2id"));
        db.execSQL(String.format(SQL_CREATE_WORDCARD_FOLDER_INFO, LineDictWordCardDBContract.WordCardFolderInfo.DEFAULT_TABLE_NAME+"_e2id"));
        db.execSQL(String.format(SQL_CREATE_WORDCARD, LineDictWordCardDBContract.WordCard.DEFAULT_TABLE_NAME));
        db.execSQL(String.format(SQL_CREATE_WORDCARD_FOLDER_INFO, LineDictWordCardDBContract.WordCardFolderInfo.DEFAULT_TABLE_NAME));
        db.execSQL(SQL_CREATE_STUDY_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables and their rows are kept.
        if(oldVersion < E2ID_SUPPORTED_DATABASE_VERSION) {
            // CREATE TABLE has no IF NOT EXISTS, so this relies on the older database not having
            // the _e2id tables yet; tables already present are left untouched.
            db.execSQL(String.format(SQL_CREATE_WORDCARD, LineDictWordCardDBContract.WordCard.DEFAULT_TABLE_NAME+"_e2id"));
            db.execSQL(String.format(SQL_CREATE_WORDCARD_FOLDER_INFO, LineDictWordCardDBContract.WordCardFolderInfo.DEFAULT_TABLE_NAME+"_e2id"));
        }
    }
}

/*
 * Names the tables and columns of the word-card database that LineDictWordCardDBHelper creates.
 * Each table class implements BaseColumns and so inherits its _ID and _COUNT names. The per-mode
 * copies of wordcard and folderinfo are named by appending "_e2id" to DEFAULT_TABLE_NAME.
 */
package com.naver.android.globaldict.dbmanager;

import android.provider.BaseColumns;

public final class LineDictWordCardDBContract {
    public static final int FOLDER_ENTRY_COUNT_LIMITE = 1000;
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private LineDictWordCardDBContract() {}

    /* Inner class that defines the table contents */
    public static abstract class StudyData implements BaseColumns {
        /**
         * The helper declares entry_id as TEXT PRIMARY KEY, so studydata holds one row per entry
         * id.
         */
        public static final String TABLE_NAME = "studydata";
        public static final String COLUMN_NAME_DATA_ID = "entry_id";
        public static final String COLUMN_NAME_DATA_CONTENT = "content";
        public static final String COLUMN_NAME_LEVEL = "level";
    }


    /* Store word card information */
    public static abstract class WordCard implements BaseColumns {
        /**
         * Unlike DEFAULT_TABLE_NAME this is not final, so code can point it at another table at
         * runtime; the helper builds tables from DEFAULT_TABLE_NAME only.
         */
        public static String TABLE_NAME = "wordcard";
        public static final String DEFAULT_TABLE_NAME = "wordcard";
        public static final String COLUMN_NAME_ENTRY_ID = "entry_id";
        /**
         * Primary key of the wordcard table, so each assembled id has at most one row.
         */
        public static final String COLUMN_NAME_ENTRY_ASSEMBLED_ID = "entry_assembled_id";
        public static final String COLUMN_NAME_ENTRY = "entry";
        public static final String COLUMN_NAME_DICTTYPE = "dict_type";
        public static final String COLUMN_NAME_FOLDER = "folder_id";
        public static final String COLUMN_NAME_LEVEL = "level";
        public static final String COLUMN_NAME_ADDED_TIME = "added_time";
        public static final String COLUMN_NAME_LATEST_SEARCH_TIME = "latest_search_time";
        public static final String COLUMN_NAME_SEARCH_COUNT = "search_count";
        public static final String COLUMN_NAME_IS_ONLINE_DATA = "is_online_data";
        public static final String COLUNM_NAME_IS_REMEMBER = "is_remember"; /* 记住or忘记 */
    }

    /* Information about wordcards folders; */
    public static abstract class WordCardFolderInfo implements BaseColumns {
        public static String TABLE_NAME = "folderinfo";
        public static final String DEFAULT_TABLE_NAME = "folderinfo";
        /**
         * Declared INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert.
         */
        public static final String COLUMN_NAME_FOLDER_ID = "folder_id";
        public static final String COLUMN_NAME_FOLDER_NAME = "folder_name";
        public static final String COLUMN_NAME_FOLDER_CREATED_TIME = "created_time";
        public static final String COLUMN_NAME_ENTRY_COUNT = "entry_count";
    }


}

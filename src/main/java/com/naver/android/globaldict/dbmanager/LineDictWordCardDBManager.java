/*
 * Stores a user's word cards, their date-named folders and cached study data in SQLite through
 * LineDictWordCardDBHelper, and returns query results as org.json objects. A lazily created
 * singleton shares one static helper. Each getInstence call also rewrites the card and folder
 * table names in LineDictWordCardDBContract to match the current dictionary type, so every later
 * query goes to those tables. Card inserts and deletes keep the folder rows' entry counts in step,
 * while batch study-data inserts trim the studydata table back to a fixed cap. Filtered listing,
 * counting and study selection all go through one builder that turns filter and order list indexes
 * plus a type filter into WHERE, ORDER BY and LIMIT parts.
 */
package com.naver.android.globaldict.dbmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.dbmanager.model.WordCardFolderInfoModel;
import com.naver.android.globaldict.model.WordsUpFilterOrderInfo;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Construction is private, so one instance is shared and it is only reached through getInstence.
 */
public final class LineDictWordCardDBManager {

    /**
     * Static and assigned only by the private constructor, so it is bound to the application
     * context on the first getInstence call.
     */
    private static LineDictWordCardDBHelper mDbHelper;
    private static LineDictWordCardDBManager mLineDictWordCardManager;

    /**
     * 90 days in seconds, 90*24*60*60 = 7,776,000. The "recent" filters keep cards whose
     * added_time (in seconds) is later than now minus this value. The field is public and not
     * final, so other code can change the window.
     */
    public static long           RECENT_TIME_SECONDS_LIMITATION = 90 * 24 * 60 * 60;
    /**
     * Upper bound on studydata rows, enforced at the end of each batch study-data insert.
     */
    public static int            STUDY_DATA_CACHING_MAX_NUMS     = 200;

    /**
     *  constructor 
     */
    private LineDictWordCardDBManager() {
        mDbHelper = new LineDictWordCardDBHelper(GlobalDictApplication.getCurrentApplicationContext());
    }

    /**
     * The table names are reset on every call, not only on first creation. A caller that holds on
     * to the instance keeps using whichever tables the most recent getInstence call chose, so
     * fetch it again after the dictionary type may have changed. The synchronized modifier guards
     * the lazy creation.
     */
    public static synchronized LineDictWordCardDBManager getInstence() {
        
        // The "e2id" type gets its own card and folder tables, so its cards, folders and counts
        // stay apart from all other types.
        if(CommonUtil.getCurrentDictTypeByFastMode().equals("e2id")) {
            LineDictWordCardDBContract.WordCard.TABLE_NAME = "wordcard_e2id";
            LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME = "folderinfo_e2id";
        } else {
            LineDictWordCardDBContract.WordCard.TABLE_NAME = "wordcard";
            LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME = "folderinfo";
        }
        
        if (mLineDictWordCardManager == null) {
            mLineDictWordCardManager = new LineDictWordCardDBManager();
        }
        return mLineDictWordCardManager;
    }
    
    /**
     * levelMaps maps entry_assembled_id to the new level. Every entry updates its matching rows,
     * and all updates commit as one transaction. Ids with no matching row change nothing.
     */
    public void batchUpdateWordCardLevelInfo(HashMap<String, String> levelMaps) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();

        for (Map.Entry<String, String> entry : levelMaps.entrySet()) {
            String assembleId = entry.getKey();
            String level  = entry.getValue();

            ContentValues values = new ContentValues();
            values.put("level", level);

            String whereClause = "entry_assembled_id = ?";
            String[] whereArgs = {assembleId};

            db.update(LineDictWordCardDBContract.WordCard.TABLE_NAME, values, whereClause, whereArgs);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns true when at least one card was added within the last `days` days. For example, days
     * = 7 gives a cutoff of now minus 604,800 seconds, and any row with a later added_time counts.
     */
    public boolean hasNewWord(int days) {
        boolean hasNew = false;
        long second = System.currentTimeMillis() / 1000 - days * 24 * 60 * 60;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String sortOrder = "added_time DESC";
        // Only existence matters, so one row is enough.
        String limit = "1";
        String selection = "added_time > ?";
        String[] selectionArgs = {Long.toString(second)};
        
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                limit
        );

        if (cursor.moveToNext()) {
            hasNew = true;
        }

        cursor.close();

        return hasNew;
    }
    
    /**
     * An isRemember value of 1 marks the card memorized, which is the value the "memorized" filter
     * and count look for. The "basic" filter looks for 0.
     */
    public void setWordCardMemorizedByAssembledId(String assembledId, int isRemember) {
        setWordCardMemorized("entry_assembled_id", assembledId, isRemember);
    }
    
    public void setWordCardMemorizedByEntryId(String entryId, int isRemember) {
        setWordCardMemorized("entry_id", entryId, isRemember);
    }
    
    /**
     * columnName is concatenated into the SQL, so only the fixed names passed by the two public
     * wrappers reach it. The value itself is bound as an argument.
     */
    private void setWordCardMemorized(String columnName, String columnValue, int isRemember) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("is_remember", isRemember);
        String whereClause = columnName + " = ?";
        String[] whereArgs = {columnValue};
        
        db.update(LineDictWordCardDBContract.WordCard.TABLE_NAME, values, whereClause, whereArgs);
    }
    
    /**
     * Each array item carries "id1" as the entry_assembled_id and "id2" as the entry_id to store.
     * This fills in the entry ids of cards listed by searchAllAssembledIdsLackOfEntryId.
     */
    public void batchUpdateWordCardEntryId(JSONArray assembleIdsWithEntryIds) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int idsNum = assembleIdsWithEntryIds.length();
            for (int i = 0; i < idsNum; i++) {
                JSONObject item = assembleIdsWithEntryIds.getJSONObject(i);
                String entryAssembledId = item.optString("id1");
                String entryId = item.optString("id2");
                
                // optString returns "" for a missing key, so an item lacking either id is skipped
                // rather than writing an empty value.
                if (entryAssembledId.length() > 0 && entryId.length() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("entry_id", entryId);
                    
                    String whereClause = "entry_assembled_id = ?";
                    String[] whereArgs = {entryAssembledId};
                    
                    db.update(LineDictWordCardDBContract.WordCard.TABLE_NAME, values, whereClause, whereArgs);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Every item with a non-empty "a" entry id is stored whole as JSON text under the single given
     * level. Items without "a" are skipped.
     */
    public void batchInsertStudyData(JSONArray studyData, String level) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int studyDataNums = studyData.length();
            for (int i = 0; i < studyDataNums; i++) {
                JSONObject currentItem = studyData.getJSONObject(i);
                String entryId = currentItem.optString("a", "");
                if (entryId.length() > 0) {
                    String studyDataContent = currentItem.toString();
                    // The shared db handle makes each insert part of the open transaction.
                    insertStudyData(entryId, studyDataContent, level, db);
                }
            }
            // checking whether if data beyond the limitation.
            int studyDataAllNums = countStudyDataAllNums(db);
            // Trims to the cap inside the same transaction. For example, 230 rows after the
            // inserts gives extraDataNums 30, so the 30 rows the subquery yields first are
            // deleted.
            int extraDataNums = studyDataAllNums - STUDY_DATA_CACHING_MAX_NUMS;
            if (extraDataNums > 0) {
                // extraDataNums is a computed positive int, so the concatenation adds only digits
                // to the statement.
                String delSql = "DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + extraDataNums + ")";
                db.execSQL(delSql);
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Same flow as the other overload, but each entry's level is looked up in entryIdLevel.
     */
    public void batchInsertStudyData(JSONArray studyData, Map<String, String> entryIdLevel) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int studyDataNums = studyData.length();
            for (int i = 0; i < studyDataNums; i++) {
                JSONObject currentItem = studyData.getJSONObject(i);
                String entryId = currentItem.optString("a", "");
                if (entryId.length() > 0) {
                    // An entry id absent from the map is stored with level "2".
                    String level = entryIdLevel.get(entryId);
                    if (level == null) {
                        level = "2"; // default level.
                    }
                    String studyDataContent = currentItem.toString();
                    insertStudyData(entryId, studyDataContent, level, db);
                }
            }
            // checking whether if data beyond the limitation.
            int studyDataAllNums = countStudyDataAllNums(db);
            int extraDataNums = studyDataAllNums - STUDY_DATA_CACHING_MAX_NUMS;
            if (extraDataNums > 0) {
                String delSql = "DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + extraDataNums + ")";
                db.execSQL(delSql);
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * replace inserts the row, or replaces any row it conflicts with under the table's
     * constraints. The "content" null-column argument only matters for an empty value set, and
     * here all three columns are always set.
     */
    private void insertStudyData(String entryId, String studyDataContent, String level, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("entry_id", entryId);
        values.put("content", studyDataContent);
        values.put("level", level);
        
        long result = db.replace("studydata", 
                                 "content", 
                                 values);
        
        // Logs the new row id, or -1 when the replace failed. A failure does not stop the batch.
        LogUtil.d(result);
    }
    
    /**
     * Turns each JSON entry into a card stamped with the current time, with is_online_data 0 and
     * is_remember 0. CommonUtil derives the assembled id from the item itself.
     */
    public void batchInsertWordCard(JSONArray entries) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int entriesNum = entries.length();
            for (int i = 0; i < entriesNum; i++) {
                JSONObject currentItem = entries.getJSONObject(i);
                String entryId = currentItem.optString("a", "");
                String entryAssembledId = CommonUtil.generateAssembledId(currentItem);
                // Uses "dicType" when present, else "p", else an empty string.
                String dicType = currentItem.optString("dicType", null);
                if (dicType == null) {
                    dicType = currentItem.optString("p", "");
                }
                // if entry don't have any information about level(h),
                // use 0 as a default value when word DB includes level info
                int i_level;
                // A level of -1 is later excluded by searchEntryIdHavingLevelRandom through its
                // "level > -1" condition.
                if (Global.IS_DB_INCLUDE_LEVEL_INFO) {
                	i_level = currentItem.optInt("h", 0);
                } else {
                	// use -1 when you don't want to use level info and set it as a NULL value.
                	i_level = currentItem.optInt("h", -1);
                }
                // Stored in seconds, matching the second-based cutoffs used by the recent filters
                // and hasNewWord.
                long currentTime = System.currentTimeMillis()/1000; //seconds
                
                // Each insert re-reads the latest folder inside this transaction. A long batch can
                // therefore fill a folder and continue into a newly created one.
                insertWordCard(entryId, entryAssembledId, currentItem.toString(), i_level, dicType, currentTime, 0, 0, db);
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single-card entry point. It runs without a transaction, so the folder lookup, the card
     * insert and the folder update are separate statements.
     */
    public void insertWordCard(String entryId, String entryAssembledId, String entry, int level,
                               String dictType, long addedTime, int isOnlineData, int isRmember) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        insertWordCard(entryId, entryAssembledId, entry, level, dictType, addedTime, isOnlineData, isRmember, db);
    }

    /**
     * Picks the target folder, inserts the card or bumps the existing card's counters, then
     * rewrites the folder's entry count.
     */
    private void insertWordCard(String entryId, String entryAssembledId, String entry, int level,
                                String dictType, long addedTime, int isOnlineData, int isRmember,
                                SQLiteDatabase db) {
        // "Latest" means the folder with the highest folder_id. A null result means there are no
        // folders yet.
        WordCardFolderInfoModel folderInfo = searchLastestFolderInfo(db);
        int folderId = 0;
        String folderName = null;
        int entryCount = 0;
        long createdTime = 0;
        if (folderInfo != null) {
            folderId = folderInfo.getId();
            folderName = folderInfo.getFolderName();
            createdTime = folderInfo.getCreatedTime();
            entryCount = folderInfo.getEntryCount();
        }

        // A new folder is started when none exists (folderId stays 0) or when the latest one has
        // reached the contract's entry limit.
        if (folderId < 1 || entryCount >= LineDictWordCardDBContract.FOLDER_ENTRY_COUNT_LIMITE) {
            // The folder name is today's date as yyyyMMdd. Locale.US keeps the digits ASCII.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date curDate = new Date(System.currentTimeMillis());
            folderName = formatter.format(curDate);
            
            String existedFolderName = null;
            // Re-reads the same latest folder row to see whether today's name is already taken.
            WordCardFolderInfoModel folderInfoByFolderName = searchLastestFolderInfo(db, null);
            if (folderInfoByFolderName != null) {
                existedFolderName = folderInfoByFolderName.getFolderName();
                // The name is only suffixed when the latest folder already contains today's name.
                // A latest folder from another day leaves the plain date name. With today's name
                // D: a latest "D" gives "D(1)", and a latest "D(2)" gives "D(3)".
                if (existedFolderName != null && existedFolderName.contains(folderName)) {
                    if (existedFolderName.indexOf("(") > 0
                            && existedFolderName.indexOf(")") > 0) {
                        // folder name like 20130401(1): increase the sequence in the parentheses
                        int folderSeq = Integer.parseInt(existedFolderName.substring(
                                existedFolderName.indexOf("(") + 1, existedFolderName.indexOf(")")));
                        int newFolderSeq = folderSeq + 1;
                        folderName = existedFolderName.replace(
                                "(" + folderSeq + ")", "(" + newFolderSeq + ")");
                        
                    } else {
                        folderName = folderName + "(1)";
                    }
                }
            }
            
            entryCount = 0;
            // The new folder's id is one above the latest, so an empty table starts at 1 (0 + 1).
            folderId = folderId + 1;
            // Creation time in seconds. The new folder row is only written after the card insert
            // succeeds.
            createdTime = System.currentTimeMillis() / 1000;
        }

        ContentValues values = new ContentValues();
        values.put("entry_id", entryId);
        values.put("entry_assembled_id", entryAssembledId);
        values.put("entry", entry);
        values.put("dict_type", dictType);
        values.put("level", level);
        values.put("folder_id", folderId);
        values.put("added_time", addedTime);
        // The first add counts as the first search, so latest_search_time starts at addedTime and
        // search_count at 1.
        values.put("latest_search_time", addedTime);
        values.put("search_count", 1);
        values.put("is_online_data", isOnlineData);
        values.put("is_remember", isRmember);
        
        // insert returns -1 on failure. The code treats that as the card already being stored
        // under this assembled id: it refreshes latest_search_time and adds one to search_count (3
        // becomes 4, for example), and leaves the folder untouched.
        if (db.insert(LineDictWordCardDBContract.WordCard.TABLE_NAME, "entry", values) == -1) {
            String updateSqlClause = "UPDATE " + LineDictWordCardDBContract.WordCard.TABLE_NAME +
                    " SET latest_search_time = ?, " +
                    "search_count = search_count+1" +
                    " WHERE entry_assembled_id = ?";
            String[] updateSqlArgs = new String[2];
            updateSqlArgs[0] = Long.toString(addedTime);
            updateSqlArgs[1] = entryAssembledId;
            db.execSQL(updateSqlClause, updateSqlArgs);
        } else {
            // Only a successful insert raises the folder count. The replace writes the whole
            // folder row, which creates it when the folder is new.
            entryCount += 1;
            replaceFolderInfo(db, folderId, folderName, entryCount, createdTime);
        }
    }

    /**
     * Deletes every card in the current table. Folder rows are cleared only if at least one card
     * was deleted.
     */
    public void delAllWordCardData(){
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        
        int delNums =  db.delete(LineDictWordCardDBContract.WordCard.TABLE_NAME, null, null);
        if (delNums > 0) {
            db.delete(LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME, null, null);
        }
    }

    /**
     * Removes the folder row, then that folder's cards only if the folder row existed. Returns the
     * number of folder rows deleted, so 0 means the id was not found.
     */
    public int delWordCardFolder(String folderId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String whereClause = "folder_id = ?";
        String[] whereArgs = {folderId};
        int delNums =  db.delete(LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME, whereClause, whereArgs);

        if (delNums > 0) {
            String wordCardwhereClause = "folder_id = ?";
            db.delete(LineDictWordCardDBContract.WordCard.TABLE_NAME, wordCardwhereClause, whereArgs);
        }

        return delNums;
    }
    
    /**
     * The card's folder_id is read before the delete, because it cannot be read once the row is
     * gone.
     */
    public void delWordCardByEntryAssembledId(String assemblledId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        
        int folderId = 0;
        String[] whereArgs = {assemblledId};
        
        String wordCardQuerySelection = "entry_assembled_id = ?";
        Cursor wordCardCursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                null,
                wordCardQuerySelection,
                whereArgs,
                null,
                null,
                null
        );
        
        if (wordCardCursor.moveToNext()) {
            folderId = wordCardCursor.getInt(wordCardCursor.getColumnIndex("folder_id"));
        }
        
        wordCardCursor.close();
        
        String whereClause = "entry_assembled_id = ?";
        int delNums = db.delete(LineDictWordCardDBContract.WordCard.TABLE_NAME, whereClause, whereArgs);
        
        // A folderId of 0, meaning no card was found, skips the folder update.
        if (folderId > 0) {
            WordCardFolderInfoModel folderInfoModel = searchFolderInfoById(db, folderId);
            if (delNums > 0 && folderInfoModel != null) {
                // Lowers the count by exactly one, however many rows the delete removed. For
                // example, a count of 5 becomes 4.
                int folderCount = folderInfoModel.getEntryCount() - 1;
                replaceFolderInfo(db, folderInfoModel.getId(), folderInfoModel.getFolderName(), folderCount, folderInfoModel.getCreatedTime());
            }
        }
    }

    /**
     * Holds the WHERE text, its bound arguments, ORDER BY and LIMIT for one filtered query. A null
     * field means that clause is left out.
     */
    class SelectionConditionModel {
        String selection  = null;
        String[] selectionArgs = null;
        String orderBy  = null;
        String limit = null;
        
        String getSelection() {
            return selection;
        }

        void setSelection(String selection) {
            this.selection = selection;
        }

        String[] getSelectionArgs() {
            return selectionArgs;
        }

        void setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
        }

        String getOrderBy() {
            return orderBy;
        }

        void setOrderBy(String orderBy) {
            this.orderBy = orderBy;
        }

        String getLimit() {
            return limit;
        }

        void setLimit(String limit) {
            this.limit = limit;
        }

    }
    
    /**
     * filterIndex and orderIndex index the application's filter and order lists, so out-of-range
     * values throw. tableAlias prefixes each column in the WHERE and ORDER BY parts: "wd." for the
     * join, "" otherwise.
     */
    private SelectionConditionModel buildSelectionConditionsByMultiCondition(int filterIndex, int orderIndex, 
                                                                                int start, int end, String filterDataType, String filterDataTypeValue, String tableAlias) {
        // The returned model's selection may be null. The arguments appear in the same order as
        // the "?" placeholders.
        SelectionConditionModel scModel = new SelectionConditionModel();
        
        WordsUpFilterOrderInfo filterInfo = GlobalDictApplication.getGlobalDictApplication().getWordsUpFilterList().get(filterIndex);
        WordsUpFilterOrderInfo orderInfo = GlobalDictApplication.getGlobalDictApplication().getWordsUpOrderList().get(orderIndex);

        String selection = null;
        String[] selectionArgs = null;
        
        String filterRelevantedColumnName = filterInfo.getRelevantedColumnName();
        String filterCondiction = filterInfo.getFilterOrderCondiction();
        
        // The chosen filter adds a condition only when it names both a column and a value.
        // Otherwise only the type filter, if any, applies.
        if(filterRelevantedColumnName != null 
                && filterCondiction != null){
            
            selection = tableAlias + filterRelevantedColumnName + " = ?";
            selectionArgs = new String[1];
            selectionArgs[0] = filterCondiction;
        }
        
        // filterDataType must not be null. An empty string means no type filter, and an
        // unrecognised value adds nothing.
        if (filterDataType.length() > 0) {
            String filterTypeSelection = null;
            String[] filterTypeSelectionArgs = null;
            
            // "recent": added within RECENT_TIME_SECONDS_LIMITATION, not memorized, and of the
            // current dictionary type as mapped by Global.DICT_TYPE_MAP.
            if (filterDataType.equals("recent")) {
                long recentTimeSecond = System.currentTimeMillis()/1000 - RECENT_TIME_SECONDS_LIMITATION;
                filterTypeSelection = tableAlias + "added_time > ? AND " +
                tableAlias + "is_remember != ? AND " +
                tableAlias + "dict_type = ?";
                filterTypeSelectionArgs = new String[] {Long.toString(recentTimeSecond), "1",
                        Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
            } else if (filterDataType.equals("basic")) {
                filterTypeSelection = tableAlias + "level = ? AND " +
                tableAlias + "is_remember = ? AND " +
                tableAlias + "dict_type = ?";
                filterTypeSelectionArgs = new String[] {"2", "0",
                        Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
            } else if (filterDataType.equals("memorized")) {
                filterTypeSelection = tableAlias + "is_remember = ? AND " +
                tableAlias + "dict_type = ?";
                filterTypeSelectionArgs = new String[] {"1",
                        Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
            } else if (filterDataType.equals("folder") 
                    && filterDataTypeValue.length() > 0) {
                filterTypeSelection = tableAlias + "folder_id = ?";
                filterTypeSelectionArgs = new String[] {filterDataTypeValue};
            }
            
            // Merges with AND and appends the arguments after the existing ones. For example, a
            // filter "wd.col = ?" with X plus "memorized" gives "wd.col = ? AND wd.is_remember = ?
            // AND wd.dict_type = ?" with arguments [X, "1", dictType].
            if (filterTypeSelection != null) {
                if (selection != null) {
                    selection += " AND " + filterTypeSelection;
                    
                    String[] assembledSelectionArgs = new String[selectionArgs.length + filterTypeSelectionArgs.length];
                    System.arraycopy(selectionArgs, 0, assembledSelectionArgs, 0, selectionArgs.length);
                    int addedItemNums = selectionArgs.length;
                    System.arraycopy(filterTypeSelectionArgs, 0, assembledSelectionArgs, addedItemNums, filterTypeSelectionArgs.length);
                    
                    selectionArgs = assembledSelectionArgs;
                } else {
                    selection = filterTypeSelection;
                    selectionArgs = filterTypeSelectionArgs;
                }
            }   
        }
        
        // The alias is prefixed only when the order column is non-empty. The column and the order
        // condition are joined with no separator in between.
        String sortOrder = (orderInfo.getRelevantedColumnName().length() > 0 ? tableAlias : "") + orderInfo.getRelevantedColumnName() + orderInfo.getFilterOrderCondiction();
        
        String limit = null;
        // A -1 for either bound means no limit. Otherwise it is "offset, count": start 20 and end
        // 40 give "20, 20".
        if (start != -1 && end != -1) {
            int limitNums = end - start;
            limit = start + ", " + limitNums;
        }
        
        scModel.setSelection(selection);
        scModel.setSelectionArgs(selectionArgs);
        scModel.setOrderBy(sortOrder);
        scModel.setLimit(limit);
        
        return scModel;
    }
    
    /**
     * Lists card entries matching the filters with no table alias. start and end page the results,
     * and -1 for either lists all.
     */
    public JSONArray searchWordCardEntryByMultiCondition(int filterIndex, int orderIndex, int start, int end, String filterDataType, String filterDataTypeValue) {
        SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, start, end, filterDataType, filterDataTypeValue, "");
        
        return searchWordCardEntry(null, scModel.getSelection(), scModel.getSelectionArgs(), null, null, scModel.getOrderBy(), scModel.getLimit());
    }
    
    /**
     * Joins studydata to the card table on entry_id, so the card filters, using the "wd." alias,
     * decide which study records return. Up to nums parsed study objects come back in the order of
     * the chosen order info.
     */
    public JSONArray searchStudyDataWithEntryIdInWordCardRandom(int nums, int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, 0, nums, filterDataType, filterDataTypeValue, "wd.");
        
        JSONArray studyDataAry = new JSONArray();
        
        // DISTINCT covers the whole selected row of entry_id and content.
        String sdSearchSql = "SELECT DISTINCT(sd.entry_id), sd.content FROM " 
                            + "studydata sd INNER JOIN "
                            + LineDictWordCardDBContract.WordCard.TABLE_NAME + " wd ON sd."
                            + "entry_id = wd."
                            + "entry_id"
                            + (scModel.getSelection() == null ? "" : " WHERE " + scModel.getSelection())
                            + " ORDER BY " + scModel.getOrderBy()
                            + " LIMIT " + scModel.limit;
        
        Cursor cursor = db.rawQuery(sdSearchSql, scModel.getSelectionArgs());
        while (cursor.moveToNext()) {
            String studyDataContent = cursor.getString(cursor.getColumnIndex("content"));

            // A row whose content is not valid JSON is skipped and the rest still return.
            try {
                JSONObject studyDataJsonObj = new JSONObject(studyDataContent);
                studyDataAry.put(studyDataJsonObj);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        cursor.close();
        
        return studyDataAry;
    }
    
    /**
     * Returns up to nums study records of the given level in random order, read from studydata
     * alone.
     */
    public JSONArray searchStudyDataByLevelRandom(int level, int nums) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        JSONArray studyDataAry = new JSONArray();
        String selection = "level = ?";
        String[] selectionArgs = {Integer.toString(level)};
        String[] columns = {"content"};
        String orderBy = "random()";
        String limit = "0, " + nums;
        Cursor cursor = db.query(
                "studydata",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                orderBy, 
                limit
        );

        while (cursor.moveToNext()) {
            String studyDataContent = cursor.getString(cursor.getColumnIndex("content"));

            try {
                JSONObject studyDataJsonObj = new JSONObject(studyDataContent);
                studyDataAry.put(studyDataJsonObj);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        
        return studyDataAry;
    }
    
    /**
     * Maps entry_id to level for cards matching the filters, limited to nums rows in the chosen
     * order.
     */
    public LinkedHashMap<String, String> searchEntryIdHavingLevelRandom(int nums, int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, 0, nums, filterDataType, filterDataTypeValue, "");
        LinkedHashMap<String, String> entryIdWithLevel = new LinkedHashMap<String, String>();
        
        // These extra conditions use no placeholders, so the builder's arguments still line up. An
        // empty entry_id or a level of -1 excludes the card.
        String selection = (scModel.getSelection() == null ? "" : scModel.getSelection() + " AND ")
                            + "length(entry_id) > 0"
                            + " AND level > -1"; // when level equal to -1, it means that level is null value.
        String[] columns = {"entry_id", "level"};
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                columns,
                selection,
                scModel.getSelectionArgs(), 
                null,
                null,
                scModel.getOrderBy(), 
                scModel.getLimit()
        );
        
        while (cursor.moveToNext()) {
            String entryId = cursor.getString(cursor.getColumnIndex("entry_id"));
            String level = cursor.getString(cursor.getColumnIndex("level"));
            
            if (entryId.length() > 0 && level.length() > 0) {
                // The LinkedHashMap keeps query order. A repeated entry id keeps its first
                // position but takes the last level read.
                entryIdWithLevel.put(entryId, level);
            }
        }
        
        cursor.close();
        
        return entryIdWithLevel;
    }
    
    /**
     * Returns the assembled ids of cards whose entry_id is an empty string. In SQLite length(NULL)
     * is NULL, so rows with a NULL entry_id are not matched.
     */
    public JSONArray searchAllAssembledIdsLackOfEntryId() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        JSONArray assembledIdsAry = new JSONArray();
        String selection = "length(entry_id) < 1";
        String[] columns = {"entry_assembled_id"};
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                columns,
                selection,
                null, 
                null,
                null,
                null, 
                null
        );

        while (cursor.moveToNext()) {
            String assembledId = cursor.getString(cursor.getColumnIndex("entry_assembled_id"));
            assembledIdsAry.put(assembledId);
        }

        cursor.close();
        
        return assembledIdsAry;
    }
    
    /**
     * Pages cards, most recently searched first. For example, start 0 and end 30 give limit "0,
     * 30".
     */
    public JSONArray searchWordCardEntryByLimitNums(int start, int end) {
        int limitNums = end - start;
        
        String sortOrder = "latest_search_time DESC";
        String limit = start + ", " + limitNums;
        return searchWordCardEntry(null, null, null, null, null, sortOrder, limit);
    }

    /**
     * All cards, most recently searched first, with no limit.
     */
    public JSONArray searchAllWordCardEntry() {
        String sortOrder = "latest_search_time DESC";
        return searchWordCardEntry(null, null, null, null, null, sortOrder, null);
    }

    /**
     * Each row's stored entry JSON becomes the base object. Its table columns are attached under
     * "other_info" with numbers as strings, for example search_count 3 as "3".
     */
    private JSONArray searchWordCardEntry(String[] columns, String selection, String[] selectionArgs,
                                          String groupBy, String having, String orderBy, String limit) {
        JSONArray jsonAry = new JSONArray();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy, 
                limit
        );

        while (cursor.moveToNext()) {
            String entryContent = cursor.getString(cursor.getColumnIndex("entry"));
            String dictType = cursor.getString(cursor.getColumnIndex("dict_type"));
            long addedTime = cursor.getLong(cursor.getColumnIndex("added_time"));
            long latestSearchTime = cursor.getLong(cursor.getColumnIndex("latest_search_time"));
            int searchCount = cursor.getInt(cursor.getColumnIndex("search_count"));
            int isOnlineData = cursor.getInt(cursor.getColumnIndex("is_online_data"));
            int isRemember = cursor.getInt(cursor.getColumnIndex("is_remember"));

            try {
                JSONObject jsonObj = new JSONObject(entryContent);

                JSONObject otherInfoObj = new JSONObject();
                otherInfoObj.put("dict_type", dictType);
                otherInfoObj.put("added_time", Long.toString(addedTime));
                otherInfoObj.put("latest_search_time", Long.toString(latestSearchTime));
                otherInfoObj.put("search_count", Integer.toString(searchCount));
                otherInfoObj.put("is_online_data", Integer.toString(isOnlineData));
                otherInfoObj.put("is_remember", Integer.toString(isRemember));
                jsonObj.put("other_info", otherInfoObj);
                jsonAry.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        
        return jsonAry;
    }
    
    public JSONObject searchWordCardEntryByAssembledId(String entryAssembledId) {
        return searchWordCardEntry(entryAssembledId, "entry_assembled_id");
    }
    
    public JSONObject searchWordCardEntryById(String entryId) {
        return searchWordCardEntry(entryId, "entry_id");
    }
    
    /**
     * Returns the first matching card's parsed entry, or null when there is no match or the JSON
     * is invalid. columnName only ever comes from the two fixed wrappers.
     */
    private JSONObject searchWordCardEntry(String value, String columnName) {
        JSONObject entryObj = null;
        
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String selection = columnName + " = ?";
        String[] selectionArgs = {value};
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if (cursor.moveToNext()) {
            String entryContent = cursor.getString(cursor.getColumnIndex("entry"));

            try {
                entryObj = new JSONObject(entryContent);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        
        return entryObj;
    }
    
    /**
     * Although nums rows may be fetched, only the first is read. It returns one random card added
     * within the recent window, across all dictionary types, or null.
     */
    public JSONObject searchWordCardRecentEntryRandomly(int nums) {
        JSONObject entryObj = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        long recentTimeSecond = System.currentTimeMillis()/1000 - RECENT_TIME_SECONDS_LIMITATION;
        String selection = "added_time > ?";
        String[] selectionArgs = {Long.toString(recentTimeSecond)};
        String limit = Integer.toString(nums);
        String orderBy = "random()";
        
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCard.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy, 
                limit
        );

        if (cursor.moveToNext()) {
            String entryContent = cursor.getString(cursor.getColumnIndex("entry"));

            try {
                entryObj = new JSONObject(entryContent);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        
        return entryObj;
    }

    /**
     * 폴더, 새단어, 중요도, 기억상태별 수 정보
     */
    public JSONObject searchAllFolderInfo() {
        JSONArray folder = new JSONArray();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        // Folders are listed newest created first.
        String orderBy = "created_time DESC";
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                orderBy);

        while (cursor.moveToNext()) {
            int folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
            String folderName = cursor.getString(cursor.getColumnIndex("folder_name"));
            int entryCount = cursor.getInt(cursor.getColumnIndex("entry_count"));
            Long createdTime = cursor.getLong(cursor.getColumnIndex("created_time"));
            JSONObject folderInfo = new JSONObject();
            try {
                folderInfo.put("folder_id", Integer.toString(folderId));
                folderInfo.put("folder_name", folderName);
                folderInfo.put("entry_count", Integer.toString(entryCount));
                folderInfo.put("created_time", Long.toString(createdTime.longValue()));
                folder.put(folderInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        
        // Same definition of "recent" as the builder's "recent" filter, so this count matches that
        // list.
        long recentTimeSecond = System.currentTimeMillis()/1000 - RECENT_TIME_SECONDS_LIMITATION;
        String recentCountSelection = "added_time > ? AND " +
                            "is_remember != ? AND " +
                            "dict_type = ?";
        String[] recentCountSelectionArgs = new String[] {Long.toString(recentTimeSecond), "1",
                                                            Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
        
        // allCount counts every card in the table, while the other three counts are limited to the
        // current dictionary type.
        int allCount = countWordCardNums(db, null, null);
        int recentCount = countWordCardNums(db, recentCountSelection, recentCountSelectionArgs);
        int basicCount = countWordCardNums(db, 
                                            "level = ? AND " +
                                            "is_remember = ? AND " +
                                            "dict_type = ?",
                                            new String[] {"2", "0",
                                                            Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())});
        int memorizedCount = countWordCardNums(db, 
                                                "is_remember = ? AND " +
                                                "dict_type = ?",
                                                new String[] {"1",
                                                        Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())});
        JSONObject allFolderInfo = new JSONObject();
        try {
            allFolderInfo.put("allCount", Integer.toString(allCount));
            allFolderInfo.put("recentCount", Integer.toString(recentCount));
            allFolderInfo.put("basicCount", Integer.toString(basicCount));
            allFolderInfo.put("memorizedCount", Integer.toString(memorizedCount));
            allFolderInfo.put("folder", folder);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return allFolderInfo;
    }
    
    /**
     * Counts cards matching the filters plus the current dictionary type. The type is appended as
     * a quoted literal, not a bound argument.
     */
    public int countWordCardLearnableNums(int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue) {
        SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, -1, -1, filterDataType, filterDataTypeValue, "");
        
        String learnableCountSelection = (scModel.getSelection() == null ? "" : scModel.getSelection() + " AND ") +
                "dict_type = '" +
                        Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode()) + "'";
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        // An empty array replaces null, because countWordCardNums applies the WHERE clause only
        // when the arguments are non-null.
        return countWordCardNums(db, learnableCountSelection, scModel.getSelectionArgs() == null ? new String[0] : scModel.getSelectionArgs());
    }
    
    public int countWordCardNumsBylevel(int level) {
        String levelCountSelection = "level = ?";
        String[] levelCountSelectionArgs = {String.valueOf(level)};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        return countWordCardNums(db, levelCountSelection, levelCountSelectionArgs);
    }
    
    public int countWordCardAllNums() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        return countWordCardNums(db, null, null);
    }
    
    /**
     * Aliases count(*) so it can be read by column name. A null selection or null arguments count
     * every row.
     */
    private int countWordCardNums(SQLiteDatabase db, String selection, String[] selectionArgs) {
        int count = 0;
        String wordCountColumnName = "wordsCount";
        
        String countSqlStr = "SELECT count(*)" + wordCountColumnName + " FROM " + LineDictWordCardDBContract.WordCard.TABLE_NAME;
        Cursor countCursor;
        if(selection != null && selectionArgs != null){
            countSqlStr += " WHERE " + selection;
            countCursor = db.rawQuery(countSqlStr, selectionArgs);
        } else {
            countCursor = db.rawQuery(countSqlStr, null);
        }
        
        if (countCursor.moveToNext()) {
            count = countCursor.getInt(countCursor.getColumnIndex(wordCountColumnName));
        }
        countCursor.close();
        
        return count;
    }
    
    public int countStudyDataAllNums() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        
        return countStudyDataAllNums(db);
    }
    
    /**
     * Takes the caller's handle, so the batch inserts can count inside their own transaction.
     */
    private int countStudyDataAllNums(SQLiteDatabase db) {
        int count = 0;
        String wordCountColumnName = "studyDataCount";
        String countSqlStr = "SELECT count(*)" + wordCountColumnName + " FROM studydata";
        
        Cursor countCursor = db.rawQuery(countSqlStr, null);
        
        if (countCursor.moveToNext()) {
            count = countCursor.getInt(countCursor.getColumnIndex(wordCountColumnName));
        }
        countCursor.close();
        
        return count;
    }
    
    /**
     * Exact folder_id lookup, used to adjust a folder's count after a card delete. Returns null
     * when there is no such folder.
     */
    private WordCardFolderInfoModel searchFolderInfoById(SQLiteDatabase db, int folderId) {
        WordCardFolderInfoModel lastestFolderInfo = null;
        String wordCardFolderInfoQuerySelection = "folder_id = ?";
        String[] wordCardFolderInfoWhereArgs = {Integer.toString(folderId)};
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME,
                null,
                wordCardFolderInfoQuerySelection,
                wordCardFolderInfoWhereArgs,
                null,
                null,
                null
        );

        if (cursor.moveToNext()) {
            lastestFolderInfo = new WordCardFolderInfoModel();
            lastestFolderInfo.setId(cursor.getInt(cursor.getColumnIndex("folder_id")));
            lastestFolderInfo.setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
            lastestFolderInfo.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
            lastestFolderInfo.setEntryCount(cursor.getInt(cursor.getColumnIndex("entry_count")));
        }

        cursor.close();
        
        return lastestFolderInfo;
    }

    private WordCardFolderInfoModel searchLastestFolderInfo(SQLiteDatabase db) {
        return searchLastestFolderInfo(db, null);
    }

    /**
     * Without folderId it returns the folder with the highest folder_id. With folderId it returns
     * that folder, and the limit still keeps a single row.
     */
    private WordCardFolderInfoModel searchLastestFolderInfo(SQLiteDatabase db, String folderId) {
        WordCardFolderInfoModel lastestFolderInfo = null;
        String sortOrder = "folder_id DESC";
        String limit = "1";
        String selection = null;
        String[] selectionArgs = null;
        if (folderId != null) {
            selection = "folder_id = ?";
            selectionArgs = new String[]{folderId};
        }
        Cursor cursor = db.query(
                LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                limit
        );

        if (cursor.moveToNext()) {
            lastestFolderInfo = new WordCardFolderInfoModel();
            lastestFolderInfo.setId(cursor.getInt(cursor.getColumnIndex("folder_id")));
            lastestFolderInfo.setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
            lastestFolderInfo.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
            lastestFolderInfo.setEntryCount(cursor.getInt(cursor.getColumnIndex("entry_count")));
        }

        cursor.close();
        
        return lastestFolderInfo;
    }

    /**
     * replace overwrites the row it conflicts with under the table's constraints. Callers
     * therefore pass all four columns, including an unchanged name and created time.
     */
    private void replaceFolderInfo(SQLiteDatabase db, int folderId, String folderName, int entryCount, long createdTime) {
        ContentValues folderInfoValues = new ContentValues();
        folderInfoValues.put("folder_id", folderId);
        folderInfoValues.put("folder_name", folderName);
        folderInfoValues.put("entry_count", entryCount);
        folderInfoValues.put("created_time", createdTime);

        db.replace(LineDictWordCardDBContract.WordCardFolderInfo.TABLE_NAME, "folder_name", folderInfoValues);
    }
}

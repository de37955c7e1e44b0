/*
 * Plain mutable holder for one word-card folder's entry count, name, id and creation time. The
 * setters store values exactly as given, with no checks, so keeping the count in step with the
 * folder's contents is left to the caller.
 */
package com.naver.android.globaldict.dbmanager.model;

public class WordCardFolderInfoModel {
    /**
     * 该生词表所含生词数量
     */
    private int mEntryCount;
    /**
     * 生词表的名字
     */
    private String mFolderName;
    /**
     * 生词表不变唯一id
     */
    private int mId;
    
    /**
     * 该生词表的创建时间
     */
    private long mCreatedTime;

    public int getEntryCount() {
        return mEntryCount;
    }

    public void setEntryCount(int mEntryCount) {
        this.mEntryCount = mEntryCount;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String mFolderName) {
        this.mFolderName = mFolderName;
    }

    public int getId() {
        return mId;
    }

    public void setId(int Id) {
        this.mId = Id;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(long createdTime) {
        this.mCreatedTime = createdTime;
    }
}

/*
 * Holds one dictionary's descriptive, download and configuration state as plain mutable
 * properties, with no logic between them. Names, type and configObj stay null until set,
 * dictDescription starts as an empty string, and every flag and number starts at false or zero.
 */
package com.naver.android.globaldict.model;

import org.json.JSONObject;

/**
 * Setters neither check values nor each other, so callers must keep isDownloaded,
 * isDownloadedComplete, isDownloading and the two progress sizes consistent; for example, nothing
 * stops isDownloading and isDownloadedComplete from both being true.
 */
public class DictInfo {
    // 词典的类型
    private String dictType;
    // 词典的简称
    private String dictSimpleName;
    // 词典主内容部分的名称
    private String dictLeftName;
    // 词典右侧辅助内容的名称
    private String dictRightName;
    // 词典的简要介绍
    private String dictDescription = "";
    // 词典是否已经下载标结
    private boolean isDownloaded = false;
    // 词典是否下载完成
    private boolean isDownloadedComplete = false;
    // 词典是否下载中
    private boolean isDownloading = false;
    // 词典是否有更新
    private boolean isHavingUpdate = false;
    // 词典是否有线上搜索
    private boolean hasOnLineSearch = false;
    // 词典的大小
    private int dictSize = 0;
    // 已经下载的词典的大小
    private float dictDownloadedSize = 0;
    // 词典的总大小
    private float dictTotalSize = 0;
    // 词典的词条数
    private int entryCount = 0;
    // 词典的配置信息
    private JSONObject configObj;
    // 词典的排序位置
    private int dictOrder = 0;

    /**
     * Returns null until setDictType has run, because the field has no initial value.
     */
    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictSimpleName() {
        return dictSimpleName;
    }

    public void setDictSimpleName(String dictSimpleName) {
        this.dictSimpleName = dictSimpleName;
    }

    public String getDictLeftName() {
        return dictLeftName;
    }

    public void setDictLeftName(String dictLeftName) {
        this.dictLeftName = dictLeftName;
    }

    public String getDictRightName() {
        return dictRightName;
    }

    public void setDictRightName(String dictRightName) {
        this.dictRightName = dictRightName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDownloadedComplete() {
        return isDownloadedComplete;
    }

    public void setDownloadedComplete(boolean isDownloadedComplete) {
        this.isDownloadedComplete = isDownloadedComplete;
    }

    public boolean isHavingUpdate() {
        return isHavingUpdate;
    }

    public void setHavingUpdate(boolean isHavingUpdate) {
        this.isHavingUpdate = isHavingUpdate;
    }

    public int getDictSize() {
        return dictSize;
    }

    public void setDictSize(int dictSize) {
        this.dictSize = dictSize;
    }

    /**
     * Returns the stored JSONObject reference itself, not a copy, so edits made through it change
     * this object's configuration too.
     */
    public JSONObject getConfigObj() {
        return configObj;
    }

    /**
     * Keeps the caller's JSONObject as given, so later changes by the caller show up here as well.
     */
    public void setConfigObj(JSONObject configObj) {
        this.configObj = configObj;
    }

    public int getDictOrder() {
        return dictOrder;
    }

    public void setDictOrder(int dictOrder) {
        this.dictOrder = dictOrder;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    /**
     * dictDownloadedSize and dictTotalSize are floats, separate from the int dictSize, and this
     * class never derives one from another.
     */
    public float getDictDownloadedSize() {
        return dictDownloadedSize;
    }

    public void setDictDownloadedSize(float dictDownloadedSize) {
        this.dictDownloadedSize = dictDownloadedSize;
    }

    public float getDictTotalSize() {
        return dictTotalSize;
    }

    public void setDictTotalSize(float dictTotalSize) {
        this.dictTotalSize = dictTotalSize;
    }

    /**
     * The getter for hasOnLineSearch carries the "isHas" prefix, so code or tools that look
     * properties up by getter name must use this exact spelling.
     */
    public boolean isHasOnLineSearch() {
        return hasOnLineSearch;
    }

    public void setHasOnLineSearch(boolean hasOnLineSearch) {
        this.hasOnLineSearch = hasOnLineSearch;
    }

    /**
     * Unless setDictDescription was passed null, this returns at least the empty string, so
     * callers can use it without a null check.
     */
    public String getDictDescription() {
        return dictDescription;
    }

    public void setDictDescription(String dictDescription) {
        this.dictDescription = dictDescription;
    }

}

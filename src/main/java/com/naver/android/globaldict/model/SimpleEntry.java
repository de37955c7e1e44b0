/*
 * Carries one entry's keyword, CustomTitle, URL suffix and page type as plain properties with no
 * validation; every field is null until its setter runs.
 */
package com.naver.android.globaldict.model;

public class SimpleEntry {
    private String keyWord;
    private CustomTitle customTitle;
    private String urlSuffix;
    private String pageType;

    public String getUrlSuffix() {
        return urlSuffix;
    }

    public void setUrlSuffix(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Hands back the stored CustomTitle reference itself, so changes made to it show through this
     * entry.
     */
    public CustomTitle getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(CustomTitle customTitle) {
        this.customTitle = customTitle;
    }
}

/*
 * Describes one filter or ordering option: a key name, a numeric name id, a related column name, a
 * condition string and an nclick name, all set through plain setters. Identity rests on keyName
 * alone, since equals and hashCode ignore every other field.
 */
package com.naver.android.globaldict.model;

public class WordsUpFilterOrderInfo {

    private String keyName;
    private int nameId;
    private String relevantedColumnName;
    private String filterOrderCondiction;
    private String nclickName;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public String getRelevantedColumnName() {
        return relevantedColumnName;
    }

    public void setRelevantedColumnName(String relevantedColumnName) {
        this.relevantedColumnName = relevantedColumnName;
    }

    public String getFilterOrderCondiction() {
        return filterOrderCondiction;
    }

    public void setFilterOrderCondiction(String filterOrderCondiction) {
        this.filterOrderCondiction = filterOrderCondiction;
    }

    public String getNclickName() {
        return nclickName;
    }

    public void setNclickName(String nclickName) {
        this.nclickName = nclickName;
    }

    /**
     * Objects are equal only when their runtime classes match exactly and their key names are
     * equal. For example, two options with key "date" but different columns are equal, so a list's
     * contains or remove finds either one; a subclass instance never equals a base-class instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        else if (getClass() != obj.getClass()) {
            return false;
        }

        WordsUpFilterOrderInfo wordsUpFilterOrderInfo = (WordsUpFilterOrderInfo) obj;

        return this.getKeyName().equals(wordsUpFilterOrderInfo.getKeyName());
    }

    /** From keyName alone, as equals compares. */
    @Override
    public int hashCode() {
        return keyName != null ? keyName.hashCode() : 0;
    }
}

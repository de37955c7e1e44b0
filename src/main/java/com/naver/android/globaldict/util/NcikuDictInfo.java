/*
 * A plain holder for one dictionary entry, filled through NcikuDictJni's getItemIntroInfo and
 * getToolTipItemIntroInfo. Its fields are public and also have getters and setters, so they can be
 * used either way.
 */
package com.naver.android.globaldict.util;

public class NcikuDictInfo {
	public int idxOffset;
	public String entryID;
	public String entrySearch;
	public String entryContent;
	public String dicType;
	public String entryType;

	public int getIdxOffset() {
		return idxOffset;
	}

	public void setIdxOffset(int idxOffset) {
		this.idxOffset = idxOffset;
	}

	public String getEntryID() {
		return entryID;
	}

	public void setEntryID(String entryID) {
		this.entryID = entryID;
	}

	public String getEntrySearch() {
		return entrySearch;
	}

	public void setEntrySearch(String entrySearch) {
		this.entrySearch = entrySearch;
	}

	public String getEntryContent() {
		return entryContent;
	}

	public void setEntryContent(String entryContent) {
		this.entryContent = entryContent;
	}

	public String getDicType() {
		return dicType;
	}

	public void setDicType(String dicType) {
		this.dicType = dicType;
	}

	public String getEntryType() {
		return entryType;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}
}

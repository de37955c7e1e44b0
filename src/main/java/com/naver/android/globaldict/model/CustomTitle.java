/*
 * A Parcelable value object: writeToParcel writes the text, left type and right type in that
 * order, and CREATOR rebuilds an instance through the private constructor, which reads them back
 * in the same order.
 */
package com.naver.android.globaldict.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of a custom-title page: its text and the types ("0", "1" or "2") of its left and right
 * buttons. A new title has empty text, left button "1" and right button "0".
 */
public class CustomTitle implements Parcelable {
    /**
     * These defaults apply only to the public constructor; an unparcelled copy takes whatever was
     * written, including null if a setter stored null.
     */
    private String content = "";
    private String leftButtonType = "1";
    private String rightButtonType = "0";

    public CustomTitle() {
    }

    /**
     * Reads must follow writeToParcel's order; swapping two reads would swap the button types.
     */
    private CustomTitle(Parcel in) {
        content = in.readString();
        leftButtonType = in.readString();
        rightButtonType = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLeftButtonType() {
        return leftButtonType;
    }

    public void setLeftButtonType(String leftButtonType) {
        this.leftButtonType = leftButtonType;
    }

    public String getRightButtonType() {
        return rightButtonType;
    }

    public void setRightButtonType(String rightButtonType) {
        this.rightButtonType = rightButtonType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(leftButtonType);
        dest.writeString(rightButtonType);
    }

    public static final Parcelable.Creator<CustomTitle> CREATOR = new Parcelable.Creator<CustomTitle>() {
        @Override
        public CustomTitle createFromParcel(Parcel in) {
            return new CustomTitle(in);
        }

        @Override
        public CustomTitle[] newArray(int size) {
            return new CustomTitle[size];
        }
    };
}

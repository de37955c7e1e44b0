/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the server domain
 * the app sets.
 */
package jp.naver.common.android.notice.model;

public enum LineNoticeDomain {
    LINE3RD
}

/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the server phases
 * the app chooses from.
 */
package jp.naver.common.android.notice.model;

public enum LineNoticePhase {
    ALPHA,
    BETA,
    REAL
}

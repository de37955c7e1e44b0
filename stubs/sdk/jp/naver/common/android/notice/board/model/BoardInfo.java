/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): how one board
 * category is shown. The app fills the public fields and hands it to LineNoticeConfig.setBoardInfo.
 * The stand-in board uses category and headerTitle (and headerResId as the default header's
 * background); the others are kept as given.
 */
package jp.naver.common.android.notice.board.model;

public class BoardInfo {
    public String category;
    public String headerTitle;
    public int headerResId;
    public long listSize;
    public boolean includeBody;
    public int newMarkTerm;
    public boolean pcView;
}

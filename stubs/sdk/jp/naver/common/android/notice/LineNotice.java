/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): its entry point.
 * init keeps the application context; showBoard opens the board of a category in the activity
 * set by LineNoticeConfig.setBoardActivity (NoticeBoardActivity when none is set). The stand-in
 * fetches no notifications, so the listener is kept but never called.
 */
package jp.naver.common.android.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.naver.common.android.notice.board.NoticeBoardActivity;

public class LineNotice {
    private static Context context;
    private static AbstractLineNoticeListener noticeListener;

    private LineNotice() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setNoticeListener(AbstractLineNoticeListener listener) {
        noticeListener = listener;
    }

    public static void showBoard(String category) {
        Class<? extends Activity> activityClass = LineNoticeConfig.getBoardActivity();
        if (activityClass == null) {
            activityClass = NoticeBoardActivity.class;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(NoticeBoardActivity.EXTRA_CATEGORY, category);
        // Started from the application context, which has no task: hence FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

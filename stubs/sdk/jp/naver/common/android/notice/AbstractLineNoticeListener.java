/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the listener the
 * app registers with LineNotice.setNoticeListener. The stand-in fetches no notifications, so
 * it keeps the listener but never calls it.
 */
package jp.naver.common.android.notice;

import jp.naver.common.android.notice.notification.model.NotificationData;

public abstract class AbstractLineNoticeListener {

    public abstract void onShowBanner(NotificationData data);

    public abstract void onReceiveAppLink(String appLink);
}

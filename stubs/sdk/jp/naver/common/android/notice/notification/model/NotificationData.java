/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): a notification
 * (banner) handed to the app's listener. The stand-in fetches no notifications, so none is made.
 */
package jp.naver.common.android.notice.notification.model;

public class NotificationData {
    private String contentUrl;

    public String getContentUrl() {
        return contentUrl;
    }
}

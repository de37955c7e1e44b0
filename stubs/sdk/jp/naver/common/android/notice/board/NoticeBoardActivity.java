/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the board screen.
 * It builds its views in code: a vertical LinearLayout holding the header (addHeader, which
 * subclasses override) and a WebView that loads the board page of the category it was started
 * for, through the WebViewClient createWebViewClient returns (subclasses hook page start,
 * finish and errors there).
 *
 * Board page address: <server>/notice/board?category=<category>&lang=<language>, where <server>
 * is the system property "globaldict.server" when set (the stand-in server), otherwise the
 * placeholder https://notice.example; <language> is LineNoticeConfig's language; both values
 * URL-encoded.
 */
package jp.naver.common.android.notice.board;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.naver.common.android.notice.LineNoticeConfig;
import jp.naver.common.android.notice.board.model.BoardInfo;

public class NoticeBoardActivity extends Activity {
    public static final String EXTRA_CATEGORY = "jp.naver.common.android.notice.board.category";

    private static final String SERVER_PROPERTY = "globaldict.server";
    private static final String DEFAULT_SERVER = "https://notice.example";

    private String category;
    private BoardInfo boardInfo;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        boardInfo = LineNoticeConfig.getBoardInfo(category);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);

        addHeader(rootLayout);

        webView = new WebView(this);
        webView.setWebViewClient(createWebViewClient());
        rootLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(getBoardUrl());
    }

    /**
     * Default header: the BoardInfo's headerTitle on its headerResId background.
     */
    public void addHeader(LinearLayout parentLayout) {
        TextView titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER);
        if (boardInfo != null) {
            titleText.setText(boardInfo.headerTitle);
            titleText.setBackgroundResource(boardInfo.headerResId);
        }
        parentLayout.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public NoticeBoardWebViewClient createWebViewClient() {
        return new NoticeBoardWebViewClient();
    }

    private String getBoardUrl() {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        try {
            return server + "/notice/board?category=" + URLEncoder.encode(category, "UTF-8")
                    + "&lang=" + URLEncoder.encode(LineNoticeConfig.getLanguage(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the board's links inside the board's WebView.
     */
    public class NoticeBoardWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}

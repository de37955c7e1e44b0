package com.naver.android.globaldict;

import static org.robolectric.Shadows.shadowOf;

import com.naver.android.hybrid.ExposedJsApi;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Test helper: plays a page's JavaScript through the object HybridWebView exposes as _cordovaNative. */
final class Bridge {

    private final ExposedJsApi api;
    private int nextId;

    Bridge(HybridWebView webView) {
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Calls service.action(args...) as a page does; returns the frames answered at once. */
    List<String> exec(String service, String action, Object... args) {
        return frames(api.exec(service, action, service + (++nextId), new JSONArray(List.of(args)).toString()));
    }

    /** The frames queued since, as the page pulls them. */
    List<String> pull() {
        return frames(api.retrieveJsMessages());
    }

    /** Splits "<len> <message><len> <message>..." into its messages. */
    static List<String> frames(String encoded) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < encoded.length()) {
            int space = encoded.indexOf(' ', i);
            int len = Integer.parseInt(encoded.substring(i, space));
            out.add(encoded.substring(space + 1, space + 1 + len));
            i = space + 1 + len;
        }
        return out;
    }

    /** The payload of a plugin-result frame "S01 <id> <payload>". */
    static String payload(String frame) {
        int first = frame.indexOf(' ');
        return frame.substring(frame.indexOf(' ', first + 1) + 1);
    }
}

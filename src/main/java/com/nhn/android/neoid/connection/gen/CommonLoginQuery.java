package com.nhn.android.neoid.connection.gen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Query string helpers shared by the query generators.
 */
public class CommonLoginQuery {

    /**
     * Returns "k=v&k=v" with every key and value URL-encoded as UTF-8. A null value is sent empty.
     */
    public String getQueryParameter(Map<String, String> paramArray) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : paramArray.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Turns a pronunciation file name into a playable MP3 address by querying the dictionary host's
 * pronunciation endpoint, and builds a time-stamped token string from a small hash and a server
 * clock value. pronunLink passes the file name to the endpoint and returns the first URL in the
 * JSON reply. On any failure it returns an empty string. getUrl interleaves simpleHash digits with
 * the epoch text fetched from the time API.
 */
package com.naver.android.globaldict.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityPronunFileLinker {
    private static final String serviceDir = "naverdic";
    private static final String domain = AppConfigUtil.serverUrl("http://dic-cdn.example/dic/");
    private static final String securytyApiUrlSuffix = "/dictPronunciation.dict";

    public static String pronunLink(String fileName) throws Exception{
        // A null or blank name returns an empty string without a network call.
        if (fileName != null && !fileName.trim().equals("")) {
            /* 단어발음 */
            return getMp3UrlWithNewSecurytyApi(fileName);
        } else {
            return "";
        }
    }

    private static String getMp3UrlWithNewSecurytyApi(final String fileName){
        String p1_url = "";
        try{
            String baseUrl = AppConfigUtil.getInstance().getHostUrl() + securytyApiUrlSuffix;
            // The name is URL-encoded as UTF-8 so that slashes and spaces travel as a single
            // filePaths query value.
            String p1_string = URLEncoder.encode(fileName, "utf-8");
            URL mp3_url = new URL(baseUrl + "?filePaths=" + p1_string);

            HttpURLConnection mp3_connection = (HttpURLConnection) mp3_url.openConnection();
            // Sends the device locale as language-country, e.g. en-US; a locale with no country
            // yields a trailing dash such as en-.
            mp3_connection.addRequestProperty("accept-language", Locale.getDefault().getLanguage()  + "-" + Locale.getDefault().getCountry());
            mp3_connection.setConnectTimeout(5000);
            mp3_connection.setReadTimeout(5000);

            InputStream configInput = mp3_connection.getInputStream();
            String configJSONStr = CommonUtil.inputStream2String(configInput);
            JSONObject mp3_json = new JSONObject(configJSONStr);
            // Expects a JSON object whose url array holds at least one string. A missing key, an
            // empty array, a timeout or any I/O error leaves p1_url as the empty string.
            JSONArray mp3_json_arr = mp3_json.getJSONArray("url");
            p1_url = mp3_json_arr.getString(0);

        }catch (Exception e){
            e.printStackTrace();
        }
        return p1_url;
    }

    public static String simpleHash(String input){
        int hash = 0;
        for (int i = 0; i < input.length(); i++)
        {
            // Computes hash*33 + char, and int overflow wraps silently. The modulo keeps the value
            // within ±999999, the sign flip makes it non-negative, and it is zero-padded to six
            // digits. For example, "a" gives 000097, and "ab" gives 97*33+98 = 003299.
            hash = (hash << 5) + hash + input.charAt(i);
        }
        hash %= 1000000;
        if (hash < 0)
        {
            hash *= -1;
        }
        return String.format( Locale.US, "%06d", hash);
    }

    public static String getUrl(String url) throws Exception{
        String key = "gscdn";
        String _key = simpleHash(key);
        String _url = simpleHash(url);
        long l;
        HttpGet httpRequest = new HttpGet(AppConfigUtil.serverUrl("http://dict-time.example/timeapi.nhn"));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpRequest);
        String time = inputStream2String(response.getEntity().getContent());
        httpClient.getConnectionManager().shutdown();
        System.out.println("time : "+time);
        // A non-numeric reply throws NumberFormatException, which leaves the method to its caller.
        l = Long.parseLong(time);
        String _epoch = Long.toString(l);
        // Yields 22 characters: 6 key-hash digits, url-hash digits 0–3, epoch digits 0–3, url-hash
        // digits 4–5, then epoch digits 4–9. A time reply shorter than 10 digits makes substring
        // throw.
        return _key.concat(_url.substring(0,4)).concat(_epoch.substring(0, 4)).concat(_url.substring(4, 6)).concat(_epoch.substring(4,10));
    }

    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i =- 1;
        // Copies one byte at a time and decodes the result with the platform default charset; the
        // stream is not closed here.
        while( (i = is.read()) != -1){
            baos.write(i);
        }
        return baos.toString();
    }
}

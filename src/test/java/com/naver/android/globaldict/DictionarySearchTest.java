package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.dbmanager.OnlineDataSearcher;
import com.naver.android.globaldict.dbmanager.OnlineDataSearcherENID;
import com.naver.android.globaldict.dbmanager.OnlineDataSearcherENTH;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DownLoadUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import standin.AppRunner;
import standin.StandInServer;

/** Dictionary search: AutoCompletePlugin through the bridge over the native library ncikudict. */
@RunWith(AppRunner.class)
public class DictionarySearchTest {

    private Application app;
    private Bridge page;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        // The word-card singleton would keep an earlier test's database.
        ReflectionHelpers.setStaticField(LineDictWordCardDBManager.class, "mLineDictWordCardManager", null);
    }

    @Test
    public void enidFirstPageHasExactMatchesFirstWithTheirMark() throws Exception {
        start("enid", "enid");
        // Positions 0 to 19 are the first page; "app" is the exact match, so it leads and alone
        // carries mark "0" and dicType "1".
        JSONArray found = autoComplete("app", "en", "id", "right", 0, 19);
        assertEquals(List.of("app", "apple", "application", "apply", "apply for"), heads(found));
        assertEquals("0", found.getJSONObject(0).getString("mark"));
        assertEquals("1", found.getJSONObject(0).getString("dicType"));
        assertFalse(found.getJSONObject(1).has("mark"));
        // A query of a single space is answered with an empty array, not with every entry.
        assertEquals("[]", Bridge.payload(page.exec("AutoCompletePlugin", "getAutoComplete", " ", "en", "id", "right", 0, 19).get(0)));
    }

    @Test
    public void enthMarksEveryEntryAndTheQueryIsComparedWithoutCaseOrSpaces() throws Exception {
        start("enth", "enth");
        // Saving lookout as a word card for type "5" is what turns its mark to "1" below; the
        // unsaved entries keep "0".
        saveWordCard("{\"b\":\"lookout\",\"o\":\"1\"}", "lookout1", "5");
        JSONArray found = autoComplete("look", "en", "th", "right", 0, 19);
        assertEquals(List.of("look", "lookout", "look up"), heads(found));
        assertEquals(List.of("0", "1", "0"), values(found, "mark"));
        // Capitals and the inner space are not matched literally: "Look Up" finds the entry "look
        // up" and nothing else.
        assertEquals(List.of("look up"), heads(autoComplete("Look Up", "en", "th", "right", 0, 19)));
    }

    @Test
    public void e2idReadsNestedEntriesAndTheirWordCardMarks() throws Exception {
        start("e2id", "e2id");
        // Assembled id "bank2" with type "7" marks only the second bank entry, as the mark list
        // "0", "1" shows.
        saveWordCard("{}", "bank2", "7");
        JSONArray found = autoComplete("bank", "e2", "id", "right", 0, 19);
        assertEquals(List.of("bank", "bank"), heads(found));
        assertEquals(List.of("0", "1"), values(found, "mark"));
    }

    @Test
    public void laterPagesContinueAndTheDirectionFilters() throws Exception {
        start("enid", "enid");
        // Start and end are both inclusive: 0-1 gives two entries, 2-3 the next two, 4-5 the last
        // one and 6-7 nothing.
        assertEquals(List.of("app", "apple"), heads(autoComplete("ap", "en", "id", "right", 0, 1)));
        assertEquals(List.of("application", "apply"), heads(autoComplete("ap", "en", "id", "right", 2, 3)));
        assertEquals(List.of("apply for"), heads(autoComplete("ap", "en", "id", "right", 4, 5)));
        assertEquals(List.of(), heads(autoComplete("ap", "en", "id", "right", 6, 7)));
        // "left" returns the other side's headwords, and "both" lists those first, then the ones
        // "right" gives.
        assertEquals(List.of("apa", "apel", "api", "aplikasi"), heads(autoComplete("ap", "en", "id", "left", 0, 19)));
        assertEquals(List.of("apa", "apel", "api", "aplikasi", "app", "apple", "application", "apply", "apply for"),
                heads(autoComplete("ap", "en", "id", "both", 0, 19)));
    }

    @Test
    public void cnenFallsBackThroughItsIndexes() throws Exception {
        start("cnen", "cnen");
        assertEquals(List.of("苹果", "苹果汁"), heads(autoComplete("苹果", "cn", "en", "right", 0, 19)));
        JSONArray pinyin = autoComplete("pingguo", "cn", "en", "right", 0, 19);
        // The pinyin query finds the same two headwords, and its second entry comes from the zhen
        // index.
        assertEquals(List.of("苹果", "苹果汁"), heads(pinyin));
        assertEquals("zhen", pinyin.getJSONObject(1).getString("dicType"));
        // With "left" the English entries are searched, giving the same list as the enid test.
        assertEquals(List.of("app", "apple", "application", "apply", "apply for"), heads(autoComplete("app", "cn", "en", "left", 0, 19)));
        // Nothing matches on indexes 0-3, so index 4, never inserted, is asked too.
        assertEquals(List.of(), heads(autoComplete("xyz", "cn", "en", "right", 0, 19)));
    }

    @Test
    public void searchExactMatchingContentsWithKeyWords() throws Exception {
        start("cnen", "cnen");
        // The keywords go as one JSON array string; the empty keyword and "应" give no entry, so
        // only 苹果 and 书包 come back, both from zhen.
        JSONArray found = new JSONArray(Bridge.payload(page.exec("AutoCompletePlugin",
                "searchExactMatchingContentsWithKeyWords", "[\"苹果\",\"\",\"书包\",\"应\"]").get(0)));
        assertEquals(List.of("苹果", "书包"), heads(found));
        assertEquals(List.of("zhen", "zhen"), values(found, "dicType"));
    }

    @Test
    public void aDictionarySwitchLoadsOnlyTheNewDictionary() throws Exception {
        // The word-card database is made while English-Thai is current; e2id's tables are there too.
        start("enth", "enth", "e2id");
        assertEquals(List.of("look", "lookout", "look up"), heads(autoComplete("look", "en", "th", "right", 0, 19)));
        // The switch goes through the same settings call a page makes; after Device.rest, e2id
        // answers and enth gives nothing, so only the new dictionary is loaded.
        page.exec("CommonUtilPlugin", "setSettingValues", "{\"currentDict\":\"e2id\"}");
        Device.rest();
        assertEquals(List.of("bank", "bank"), heads(autoComplete("bank", "e2", "id", "right", 0, 19)));
        assertEquals(List.of(), heads(autoComplete("look", "en", "th", "right", 0, 19)));
    }

    @Test
    public void aMissingIndexFileClearsTheDownloadFlags() throws Exception {
        // enid is current but only enth's files are put, so enid's index file is missing at start.
        start("enid", "enth");
        SharedPreferences flags = app.getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        // The defaults true and -1 are the opposite of what is asserted, so passing shows the app
        // wrote false and 0.
        assertFalse(flags.getBoolean("RESOURCE_DOWNLOAD_COMPLETE", true));
        assertEquals(0, flags.getInt("enid_dbRes_autoComplete", -1));
        assertEquals(List.of(), heads(autoComplete("app", "en", "id", "right", 0, 19)));
    }

    @Test
    public void cnenWithAFileMissingLoadsNothingAndKeepsTheFlags() throws Exception {
        putDictionary("cnen");
        new File(dbRes("cnen"), "cnen_pinyin02ordered.ifo").delete();
        // Called with no types, start copies nothing more and writes no cnen version, only the
        // completion flag and an empty download list.
        start("cnen");
        SharedPreferences flags = app.getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        // The default false means the true written by start survived; the app left the flags
        // alone.
        assertTrue(flags.getBoolean("RESOURCE_DOWNLOAD_COMPLETE", false));
        assertEquals(List.of(), heads(autoComplete("苹果", "cn", "en", "right", 0, 19)));
    }

    @Test
    public void onlineSearchesSendTheKeywordWhole() throws Exception {
        StandInServer server = AppRunner.server();
        server.clearRequests();
        // The ENID searcher runs before the ENTH one, which fixes the order of the expected list.
        for (OnlineDataSearcher searcher : List.of(new OnlineDataSearcherENID(), new OnlineDataSearcherENTH())) {
            for (String keyword : List.of("ice cream & co", "café")) {
                try {
                    searcher.searchSimpleMeanList(keyword, 0);
                } catch (Exception expected) {
                    // The stand-in answers no online search; only the request is looked at.
                }
            }
        }
        List<String> sent = new ArrayList<>();
        for (String path : List.of("/linedictappenid/ac", "/linedictappenth/ac")) {
            server.getRequests(path).forEach(r -> sent.add(r.params().get("q") + "|" + r.params().get("st")));
        }
        // Keywords with spaces, an ampersand and an accent reach q unchanged; st is "11" for ENID
        // and "1111" for ENTH.
        assertEquals(List.of("ice cream & co|11", "café|11", "ice cream & co|1111", "café|1111"), sent);
    }

    /**
     * Puts the dictionaries' index files where the download unpacks them, sets the current
     * dictionary as the settings store it, and starts the app as the launcher does on a later start.
     */
    private void start(String currentDict, String... types) throws Exception {
        // A version of 100 per type marks it as fully downloaded, and the types also form the
        // saved download list in the given order.
        SharedPreferences.Editor flags = app.getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        JSONArray downloaded = new JSONArray();
        for (String type : types) {
            putDictionary(type);
            flags.putInt(type + "_dbRes_autoComplete", 100);
            downloaded.put(type);
        }
        flags.putBoolean("RESOURCE_DOWNLOAD_COMPLETE", true).commit();
        app.getSharedPreferences(SettingActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("DOWNLOAD_DICT_LIST_TAG", downloaded.toString()).commit();
        CommonUtil.setCurrentDictType(currentDict);
        // Recording the running version code as the installed one makes this look like a later
        // start of the same version.
        CommonUtil.setInstalledAppVerCode(CommonUtil.getAppVersionCode(app));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // MainActivity is built from the intent LaunchActivity started, so whatever that intent
        // holds reaches it.
        Intent next = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.rest();
        // The bridge is bound to the WebView MainActivity shows once startup work has settled.
        page = new Bridge(main.getCurrentShownWebview());
    }

    private static File dbRes(String type) {
        return new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes/" + type);
    }

    private static void putDictionary(String type) throws Exception {
        File dir = dbRes(type);
        dir.mkdirs();
        // Files.copy without REPLACE_EXISTING throws when the file is already there, so a type can
        // be put only once per test.
        for (File file : new File("stubs/server/data/dbRes/" + type).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
    }

    private static void saveWordCard(String entry, String assembledId, String dictType) {
        // Only the entry, assembled id and dictionary type vary between tests; the other arguments
        // stay fixed.
        LineDictWordCardDBManager.getInstence().insertWordCard("", assembledId, entry, 3, dictType, 1, 0, 0);
    }

    private JSONArray autoComplete(Object... args) throws Exception {
        // Only the first frame is read: the answer arrives in the exec call itself, not in a later
        // pull.
        List<String> frames = page.exec("AutoCompletePlugin", "getAutoComplete", args);
        return new JSONArray(Bridge.payload(frames.get(0)));
    }

    /** Headwords: "b" of a flat entry, of the first of "a" for e2id. */
    private static List<String> heads(JSONArray entries) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONArray members = entry.optJSONArray("a");
            out.add(members != null ? members.getJSONObject(0).getString("b") : entry.getString("b"));
        }
        return out;
    }

    private static List<String> values(JSONArray entries, String key) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            // getString throws if an entry lacks the key, so every entry must carry it.
            out.add(entries.getJSONObject(i).getString(key));
        }
        return out;
    }
}

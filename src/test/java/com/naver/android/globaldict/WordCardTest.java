/*
 * Exercises word-card storage through the GlobalDictWordCardDBManager bridge plugin, and through
 * LineDictWordCardDBManager directly where a test needs chosen save times or bulk rows. Each test
 * starts from openMainPage, which drops the DB manager singleton, selects enth in settings and
 * builds a MainActivity. entries pulls card JSON from the enth ordered data file by index key,
 * words reduces an answer array to each card's "b" word, and cards wraps the multi-condition
 * search. tearDown clears the cached current dictionary type so the next test reads it again from
 * settings.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.AppRunner;

/** Word cards: the GlobalDictWordCardDBManager actions a page calls to save, read and change them. */
@RunWith(AppRunner.class)
public class WordCardTest {
    private static final String DB = "GlobalDictWordCardDBManager";
    private Bridge page;

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        page = openMainPage();
    }

    @After
    public void tearDown() {
        // The field name is used as it stands in CommonUtil; nulling it makes the next lookup read
        // the settings afresh.
        ReflectionHelpers.setStaticField(CommonUtil.class, "CURRENT_DICT_TYEP", null);
    }

    /** The home page of a fresh MainActivity, the English-Thai dictionary chosen; the DB singleton let go of the last test's file. */
    static Bridge openMainPage() {
        // With the static instance null, the next getInstence builds a new manager.
        ReflectionHelpers.setStaticField(LineDictWordCardDBManager.class, "mLineDictWordCardManager", null);
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor()
                .putString("setting_values", "{\"currentDict\":\"enth\"}").commit();
        // Re-reads the setting just committed so the current dictionary is enth before the
        // activity loads.
        CommonUtil.getCurrentDictTypeAndSyc();
        return new Bridge(Robolectric.buildActivity(MainActivity.class).setup().get().getCurrentShownWebview());
    }

    /** Entries of the English-Thai dictionary data by index key, as a search answers them. */
    static JSONArray entries(String... keys) throws Exception {
        // Each line is tab-separated with the index key first and the entry JSON in the fifth
        // column. The split limit of 5 keeps any tabs inside the JSON. A missing key makes get()
        // throw NoSuchElementException, and the result follows the order of the keys passed.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/data/dbRes/enth/enth_ordered.ifo"));
        JSONArray out = new JSONArray();
        for (String key : keys) {
            out.put(new JSONObject(lines.stream().filter(l -> l.startsWith(key + "\t")).findFirst().get().split("\t", 5)[4]));
        }
        return out;
    }

    static List<String> words(String payload) throws Exception {
        JSONArray ary = new JSONArray(payload);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ary.length(); i++) {
            out.add(ary.getJSONObject(i).getString("b"));
        }
        return out;
    }

    private String call(String action, Object... args) {
        // Only the first answer frame is read; the string "cb" passed by callers is the callback
        // name argument.
        return Bridge.payload(page.exec(DB, action, args).get(0));
    }

    private List<String> cards(int filter, int order, int start, int end, String type, String value) throws Exception {
        // The order codes used below are 0 most recent, 1 oldest, 2 level, 3 search count and 4
        // random. start and end select positions from that ordered list.
        return words(call("searchWordCardEntryByMultiCondition", "cb", filter, order, start, end, type, value));
    }

    @Test
    public void savingFromThePage() throws Exception {
        // A save whose last argument is "1" answers with no frame at all.
        assertTrue(page.exec(DB, "setWordCardData", entries("app", "apple", "bank").toString(), "", "1").isEmpty());
        page.exec(DB, "setWordCardData", entries("app").toString(), "", "0");
        // Saving "app" again adds no card: the count stays 3, and the card's search_count rises to
        // 2. is_online_data stays "1" from the first save even though this save passed "0".
        assertEquals("n3", call("countWordCardAllNums", "cb"));
        JSONObject app = new JSONArray(call("searchAllWordCardEntry", "cb")).getJSONObject(0);
        assertEquals("app", app.getString("b"));
        assertEquals("2", app.getJSONObject("other_info").getString("search_count"));
        assertEquals("1", app.getJSONObject("other_info").getString("is_online_data"));

        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor()
                .putBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", true).commit();
        // With the sync flag set, the batch insert also clears the flag. Device.rest lets that
        // background work finish before the count and the flag are checked.
        page.exec(DB, "batchInsertWordCardData", entries("look", "lookup").toString());
        host.Device.rest();
        assertEquals("n5", call("countWordCardAllNums", "cb"));
        assertFalse(GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference()
                .getBoolean("LOCALSTORAGE_DATA_SHOULD_BE_SYCHRONISED", true));
    }

    @Test
    public void readingFromThePage() throws Exception {
        page.exec(DB, "setWordCardData", entries("app", "bank", "book", "แอป").toString(), "", "0");
        // Filter 2 with order 1 lists every card oldest first, which here is save order.
        assertEquals(List.of("app", "bank", "book", "แอป"), cards(2, 1, 0, 10, "", ""));
        assertEquals(2, new JSONArray(call("searchWordCardEntryByLimitNums", "cb", 0, 2)).length());
        assertEquals(4, new JSONArray(call("searchAllWordCardEntry", "cb")).length());
        assertEquals("n4", call("countWordCardAllNums", "cb"));
        // Three of the four cards count as learnable with these arguments, matching recentCount
        // below.
        assertEquals("n3", call("countWordCardLearnableNums", "cb", "", "", 4, 0));
        JSONObject folders = new JSONObject(call("searchAllFolderInfo", "cb"));
        assertEquals("4", folders.getString("allCount"));
        assertEquals("3", folders.getString("recentCount"));
        assertEquals("2", folders.getString("basicCount"));
        assertEquals("4", folders.getJSONArray("folder").getJSONObject(0).getString("entry_count"));
        // Marks: "bank" with sequence 1 is saved, its second sense is not.
        assertEquals("{\"bank1\":\"1\",\"bank2\":\"0\",\"apple1\":\"0\"}",
                call("checkEntryMarkedStatusByAssembledIds", "cb", "[\"bank1\",\"bank2\",\"apple1\"]"));
        // Entry ids are checked the same way as assembled ids: 5006 is one of the saved entries,
        // 5007 is not.
        assertEquals("{\"5006\":\"1\",\"5007\":\"0\"}", call("checkEntryMarkedStatusByEntryIds", "cb", "[\"5006\",\"5007\"]"));
        assertEquals("{\"hasNewWord\":\"1\"}", call("hasNewWord", "cb", 7));
    }

    @Test
    public void changingFromThePage() throws Exception {
        page.exec(DB, "setWordCardData", entries("app", "apple", "bank", "book").toString(), "", "0");
        JSONObject apple = entries("apple").getJSONObject(0).put("is_remember", "1");
        // A card can also be named by its entry id "a" with "o" set to -1. 5001 is the entry id of
        // "app", so both "app" and "apple" end up memorized.
        JSONObject byEntryId = new JSONObject().put("a", "5001").put("o", "-1").put("is_remember", "1");
        page.exec(DB, "setIsmemorized", "cb", new JSONArray().put(apple).put(byEntryId).toString());
        // Filter 1 lists only memorized cards.
        assertEquals(List.of("app", "apple"), cards(1, 1, 0, 10, "", ""));
        assertEquals("2", new JSONObject(call("searchAllFolderInfo", "cb")).getString("memorizedCount"));

        page.exec(DB, "deleteWordCardData", entries("bank").toString());
        assertEquals("{\"bank1\":\"0\"}", call("checkEntryMarkedStatusByAssembledIds", "cb", "[\"bank1\"]"));
        // Deleting "bank" drops the first folder's count from 4 to 3.
        assertEquals("3", new JSONObject(call("searchAllFolderInfo", "cb")).getJSONArray("folder").getJSONObject(0).getString("entry_count"));

        // Deleting folder 1 answers n1 and removes every card in it. Deleting it a second time
        // finds nothing and answers n0.
        assertEquals("n1", call("deleteWordCardFolder", "cb", "1"));
        assertEquals("n0", call("countWordCardAllNums", "cb"));
        assertEquals("n0", call("deleteWordCardFolder", "cb", "1"));
    }

    @Test
    public void filtersOrdersAndTypes() throws Exception {
        // Save times are in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        save("app", now - 400, 0);
        save("bank", now - 300, 0);
        save("applyfor", now - 100 * 24 * 3600, 0);
        save("book", now - 100, 1);
        save("แอป", now - 200, 1);
        // Re-saving "app" (three saves in all) and "applyfor" (two) raises their search counts and
        // moves their recent time forward.
        save("app", now - 50, 0);
        save("applyfor", now - 60, 0);
        save("app", now - 40, 0);

        // Not memorized, each order: recent, oldest, level, search count, random.
        assertEquals(List.of("app", "apply for", "bank"), cards(0, 0, 0, 10, "", ""));
        // Oldest order uses the first save time: "apply for" was first saved 100 days back, before
        // "app" at now-400 and "bank" at now-300.
        assertEquals(List.of("apply for", "app", "bank"), cards(0, 1, 0, 10, "", ""));
        assertEquals(List.of("bank", "app", "apply for"), cards(0, 2, 0, 10, "", ""));
        // Search count order: "app" was saved 3 times, "apply for" 2 times and "bank" once.
        assertEquals(List.of("app", "apply for", "bank"), cards(0, 3, 0, 10, "", ""));
        assertEquals(Set.of("app", "apply for", "bank"), Set.copyOf(cards(0, 4, 0, 10, "", "")));
        assertEquals(List.of("book", "แอป"), cards(1, 0, 0, 10, "", ""));
        assertEquals(List.of("apply for", "app", "bank", "แอป", "book"), cards(2, 1, 0, 10, "", ""));
        // From the oldest-first list of all five cards, start 1 and end 3 select positions 1 and
        // 2, so end is exclusive.
        assertEquals(List.of("app", "bank"), cards(2, 1, 1, 3, "", ""));
        // Types: recent (90 days, not memorized, this dictionary), basic (level 2), memorized.
        assertEquals(List.of("app", "bank"), cards(2, 1, 0, 10, "recent", ""));
        assertEquals(List.of("bank"), cards(2, 1, 0, 10, "basic", ""));
        assertEquals(List.of("book"), cards(2, 1, 0, 10, "memorized", ""));
        // Learnable counts hold to this dictionary's cards, "all words" too.
        assertEquals("n4", call("countWordCardLearnableNums", "cb", "", "", 4, 2));
        assertEquals("n3", call("countWordCardLearnableNums", "cb", "", "folder", 4, 0));
        assertEquals("n2", call("countWordCardLearnableNums", "cb", "", "recent", 4, 0));
    }

    private void save(String key, long time, int memorized) throws Exception {
        JSONObject entry = entries(key).getJSONObject(0);
        // Inserts directly with the entry id, assembled id, entry JSON, the entry's "h" and "p"
        // fields, the given save time, 0 and the memorized flag.
        LineDictWordCardDBManager.getInstence().insertWordCard(entry.getString("a"), CommonUtil.generateAssembledId(entry),
                entry.toString(), entry.getInt("h"), entry.getString("p"), time, 0, memorized);
    }

    @Test
    public void fullFolderOpensTheNext() throws Exception {
        JSONArray thousand = new JSONArray();
        for (int i = 0; i < 1000; i++) {
            // Each copy gets its own entry id and word, so the thousand rows stay distinct cards.
            thousand.put(entries("app").getJSONObject(0).put("a", "x" + i).put("b", "w" + i));
        }
        LineDictWordCardDBManager.getInstence().batchInsertWordCard(thousand);
        // The 1001st card does not fit in the first folder, so the page save opens folder "2".
        page.exec(DB, "setWordCardData", entries("book").toString(), "", "0");

        // Folder names use the same yyyyMMdd form of today, and the second folder of the day gets
        // the suffix "(1)".
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        JSONArray folders = new JSONObject(call("searchAllFolderInfo", "cb")).getJSONArray("folder");
        assertEquals(2, folders.length());
        for (int i = 0; i < 2; i++) {
            JSONObject folder = folders.getJSONObject(i);
            // The folders are told apart by folder_id, so the check holds whatever order they are
            // listed in.
            boolean second = folder.getString("folder_id").equals("2");
            assertEquals(second ? "1" : "1000", folder.getString("entry_count"));
            assertEquals(second ? today + "(1)" : today, folder.getString("folder_name"));
        }
        assertEquals(List.of("book"), cards(2, 0, 0, 10, "folder", "2"));
        // Deleting the second folder removes only "book", leaving the 1000 cards of folder 1.
        assertEquals("n1", call("deleteWordCardFolder", "cb", "2"));
        assertEquals("n1000", call("countWordCardAllNums", "cb"));
    }
}

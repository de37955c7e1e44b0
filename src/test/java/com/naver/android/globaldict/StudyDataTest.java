/*
 * Tests the study-data actions of the word-card plugin. Each call returns nothing at once, and its
 * answer arrives later as one frame on the page, which study() waits for by pulling and resting
 * the device. Cards are saved through setWordCardData first. The tests then check which entry ids,
 * levels and words come back, that book's assembled id is sent to the test server's getentryid
 * endpoint, that the DB answers when the host cannot be reached, and how a stored reminder card is
 * ordered and cleared. tearDown clears the static current-dictionary field.
 */
package com.naver.android.globaldict;

import static com.naver.android.globaldict.WordCardTest.entries;
import static com.naver.android.globaldict.WordCardTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.AppRunner;

/** Study data: the five study-data actions, answered later from the server (WordsUpUtil) or the DB. */
@RunWith(AppRunner.class)
public class StudyDataTest {
    private static final String DB = "GlobalDictWordCardDBManager";
    private Bridge page;

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        page = WordCardTest.openMainPage();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CommonUtil.class, "CURRENT_DICT_TYEP", null);
    }

    /** Calls a study-data action: nothing comes at once, the list comes once the worker is done. */
    private JSONArray study(String action, Object... args) throws Exception {
        // An immediate answer would mean the action ran in line; the result has to come only
        // through a later frame.
        assertTrue(page.exec(DB, action, args).isEmpty());
        List<String> frames = page.pull();
        // Polls up to twenty times, letting background work run between pulls; exactly one frame
        // is expected, and its payload is the JSON array.
        for (int i = 0; i < 20 && frames.isEmpty(); i++) {
            host.Device.rest();
            frames = page.pull();
        }
        assertEquals(1, frames.size());
        return new JSONArray(Bridge.payload(frames.get(0)));
    }

    private static Set<String> ids(JSONArray list) throws Exception {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("a"));
        }
        return ids;
    }

    @Test
    public void studyDataFromThePage() throws Exception {
        JSONArray cards = entries("app", "apple", "book");
        // The book card keeps only its assembled id; the getentryid request below shows book1 was
        // sent to the server, and the result holds 5008 for it.
        cards.getJSONObject(2).remove("a"); // a card saved with its assembled id only
        page.exec(DB, "setWordCardData", cards.toString(), "", "0");
        AppRunner.server().clearRequests();

        assertEquals(Set.of("5001", "5002", "5008"), ids(study("getStudyDataByRandomWordCardEntryId", "cb", 3, 0, 4, "", "")));
        assertTrue(AppRunner.server().getRequests("/linedict/enth/getentryid").get(0).params().get("assembleIds").contains("book1"));
        // 5008 counts as marked, so the check answers 1 for it.
        assertEquals("{\"5008\":\"1\"}", Bridge.payload(page.exec(DB, "checkEntryMarkedStatusByEntryIds", "cb", "[\"5008\"]").get(0)));

        // Each card's h field is its level, so both cards drawn here must be at level 0.
        JSONArray levelZero = study("getStudyDataByLevelRandom", "cb", 2, 0);
        assertEquals(2, levelZero.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("0", levelZero.getJSONObject(i).getString("h"));
        }
        // Assigned ids come back in the order given, 5009 then 5003.
        assertEquals(List.of("look", "application"), words(study("getStudyDataByAssignedEntryIds", "cb", "[\"5009\",\"5003\"]").toString()));
        // With 5001 and 5002 excluded, only 5008 is left.
        assertEquals(Set.of("5008"), ids(study("reloadStudyDataByRandomWordCardEntryId", "cb", "[\"5001\",\"5002\"]", 0, 4, "", "")));
        JSONArray reloaded = study("reloadStudyDataByLevelRandom", "cb", "[\"5002\"]", 2);
        assertEquals(1, reloaded.length());
        assertEquals("2", reloaded.getJSONObject(0).getString("h"));
        // Excluding 5002 yields a different level-2 card.
        assertNotEquals("5002", reloaded.getJSONObject(0).getString("a"));
        // Without excluded ids none is excluded.
        assertEquals("2", study("reloadStudyDataByLevelRandom", "cb", JSONObject.NULL, 2).getJSONObject(0).getString("h"));
    }

    @Test
    public void serverDownFallsBackToTheDb() throws Exception {
        page.exec(DB, "setWordCardData", entries("app", "apple", "applyfor").toString(), "", "0");
        // All words in level order: from the server first, which fills the studydata cache.
        assertEquals(List.of("apple", "app", "apply for"), words(study("getStudyDataByRandomWordCardEntryId", "cb", 3, 2, 2, "", "").toString()));
        String host = AppConfigUtil.getInstance().getHostUrl();
        // Port 1 on localhost makes the server calls fail, so the same calls must be answered from
        // the DB; finally puts the earlier host back for later tests.
        ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mHostUrl", "http://127.0.0.1:1/linedict");
        try {
            assertEquals(List.of("apple", "app", "apply for"), words(study("getStudyDataByRandomWordCardEntryId", "cb", 3, 2, 2, "", "").toString()));
            // Of the saved cards only apple is at level 2, so asking for five returns one.
            assertEquals(List.of("apple"), words(study("getStudyDataByLevelRandom", "cb", 5, 2).toString()));
        } finally {
            ReflectionHelpers.setField(AppConfigUtil.getInstance(), "mHostUrl", host);
        }
    }

    @Test
    public void reminderCardComesFirst() throws Exception {
        GlobalDictApplication app = GlobalDictApplication.getGlobalDictApplication();
        // The reminder card is placed before the assigned cards and is cleared once it has been
        // delivered.
        app.setReminderData(entries("look").getJSONObject(0));
        assertEquals(List.of("look", "app", "apple"), words(study("getStudyDataByAssignedEntryIds", "cb", "[\"5001\",\"5002\"]").toString()));
        assertNull(app.getReminderData());
        // When the reminder is already one of the assigned ids it is not repeated: apple comes
        // first and app follows.
        app.setReminderData(entries("apple").getJSONObject(0));
        assertEquals(List.of("apple", "app"), words(study("getStudyDataByAssignedEntryIds", "cb", "[\"5001\",\"5002\"]").toString()));
    }
}

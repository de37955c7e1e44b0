/*
 * Covers the reminder flow from an alarm or broadcast into WordsUpReminderService, and on to the
 * WordsUpReminderActivity card the service starts. It also covers the notification that card posts
 * and the tap's path through LaunchActivity into MainActivity. setUp drops the word-card DB
 * singleton, selects enth and clears the requests AppRunner.server() recorded. saveCards inserts
 * cards from the enth data file, optionally marking them memorized by entry id. runService takes a
 * service through create and one start, rests the device until it stops itself, and returns the
 * activity it started; describe turns that activity's intent into "h category pushType".
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.receiver.WordsUpReminderReceiver;
import com.naver.android.globaldict.service.WordsUpReminderService;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DownLoadUtil;
import com.naver.android.globaldict.util.SoundPoolManager;
import com.naver.android.globaldict.util.WordsUpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.AppRunner;

/** The reminder service, the reminder card with its notification and buttons, and the reminder sounds. */
@RunWith(AppRunner.class)
public class WordsUpReminderTest {
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        ReflectionHelpers.setStaticField(LineDictWordCardDBManager.class, "mLineDictWordCardManager", null);
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor()
                .putString("setting_values", "{\"currentDict\":\"enth\"}").commit();
        CommonUtil.getCurrentDictTypeAndSyc();
        AppRunner.server().clearRequests();
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** The stand-in's enth entries of these keys. */
    private static JSONArray entries(String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/dbRes/enth/enth_ordered.ifo"))) {
            String[] col = line.split("\t", 5);
            // Matching lines are collected in file order, not in the order the keys are given.
            if (List.of(keys).contains(col[0])) out.put(new JSONObject(col[4]));
        }
        return out;
    }

    private static void saveCards(boolean memorized, String... keys) throws Exception {
        JSONArray cards = entries(keys);
        LineDictWordCardDBManager.getInstence().batchInsertWordCard(cards);
        // memorized is part of the loop condition, so with false no card is marked.
        for (int i = 0; memorized && i < cards.length(); i++) {
            LineDictWordCardDBManager.getInstence().setWordCardMemorizedByEntryId(cards.getJSONObject(i).getString("a"), 1);
        }
    }

    /** Runs the service until it stops itself; the activity it started, or null. */
    private static Intent runService(Intent intent) throws Exception {
        ServiceController<WordsUpReminderService> service = Robolectric.buildService(WordsUpReminderService.class, intent).create();
        // The foreground notification is already posted on create, before any start command
        // arrives.
        assertEquals("general_channel", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        service.startCommand(0, 1);
        // At most 30 rests; the assertion below fails if the service has not stopped by then.
        for (int i = 0; i < 30 && !shadowOf(service.get()).isStoppedBySelf(); i++) host.Device.rest();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Null when the service stopped without starting an activity.
        Intent started = shadowOf(service.get()).getNextStartedActivity();
        service.destroy();
        return started;
    }

    private Intent fromReceiver(String type) {
        Intent action = new Intent(WordsUpReminderReceiver.WORDSUP_REMINDER_ACTION).putExtra(WordsUpUtil.WORDS_UP_REMINDER_TYPE_TAG, type);
        app.sendBroadcast(action);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver answers the broadcast by starting the service. That start intent, carrying
        // the type extra, is what the caller runs.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WordsUpReminderService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** What the reminder sounds' pool has played. */
    private static List<?> playedSounds() {
        SoundPool pool = ReflectionHelpers.getField(SoundPoolManager.getSingleInstance(), "sp");
        // Both field names are read by reflection, from SoundPoolManager and from the SoundPool
        // shadow.
        return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
    }

    private static String describe(Intent card) throws Exception {
        assertEquals(WordsUpReminderActivity.class.getName(), card.getComponent().getClassName());
        JSONObject item = new JSONObject(card.getStringExtra("studyData"));
        return item.getString("h") + " " + card.getStringExtra("studyDataCategory") + " " + card.getStringExtra("studyDataPushType");
    }

    @Test
    public void alarmStartsTheServiceWhichShowsAWordCardOnTheReminderCard() throws Exception {
        saveCards(false, "apple");
        WordsUpUtil.issueWordsUpRemindersBySettings(new JSONObject("{\"wordsupReminder\":\"open\",\"wordsupReminderPeriods\":"
                + "[{\"type\":\"0\",\"timer\":[{\"hour\":\"7\",\"min\":\"0\"}]}]}"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the one type-0 alarm starts the service, whose start intent is then run.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));

        Intent card = runService(shadowOf(app).getNextStartedService());
        // The card shows "apple": its "h" is 2, its category allwords and its push type pushtype1.
        assertEquals("2 allwords pushtype1", describe(card));
        assertEquals("5002", new JSONObject(card.getStringExtra("studyData")).getString("a"));
        // The service fetched the card's full entry by its id 5002 before starting the card.
        assertEquals("/linedict/enth/selectentrybyids?entry_ids=5002", AppRunner.server().getRequests("/linedict/enth/selectentrybyids").get(0).uri());

        WordsUpReminderActivity shown = Robolectric.buildActivity(WordsUpReminderActivity.class, card).setup().get();
        String text = ((TextView) shown.findViewById(R.id.reminder_study_data_content)).getText().toString();
        // Either the English or the Thai text of the entry counts.
        assertTrue(text, text.contains("apple") || text.contains("แอปเปิล"));
    }

    @Test
    public void withNoCardsTheBasicReminderOnceAWeekAndWithNoMatchingCardTheFullestLevel() throws Exception {
        // With no cards saved, type "0" shows the basic reminder. A second run right after starts
        // nothing, since that reminder is shown once a week.
        assertEquals("2 basic pushtype0", describe(runService(fromReceiver("0"))));
        assertNull(runService(fromReceiver("0")));

        saveCards(true, "applyfor", "lookout", "apple");
        // With every saved card memorized, the service asks for one wordbook entry of type 0 and
        // shows an expert card.
        assertEquals("0 expert pushtype1", describe(runService(fromReceiver("0"))));
        assertTrue(AppRunner.server().getRequests("/linedict/enth/selectwordbookentry").stream()
                .anyMatch(r -> r.uri().endsWith("?wordbook_type=0&page_size=1")));
    }

    @Test
    public void aStartWithNoTypeStopsAndTwoStartsLeaveNoWakeLockHeld() throws Exception {
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().remove("setting_values").commit();
        // With the settings removed and no type extra, the service stops without starting an
        // activity.
        assertNull(runService(new Intent(app, WordsUpReminderService.class)));

        ServiceController<WordsUpReminderService> service = Robolectric.buildService(WordsUpReminderService.class, fromReceiver("1")).create();
        // Two start commands before it stops: after destroy the static wake lock must not be held.
        service.startCommand(0, 1).startCommand(0, 2);
        for (int i = 0; i < 30 && !shadowOf(service.get()).isStoppedBySelf(); i++) host.Device.rest();
        service.destroy();
        assertFalse(ReflectionHelpers.<PowerManager.WakeLock>getStaticField(WordsUpReminderService.class, "wordsupWakeLock").isHeld());
    }

    @Test
    public void cardShowsAFormAndPostsTheNotificationWhoseTapBringsTheCardFirstToMainActivity() throws Exception {
        // getString(0) yields the entry object as JSON text, which is how the card receives it.
        String apple = entries("apple").getString(0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        int played = playedSounds().size();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reminder = new Intent(app, WordsUpReminderActivity.class).putExtra("studyData", apple)
                .putExtra("studyDataCategory", "basic").putExtra("studyDataPushType", "pushtype1");
        Map<String, String> forms = new TreeMap<>();
        WordsUpReminderActivity card = null;
        Intent tap = null;
        // The card chooses its form on each build, so building repeats (up to 60 times) until
        // three distinct forms have been seen. cancelAll beforehand makes get(0) this build's
        // notification.
        for (int i = 0; i < 60 && forms.size() < 3; i++) {
            notifications.cancelAll();
            card = Robolectric.buildActivity(WordsUpReminderActivity.class, reminder).setup().get();
            String text = ((TextView) card.findViewById(R.id.reminder_study_data_content)).getText().toString();
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("general_channel", notification.getChannelId());
            assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(apple, tap.getStringExtra("studyData"));
            // Keyed by studyDataPushDataType; each value joins the card text, step type and click
            // name.
            forms.put(tap.getStringExtra("studyDataPushDataType"), text + "|" + tap.getStringExtra("studyDataStepType") + "|" + tap.getStringExtra("studyNclickName"));
        }
        assertEquals("{type1=Do you remember this word?\napple [ˈæpəl]\n(          )|step2|wua.study1, "
                + "type2=I eat an (_____) every day.\nฉันกินแอปเปิลทุกวัน|step1|wua.study2, "
                + "type3=Which word means \"แอปเปิล,ผลแอปเปิล\"?|step2|wua.study3}", forms.toString());
        host.Device.rest();
        // In vibrate mode the card vibrates for 500 ms and plays no sound.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(played, playedSounds().size());

        // Right opens LaunchActivity with the notification's extras, in a new task as the system
        // starts the notification's; left closes the card.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        buttons.getChildAt(1).performClick();
        Intent study = shadowOf(card).getNextStartedActivity();
        // Intents are compared by their string plus their extras, since Intent equality is by
        // reference and toString does not list the extra values.
        assertEquals(new Intent(tap).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toString() + tap.getExtras(), study.toString() + study.getExtras());
        buttons.getChildAt(0).performClick();
        assertTrue(card.isFinishing());

        // The tap, on a later start: the extras reach MainActivity, whose study list then starts with the card.
        app.getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("RESOURCE_DOWNLOAD_COMPLETE", true).commit();
        CommonUtil.setInstalledAppVerCode(CommonUtil.getAppVersionCode(app));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        Intent toMain = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Bridge page = new Bridge(main.getCurrentShownWebview());
        // Requests one study card with the arguments 3 and 1. The answer comes later, so frames
        // are pulled after each rest, up to 30 times.
        page.exec("GlobalDictWordCardDBManager", "getStudyDataByLevelRandom", "cb", 3, 1);
        List<String> frames = page.pull();
        for (int i = 0; i < 30 && frames.isEmpty(); i++) {
            host.Device.rest();
            frames = page.pull();
        }
        // The list starts with entry 5002, the card from the notification.
        assertEquals("5002", new JSONArray(Bridge.payload(frames.get(0))).getJSONObject(0).getString("a"));
    }

    @Test
    public void pageActionPlaysTheReminderSoundOnlyWhenTheRingerIsNormal() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bridge page = new Bridge(main.getCurrentShownWebview());
        int played = playedSounds().size();

        // Silent and vibrate modes play nothing; only the normal-mode call adds a sound.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        page.exec("CommonUtilPlugin", "playReminderSound", "Correct");
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        page.exec("CommonUtilPlugin", "playReminderSound", "Correct");
        host.Device.rest();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        page.exec("CommonUtilPlugin", "playReminderSound", "Correct");
        // Rests until a sound is recorded or 30 rests have passed.
        for (int i = 0; i < 30 && playedSounds().size() == played; i++) host.Device.rest();

        assertEquals(played + 1, playedSounds().size());
        // playReminderSound never vibrates, not even in vibrate mode.
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}

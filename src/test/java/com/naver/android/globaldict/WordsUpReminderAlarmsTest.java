/*
 * Checks the daily reminder alarms that WordsUpUtil schedules from the settings JSON. They are
 * reached through the settings page's setSettingValues action, through boot and user-present
 * broadcasts, or by calling issueWordsUpRemindersBySettings directly. store commits settings under
 * "setting_values" and re-syncs the current dictionary, while issue also schedules alarms from the
 * same JSON. alarms summarizes every scheduled alarm as a map sorted by request code, checking
 * along the way that each alarm repeats daily, wakes the device, starts WordsUpReminderService in
 * the foreground and fires within the next day.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.naver.android.globaldict.service.WordsUpReminderService;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.WordsUpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import standin.AppRunner;

/** Reminder alarms from the settings (page and boot) and the rules that pick them. */
@RunWith(AppRunner.class)
public class WordsUpReminderAlarmsTest {
    /**
     * The object is left open; callers append more fields and the closing brace.
     */
    private static final String OPEN = "{'currentDict':'enth','wordsupReminder':'open'";
    /**
     * Two type-1 times and one type-0 time, which the tests expect as request codes 1 and 2 for
     * type 1 and 11 for type 0.
     */
    private static final String PERIODS = ",'wordsupReminderPeriods':[{'type':'1','timer':[{'hour':'9','min':'30'},{'hour':'21','min':'0'}]},"
            + "{'type':'0','timer':[{'hour':'12','min':'0'}]}]";
    /**
     * Six times, one more than the five that are kept.
     */
    private static final String SIX_TIMERS = ",'wordsupReminderTimer':[{'hour':'1','min':'1'},{'hour':'2','min':'2'},{'hour':'3','min':'3'},"
            + "{'hour':'4','min':'4'},{'hour':'5','min':'5'},{'hour':'6','min':'6'}]";

    private ShadowAlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        host.Device.setUp();
        store("{'currentDict':'enth'}");
        alarmManager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Settings JSON written with single quotes. */
    private static String json(String settings) {
        // Every single quote becomes a double quote, so settings written this way cannot hold an
        // apostrophe inside a value.
        return settings.replace('\'', '"');
    }

    private static void store(String settings) {
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", json(settings)).commit();
        CommonUtil.getCurrentDictTypeAndSyc();
    }

    private static void issue(String settings) throws Exception {
        store(settings);
        WordsUpUtil.issueWordsUpRemindersBySettings(new JSONObject(json(settings)));
    }

    /** Request code to "type@HH:mm" of each alarm, checked to be a daily wake-up starting the service at its next time. */
    private String alarms() {
        Map<Integer, String> out = new TreeMap<>();
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            Intent intent = operation.getSavedIntent();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The trigger must be the next occurrence of the time. The minute of slack below now
            // admits a time that falls in the current minute.
            assertTrue(alarm.getTriggerAtMs() > now - 60000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
            assertTrue(operation.isForegroundService());
            assertEquals(WordsUpReminderService.class.getName(), intent.getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The type extra and the trigger's local time, for example "1@09:30".
            out.put(operation.getRequestCode(), String.format("%s@%02d:%02d", intent.getStringExtra(WordsUpUtil.WORDS_UP_REMINDER_TYPE_TAG),
                    at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        // The TreeMap sorts by request code, so the string compares stably whatever order the
        // alarms were scheduled in.
        return out.toString();
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling the main looper runs the registered receivers before the caller reads the alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsPageSetsADailyAlarmPerReminderTimeAndClosingCancelsThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bridge page = new Bridge(main.getCurrentShownWebview());

        page.exec("CommonUtilPlugin", "setSettingValues", json(OPEN + PERIODS + "}"));
        assertEquals("{1=1@09:30, 2=1@21:00, 11=0@12:00}", alarms());

        // Same periods with the reminder closed, so the page's settings change cancels all three
        // alarms.
        page.exec("CommonUtilPlugin", "setSettingValues", json("{'currentDict':'enth','wordsupReminder':'close'" + PERIODS + "}"));
        assertEquals("{}", alarms());
    }

    @Test
    public void bootIssuesTheStoredRemindersAndOtherActionsOnlyAfterTheirInterval() throws Exception {
        store(OPEN + ",'wordsupReminderTimer':[{'hour':'8','min':'5'}],'wordsupReminderType':'2'}");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Boot schedules from the stored timer list, with type "2" taken from wordsupReminderType.
        assertEquals("{1=2@08:05}", alarms());

        store("{'currentDict':'enth','wordsupReminder':'close'}");
        broadcast(Intent.ACTION_USER_PRESENT);
        // A user-present broadcast right after boot does nothing, so the closed setting has not
        // yet cancelled the alarm.
        assertEquals("{1=2@08:05}", alarms());

        // Moving the stored registration time 30 hours back puts it past the interval, so the next
        // user-present broadcast re-reads the settings and cancels.
        long thirtyHoursAgo = System.currentTimeMillis() - 30 * 3600 * 1000L;
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putLong("REGISTER_NOTI_TIME", thirtyHoursAgo).commit();
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals("{}", alarms());
    }

    @Test
    public void remindersAreSetOnlyForEnthWithTheReminderOpen() throws Exception {
        // An open reminder under the enid dictionary schedules nothing, and under enth with no
        // wordsupReminder field also nothing.
        issue("{'currentDict':'enid','wordsupReminder':'open'" + PERIODS + "}");
        assertEquals("{}", alarms());
        issue("{'currentDict':'enth'" + PERIODS + "}");
        assertEquals("{}", alarms());
    }

    @Test
    public void periodsWinOverTheTimerListWhichKeepsFiveTimesOfOneType() throws Exception {
        issue(OPEN + PERIODS + SIX_TIMERS + ",'wordsupReminderType':'2'}");
        assertEquals("{1=1@09:30, 2=1@21:00, 11=0@12:00}", alarms());
        // With the periods list empty, the timer list is used: only its first five times are kept,
        // all of type "2".
        issue(OPEN + ",'wordsupReminderPeriods':[]" + SIX_TIMERS + ",'wordsupReminderType':'2'}");
        assertEquals("{1=2@01:01, 2=2@02:02, 3=2@03:03, 4=2@04:04, 5=2@05:05}", alarms());
        // With no wordsupReminderType, the timer list's alarms get type "0".
        issue(OPEN + SIX_TIMERS + "}");
        assertEquals("{1=0@01:01, 2=0@02:02, 3=0@03:03, 4=0@04:04, 5=0@05:05}", alarms());
    }
}

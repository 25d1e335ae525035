/*
 * Checks that PSLocalNotification schedules Lua's notifications as AlarmManager alarms keyed by
 * request code. The ids are also recorded as a comma-separated string under __ps-notify-key__ in
 * Cocos2dxHelper's storage. Firing an alarm's PendingIntent shows a notification with the same id,
 * and tapping it opens SplashActivity. Removal cancels both the alarm and the notification and
 * updates the recorded ids. The second test checks the trigger time and repeat interval for a
 * 30-day delay and for yearly, monthly and weekly alarms at 00:00.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.obletec.XyGame.twgp.SplashActivity;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/** Lua's local notifications become alarms; a firing alarm shows its notification. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * One day in milliseconds; the L makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private XyGame game;

    @Before
    public void startGame() {
        game = AppHost.startGame();
    }

    /**
     * Finds the scheduled alarm whose PendingIntent request code equals the notification id.
     * Returns null once that alarm has been cancelled.
     */
    private ScheduledAlarm alarm(int id) {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    private static Calendar todayAtMidnight() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String recordedIds() {
        // Null when the key is absent, as after removing all notifications.
        return Cocos2dxHelper.getStringForKey("__ps-notify-key__", null);
    }

    @Test
    public void alarmsAreRecordedFireTheirNotificationAndAreRemoved() throws PendingIntent.CanceledException {
        long now = System.currentTimeMillis();
        PSLocalNotification.addLocalNotificationFromNow(1, "体力已满", "快回来", 600);
        PSLocalNotification.addLocalNotificationDaily(2, "签到", "每日签到", 0, 0);
        // 600 s from now, so the trigger lies between 600000 ms after the start time and 600000 ms
        // after this moment.
        assertTrue(alarm(1).triggerAtTime >= now + 600000 && alarm(1).triggerAtTime <= System.currentTimeMillis() + 600000);
        // An interval of 0 means a one-shot alarm.
        assertEquals(0, alarm(1).interval);
        // Today's 00:00 has passed: from tomorrow's, every day.
        assertEquals(todayAtMidnight().getTimeInMillis() + DAY, alarm(2).triggerAtTime);
        assertEquals(DAY, alarm(2).interval);
        // The ids are recorded in the order they were added.
        assertEquals("1,2", recordedIds());

        // Sending the alarm's intent plays the alarm firing, and idling lets its receiver run.
        alarm(1).operation.send();
        AppHost.idle(0);
        Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("体力已满", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快回来", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This plays the player tapping the notification.
        shown.contentIntent.send();
        assertEquals(SplashActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        PSLocalNotification.removeLocalNotification(1);
        // Removing an id that was never added, 7, changes nothing.
        PSLocalNotification.removeLocalNotification(7);
        assertNull(alarm(1));
        // The shown notification for id 1 is cancelled along with its alarm, which leaves none.
        assertEquals(0, shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("2", recordedIds());

        PSLocalNotification.removeAllLocalNotifications();
        assertNull(alarm(2));
        assertNull(recordedIds());
    }

    @Test
    public void thirtyDaysFromNowWeeklyMonthlyAndYearlyAlarmsFallAtTheirNextTimeAndRepeatByTheirPeriod() {
        long now = System.currentTimeMillis();
        // 30 days in seconds is 2592000, still within int range. The trigger is compared in
        // milliseconds as 30 * DAY.
        PSLocalNotification.addLocalNotificationFromNow(9, "t", "x", 30 * 24 * 60 * 60);
        assertTrue(alarm(9).triggerAtTime >= now + 30 * DAY);

        // Yearly on 1 January, monthly on the 1st, at 00:00: both passed, so the next ones.
        PSLocalNotification.addLocalNotificationFreely(10, "t", "x", 1, 1, 1, 0, 0);
        PSLocalNotification.addLocalNotificationFreely(11, "t", "x", 2, 0, 1, 0, 0);
        Calendar first = todayAtMidnight();
        first.set(Calendar.DAY_OF_YEAR, 1);
        long thisYear = first.getTimeInMillis();
        first.add(Calendar.YEAR, 1);
        assertEquals(first.getTimeInMillis(), alarm(10).triggerAtTime);
        // A yearly alarm repeats by the length of this year, 365 or 366 days, measured between the
        // two 1 Januarys.
        assertEquals(first.getTimeInMillis() - thisYear, alarm(10).interval);
        first = todayAtMidnight();
        first.set(Calendar.DAY_OF_MONTH, 1);
        long thisMonth = first.getTimeInMillis();
        first.add(Calendar.MONTH, 1);
        assertEquals(first.getTimeInMillis(), alarm(11).triggerAtTime);
        // A monthly alarm repeats by the length of the current month, for example 31 days in
        // January.
        assertEquals(first.getTimeInMillis() - thisMonth, alarm(11).interval);

        // Weekly: the weekday of a date in January 2016 (3 January was a Sunday); the next such day
        // at 00:00 falls within tomorrow (its weekday) and a week from today (today's, passed).
        for (int days : new int[] {1, 7}) {
            Calendar day = todayAtMidnight();
            day.add(Calendar.DAY_OF_MONTH, days);
            // Day d names 2016-01-d, so 2 plus DAY_OF_WEEK (Sunday is 1) names the same weekday. A
            // Wednesday, for example, is 4, which gives 6, and 6 January 2016 was a Wednesday.
            PSLocalNotification.addLocalNotificationFreely(20 + days, "t", "x", 3, 1, 2 + day.get(Calendar.DAY_OF_WEEK), 0, 0);
            assertEquals(day.getTimeInMillis(), alarm(20 + days).triggerAtTime);
            // Weekly alarms repeat every seven days.
            assertEquals(7 * DAY, alarm(20 + days).interval);
        }
    }
}

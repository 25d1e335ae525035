/*
 * Schedules, tracks and cancels local notifications through AlarmManager. Each add method builds a
 * broadcast Intent for PSReceiver with action LOCAL_NOTIFY and a Bundle of display data, and wraps
 * it in a PendingIntent whose request code is notifyId. It records the id in a comma-separated
 * list kept through Cocos2dxHelper, then sets a one-shot or repeating alarm. init must be called
 * first; until then mContext is null and every public method returns at once.
 * removeLocalNotification cancels one alarm by id and drops it from the list, while
 * removeAllLocalNotifications cancels every recorded id and then every shown notification.
 */
package org.cocos2dx.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PSLocalNotification {

    private static final String TAG = PSLocalNotification.class.getSimpleName();

    /**
     * Storage key for the comma-separated list of scheduled ids, such as 3,5,12;
     * removeAllLocalNotifications reads this list to find the alarms to cancel.
     */
    private static final String CONFIG_NOTIFY_KEY = "__ps-notify-key__";

    /**
     * Set by init and used as the context for every system service and PendingIntent; null means
     * init has not run.
     */
    private static Context mContext = null;

    /**
     * These values come from init and are copied into each notification Bundle.
     */
    private static String mStartActivityName = null;

    private static String mAppName = null;
    private static String mNotifyIcon = null;

    public static void init(Context ctx, String startActivity, String appName, String iconName) {
        mContext = ctx;
        mStartActivityName = startActivity;
        mAppName = appName;
        mNotifyIcon = iconName;
    }

    /**
     * Reads the stored list, skips empty tokens, applies the add or the remove and writes the list
     * back. The LinkedHashSet keeps first-seen order and drops duplicates. Example: a stored 3,5
     * stays 3,5 after adding 5, and becomes 5 after removing 3.
     */
    private static void recordNotify(int id, boolean add) {
        String idsStr = Cocos2dxHelper.getStringForKey(CONFIG_NOTIFY_KEY, "");
        // Splitting an empty string yields no tokens, so an unset key starts from an empty set.
        String[] oriIds = TextUtils.split(idsStr, ",");
        LinkedHashSet<String> ids = new LinkedHashSet<String>(oriIds.length + 1);
        for (String oriId : oriIds) {
            if (oriId.length() > 0) {
                ids.add(oriId);
            }
        }

        if (add) {
            ids.add(String.valueOf(id));
        } else {
            ids.remove(String.valueOf(id));
        }

        idsStr = TextUtils.join(",", ids);
        Cocos2dxHelper.setStringForKey(CONFIG_NOTIFY_KEY, idsStr);
    }

    /**
     * Parses every stored id, skipping empty or non-numeric tokens, then clears the key and
     * returns the ids. Returns null when the key reads as null.
     */
    private static List<Integer> clearAllNotify() {
        String idsStr = Cocos2dxHelper.getStringForKey(CONFIG_NOTIFY_KEY, null);
        if (idsStr != null) {
            String[] oriIds = TextUtils.split(idsStr, ",");
            List<Integer> ids = new ArrayList<Integer>(oriIds.length);
            for (String oriId : oriIds) {
                try {
                    if (oriId.length() > 0) {
                        int val = Integer.parseInt(oriId);
                        ids.add(val);
                    }
                } catch (Exception e) {
                }
            }

            // The list is cleared before any alarm is cancelled, so the returned ids are the only
            // remaining record.
            Cocos2dxHelper.setStringForKey(CONFIG_NOTIFY_KEY, null);

            return ids;
        }
        return null;
    }


    /**
     * Fires once, time_second seconds from now.
     */
    public static void addLocalNotificationFromNow(int notifyId, String title, String text, int time_second) {

        if (null == mContext) {
            return;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                Intent notifyIntent = new Intent(mContext, PSReceiver.class);
                notifyIntent.setAction(PSReceiver.LOCAL_NOTIFY);
                // 放入捆绑数据
                Bundle notifyBundle = new Bundle();
                // Keys delivered to PSReceiver with the broadcast; ticker and appName both carry
                // mAppName.
                notifyBundle.putInt("id", notifyId);
                notifyBundle.putString("ticker", mAppName);
                notifyBundle.putString("title", title);
                notifyBundle.putString("text", text);
                notifyBundle.putString("iconName", mNotifyIcon);
                notifyBundle.putString("activityName", mStartActivityName);
                notifyBundle.putString("appName", mAppName);
                notifyIntent.putExtras(notifyBundle);

                // PendingIntent
                PendingIntent pIntent;
                // The request code notifyId keeps each id's PendingIntent distinct, because
                // intents that differ only in their extras match each other. FLAG_UPDATE_CURRENT
                // lets a repeat call with the same id replace the extras and the alarm instead of
                // adding a second one.
                pIntent = PendingIntent.getBroadcast(mContext
                        , notifyId
                        , notifyIntent
                        , PendingIntent.FLAG_UPDATE_CURRENT);

                if (pIntent != null) {
                    // The id is recorded before the alarm is set, so removeAllLocalNotifications
                    // can find it.
                    recordNotify(notifyId, true);

                    // Multiplying by 1000L keeps the arithmetic in long; for example, 90 seconds
                    // fires 90000 ms after now.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_second * 1000L, pIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "addLocalNotificationFromNow error!", e);
            }
        }
    }

    /**
     * Repeats every 24 hours at hourOfDay:minute local time.
     */
    public static void addLocalNotificationDaily(final int notifyId, final String title, final String text
            , final int hourOfDay, final int minute) {

        if (null == mContext) {
            return;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                Intent notifyIntent = new Intent(mContext, PSReceiver.class);
                notifyIntent.setAction(PSReceiver.LOCAL_NOTIFY);
                // 放入捆绑数据
                Bundle notifyBundle = new Bundle();
                notifyBundle.putInt("id", notifyId);
                notifyBundle.putString("ticker", mAppName);
                notifyBundle.putString("title", title);
                notifyBundle.putString("text", text);
                notifyBundle.putString("iconName", mNotifyIcon);
                notifyBundle.putString("activityName", mStartActivityName);
                notifyBundle.putString("appName", mAppName);
                notifyIntent.putExtras(notifyBundle);

                // PendingIntent
                PendingIntent pIntent = PendingIntent.getBroadcast(mContext
                        , notifyId
                        , notifyIntent
                        , PendingIntent.FLAG_UPDATE_CURRENT);

                if (pIntent != null) {
                    recordNotify(notifyId, true);

                    // Takes today's date in the default time zone, replaces the time of day and
                    // zeroes the seconds and milliseconds.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.setTimeZone(TimeZone.getDefault());
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long selectTime = calendar.getTimeInMillis();

                    long dayMillSec = 1L * 24 * 60 * 60 * 1000;

                    // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
                    if (System.currentTimeMillis() > selectTime) {
                        // Example: called at 21:00 for 08:30, today's 08:30 has already passed, so
                        // the first alarm moves to 08:30 tomorrow.
                        selectTime += dayMillSec;
                    }

                    // 每天同一时间定时执行
                    am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, dayMillSec, pIntent);
                }

            } catch (Exception e) {
                Log.e(TAG, "addLocalNotificationDaily error!", e);
            }
        }
    }

    /**
     * @param calType 本地推送类型 1：每年重复，2：每月重复，3：每周重复
     */
    public static void addLocalNotificationFreely(int notifyId, String title, String text,
                                                  final int calType, final int month,
                                                  final int day, final int hourOfDay,
                                                  final int minute) {

        // calType 1 repeats yearly on month/day, 2 monthly on day, and 3 weekly on the weekday
        // that month/day fell on in 2016; any other value repeats daily. month is 1-based.
        if (null == mContext) {
            return;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                Intent notifyIntent = new Intent(mContext, PSReceiver.class);
                notifyIntent.setAction(PSReceiver.LOCAL_NOTIFY);
                // 放入捆绑数据
                Bundle notifyBundle = new Bundle();
                notifyBundle.putInt("id", notifyId);
                notifyBundle.putString("ticker", mAppName);
                notifyBundle.putString("title", title);
                notifyBundle.putString("text", text);
                notifyBundle.putString("iconName", mNotifyIcon);
                notifyBundle.putString("activityName", mStartActivityName);
                notifyBundle.putString("appName", mAppName);
                notifyIntent.putExtras(notifyBundle);

                // PendingIntent
                PendingIntent pIntent = PendingIntent.getBroadcast(mContext
                        , notifyId
                        , notifyIntent
                        , PendingIntent.FLAG_UPDATE_CURRENT);

                if (pIntent != null) {
                    recordNotify(notifyId, true);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.setTimeZone(TimeZone.getDefault());
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    long periodPushDayTime = 24 * 60 * 60 * 1000;

                    if (calType == 1) {
                        // Calendar months count from 0, so month 3 becomes 2, which is March.
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);

                        // The period is the gap from this year's date to the same date next year,
                        // 365 or 366 days in milliseconds. The year is then restored so the first
                        // alarm stays in this year.
                        long firstMillis = calendar.getTimeInMillis();
                        int curYear = calendar.get(Calendar.YEAR);
                        calendar.set(Calendar.YEAR, curYear + 1);
                        periodPushDayTime = calendar.getTimeInMillis() - firstMillis;
                        calendar.set(Calendar.YEAR, curYear);

                    } else if (calType == 2) {

                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        long firstMillis = calendar.getTimeInMillis();

                        int curYear = calendar.get(Calendar.YEAR);
                        int curMonth = calendar.get(Calendar.MONTH);

                        // Month 11 is December, so the next month rolls over to January of the
                        // following year; December 15 to January 15 gives a 31-day period. Year
                        // and month are restored afterwards.
                        if (curMonth + 1 > Calendar.DECEMBER) {
                            calendar.set(Calendar.YEAR, curYear + 1);
                            calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        } else {
                            calendar.set(Calendar.MONTH, curMonth + 1);
                        }
                        periodPushDayTime = calendar.getTimeInMillis() - firstMillis;

                        calendar.set(Calendar.YEAR, curYear);
                        calendar.set(Calendar.MONTH, curMonth);

                    } else if (calType == 3) {
                        // One week in milliseconds, 604800000, which fits in an int.
                        periodPushDayTime = 7 * 24 * 60 * 60 * 1000;

                        int curYear = calendar.get(Calendar.YEAR);
                        int curDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        int curDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                        // Only the weekday of month/day is used, read from the year 2016; the date
                        // itself is discarded.
                        calendar.set(Calendar.YEAR, 2016);
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);

                        int setDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        int setDayActuralOfYear;

                        // diff is how many days today's weekday is past the target weekday. Below
                        // day 350 of the year, a positive diff moves to that weekday next week and
                        // a negative one to later this week; from day 350 on, each result is one
                        // week earlier. Example: today is day 100, a Wednesday (4), and the target
                        // is Monday (2), so diff 2 gives day 105.
                        int diff = curDayOfWeek - setDayOfWeek;

                        if (diff > 0) {
                            if (curDayOfYear < 350) {
                                setDayActuralOfYear = curDayOfYear - diff + 7;
                            } else {
                                setDayActuralOfYear = curDayOfYear - diff;
                            }
                        } else if (diff < 0) {
                            if (curDayOfYear < 350) {
                                setDayActuralOfYear = curDayOfYear - diff;
                            } else {
                                setDayActuralOfYear = curDayOfYear - diff - 7;
                            }
                        } else {
                            setDayActuralOfYear = curDayOfYear;
                        }


                        calendar.set(Calendar.YEAR, curYear);
                        // Keeps the time of day set above, on the computed day of this year.
                        calendar.set(Calendar.DAY_OF_YEAR, setDayActuralOfYear);

                        setDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                        System.out.println("dayofweek:" + setDayOfWeek + "  year:" + calendar.get(Calendar.YEAR)
                                + "  month:" + calendar.get(Calendar.MONTH)
                                + "  day:" + calendar.get(Calendar.DAY_OF_MONTH));


                    } else {
                        // A calType outside 1 to 3 falls back to a period of one day.
                        periodPushDayTime = 1L * 24 * 60 * 60 * 1000;
                    }

                    long selectTime = calendar.getTimeInMillis();

                    // 如果当前时间大于设置的时间，那么就从下一个周期的设定时间开始
                    if (System.currentTimeMillis() > selectTime) {
                        // A first time that has already passed moves on by one period. The weekly
                        // date can land before today, so it may take a second step.
                        selectTime += periodPushDayTime;
                        if (calType == 3
                                && System.currentTimeMillis() > selectTime) {
                            selectTime += periodPushDayTime;
                        }
                    }

                    am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, periodPushDayTime, pIntent);
                }

            } catch (Exception e) {
                Log.e(TAG, "addLocalNotificationDaily error!", e);
            }
        }
    }

    /**
     * Looks up the existing PendingIntent for notifyId with FLAG_NO_CREATE, so nothing new is
     * created; only a PendingIntent that is found gets cancelled and removed from the stored list.
     */
    public static void removeLocalNotification(int notifyId) {

        if (null == mContext) {
            return;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent notifyIntent = new Intent(mContext, PSReceiver.class);
            notifyIntent.setAction(PSReceiver.LOCAL_NOTIFY);

            PendingIntent pIntent = PendingIntent.getBroadcast(mContext
                    , notifyId
                    , notifyIntent
                    , PendingIntent.FLAG_NO_CREATE);


            if (pIntent != null) {
                am.cancel(pIntent);

                recordNotify(notifyId, false);
            }

            // Runs even when no alarm was found, and removes a notification already shown under
            // notifyId.
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(notifyId);
            }
        }
    }

    public static void removeAllLocalNotifications() {
        if (null == mContext) {
            return;
        }

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            List<Integer> ids = clearAllNotify();
            if (ids != null) {
                // Rebuilds the same action, component and request code used when scheduling, so
                // the lookup matches even without the extras.
                for (int id : ids) {
                    Intent notifyIntent = new Intent(mContext, PSReceiver.class);
                    notifyIntent.setAction(PSReceiver.LOCAL_NOTIFY);

                    PendingIntent pIntent = PendingIntent.getBroadcast(mContext
                            , id
                            , notifyIntent
                            , PendingIntent.FLAG_NO_CREATE);


                    if (pIntent != null) {
                        am.cancel(pIntent);
                    }
                }
            }
            cancelAllNotify();
        }
    }

    /**
     * Removes every notification this app has shown; scheduled alarms stay set.
     */
    public static void cancelAllNotify() {
        if (null == mContext) {
            return;
        }

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}

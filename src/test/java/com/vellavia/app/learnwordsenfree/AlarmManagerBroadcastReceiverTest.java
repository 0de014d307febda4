/*
 * Robolectric tests for the reminder receiver, checking that it keeps exactly one daily wake-up
 * alarm, posts one reminder notification when that alarm fires, and registers the alarm again on
 * boot. Each test drives the receiver through the application's AlarmManager and
 * NotificationManager and then reads their shadows back. The alarm's PendingIntent is a broadcast
 * to the receiver itself, so firing it and idling the main looper sends control back into the
 * receiver. After both the alarm and the boot broadcast, the tests expect the wake lock to have
 * been released.
 */
package com.vellavia.app.learnwordsenfree;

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
import android.os.Looper;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that the receiver reads Robolectric's clock
@org.robolectric.annotation.Config(instrumentedPackages = "com.vellavia.app.learnwordsenfree")
public class AlarmManagerBroadcastReceiverTest {
    /**
     * Robolectric gives each test a fresh application, so every test starts with no scheduled
     * alarms and no notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The list is read anew on each call, so it reflects every setAlarm or broadcast made before
     * the call.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void setAlarmRegistersOneDailyAlarmFromTomorrowAtHalfPastOne() {
        // 09:00, while today's 13:30 is still ahead
        Calendar now = Calendar.getInstance();
        now.set(2030, Calendar.MARCH, 10, 9, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Sets Robolectric's clock, which the instrumented receiver reads for the current time.
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());

        new AlarmManagerBroadcastReceiver().setAlarm(app);
        // A second call must still leave one alarm, so setting the alarm again replaces the
        // earlier registration instead of adding another.
        new AlarmManagerBroadcastReceiver().setAlarm(app);

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        Calendar first = Calendar.getInstance();
        // Expected first trigger from 10 March 09:00 is 11 March 13:30, the next day, even though
        // 13:30 today has not passed yet.
        first.set(2030, Calendar.MARCH, 11, 13, 30, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(first.getTimeInMillis(), alarm.getTriggerAtMs());
        // The alarm repeats every INTERVAL_DAY, which is 86,400,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsTheReminderThatOpensMain() throws Exception {
        new AlarmManagerBroadcastReceiver().setAlarm(app);
        for (int i = 0; i < 2; i++) {
            // The same alarm fires twice, and each send is delivered when the main looper idles.
            alarms().get(0).operation.send();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Two firings still leave a single notification, because both are posted under id 1 and
        // the second replaces the first.
        assertEquals(1, shadowOf(notifications()).size());
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals(Config.notifTitle, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Config.notifMsg, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.logo, n.getSmallIcon().getResId());
        // Auto-cancel means the notification is removed when the user taps it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bootSetsTheAlarmAgainWithoutNotification() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Checks the manifest: the first receiver that answers BOOT_COMPLETED is this receiver
        // class.
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);

        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms().size());
        // On boot the receiver only schedules the alarm, and no notification with id 1 is posted.
        assertNull(shadowOf(notifications()).getNotification(1));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}

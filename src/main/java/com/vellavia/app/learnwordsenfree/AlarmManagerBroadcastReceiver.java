/*
 * Schedules and answers a daily reminder alarm. On a boot broadcast the receiver re-arms the alarm
 * through setAlarm, because AlarmManager alarms are cleared on reboot. Any other broadcast,
 * including the alarm firing, posts the study reminder notification, which opens MainActivity. A
 * partial wake lock is held around both paths.
 */
package com.vellavia.app.learnwordsenfree;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        // Keeps the CPU awake until the release at the end of onReceive, so the device cannot
        // sleep before the alarm call or notification finishes.
        wl.acquire();

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.v(TAG, "BOOT_COMPLETED");
            AlarmManagerBroadcastReceiver lc_alarm = new AlarmManagerBroadcastReceiver();
            lc_alarm.setAlarm(context);
        }
        else{
            sendNotification(context);
        }

        wl.release();
	}
	public void setAlarm(Context context)
	{
        Log.v(TAG, "SetAlarm");
		Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

		
		// The target is 13:30:00 on the next calendar day, even if today's 13:30 is still ahead.
		// At 09:00 on the 5th, the first alarm is 13:30 on the 6th.
		cal.set(Calendar.HOUR_OF_DAY, 13);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DATE, 1); // --- Добавляем день
		long time = cal.getTimeInMillis();
		
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		intent.putExtra(ALARM_TEXT, Config.notifMsg);
		// The same request code and target class yield a matching PendingIntent on each call. The
		// cancel below therefore removes any earlier schedule, and only one daily repeat stays
		// active.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, 0);
		am.cancel(pendingIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, time
				, AlarmManager.INTERVAL_DAY, pendingIntent);
		Log.i(TAG, "Alarm set OK");
	}
	/**
	 * Serves as both the alarm request code and the notification id, so each new reminder replaces
	 * the previous one.
	 */
	private static final int NOTIFICATION_ID = 1;
    private static final String ALARM_TEXT = "alarmText";
    private static final String TAG = "A11-AMBR";
	private void sendNotification(Context context) {
        Log.d(TAG, "Preparing to send notification...: "+Config.notifTitle+" | "+Config.notifMsg);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.logo)
                .setTicker(Config.notifTitle)
                .setContentTitle(Config.notifTitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(Config.notifMsg))
                .setLights(0xff00ff00, 300, 1000)
                .setContentText(Config.notifMsg).setAutoCancel(true);
        // The durations are in milliseconds and alternate off and on: wait 250, vibrate 250, wait
        // 500, vibrate 250, wait 250.
        mBuilder.setVibrate(new long[] { 250, 250, 500, 250, 250 });

        //звук из настроек
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Falls back to the default ringtone when no default notification sound is available.
        if(notificationSound == null){
            notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        mBuilder.setSound(notificationSound);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        Log.d(TAG, "Notification sent successfully.");
    }
}

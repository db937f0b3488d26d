/*
 * Turns airplane mode on during a daily hour window from the settings and off outside it, using a
 * single wakeup alarm. resetAlarm cancels any pending alarm for this receiver and, when automatic
 * mode is on, sets the next one at the nearest window boundary. onReceive picks the mode from the
 * current hour and then calls resetAlarm, so each firing schedules the next one.
 */
package com.eltaria.battery.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.calretro.common.Settings;

public class AirplaneAlarm extends BroadcastReceiver {

	public static void resetAlarm(Context context) {
		Calendar calendar = Calendar.getInstance();

		// The request code and explicit intent are the same on every call, so this PendingIntent
		// matches the earlier one and cancel below removes it before a new alarm is set.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
				context, AirplaneAlarm.class), 0);

		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);

		Settings settings = new Settings(context);
		if (settings.getBoolean("battery.airplane.automatic")) {
			int current = calendar.get(Calendar.HOUR_OF_DAY);
			// Zeroing the minute, second and millisecond makes the target an exact hour boundary
			// once the hour is set.
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// The window is [start, end) in whole hours and needs start < end. Inside it, the
			// alarm goes to today's end hour; before it to today's start hour; after it to
			// tomorrow's start hour. E.g. start 1, end 6: at 3:40 it fires at 6:00, at 22:15 at
			// 1:00 next day.
			if (current >= settings
					.getInt("battery.airplane.start")
					&& current < settings
							.getInt("battery.airplane.end")) {
				calendar.set(Calendar.HOUR_OF_DAY,
						settings.getInt("battery.airplane.end"));
			} else {
				// Past the end hour, today's start hour has already gone, so the day is moved
				// forward before the hour is set.
				if (current >= settings.getInt("battery.airplane.end"))
					calendar.add(Calendar.DAY_OF_YEAR, 1);
				calendar.set(
						Calendar.HOUR_OF_DAY,
						settings.getInt("battery.airplane.start"));
			}

			// RTC_WAKEUP fires at wall-clock time even while the device sleeps.
			alarmMgr.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pi);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Settings settings = new Settings(context);
		if (settings.getBoolean("battery.airplane.automatic")) {
			int current = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// This is the same hour test resetAlarm uses, so the mode chosen matches the boundary
			// that just fired.
			if (current >= settings
					.getInt("battery.airplane.start")
					&& current < settings
							.getInt("battery.airplane.end")) {
				enableAirplaneMode(context);
			} else {
				disableAirplaneMode(context);
			}
		}
		// This runs even when automatic mode is off, and in that case it only cancels the alarm.
		resetAlarm(context);
	}

	@SuppressWarnings("deprecation")
	private void enableAirplaneMode(Context context) {
		// The system setting is written first, then the airplane-mode broadcast carries the new
		// state so listeners learn of the change; disableAirplaneMode mirrors this with 0 and
		// false.
		android.provider.Settings.System.putInt(
				context.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 1);

		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		intent.putExtra("state", true);
		context.sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	private void disableAirplaneMode(Context context) {
		android.provider.Settings.System.putInt(
				context.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 0);

		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		intent.putExtra("state", false);
		context.sendBroadcast(intent);
	}

}

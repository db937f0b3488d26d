/*
 * Background service that follows battery broadcasts, keeps running battery statistics in Settings
 * and drives the saver profile and the airplane alarm. onCreate sets up the settings observer,
 * corrects stored values, registers the battery receiver, starts aur and the profile monitor and
 * arms the alarm; onDestroy releases the monitor, aur, receiver and observer. Each battery
 * broadcast stores the level and charging state and refreshes widgets only when they change. It
 * also tracks the longest time off the charger and the temperature extremes.
 */
package com.eltaria.battery.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.Toast;

import com.eltaria.battery.R;
import com.eltaria.battery.aur.Aur;

import org.calretro.common.Settings;
import org.calretro.util.Log;

public class BatteryService extends Service implements Settings.Observer,
		ProfileMonitor.Handler {

	private ProfileMonitor monitor;
	private BatterySaverProfile saverProfile;
	private Settings settings;
	/**
	 * True once this service has turned the saver profile on for low battery, so checkBatteryLow
	 * toggles it only once per crossing; it is held in memory only.
	 */
	private boolean lowBatteryEntered;
	/**
	 * Time in milliseconds of the last broadcast seen while charging, or of service creation.
	 */
	private long lastCharge;

	public static void start(Context context) {
		context = context.getApplicationContext();
		context.startService(new Intent(context, BatteryService.class));
	}

	private BroadcastReceiver m_batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int level = -1;
			if (rawlevel >= 0 && scale > 0) {
				// Level becomes a percentage, for example raw 45 with scale 50 gives 90; it stays
				// -1 if either extra is missing.
				level = rawlevel * 100 / scale;
			}

			int plugged = intent
					.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Only AC and USB count as charging, so any other plug value, including a missing one
			// (-1), counts as unplugged.
			boolean charging = ((plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB));

			log.log("onReceive (level: %d, charge: %b)", level, charging);

			// checkBatteryLow runs before the new state is stored.
			if (settings.getBoolean("runtime.battery.charging") != charging
					|| settings
							.getInt("runtime.battery.level") != level) {
				checkBatteryLow(level, charging);
				settings.setBoolean("runtime.battery.charging",
						charging);
				settings.setInt("runtime.battery.level", level);
				updateWidgets();
			}

			if (charging) {
				setLastChargeNow();
			} else {
				// For example, with lastCharge at 1000 and now at 61000, 60000 is stored if it
				// beats the stored maxtime.
				computeMaxBatteryTime();
			}

			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			int totalCapacity = settings
					.getInt("runtime.battery.totalcap");
			int minTemp = settings
					.getInt("runtime.battery.mintemp");
			int maxTemp = settings
					.getInt("runtime.battery.maxtemp");

			// A temperature of -1 means the extra was missing and is skipped.
			if (temperature != -1 && minTemp > temperature) {
				settings.setInt("runtime.battery.mintemp",
						temperature);
			}
			if (temperature != -1 && maxTemp < temperature) {
				settings.setInt("runtime.battery.maxtemp",
						temperature);
			}
			// Keeps the highest voltage reading seen, under the totalcap key.
			if (totalCapacity < voltage) {
				settings.setInt("runtime.battery.totalcap",
						voltage);
			}

			aur.onBattery(charging, level);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Aur aur = new Aur();
	private Log log = new Log("BatteryService");

	@Override
	public void onProfileChanged(int profile) {
		// CUSTOM_MODE shows the disabled message; any other value shows the enabled one.
		Toast.makeText(
				getApplicationContext(),
				profile == ProfileMonitor.CUSTOM_MODE ? R.string.service_battery_saver_disabled
						: R.string.service_battery_saver_enabled,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDeviceSettingsChanged() {

	}

	@Override
	public void onInternetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only Wi-Fi connectivity is reported here, and onWiFi is called only when it is
		// connected.
		aur.onNet(ni.isConnected());
		if (ni.isConnected()) {
			aur.onWiFi();
		}
	}

	@Override
	public void onInternetDisconnected() {
		aur.onNoNet();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.log("onCreate");

		initSettings();
		setLastChargeNow();
		// A stored maxtime above this fixed limit is cleared to 0.
		if (settings.getLong("runtime.battery.maxtime") > 432000000L) {
			settings.setLong("runtime.battery.maxtime", 0L);
		}
		// A stored 0 is treated as unset, and MAX_VALUE lets the first real reading become the
		// minimum.
		if (settings.getInt("runtime.battery.mintemp") == 0) {
			settings.setInt("runtime.battery.mintemp",
					Integer.MAX_VALUE);
		}
		initBatteryReceiver();
		aur.init(this);
		monitor = new ProfileMonitor(this);
		monitor.init();
		monitor.setHandler(this);
		saverProfile = new BatterySaverProfile(this);

		AirplaneAlarm.resetAlarm(this);
	}

	private void setLastChargeNow() {
		lastCharge = now();
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private void computeMaxBatteryTime() {
		long newTime = now() - lastCharge;
		if (newTime > settings
				.getLong("runtime.battery.maxtime")) {
			settings.setLong("runtime.battery.maxtime", newTime);
		}
	}

	@Override
	public void onDestroy() {
		log.log("onDestroy");

		monitor.uninit();
		aur.uninit();
		uninitBatteryReceiver();
		uninitSettings();
		super.onDestroy();
	}

	@Override
	public void onPreferenceChanged(String key) {
		// Turning automatic mode on clears the flag so that an already-low battery enables the
		// profile at once. Turning it off leaves the profile as it is, because both branches of
		// checkBatteryLow need automatic mode.
		if (key.equals("battery.low.automatic")) {
			if (settings.getBoolean("battery.low.automatic")) {
				lowBatteryEntered = false;
			}
			checkBatteryLow(
					settings.getInt("runtime.battery.level"),
					settings.getBoolean("runtime.battery.charging"));
		} else if (key.equals("battery.airplane.automatic")) {
		}
	}

	private void initSettings() {
		settings = new Settings(this);
		settings.addObserver(this);
	}

	private void uninitSettings() {
		settings.removeObserver(this);
	}

	private void initBatteryReceiver() {
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(m_batteryReceiver, batteryFilter);
	}

	private void uninitBatteryReceiver() {
		unregisterReceiver(m_batteryReceiver);
	}

	private void updateWidgets() {
		Intent intent = new Intent();
		intent.setAction("org.perfect.ActionBatteryChanged");
		sendBroadcast(intent);
	}

	private void checkBatteryLow(int level, boolean charging) {
		int threshold = settings.getInt("battery.low.level");
		// An unknown level of -1 is at or below any non-negative threshold, so it counts as low
		// while unplugged. For example, with threshold 15, level 15 while unplugged enables the
		// profile once, and a later 16 disables it once.
		if (level <= threshold && !charging) {
			if (settings.getBoolean("battery.low.automatic")
					&& !lowBatteryEntered) {
				lowBatteryEntered = true;
				saverProfile.setEnabled(true);
			}
		} else {
			if (settings.getBoolean("battery.low.automatic")
					&& lowBatteryEntered) {
				lowBatteryEntered = false;
				saverProfile.setEnabled(false);
			}
		}
	}
}

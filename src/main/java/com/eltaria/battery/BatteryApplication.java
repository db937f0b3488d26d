/*
 * Registers default setting values when the application process starts, before any screen reads
 * them.
 */
package com.eltaria.battery;

import android.app.Application;

import com.eltaria.battery.core.SettingsContants;

import org.calretro.common.Settings;

public class BatteryApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		loadDefaultSettings();
	}
	
	private void loadDefaultSettings()
	{
		for (int i = 0; i < SettingsContants.SettingsTypes.length; i ++)
		{
			SettingsContants.SettingsType type = SettingsContants.SettingsTypes[i];
			// The key is "battery.profile" followed by the type's string form, so every setting
			// type defaults to on.
			Settings.setDefaultValue("battery.profile" + type, true);
		}
        // Speed 0 is the slowest chart interval, 5000 ms, in DashboardFragment.
        Settings.setDefaultValue("chart.query.speed", 0);
        Settings.setDefaultValue("battery.low.level", 30);
        Settings.setDefaultValue("battery.low.automatic", true);
        // The interval defaults 0 to 6 pass AirplaneIntervalDialog's range check.
        Settings.setDefaultValue("battery.airplane.start", 0);
        Settings.setDefaultValue("battery.airplane.end", 6);
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}

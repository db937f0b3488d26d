package com.eltaria.battery.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.calretro.common.Settings;

public class BatterySaverProfile {

	private DeviceSettings deviceSettings;
	private Settings settings;
	public List<SettingsContants.SettingsType> differences = new ArrayList<SettingsContants.SettingsType>();

	public BatterySaverProfile(Context context) {
		settings = new Settings(context);
		deviceSettings = new DeviceSettings(context);
	}

	public boolean isEnabledFast() {
		return settings.getBoolean("battery.profile.enabled");
	}

	/**
	 * True only if the profile flag is set and every type chosen for the profile is off. Chosen
	 * types still on replace the previous differences list.
	 */
	public boolean isEnabled() {
		boolean allEnabled = true;

		differences.clear();
		for (SettingsContants.SettingsType type : SettingsContants.SettingsTypes) {
			boolean profileEnabled = settings
					.getBoolean("battery.profile" + type);
			if (profileEnabled) {
				boolean set = !deviceSettings.getSettings(type);
				allEnabled &= set;

				if (!set) {
					differences.add(type);
				}
			}
		}

		return settings.getBoolean("battery.profile.enabled")
				& allEnabled;
	}

	public List<SettingsContants.SettingsType> getDifferences() {
		return differences;
	}

	public void setEnabled(boolean enable) {
		if (enable) {
			/* save current settings, then switch off those in the profile */
			// All types are saved before the next loop turns any off, so the saved values
			// predate the profile; a profile already on keeps the values saved when it began.
			if (!isEnabledFast()) {
				for (SettingsContants.SettingsType type : SettingsContants.SettingsTypes) {
					settings.setBoolean("battery.profile.prev" + type,
							deviceSettings.getSettings(type));
				}
			}
			for (SettingsContants.SettingsType type : SettingsContants.SettingsTypes) {
				boolean profileEnabled = settings
						.getBoolean("battery.profile" + type);
				if (profileEnabled)
					deviceSettings.setSettings(type, false);
			}
		} else {
			/* restore saved settings, except those found changed */
			for (SettingsContants.SettingsType type : SettingsContants.SettingsTypes) {
				// differences is filled only by isEnabled(); with no call since the last clear,
				// every saved value is restored.
				if (!differences.contains(type)) {
					deviceSettings.setSettings(
							type,
							settings.getBoolean("battery.profile.prev"
									+ type));
				}
			}
		}

		differences.clear();
		settings.setBoolean("battery.profile.enabled", enable);
	}

}

/*
 * Lists the toggle kinds DeviceSettings handles, along with two parallel arrays. SettingsTypes
 * gives the order the toggles are listed in, and SettingsTitles gives the string resource for each
 * one at the same index. Adding a type means adding an entry to both arrays in the same position.
 */
package com.eltaria.battery.core;

import com.eltaria.battery.R;

public class SettingsContants {

	public enum SettingsType {
		Wireless, DataNetworks, Bluetooth, AutoSync, AutoRotate, ScreenTimeout, ScreenLight, AudioTouchTone, AudioSelection, HapticFeedback
	};

	/**
	 * Same order as the enum declaration, so each entry's index equals its ordinal.
	 */
	public static SettingsType[] SettingsTypes = {
		SettingsType.Wireless, 
		SettingsType.DataNetworks, 
		SettingsType.Bluetooth, 
		SettingsType.AutoSync, 
		SettingsType.AutoRotate, 
		SettingsType.ScreenTimeout, 
		SettingsType.ScreenLight, 
		SettingsType.AudioTouchTone, 
		SettingsType.AudioSelection, 
		SettingsType.HapticFeedback
	};

	
	/**
	 * Entry i is the title for SettingsTypes[i]; the two arrays must keep the same length and
	 * order.
	 */
	public static int[] SettingsTitles = 
	{
		R.string.settings_wireless, 
		R.string.settings_datanetwork, 
		R.string.settings_bluetooth, 
		R.string.settings_autosync, 
		R.string.settings_autorotate, 
		R.string.settings_screentimeout, 
		R.string.settings_screenlight, 
		R.string.settings_audiotouchtones, 
		R.string.settings_audioselection, 
		R.string.settings_hapticfeedback
	};

	
	
	
}

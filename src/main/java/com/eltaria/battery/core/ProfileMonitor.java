/*
 * Watches system setting and connectivity changes, reports them through a Handler callback, and
 * tracks whether the battery saver profile is active. The constructor takes the starting profile
 * from BatterySaverProfile.isEnabled(). init registers a broadcast receiver for wifi, Bluetooth
 * and connectivity changes plus a content observer on all Settings.System values, and uninit
 * removes both. Each event runs onSettingsChanged, which recomputes the profile, reports a change
 * via onProfileChanged, and then calls onDeviceSettingsChanged if a handler is set. Events before
 * setHandler still update the tracked profile but are not reported.
 */
package com.eltaria.battery.core;

import static com.eltaria.battery.core.Strings.BATTERY_PROFILE_ENABLED;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.calretro.common.Settings;

public class ProfileMonitor {

	public static final int SAVER_MODE = 1;
	public static final int CUSTOM_MODE = 2;
	
	private BatterySaverProfile m_saverProfile;
	private Settings m_settings;
	private SettingsObserver m_settingsObserver;
	private BroadcastReceiver m_settingsReceiver;
	private Context m_context;
	private Handler m_handler;
	
	/**
	 * The last profile seen, compared on each event to detect a change.
	 */
	private int m_nCurrentProfile;
	
	public interface Handler {
		public void onProfileChanged(int profile);
		public void onInternetConnected();
		public void onInternetDisconnected();
		public void onDeviceSettingsChanged();
	}
	
	public ProfileMonitor(Context context) {
		
		m_context = context;
		
		m_settings = new Settings(context);
		
		m_saverProfile = new BatterySaverProfile(context);
		
		// The no-argument android.os.Handler binds to the constructing thread's Looper, so
		// onChange runs on that thread and the constructor must run on a thread that has one.
		m_settingsObserver = new SettingsObserver(new android.os.Handler());
		m_settingsReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			         // A missing EXTRA_NO_CONNECTIVITY counts as connected.
			         boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			         if(m_handler != null) {
			        	 if(noConnectivity)
			        		 m_handler.onInternetDisconnected();
			        	 else
			        		 m_handler.onInternetConnected();
			         }
				}
				
				// Every received action, including wifi and Bluetooth state changes, also runs the
				// profile check.
				onSettingsChanged();
			}
		};
		m_nCurrentProfile = m_saverProfile.isEnabled() ? SAVER_MODE : CUSTOM_MODE;
	}
	
	public void init() {

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// A registration failure is ignored, so the monitor keeps working from the content
		// observer alone.
		try {
			m_context.registerReceiver(m_settingsReceiver, intentfilter);
		} catch (Exception e) { }

		// The true argument also reports changes under child URIs, so a change to any system
		// setting triggers onSettingsChanged.
		m_context.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, m_settingsObserver);
		
	}
	
	public void uninit() {

		m_context.getContentResolver().unregisterContentObserver(m_settingsObserver);

		try {
			m_context.unregisterReceiver(m_settingsReceiver);
		} catch(Exception e) {}
	}
	
	public void setHandler(Handler handler) {
		m_handler = handler;
	}

	protected void onSettingsChanged() {
		
		int newProfile = SAVER_MODE;
		
		if(!m_saverProfile.isEnabled()){
			newProfile = CUSTOM_MODE;
		}
		if(m_nCurrentProfile != newProfile) {
			m_nCurrentProfile = newProfile;
			// With BATTERY_PROFILE_ENABLED set, a switch to CUSTOM_MODE also calls
			// setEnabled(false) on the saver profile.
			if(m_settings.getBoolean(BATTERY_PROFILE_ENABLED)) {
				if(newProfile == CUSTOM_MODE)
					m_saverProfile.setEnabled(false);
			}
			if(m_handler != null)
				m_handler.onProfileChanged(m_nCurrentProfile);
		}
		if(m_handler != null)
			m_handler.onDeviceSettingsChanged();
	}

	
	
	private class SettingsObserver extends ContentObserver {

		public boolean deliverSelfNotifications() {
	        return super.deliverSelfNotifications();
	    }

		SettingsObserver(android.os.Handler handler) {
             super(handler);
        }

        
        @Override
	    public void onChange(boolean selfChange) {
	        super.onChange(selfChange);
	        // Routes every system-settings change into the same profile check the broadcast
	        // receiver uses.
	        onSettingsChanged();
	    }
    }
}

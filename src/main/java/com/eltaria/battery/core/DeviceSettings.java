/*
 * Reads and switches Android device features as on/off flags: wifi, mobile data, Bluetooth, master
 * auto-sync, auto-rotate, screen timeout, backlight, dial-pad tones, sound effects and haptic
 * feedback. getSettings and setSettings route a SettingsType to one protected getter/setter pair,
 * and each pair reads or writes a system service or a Settings.System value, logging exceptions
 * instead of throwing them. Screen timeout and backlight are handled differently. Switching either
 * one off first stores the current value in the app's Settings store under a PREVIOUS_* key.
 * Switching it on writes that stored value back, so an off call must come before the matching on
 * call for there to be anything to restore.
 */
package com.eltaria.battery.core;

import static com.eltaria.battery.core.Strings.PREVIOUS_BRIGHTNESS_TYPE;
import static com.eltaria.battery.core.Strings.PREVIOUS_BRIGHTNESS_VALUE;
import static com.eltaria.battery.core.Strings.PREVIOUS_SCREEN_TIMEOUT;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.calretro.common.Settings;
import org.calretro.util.Log;

import com.eltaria.battery.core.SettingsContants.SettingsType;

public class DeviceSettings {

	/**
	 * Timeout threshold in milliseconds (15000 = 15 s). A timeout at or below this counts as off,
	 * and this is the value written when timeout is switched off.
	 */
	public static final int MINIMUM_TIMEOUT = 15000;
	/**
	 * Manual brightness level at or below which the backlight counts as off; it is also the level
	 * written when the backlight is switched off.
	 */
	public static final int MINIMUM_BACKLIGHT = 30;
	
	private Context context;
	private Log m_log = new Log("DeviceSettings");
	/**
	 * App-level store that keeps the saved timeout and brightness between an off call and the
	 * later on call.
	 */
	private Settings settings;
	
	public DeviceSettings(Context context) {
		this.context = context;
		this.settings = new Settings(context);
	}

	/**
	 * Any exception is swallowed and gives false, including the NullPointerException a null type
	 * raises in the switch; a type with no case also falls through to false.
	 */
	public boolean getSettings(SettingsType type) {
		
		try {
			switch (type) {

			case AudioSelection:
				return getAudioSelection();

			case AudioTouchTone:
				return getAudioTouchTone();

			case AutoRotate:
				return getAutoRotate();

			case AutoSync:
				return getAutosync();

			case Bluetooth:
				return getBluetooth();

			case DataNetworks:
				return getDataNetwork();

			case HapticFeedback:
				return getHapticFeedback();

			case ScreenLight:
				return getScreenLight();

			case ScreenTimeout:
				return getScreenTimeout();

			case Wireless:
				return getWireless();
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * There is no try here, so a null type throws from the switch. Each setter handles its own
	 * failures.
	 */
	public void setSettings(SettingsType type, boolean value) {
		
		switch (type) {

		case AudioSelection:
			setAudioSelection(value);
			break;

		case AudioTouchTone:
			setAudioTouchTone(value);
			break;

		case AutoRotate:
			setAutoRotate(value);
			break;

		case AutoSync:
			setAutoSync(value);
			break;

		case Bluetooth:
			setBluetooth(value);
			break;

		case DataNetworks:
			setDataNetwork(value);
			break;

		case HapticFeedback:
			setHapticFeedback(value);
			break;

		case ScreenLight:
			setScreenLight(value);
			break;

		case ScreenTimeout:
			setScreenTimeout(value);
			break;

		case Wireless:
			setWireless(value);
			break;

		}
	}

	
	/**
	 * Returns the current availability of the wireless network
	 */
	protected boolean getWireless() {

        // Starts false so a missing service or a failed call reports wifi as off.
        boolean bEnabled = false; 
		try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
            if(wifiMgr != null)
            	bEnabled = wifiMgr.isWifiEnabled();
		} catch (Exception ex) {
            m_log.logException(ex);
		}
    	m_log.log ("getWireless: %b", bEnabled);
        return bEnabled;
	}

	/**
	 * Sets the state of the wireless network
	 */
	protected void setWireless(boolean value) {
		m_log.log ("setWireless enabled = %b", value);
		
		try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
            if(wifiMgr != null)
            	wifiMgr.setWifiEnabled(value);
		} catch (Exception ex) {
            m_log.logException(ex);
		}
	}

	
	

	/**
	 * Returns the current state of the data network preference
	 */
	protected boolean getDataNetwork() {
    	
        boolean bEnabled = false; 
        
		
		// Reaches the private mService field of the runtime ConnectivityManager class and calls
		// getMobileDataEnabled on it by reflection. If the field or method is absent or blocked,
		// the failure is logged and the result stays false.
		try{
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Field iConnectivityManagerField;
			// getDeclaredField only looks in that exact class, not its superclasses.
			iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
		    
		    iConnectivityManagerField.setAccessible(true);
		    Object iConnectivityManager = iConnectivityManagerField.get(conman);
		    Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
		    Method getMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
		    getMobileDataEnabledMethod.setAccessible(true);

		    // Make the method call.
		    bEnabled = (Boolean)getMobileDataEnabledMethod.invoke(iConnectivityManager);

		}
        catch (Exception ex) {
            m_log.logException(ex);
		}
        
        return bEnabled;
	}
	
	/**
	 * Sets the state of the data network preference
	 */
	
	protected void setDataNetwork(boolean value) {
		
		try{
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Field iConnectivityManagerField;
			// Same reflective path as getDataNetwork; failures are logged and leave the setting
			// untouched.
			iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
		    
		    iConnectivityManagerField.setAccessible(true);
		    Object iConnectivityManager = iConnectivityManagerField.get(conman);
		    Class<?> iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
		    // The method is looked up with a primitive boolean parameter, and invoke unboxes the
		    // autoboxed value to match it.
		    Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		    setMobileDataEnabledMethod.setAccessible(true);

		    // Make the method call.
		    setMobileDataEnabledMethod.invoke(iConnectivityManager, value);
            
		} catch (Exception ex) {
            m_log.logException(ex);
		}
	}
	
	
	

	/**
	 * Returns the current state of the bluetooth adapter
	 */
	protected boolean getBluetooth() {
        boolean bEnabled = false; 
		try {
			// getDefaultAdapter returns null on devices without Bluetooth, which is reported as
			// off.
			BluetoothAdapter bluetoothMgr = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothMgr != null)
            {
            	bEnabled = bluetoothMgr.isEnabled();
            }
		} catch (Exception ex) {
            m_log.logException(ex);
		}
    	m_log.log ("getBluetooth: %b", bEnabled);
        return bEnabled;
	}
	

	
	/**
	 * Sets the state of the bluetooth adapter
	 */
	protected void setBluetooth(boolean value) {
		m_log.log ("setBluetooth enabled = %b", value);
		
		try {
			BluetoothAdapter bluetoothMgr = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothMgr != null)
            {
            	// enable and disable only start the change; the adapter may still be in its old
            	// state when this method returns.
            	if(value)
            		bluetoothMgr.enable();
            	else
            		bluetoothMgr.disable();
            }
            
		} catch (Exception ex) {
            m_log.logException(ex);
		}
	}
	
	
	
	
	/**
	 * Returns the current state of the master auto sync preference
	 */
	protected boolean getAutosync() {
        boolean bEnabled = false; 
		try {
			// Reads the global sync switch, not any per-account setting.
			bEnabled = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception ex) {
            m_log.logException(ex);
		}
    	m_log.log ("getAutosync: %b", bEnabled);
        return bEnabled;
	}

	/**
	 * Sets the state of the master auto sync preference
	 */
	protected void setAutoSync(boolean value) {
		m_log.log ("setAutosync enabled = %b", value);
		
		try {
			ContentResolver.setMasterSyncAutomatically(value);
		} catch (Exception ex) {
            m_log.logException(ex);
		}
	}
	
	
	
	
	
	/**
	 * Returns the current state of the auto rotate preference
	 */
	protected boolean getAutoRotate() {

		// Starts at 0 so an unreadable setting reports false; only exactly 1 counts as enabled.
		int nEnabled = 0;
		try {
	    	nEnabled = android.provider.Settings.System.getInt(
	            context.getContentResolver(),
	            android.provider.Settings.System.ACCELEROMETER_ROTATION);

	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
    	m_log.log ("getAutoRotate: %b", (nEnabled == 1));
		return (nEnabled == 1);
	}

	
	/**
	 * Sets the state of the auto rotate preference
	 */
	protected void setAutoRotate(boolean value) {
		m_log.log ("setAutoRotate enabled = %b", value);
		
		try {
	    	// Stored as 1 or 0, the form getAutoRotate tests for.
	    	android.provider.Settings.System.putInt(
	                context.getContentResolver(),
	                android.provider.Settings.System.ACCELEROMETER_ROTATION,
	                value ? 1 : 0
	            );

	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
	}
	
	
	
	
	/**
	 * Returns the current state of the screen timeout value
	 */
	protected boolean getScreenTimeout() {

		// Defaults to MINIMUM_TIMEOUT so a failed read reports off, because 15000 is not greater
		// than 15000.
		int nTimeout = MINIMUM_TIMEOUT;
		try {
	    	nTimeout = android.provider.Settings.System.getInt(
	            context.getContentResolver(),
	            android.provider.Settings.System.SCREEN_OFF_TIMEOUT);

	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
		// For example, 30000 gives true, 15000 gives false, and -1 ('never') gives true.
		boolean result = ((nTimeout > MINIMUM_TIMEOUT) || nTimeout == -1);
    	m_log.log ("getScreenTimeout: %b", result);
		return result;
	}
	

	/**
	 * Sets the state of the screen timeout value
	 */
	protected void setScreenTimeout(boolean value) {
		m_log.log ("setScreenTimeout enabled = %b", value);
		
		// Kept at MINIMUM_TIMEOUT on the off path, so switching off writes 15000 ms.
		int nTimeout = MINIMUM_TIMEOUT;
		// Does nothing when the state already matches. This stops an on request made while already
		// on from replacing the current timeout with the stored one.
		if(getScreenTimeout() != value) {

			if(value) {
				nTimeout = settings.getInt(PREVIOUS_SCREEN_TIMEOUT);
			} 
			else {
				try {
			    	// Reads the current timeout so it can be saved before the short value replaces
			    	// it.
			    	int nTempTimeout = android.provider.Settings.System.getInt(
			            context.getContentResolver(),
			            android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			    	
					// Anything above 10 hours is treated as 'never'
					if(nTempTimeout > 36000000)
						nTempTimeout = -1;
					
					// Only save if this is the > 15secs or 'ON'
					if((nTempTimeout > MINIMUM_TIMEOUT) || nTempTimeout == -1) {
						// For example, 60000 is saved as is and 72000000 (20 h) is saved as -1. A
						// value of 10000 is not saved, so any earlier saved value is kept.
						settings.setInt(PREVIOUS_SCREEN_TIMEOUT, nTempTimeout);
					}

			    } catch (Exception ex) {
			    	// A read failure goes to stderr rather than m_log, and the write below still
			    	// runs.
			    	System.err.println(ex);
			    }
			}
			// Writes either the restored timeout or MINIMUM_TIMEOUT, whichever the branch above
			// chose.
			try {
		    	android.provider.Settings.System.putInt(
		                context.getContentResolver(),
		                android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
		                nTimeout
		            );

		    } catch (Exception ex) {
	            m_log.logException(ex);
		    }	
		}
		
	
	}


	
	
	
	
	
	
	
	
	
	/**
	 * Returns whether the screen backlight is above the low manual level
	 */
	@SuppressWarnings("deprecation")
	protected boolean getScreenLight() {

		// Stays false if either read fails.
		boolean bEnabled = false;
		try {
	        int brightnessMode = android.provider.Settings.System.getInt(context.getContentResolver(), 
	        		android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
	        
	        int brightnessLevel = android.provider.Settings.System.getInt(context.getContentResolver(), 
	        		android.provider.Settings.System.SCREEN_BRIGHTNESS);

	        m_log.log("getScreenLight [mode = %d, level = %d]",brightnessMode, brightnessLevel);

			// Counts as off only in manual mode at level 30 or below. Manual 25 gives false,
			// manual 100 gives true, and automatic mode at any level gives true.
			bEnabled = !(brightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
					&& brightnessLevel <= MINIMUM_BACKLIGHT);
	
		} catch (Exception ex) {
	        m_log.logException(ex);
		}
		m_log.log ("getScreenLight: %b", bEnabled);
		
		return bEnabled;
	}
	
	
	/**
	 * Sets the state of the screen backlight
	 */
	@SuppressWarnings("deprecation")
	protected void setScreenLight(boolean value) {
		m_log.log ("setScreenLight enabled = %b", value);
		
		// if we are coming from an off state and want to reset the light ...
		if(getScreenLight() != value) {
			
			try {
				
				if(value) {
						
					// Loads the mode and level saved by the last off call.
					int brightnessMode = settings.getInt(PREVIOUS_BRIGHTNESS_TYPE);
					int brightnessLevel = settings.getInt(PREVIOUS_BRIGHTNESS_VALUE);

					m_log.log("setScreenLight [oldmode = %d, oldvalue = %d]",brightnessMode, brightnessLevel);
						
					// A stored level of -1 counts as nothing to restore and leaves brightness
					// unchanged.
					if(brightnessLevel != -1)
					{
					    // Mode is restored before level, matching the order of the off path.
					    android.provider.Settings.System.putInt(context.getContentResolver(), 
					    		android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);

					    android.provider.Settings.System.putInt(context.getContentResolver(), 
					    		android.provider.Settings.System.SCREEN_BRIGHTNESS, 
					    		brightnessLevel);
					}
				}
				else {
					// Captures the current mode and level before forcing the low setting.
					int brightnessMode = android.provider.Settings.System.getInt(context.getContentResolver(), 
			        		android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
			        
			        int brightnessLevel = android.provider.Settings.System.getInt(context.getContentResolver(), 
			        		android.provider.Settings.System.SCREEN_BRIGHTNESS);

			        m_log.log("setScreenLight saving [currmode = %d, currvalue = %d]",brightnessMode, brightnessLevel);
			        
			        // Only save if not the 'low' mode
			        if(!(brightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
			        		&& brightnessLevel <= MINIMUM_BACKLIGHT)) {
				    	// Skipped when already low, so the pair saved earlier is not overwritten
				    	// by the low values.
				    	settings.setInt(PREVIOUS_BRIGHTNESS_VALUE, brightnessLevel);
				    	settings.setInt(PREVIOUS_BRIGHTNESS_TYPE, brightnessMode);
			        }

			        m_log.log("setScreenLight setting [mode = %d, value = %d]",android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,  MINIMUM_BACKLIGHT);
					
					// Switches to manual first, so the fixed level written next is read back by
					// getScreenLight as off.
					android.provider.Settings.System.putInt(context.getContentResolver(), 
				    		android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
				    		android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

				    android.provider.Settings.System.putInt(context.getContentResolver(), 
				    		android.provider.Settings.System.SCREEN_BRIGHTNESS, 
				    		MINIMUM_BACKLIGHT);
						
				}
			} catch (Exception ex) {
		        m_log.logException(ex);
			}	
		}
	}
	
	
	
	

	/**
	 * Returns the current state of the dial pad touch tones
	 */
	protected boolean getAudioTouchTone() {

		// Only exactly 1 counts as enabled; a failed read gives false.
		int nEnabled = 0;
		try {
			nEnabled = android.provider.Settings.System.getInt(
	            context.getContentResolver(),
	            android.provider.Settings.System.DTMF_TONE_WHEN_DIALING);


	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
		m_log.log ("getAudibleTouchTones: %b", (nEnabled == 1));
		return (nEnabled == 1);
	}
	
	
	/**
	 * Sets the state of the dial pad touch tones
	 */
	protected void setAudioTouchTone(boolean value) {
		m_log.log ("setAudibleTouchTones enabled = %b", value);
		
		try {
	    	// Written as 1 or 0 under the same key that getAudioTouchTone reads.
	    	android.provider.Settings.System.putInt(
	                context.getContentResolver(),
	                android.provider.Settings.System.DTMF_TONE_WHEN_DIALING,
	                value ? 1 : 0
	            );

	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
	}
	
	
	
	
	/**
	 * Returns the current state of the sound effects value
	 */
	protected boolean getAudioSelection() {

		// Only exactly 1 counts as enabled; a failed read gives false.
		int nEnabled = 0;
		try {
			nEnabled = android.provider.Settings.System.getInt(
		            context.getContentResolver(),
		            android.provider.Settings.System.SOUND_EFFECTS_ENABLED);


		} catch (Exception ex) {
            m_log.logException(ex);
	    }
		m_log.log ("getAudibleSelection: %b", (nEnabled == 1));
		return (nEnabled == 1);
	}
	
	
	/**
	 * Sets the state of the sound effects value
	 */
	protected void setAudioSelection(boolean value) {
		m_log.log ("setAudibleSelection enabled = %b", value);
		
		try {
	    	// Written as 1 or 0 under the same key that getAudioSelection reads.
	    	android.provider.Settings.System.putInt(
	                context.getContentResolver(),
	                android.provider.Settings.System.SOUND_EFFECTS_ENABLED,
	                value ? 1 : 0
	            );

	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
	}
	
	
	
	
	
	/**
	 * Returns the current state of the haptic feedback value
	 */
	protected boolean getHapticFeedback() {
		
		// Only exactly 1 counts as enabled; a failed read gives false.
		int nEnabled = 0;
		try {
	    	nEnabled = android.provider.Settings.System.getInt(
	    			context.getContentResolver(),
	    			android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED);
	    
	    } catch (Exception ex) {
            m_log.logException(ex);
	    }
		m_log.log ("getHapticFeedback: %b", (nEnabled == 1));
		return (nEnabled == 1);
	}

	
	
	/**
	 * Sets the state of the haptic feedback value
	 */
	protected void setHapticFeedback(boolean value) {
	
		m_log.log ("setHapticFeedback enabled = %b", value);
		
		try {
			// Written as 1 or 0 under the same key that getHapticFeedback reads.
			android.provider.Settings.System.putInt(
					context.getContentResolver(),
					android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED,
					value ? 1 : 0
					);
			
		} catch (Exception ex) {
            m_log.logException(ex);
		}
	}



}

/*
 * Starts BatteryService for any broadcast this receiver gets, without looking at the intent.
 */
package com.eltaria.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltaria.battery.core.BatteryService;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Run the service at boot
    	BatteryService.start(context);
	}
}

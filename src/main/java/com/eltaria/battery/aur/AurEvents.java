/*
 * init stores the database before registering the receiver, so no screen broadcast can reach the
 * receiver before it has somewhere to write. uninit unregisters the receiver and clears the
 * context, so a second uninit, or one made before init, does nothing.
 */
package com.eltaria.battery.aur;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Records the device's screen-on and screen-off events into the events table between init and
 * uninit.
 */
public class AurEvents {
	private Context context;
	private AurDatabase database;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two screen actions are in the filter, so any action other than
			// ACTION_SCREEN_ON is logged as "screenoff".
			database.insert(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "screenon" : "screenoff", "");
		}
	};

	public void init(Context context, AurDatabase database) {
		this.context = context;
		this.database = database;

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	public void uninit() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}

/*
 * Takes a battery-usage snapshot on a background job each time collect is called, storing one row
 * per app consumer in the shared database and dropping every other consumer type. Any exception in
 * the job is swallowed, so a failed sample just leaves no rows. init must run first to supply the
 * context and database.
 */
package com.eltaria.battery.aur;

import android.content.Context;

import org.calretro.common.JobRunner;

public class AurStats {
	private Context context;
	private AurDatabase db;

	public void init(Context context, AurDatabase db) {
		this.db = db;
		this.context = context;
	}

	public void uninit() {}

	public void collect() {
		JobRunner.run(new JobRunner.Job() {
			@Override
			public void doWork() {
				try {
					ConsumerStats stats = new ConsumerStats();
					stats.init(context);
					stats.collectBatteryUsage();

					int count = stats.getSippersCount();
					for (int i = 0; i < count; i++) {
						Consumer sipper = stats.getSipper(i);
						if (null != sipper && sipper.type == Consumer.DRAIN_APP)
							db.insert(sipper);
					}
				} catch (Exception e) {
				}
			}
		});
	}
}

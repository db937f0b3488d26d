package com.eltaria.battery.aur;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-app usage from public figures, as platform battery statistics are not open to apps: one
 * DRAIN_APP consumer per running app process, with its CPU time from /proc/&lt;pid&gt;/stat, its
 * uid's TCP traffic, and as power its share in percent of the CPU time of all listed processes.
 */
public class ConsumerStats {
	/**
	 * USER_HZ: /proc/&lt;pid&gt;/stat counts CPU time in ticks of 1/100 s.
	 */
	private static final int TICKS_PER_SECOND = 100;

	private Context context;
	private List<Consumer> sippers = new ArrayList<Consumer>();

	public void init(Context context) {
		this.context = context;
	}

	public void collectBatteryUsage() {
		sippers.clear();

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null)
			return;

		long totalCpuTime = 0;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			String name = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
			Consumer sipper = new Consumer(name, Consumer.DRAIN_APP, 0);

			sipper.cpuTime = getCpuTime(process.pid);
			sipper.tcpBytesSent = TrafficStats.getUidTxBytes(process.uid);
			sipper.tcpBytesReceived = TrafficStats.getUidRxBytes(process.uid);

			totalCpuTime += sipper.cpuTime;
			sippers.add(sipper);
		}

		for (Consumer sipper : sippers) {
			sipper.power = totalCpuTime > 0 ? sipper.cpuTime * 100.0 / totalCpuTime : 0.0;
		}
	}

	public int getSippersCount() {
		return sippers.size();
	}

	public Consumer getSipper(int index) {
		return sippers.get(index);
	}

	/**
	 * User plus system time in ms, 0 when the process can't be read. The fields are counted after
	 * the ")" that closes the name, as the name may hold spaces.
	 */
	private long getCpuTime(int pid) {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
			String line = reader.readLine();

			String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
			// After the name come state (field 3), ..., utime (field 14) and stime (field 15).
			long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
			return ticks * 1000 / TICKS_PER_SECOND;
		} catch (Exception e) {
			return 0;
		}
	}
}

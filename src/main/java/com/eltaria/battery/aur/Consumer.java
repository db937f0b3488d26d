/*
 * Plain holder for one battery consumer: its name, drain type, estimated power and per-resource
 * usage counters, all public and written directly by callers. The DRAIN_ constants are the
 * possible type values; AurStats keeps only DRAIN_APP entries, and AurDatabase stores type in its
 * drain column.
 */
package com.eltaria.battery.aur;

public class Consumer {
	public static final int DRAIN_APP = 0;
	public static final int DRAIN_PHONE = 1;
	public static final int DRAIN_BLUETOOTH = 2;
	public static final int DRAIN_IDLE = 3;
	public static final int DRAIN_WIFI = 4;
	public static final int DRAIN_CELL = 5;
	public static final int DRAIN_SCREEN = 6;

	public String name;
	public Double power;
	public int type;
	public long tcpBytesSent;
	public long tcpBytesReceived;
	public long cpuTime;
	public long cpuFgTime;
	public long gpsTime;
	public long wifiRunningTimeMs;
	public long wakelockTime;
	public long usageTime;
	public double noCoveragePercent;

	public Consumer(String name, int type, double power) {
		this.name = name;
		this.type = type;
		this.power = power;
	}
}

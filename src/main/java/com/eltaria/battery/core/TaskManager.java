/*
 * Reads system and per-process figures from Linux /proc files and from ActivityManager and
 * PackageManager, and turns running non-system apps into Task objects sorted by CPU share. CPU
 * percentages are differences between two samples: beginCPUQuery moves the current total and idle
 * jiffy counts into the "before" fields and reads fresh ones, and getCpuUsage and getProcessCPU
 * divide by that interval. getRunningTasks takes one sample per call, so per-app CPU values are
 * non-zero only from the second call on.
 */
package com.eltaria.battery.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TaskManager {
	private ActivityManager m_servMgr;
	private PackageManager m_packMgr;
	private long m_lIdleTimeNow;
	private long m_lIdleTimeBefore;
	private long m_lTotalTimeNow;
	private long m_lTotalTimeBefore;
	/**
	 * Last utime+stime tick count read for each pid; the first reading for a pid returns 0 and
	 * becomes the baseline.
	 */
	private Map<Integer, Long> m_mProcessTimesBefore = new HashMap<Integer, Long>();
	private ActivityManager.MemoryInfo m_overallMemInfo = new ActivityManager.MemoryInfo();

	public TaskManager(ActivityManager servMgr, PackageManager packMgr) {
		m_packMgr = packMgr;
		m_servMgr = servMgr;
	}

	public TaskManager(Context context) {
		m_packMgr = context.getPackageManager();
		m_servMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	// get available memory
	public long getAvailableMemory() {
		// availMem is in bytes; integer division by 1048576 yields whole MiB, e.g. 3,221,225,472
		// bytes gives 3072.
		m_servMgr.getMemoryInfo(m_overallMemInfo);
		return m_overallMemInfo.availMem / 1048576L;
	}
	
	// get cpu usage 
	public long getCpuUsage() {
		// Needs two beginCPUQuery calls so both pairs span one interval; with total 1000→2000 and
		// idle 850→1700 the integer result is 100 - 850*100/1000 = 15.
		return 100 - (m_lIdleTimeNow - m_lIdleTimeBefore) * 100 / (m_lTotalTimeNow - m_lTotalTimeBefore);
	}

	public long getTotalRam() {
		// read from meminfo
		String sLine = getLines("/proc/meminfo", 4);
                if(sLine!=null){
                // total Memory
		sLine = sLine.substring(0, sLine.indexOf("MemFree"));

		// split out all numbers
		StringTokenizer str = new StringTokenizer(sLine, " ");
		long tRam = 0;
		while (str.hasMoreTokens()) {
			String token = str.nextToken();
			try {
				// is parsable
				long num = Long.parseLong(token);
				// Only the first numeric token is kept; the "MemTotal:" label and the "kB" unit
				// fail to parse and are skipped.
				if (tRam == 0) {
					tRam = num; // total ram is our first number
				}
			} catch (Exception err) { // not parsable
			}
		}
		// /proc/meminfo reports kB, so 3800000 becomes 3,891,200,000 bytes.
		return tRam * 1024;
                }
                return 0;
	}

	public String getCPUVersion() {
		String sVersion = "";
		// get cpu informations
		String[] sCpuInfos = getLines("/proc/cpuinfo");
		for (int i = 0; i < sCpuInfos.length; i++) {
			// The array overload of getLines lowercases every line, so this also matches
			// "Processor"; the first matching line wins.
			if (sCpuInfos[i].contains("processor")) {
				// +2 skips the colon and the one space after it.
				sVersion = sCpuInfos[i].substring(sCpuInfos[i].indexOf(':') + 2).trim();
				break;
			}
		}
		return sVersion;
	}

	public float getCPUSpeed() {
		String sSpeed = "0.0";
		// get cpu informations
		String[] sCpuInfos = getLines("/proc/cpuinfo");
		for (int i = 0; i < sCpuInfos.length; i++) {
			// No break, so with several cores the last bogomips line sets the value; with none it
			// stays 0.0.
			if (sCpuInfos[i].contains("bogomips")) {
				sSpeed = sCpuInfos[i].substring(sCpuInfos[i].indexOf(':') + 2).trim();
			}
		}
		return Float.parseFloat(sSpeed);
	}

	
	/**
	 * Reads the whole file, lowercased, into an array; if opening or reading fails, the lines read
	 * so far are returned, possibly none.
	 */
	protected String[] getLines(String sFilePath) {
		// read all Lines
		List<String> lLines = new ArrayList<String>();
		try (RandomAccessFile sfFiles = getFile(sFilePath)) {
			String sLine;
			while ((sLine = sfFiles.readLine()) != null)
				lLines.add(sLine.toLowerCase());
		} catch (Exception err) {
		}
		// wrap in array
		String[] sLines = new String[lLines.size()];
		for (int i = 0; i < sLines.length; i++) {
			sLines[i] = lLines.get(i);
		}
		return sLines;
	}

	
	public float getProcessCPU(ActivityManager activityManager, int pid) {
		// Fields 13 and 14 (0-based, split on single spaces) of /proc/<pid>/stat are the user and
		// system CPU ticks.
		String[] sLines = getLines("/proc/" + pid + "/stat", 1).split(" ");
		long lTime = Long.parseLong(sLines[13]) + Long.parseLong(sLines[14]);
		float fL = 0;
		if (m_mProcessTimesBefore.containsKey(pid)) {
			// Share of all ticks in the last beginCPUQuery interval, e.g. 500→520 ticks over a
			// total delta of 1000 gives 20*100/1000 = 2.0.
			fL = (float) (lTime - m_mProcessTimesBefore.get(pid)) * 100;
			fL /= m_lTotalTimeNow - m_lTotalTimeBefore;
		}
		m_mProcessTimesBefore.put(pid, lTime);
		return fL;
	}

	protected float getProcessMemory(ActivityManager activityManager, int pid) {
		int[] sPid = new int[] { pid };
		float fMem = 0;
		Debug.MemoryInfo[] memoryUsageTime = activityManager.getProcessMemoryInfo(sPid); 
		if (memoryUsageTime.length != 0) {
			// Sum of private dirty, PSS and shared dirty totals, each in kB; stays 0 when no info
			// comes back.
			fMem = memoryUsageTime[0].getTotalPrivateDirty() + memoryUsageTime[0].getTotalPss() + memoryUsageTime[0].getTotalSharedDirty();
		}
		return fMem;
	}

	// get file
	private static RandomAccessFile getFile(String sFilePath) throws IOException {
		return new RandomAccessFile(new File(sFilePath), "r");
	}

	/**
	 * Returns null, not an empty string, when the file cannot be opened or read.
	 */
	protected String getLines(String sFilePath, int nLines) {
		// read the first nLines lines, concatenated; null on error
		String sL = null;
		try (RandomAccessFile sfFiles = getFile(sFilePath)) {
			String sLine;
			sL = "";
			// readLine runs before the count check, so one line past the limit is read and
			// dropped; nLines of 0 gives an empty string.
			while ((sLine = sfFiles.readLine()) != null && nLines > 0) {
				nLines--;
				sL += sLine;
			}
		} catch (Exception err) {
			sL = null;
		}
		return sL;
	}
	
	// prepare cpu usage
	public void beginCPUQuery() {
		m_lTotalTimeBefore = m_lTotalTimeNow;
		m_lIdleTimeBefore = m_lIdleTimeNow;
	    // The first /proc/stat line is the aggregate "cpu" row; removing the label and trimming
	    // leaves space-separated jiffy counts, all summed as the total.
	    String[] sArray = getLines("/proc/stat", 1).replace("cpu", "").trim().split(" ");
		long lTotal = 0;
		for (String i : sArray) {
			lTotal += Long.parseLong(i);
		}
		// The fourth count is idle time.
		m_lIdleTimeNow = Long.parseLong(sArray[3]);
		m_lTotalTimeNow = lTotal;
	}

	public List<Task> getRunningTasks() { // Running Apps mit namen und pid
		// Sampled first so getProcessCPU divides by a fresh total interval.
		beginCPUQuery();
		List<Task> tasks = new ArrayList<Task>();
		List<ActivityManager.RunningTaskInfo> appsList = m_servMgr.getRunningTasks(Integer.MAX_VALUE);
		List<ActivityManager.RunningAppProcessInfo> processList = m_servMgr.getRunningAppProcesses();
		// for each app
		Iterator<ActivityManager.RunningTaskInfo> appsIterator = appsList.iterator();
		while (appsIterator.hasNext()) {
			ActivityManager.RunningTaskInfo rti = appsIterator.next();
			ComponentName cn = rti.baseActivity;
			// skip apps matching org.perfect
			if (cn.toShortString().contains("org.perfect"))
				continue;
			// get application specifiy attributes
			try {
				ApplicationInfo appInfo = m_packMgr.getApplicationInfo(cn.getPackageName(), 0);
				// this is not a system app
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
					// get pid for this app
					int nPid = getPidForTask(processList, appInfo);
					String sAppName = m_packMgr.getApplicationLabel(appInfo).toString();
					Drawable icon = m_packMgr.getApplicationIcon(appInfo);
					// create new task
					float fCpu = getProcessCPU(m_servMgr, nPid);
					float fMemory = getProcessMemory(m_servMgr, nPid);
					String sPackageName = cn.getPackageName();
					tasks.add(new Task(sAppName, icon, fCpu, fMemory, nPid, sPackageName));
				}
			} catch (Exception e) {
			}
		}
		// sort by cpu
		Collections.sort(tasks, comparator);
		return tasks;
	}

	// get pid of app
	private int getPidForTask(List<ActivityManager.RunningAppProcessInfo> procList, ApplicationInfo appInfo) {
		// for each process
		Iterator<ActivityManager.RunningAppProcessInfo> procIt = procList.iterator();
		while (procIt.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcInfo = procIt.next();
			// same process name
			if (appProcInfo.processName.equals(appInfo.packageName))
				return appProcInfo.pid;
		}
		return 0;
	}

	// comparator task by cpu
	private CPUComparator comparator = new CPUComparator();

	// class to compare tasks by cpu
	private class CPUComparator implements Comparator<Task> {
		@Override
		public int compare(Task t1, Task t2) {
			float f1 = t1.getCPU();
			float f2 = t2.getCPU();
			if (f1 > f2) { // lhs is greater than rhs
				return -1;
			}
			if (f1 == f2) { // lhs equals rhs
				return 0;
			}
			return 1; // lhs is less than rhs
		}
	}

	
	public void endApp(String sPackage) {
		m_servMgr.killBackgroundProcesses(sPackage);
	}
}

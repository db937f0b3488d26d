/*
 * Samples CPU and RAM usage from /proc files and ActivityManager. beginCPUQuery moves the previous
 * /proc/stat sample into the 'before' fields and takes a new one. getCpuUsage then returns the
 * busy percentage between those two samples, so beginCPUQuery must have run at least twice, with
 * time between the calls, before the result means anything. RAM usage divides used memory by total
 * RAM, which is parsed from /proc/meminfo once and cached.
 */
package com.eltaria.battery.core;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class DeviceStats {
	
	private long m_sTotalRam;
	private ActivityManager m_servMgr;
	
	private long m_lTotalTimeBefore;
	private long m_lIdleTimeNow;
	
	private long m_lTotalTimeNow;
	private long m_lIdleTimeBefore;
	
	public DeviceStats(Context context) {
		m_servMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public long getCpuUsage() {
			
		// Busy percentage is 100 minus the idle share of elapsed time; an idle delta of 300 out of
		// a total delta of 1000 gives 30 idle, so the result is 70.
		long lused = ((m_lIdleTimeNow - m_lIdleTimeBefore) * 100 / (m_lTotalTimeNow - m_lTotalTimeBefore));
		return (100 - lused);
	}
	    
	
	public void beginCPUQuery() {
		
		m_lTotalTimeBefore = m_lTotalTimeNow;
		m_lIdleTimeBefore = m_lIdleTimeNow;

		// Reads the first line of /proc/stat, the combined cpu line. After removing 'cpu' and
		// trimming, the line is a space-separated list of time counters, and the fourth one
		// (toks[3]) is idle time.
		String load = getLines("/proc/stat", 1);
		load = load.replace("cpu", "").trim();
	    String[] toks = load.split(" ");
	    long total = 0;
	    for(int i = 0, len = toks.length; i < len; i++) {
	    	total += Long.parseLong(toks[i]);
	    }
	    m_lIdleTimeNow = Long.parseLong(toks[3]);
	    m_lTotalTimeNow = total;
	}
	
	private static RandomAccessFile getFile(String fileName) throws IOException {
		return new RandomAccessFile(new File(fileName), "r");
	}

	/**
	 * Joins up to nNumLines lines with no separator between them, and returns null if the file
	 * cannot be opened or read.
	 */
	protected String getLines(String path, int nNumLines) {
		
		String info = "";
		try (RandomAccessFile raf = getFile(path)) {
			String line;
			while( (line = raf.readLine()) != null) {
				if(nNumLines-- > 0) {
					info = info + line;
				}
				else
					break;
			}
		} catch (Exception e) {
			info = null;
		}
		return info;
	}	
	

	
	 public long getTotalRam(){
		 
		long sTotal = 0;
		// Before 'MemFree', the first four lines hold the MemTotal entry. Its first numeric token
		// is in kB and is multiplied by 1024 to give bytes, so 'MemTotal: 2048000 kB' becomes
		// 2097152000. Non-numeric tokens fail to parse and are skipped.
		String loadline = getLines("/proc/meminfo", 4);
		if(loadline != null) {
			int nIndex = loadline.indexOf("MemFree");
			loadline = loadline.substring(0, nIndex);
			StringTokenizer tok = new StringTokenizer(loadline, " ");
			long lTotal = 0;
			while (tok.hasMoreTokens()) {
			  String counter= tok.nextToken();
			  try {
				long value = Long.parseLong(counter);
				if(lTotal == 0)
					lTotal = value;
			  } catch (Exception e) {
				  // ignore
			  }
			}
			sTotal = 1024* lTotal;
		}
       return sTotal;
      }


	 public long getRamUsage() {
		 long lUsed = getRamUsed();
		 // getRamUsed runs first, so m_sTotalRam is loaded before it is used as the divisor.
		 return (100 * lUsed / m_sTotalRam);
	 }
	 
	 public long getRamUsed() {
		 
         ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo(); 
         m_servMgr.getMemoryInfo(memoryInfo);
         // Total RAM is read from /proc/meminfo only while the cached value is still 0.
         if(m_sTotalRam == 0)
        	 m_sTotalRam = getTotalRam();
         return (m_sTotalRam - memoryInfo.availMem);
	 }
}

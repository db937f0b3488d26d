/*
 * Holds one running app's display name, icon, CPU percentage, memory figure, process id and
 * package name, all set once in the constructor with no setters; TaskManager builds these and
 * sorts them by the CPU value.
 */
package com.eltaria.battery.core;

import android.graphics.drawable.Drawable;

public class Task {
	private String m_sName;
	private Drawable m_imgIcon;
	private float m_fCpu;
	private float m_fMemory;
	private int m_nPid;
	private String m_sPackageName;

	public Task(String sName, Drawable imgIcon, float fCpu, float fMemory, int nPid, String sPackageName) {
		m_sName = sName;
		m_imgIcon = imgIcon;
		m_fCpu = fCpu;
		m_fMemory = fMemory;
		m_nPid = nPid;
		m_sPackageName = sPackageName;
	}
	
	
	public float getCPU() {
		return m_fCpu;
	}
	
	public Drawable getIcon() {
		return m_imgIcon;
	}

	public float getMemory() {
		return m_fMemory;
	}

	public String getName() {
		return m_sName;
	}
	
	public String getPackageName() {
		return m_sPackageName;
	}
	
	public int getPid() {
		return m_nPid;
	}
}

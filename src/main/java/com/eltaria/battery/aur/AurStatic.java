/*
 * Snapshots device facts once at creation: the secure Android ID, manufacturer and model, OS
 * release, a root guess, installed packages, RAM and CPU figures from TaskManager, and battery
 * figures from the app's own settings. create builds the object and calls collectInformation,
 * after which the getters return the stored fields unchanged. The package list is held as private
 * implementations and handed out through the Application interface.
 */
package com.eltaria.battery.aur;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.eltaria.battery.core.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AurStatic {

	private String m_id;
    private String m_name;
    private String m_os;
    private boolean m_rooted;

    private long m_totalRam;
    private List<ApplicationImplementation> m_apps;

    private String m_cpu;
    private float m_cpuSpeed;

    private int m_batteryMinTemperature;
    private int m_batteryMaxTemperature;
    private int m_batteryTotalCapacity;
    private long m_batteryMaxTime;

    // data
    private Context m_context;

    public static AurStatic create(Context context) {
        AurStatic info = new AurStatic(context);
        info.collectInformation();

        return info;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public String getOS() {
        return m_os;
    }

    public boolean isRooted() {
        return m_rooted;
    }

    public long getTotalRAM() {

        return m_totalRam;
    }

    /**
     * Returns a new list, so callers can change it without touching the stored one.
     */
    public List<Application> getApplications() {
        List<Application> apps = new ArrayList<Application>();
        apps.addAll(m_apps);

        return apps;
    }

    public String getCPUVersion() {
        return m_cpu;
    }

    public float getCPUSpeed() {
        return m_cpuSpeed;
    }

    public int getBatteryMinimumTemperature() {
        return m_batteryMinTemperature;
    }

    public int getBatteryMaximumTemperature() {
        return m_batteryMaxTemperature;
    }

    /**
     * Returns the total capacity value read from "runtime.battery.totalcap", whatever the getter's
     * name says.
     */
    public int getBatteryTotalVoltage() {
        return m_batteryTotalCapacity;
    }

    public long getBatteryMaxTime() {
        return m_batteryMaxTime;
    }

    protected AurStatic(Context context) {
        m_context = context;
    }

    protected void collectInformation() {
        m_id = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        m_name = Build.MANUFACTURER + " " + Build.MODEL;
        m_os = Build.VERSION.RELEASE;
        m_rooted = detectDeviceRoot();

        m_apps = requestApplications();

        requestMemoryCPUInfo();
        requestBatteryInfo();
    }

    private boolean detectDeviceRoot() {
        // Either check reporting true counts as rooted; the second runs only if the first fails.
        if (checkRootMethod1()) {
            return true;
        }

        if (checkRootMethod2()) {
            return true;
        }

        return false;
    }

    private boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;

        // True only for a build whose tags contain "test-keys".
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean checkRootMethod2() {
        try {
            // The presence of this APK counts as root; any exception while checking counts as not
            // rooted.
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) { }

        return false;
    }

    private List<ApplicationImplementation> requestApplications() {
        List<ApplicationImplementation> apps = new ArrayList<ApplicationImplementation>();

        // These flags make each PackageInfo include its providers and requested permissions.
        List<PackageInfo> packages = m_context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        for (PackageInfo info : packages) {
            if (info == null) {
                continue;
            }

            // Packages that request no permissions are skipped, so they never appear in the list.
            if (info.requestedPermissions == null) {
                continue;
            }

            boolean bStartup = false;
            for (String s : info.requestedPermissions) {
                // A package counts as starting at boot when it requests RECEIVE_BOOT_COMPLETED.
                if (s.equals("android.permission.RECEIVE_BOOT_COMPLETED")) {
                    bStartup = true;
                }
            }

            apps.add(new ApplicationImplementation(info.packageName, bStartup));
        }

        return apps;
    }

    private void requestMemoryCPUInfo() {
        TaskManager impl = new TaskManager(m_context);

        m_totalRam = impl.getTotalRam();
        m_cpu = impl.getCPUVersion();
        m_cpuSpeed = impl.getCPUSpeed();
    }

    private void requestBatteryInfo() {
        // Written out in full because android.provider.Settings is imported under the same short
        // name.
        org.calretro.common.Settings prefs = new org.calretro.common.Settings(m_context);

        m_batteryMinTemperature = prefs.getInt("runtime.battery.mintemp");
        m_batteryMaxTemperature = prefs.getInt("runtime.battery.maxtemp");
        m_batteryTotalCapacity = prefs.getInt("runtime.battery.totalcap");
        m_batteryMaxTime = prefs.getLong("runtime.battery.maxtime");
    }

    private class ApplicationImplementation implements Application {
        private String packageName;
        private boolean runAtStartup;

        public ApplicationImplementation(String packageName, boolean runAtStartup) {
            this.packageName = packageName;
            this.runAtStartup = runAtStartup;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public boolean runAtStartup() {
            return runAtStartup;
        }
    }

    public interface Application {
        public String getPackageName();
        public boolean runAtStartup();
    }
}

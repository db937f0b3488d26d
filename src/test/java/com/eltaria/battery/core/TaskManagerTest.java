package com.eltaria.battery.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.eltaria.battery.AppsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFragmentTest.Device.class)
public class TaskManagerTest {

    /** Reads /proc from a map instead of the machine. */
    private final Map<String, String> proc = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskManager manager = new TaskManager(app) {
        @Override
        protected String getLines(String path, int lines) {
            return proc.get(path);
        }
    };

    private void ticks(long total, long idle, long first, long second) {
        proc.put("/proc/stat", "cpu  " + (total - idle) + " 0 0 " + idle + " 0 0 0");
        proc.put("/proc/11/stat", "11 (first) S 1 1 1 0 -1 0 0 0 0 0 " + first + " 0 0 0");
        proc.put("/proc/12/stat", "12 (second) S 1 1 1 0 -1 0 0 0 0 0 " + second + " 0 0 0");
    }

    @Test
    public void runningAppsAreSortedByCpuAndThoseWithoutProcessLeftOut() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        String[] names = {"com.example.first", "com.example.second", "com.example.gone"};
        for (int i = 0; i < names.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = names[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = names[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = new ComponentName(names[i], names[i] + ".Main");
            tasks.add(task);
            processes.add(new ActivityManager.RunningAppProcessInfo(i < 2 ? names[i] : "other", 11 + i, null));
        }
        ActivityManager device = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(device).setTasks(tasks);
        shadowOf(device).setProcesses(processes);

        ticks(1000, 500, 100, 100);
        assertEquals(2, manager.getRunningTasks().size());
        ticks(2000, 1100, 150, 350);
        List<Task> sorted = manager.getRunningTasks();

        assertEquals("com.example.second", sorted.get(0).getPackageName());
        assertEquals(25f, sorted.get(0).getCPU(), 0.01);
        assertEquals("com.example.first", sorted.get(1).getPackageName());
        assertEquals(5f, sorted.get(1).getCPU(), 0.01);
    }

    @Test
    public void procFilesAreClosedAfterReading() {
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            new TaskManager(app).beginCPUQuery();
            new DeviceStats(app).beginCPUQuery();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}

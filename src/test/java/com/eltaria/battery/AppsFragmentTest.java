/*
 * Robolectric test of the apps page, page 3 of MainActivity. run fakes an installed, running app
 * through the shadow PackageManager and ActivityManager. The test checks that the list shows only
 * non-system apps and their usage text, that the end button hands the package to
 * getBackgroundPackage, and that the list refreshes from the main looper both at once and after a
 * delay.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFragmentTest.Device.class)
public class AppsFragmentTest {

    /** The device's part that Robolectric lacks: each process uses 100 kB of private memory. */
    @Implements(ActivityManager.class)
    public static class Device extends ShadowActivityManager {
        /**
         * The 100 in dalvikPrivateDirty is the "100 kB" expected in the usage text below.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = 100;
            }
            return infos;
        }
    }

    /**
     * Field initializers run once per test, so each test gets a freshly created and resumed
     * activity with empty task and process lists.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivityManager device = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
    private final List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    /** Installs a running app whose process is this test's own, so /proc has its figures. */
    private void run(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(packageName, packageName + ".Main");
        tasks.add(task);
        // The whole accumulated list is set each time, so apps added by earlier calls stay
        // running.
        device.setTasks(tasks);
        // ProcessHandle gives the pid of the JVM running the test, so each fake process points at
        // a real /proc entry.
        processes.add(new ActivityManager.RunningAppProcessInfo(packageName, (int) ProcessHandle.current().pid(), null));
        device.setProcesses(processes);
    }

    @Test
    public void listsRunningUserAppsAndEndsThem() {
        run("com.example.game", "Game", 0);
        // A FLAG_SYSTEM app is also running, so a count of 1 shows it is left out.
        run("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);

        ListView list = (ListView) Screens.page(activity, 3).findViewById(R.id.listApps);
        assertEquals(1, list.getAdapter().getCount());
        // Makes the ListView build its rows so getChildAt(0) exists.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Game", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        assertEquals("CPU 0.0% · 100 kB", ((TextView) row.findViewById(R.id.appUsage)).getText().toString());

        row.findViewById(R.id.appEnd).performClick();
        assertEquals("com.example.game", device.getBackgroundPackage());
        // With the task list emptied, running the main looper's pending work must leave the list
        // empty.
        tasks.clear();
        device.setTasks(tasks);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());

        run("com.example.mail", "Mail", 0);
        // Advances the main looper by 3 seconds so that delayed refresh work runs and picks up the
        // new app.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Mail", ((com.eltaria.battery.core.Task) list.getAdapter().getItem(0)).getName());
    }
}

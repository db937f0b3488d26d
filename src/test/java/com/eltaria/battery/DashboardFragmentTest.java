/*
 * Drives the dashboard page of the main screen under Robolectric: battery readings fed through the
 * service, the usage chart saved on pause and restored in a new activity, the battery saver switch
 * with its progress dialog, and the battery row that opens the power usage screen only when a
 * handler resolves. JUnit builds a new instance for each test, so each test gets a fresh
 * controller. The fields are set up in declaration order, so the activity exists before page 0 is
 * shown.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaria.battery.core.BatteryService;
import com.eltaria.battery.ui.UsageChart;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * setup takes the activity through create, start, postCreate, resume and visible before any
     * test code runs.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final View root = Screens.page(activity, 0);

    /**
     * Looks the id up only under the dashboard page's root, not the whole activity.
     */
    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBatteryFromTheServiceAndKeepsTheChartAcrossPauses() {
        Robolectric.buildService(BatteryService.class).create();
        BatteryServiceTest.sendBattery(36, BatteryManager.BATTERY_PLUGGED_AC, 300, 4000);

        assertEquals("72%", text(R.id.batteryLevel));
        ImageView status = (ImageView) root.findViewById(R.id.batteryStatus);
        assertEquals(R.drawable.oncharge, shadowOf(status.getDrawable()).getCreatedFromResId());

        UsageChart chart = (UsageChart) root.findViewById(R.id.usageChart);
        // Clones keep the values as of this moment, so the later comparisons do not depend on
        // whether the chart reuses its arrays.
        float[] cpu = chart.getCPU().clone();
        float[] ram = chart.getRAM().clone();
        // Index 19 is the last of the 20 slots saved under chart.value.ram, and it must be above
        // zero once the service has reported.
        assertTrue(ram[19] > 0);

        controller.pause();
        // Pausing must persist the RAM series as a 20-value array equal to what the chart showed.
        assertArrayEquals(ram, new Settings(activity).getArray("chart.value.ram", 20), 0);
        controller.stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        UsageChart shown = (UsageChart) Screens.page(again, 0).findViewById(R.id.usageChart);
        // The restored chart is shifted one slot left: the value saved at index 1 must appear at
        // index 0. So only indexes 0 to 18 are compared, and slot 19 is left to the new activity.
        for (int i = 0; i < 19; i++) {
            assertEquals(cpu[i + 1], shown.getCPU()[i], 0);
            assertEquals(ram[i + 1], shown.getRAM()[i], 0);
        }
    }

    @Test
    public void saverSwitchEntersAndLeavesSaverMode() {
        CheckBox saver = (CheckBox) root.findViewById(R.id.saverStatus);
        assertEquals("Battery saver is off", text(R.id.saverStatusText));

        // Clicking the row container, not the checkbox, enters saver mode, and the test polls
        // until the progress dialog is dismissed.
        root.findViewById(R.id.saverStatusContainer).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Entering battery saver mode…", shadowOf(dialog).getMessage().toString());
        Screens.until(() -> !dialog.isShowing());

        assertTrue(new Settings(activity).getBoolean("battery.profile.enabled"));
        assertTrue(saver.isChecked());
        assertEquals("Battery saver is on", text(R.id.saverStatusText));

        // Leaving is driven by the checkbox itself, so both click targets are covered.
        saver.performClick();
        assertEquals("Leaving battery saver mode…",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(new Settings(activity).getBoolean("battery.profile.enabled"));
        assertFalse(saver.isChecked());
        assertEquals("Battery saver is off", text(R.id.saverStatusText));
    }

    @Test
    public void batteryRowOpensPowerUsageOnlyWhereItExists() {
        // While no activity resolves ACTION_POWER_USAGE_SUMMARY, the click must start nothing.
        root.findViewById(R.id.batterySubContainer).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "PowerUsageSummary";
        Intent usage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // Registering a resolve entry for the intent makes the package manager report a handler,
        // after which the same click must start the power usage action.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(usage, info);

        root.findViewById(R.id.batterySubContainer).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

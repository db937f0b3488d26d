/*
 * Robolectric tests of BatteryService, fed with ACTION_BATTERY_CHANGED broadcasts built by
 * sendBattery. Results are checked through the runtime.* and battery.* keys of the shared Settings
 * and through system settings. The tests cover the recorded level, charging flag, temperature
 * range, capacity and time, entering and leaving the low-battery saver profile, and the profile
 * being switched off when a device setting changes while it is active.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings.System;

import com.eltaria.battery.core.BatteryService;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Settings settings = new Settings(app);

    /**
     * The scale is fixed at 50, so the expected level is raw times 100 over 50: 45 gives 90, 44
     * gives 88, 10 gives 20 and 11 gives 22. Idling the looper makes the receiver run before the
     * asserts.
     */
    static void sendBattery(int raw, int plugged, int temperature, int voltage) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, raw);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 50);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryBroadcastsBecomeRuntimeSettings() throws Exception {
        Robolectric.buildService(BatteryService.class).create();

        sendBattery(45, BatteryManager.BATTERY_PLUGGED_AC, 300, 4100);

        assertEquals(90, settings.getInt("runtime.battery.level"));
        assertTrue(settings.getBoolean("runtime.battery.charging"));
        assertEquals(300, settings.getInt("runtime.battery.mintemp"));
        assertEquals(300, settings.getInt("runtime.battery.maxtemp"));
        assertEquals(4100, settings.getInt("runtime.battery.totalcap"));
        // Index 0 is the battery broadcast sendBattery itself sent, so the service's widget
        // broadcast is expected right after it.
        assertEquals(BatteryWidget.ACTION_WIDGET_RECEIVER,
                shadowOf(app).getBroadcastIntents().get(1).getAction());

        // The 20 ms pause lets the later assert demand that runtime.battery.maxtime is at least
        // 20.
        Thread.sleep(20);
        sendBattery(44, 0, 250, 4000);

        assertEquals(88, settings.getInt("runtime.battery.level"));
        assertFalse(settings.getBoolean("runtime.battery.charging"));
        // mintemp follows the drop to 250 while maxtemp keeps 300, and totalcap keeps 4100
        // although the voltage fell to 4000, so the extremes are kept.
        assertEquals(250, settings.getInt("runtime.battery.mintemp"));
        assertEquals(300, settings.getInt("runtime.battery.maxtemp"));
        assertEquals(4100, settings.getInt("runtime.battery.totalcap"));
        assertTrue(settings.getLong("runtime.battery.maxtime") >= 20);
    }

    @Test
    public void lowBatteryEntersAndLeavesTheSaverProfile() throws Exception {
        // Haptic feedback is on before the service starts, so the test can see the profile turn it
        // off at 20% and back on when charging at 22%.
        System.putInt(app.getContentResolver(), System.HAPTIC_FEEDBACK_ENABLED, 1);
        Robolectric.buildService(BatteryService.class).create();

        sendBattery(10, 0, 300, 4000);

        assertTrue(settings.getBoolean("battery.profile.enabled"));
        assertEquals(0, System.getInt(app.getContentResolver(), System.HAPTIC_FEEDBACK_ENABLED));

        sendBattery(11, BatteryManager.BATTERY_PLUGGED_USB, 300, 4000);

        assertFalse(settings.getBoolean("battery.profile.enabled"));
        assertEquals(1, System.getInt(app.getContentResolver(), System.HAPTIC_FEEDBACK_ENABLED));

        // Automatic mode turned off and on while low keeps the settings saved before the profile.
        sendBattery(10, 0, 300, 4000);
        settings.setBoolean("battery.low.automatic", false);
        settings.setBoolean("battery.low.automatic", true);
        // Runs the work the service posted in reply to the two setting changes.
        ShadowLooper.idleMainLooper();
        sendBattery(11, BatteryManager.BATTERY_PLUGGED_USB, 300, 4000);
        // A restored value of 1 shows that the settings saved before the first profile were kept
        // through the toggle.
        assertEquals(1, System.getInt(app.getContentResolver(), System.HAPTIC_FEEDBACK_ENABLED));
    }

    @Test
    public void deviceSettingChangedUnderActiveProfileTurnsItOff() {
        Robolectric.buildService(BatteryService.class).create();
        sendBattery(10, 0, 300, 4000);
        assertTrue(settings.getBoolean("battery.profile.enabled"));

        // A device setting changed while the profile is active. Idling lets the change reach the
        // service, which must then turn the profile off and show its toast.
        System.putInt(app.getContentResolver(), System.HAPTIC_FEEDBACK_ENABLED, 1);
        ShadowLooper.idleMainLooper();

        assertFalse(settings.getBoolean("battery.profile.enabled"));
        assertEquals(app.getString(R.string.service_battery_saver_disabled), ShadowToast.getTextOfLatestToast());
    }
}

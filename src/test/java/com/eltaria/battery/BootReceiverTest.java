/*
 * Checks that the boot-completed broadcast makes the app start its battery service: the broadcast
 * goes to the application, the main looper is idled so the receiver runs, and the next service
 * start Robolectric recorded must name BatteryService.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eltaria.battery.core.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

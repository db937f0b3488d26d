/*
 * Robolectric tests of AirplaneAlarm, driven through the Settings keys battery.airplane.automatic,
 * battery.airplane.start and battery.airplane.end. One test compares the trigger time resetAlarm
 * gives the shadow AlarmManager with a computed hour. The other calls onReceive directly, reads
 * the airplane mode left in system settings and in the last broadcast, and then checks that
 * turning automatic mode off leaves no alarm.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.eltaria.battery.core.AirplaneAlarm;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirplaneAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Settings settings = new Settings(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Hours of the day. Each setter also notifies observers of the shared Settings.
     */
    private void window(int start, int end) {
        settings.setBoolean("battery.airplane.automatic", true);
        settings.setInt("battery.airplane.start", start);
        settings.setInt("battery.airplane.end", end);
    }

    @SuppressWarnings("deprecation")
    private int airplaneMode() throws Exception {
        // Requires the last broadcast sent to be AIRPLANE_MODE and its state extra to agree with
        // AIRPLANE_MODE_ON, and returns that system value.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.AIRPLANE_MODE", last.getAction());
        int mode = android.provider.Settings.System.getInt(app.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON);
        assertEquals(mode == 1, last.getBooleanExtra("state", false));
        return mode;
    }

    @Test
    public void alarmIsSetAtTheWindowsNextHour() {
        // Truncated to the hour so expected trigger times can be compared exactly to the
        // millisecond.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int hour = today.get(Calendar.HOUR_OF_DAY);

        window(0, 6);
        Calendar expected = (Calendar) today.clone();
        // Example: at 03:40 the window 0–6 is current, so the alarm is expected at today's 06:00.
        // At 14:10 it is expected at tomorrow's 00:00.
        if (hour < 6) {
            expected.set(Calendar.HOUR_OF_DAY, 6);
        } else {
            expected.add(Calendar.DAY_OF_YEAR, 1);
            expected.set(Calendar.HOUR_OF_DAY, 0);
        }

        AirplaneAlarm.resetAlarm(app);

        assertEquals(expected.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // Before a window that starts later today, the alarm goes to today's start.
        window(hour + 1, hour + 2);
        // At hour 23 this sets hour 24, which lenient Calendar rolls to 00:00 of the next day.
        today.set(Calendar.HOUR_OF_DAY, hour + 1);

        AirplaneAlarm.resetAlarm(app);

        assertEquals(today.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void firingSwitchesAirplaneModeForTheWindowAndRearms() throws Exception {
        // A 0–24 window covers every hour, so firing must turn airplane mode on. The 0–0 window
        // below covers none, so firing must turn it off.
        window(0, 24);
        new AirplaneAlarm().onReceive(app, new Intent(app, AirplaneAlarm.class));
        assertEquals(1, airplaneMode());
        // Firing must also schedule the next alarm as an RTC_WAKEUP alarm.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.getNextScheduledAlarm().type);

        window(0, 0);
        new AirplaneAlarm().onReceive(app, new Intent(app, AirplaneAlarm.class));
        assertEquals(0, airplaneMode());

        settings.setBoolean("battery.airplane.automatic", false);
        AirplaneAlarm.resetAlarm(app);
        // A null peek means no alarm is left pending.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}

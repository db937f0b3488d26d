/*
 * Tests the saver profile page, the second page of the main screen. Its ten toggle rows must not
 * multiply across resumes and must store each choice. The low-battery level is picked on a seek
 * bar in a dialog. The night airplane interval dialog rejects bad hours; once it accepts, it
 * stores the hours and schedules an alarm. Fields are set up per test in declaration order, so
 * settings and root belong to the same controller's activity.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final Settings settings = new Settings(activity);
    private View root = Screens.page(activity, 1);

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void keepsOneRowPerTypeAcrossResumesAndStoresTheChoice() {
        // Resuming twice must still leave exactly ten rows, one per type.
        controller.pause().resume();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        ViewGroup rows = (ViewGroup) root.findViewById(R.id.settingsContainer);
        assertEquals(10, rows.getChildCount());
        View wireless = rows.getChildAt(0);
        assertEquals("WiFi", text(wireless, R.id.itemTitle));
        assertTrue(((CheckBox) wireless.findViewById(R.id.itemCheck)).isChecked());

        // Clicking the row turns WiFi off and writes false under battery.profileWireless, and
        // after another resume the checkbox must still show the stored value.
        wireless.performClick();

        assertFalse(settings.getBoolean("battery.profileWireless"));
        controller.pause().resume();
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.itemCheck)).isChecked());
    }

    @Test
    public void lowBatteryLevelIsPickedInItsDialog() {
        assertEquals("Enter saver mode below 30%", text(root, R.id.textBatteryLow));
        // After the first click on the row, automatic saving is still off; the level dialog is
        // taken from the second click.
        root.findViewById(R.id.containerBatteryLow).performClick();
        assertFalse(settings.getBoolean("battery.low.automatic"));

        root.findViewById(R.id.containerBatteryLow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens on the stored level of 30, the default the application registers.
        assertEquals("30%", text(dialog.getWindow().getDecorView(), R.id.selectedValue));

        // A touch on the fifth of ten steps, each half the 40 px background wide.
        View seek = dialog.findViewById(R.id.autoSaverLevelSeek);
        long now = SystemClock.uptimeMillis();
        // An x of 85 lands 5 px into step index 4, counting from 0, which the dialog shows as 50%.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4 * 20 + 5, 5, 0));
        assertEquals("50%", text(dialog.getWindow().getDecorView(), R.id.selectedValue));
        // OK stores the level and turns automatic mode on, and the row text follows.
        dialog.findViewById(R.id.levelOK).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(50, settings.getInt("battery.low.level"));
        assertTrue(settings.getBoolean("battery.low.automatic"));
        assertEquals("Enter saver mode below 50%", text(root, R.id.textBatteryLow));
    }

    @Test
    public void nightAirplaneIntervalIsCheckedStoredAndArmsTheAlarm() {
        // The default interval runs from hour 0 to hour 6.
        assertEquals("Airplane mode from 0:00 to 6:00", text(root, R.id.textAirplaneNight));
        root.findViewById(R.id.containerAirplaneNight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.startHour)).setText("5");
        ((EditText) dialog.findViewById(R.id.endHour)).setText("3");
        // A start of 5 after an end of 3 is rejected: the dialog stays open, the invalid-interval
        // toast shows and nothing is stored.
        dialog.findViewById(R.id.intervalOK).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.interval_time_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.getBoolean("battery.airplane.automatic"));

        ((EditText) dialog.findViewById(R.id.startHour)).setText("1");
        ((EditText) dialog.findViewById(R.id.endHour)).setText("13");
        dialog.findViewById(R.id.intervalOK).performClick();
        // Start 1 with end 13 is not accepted either, since the dialog stays open; changing only
        // the end hour to 5 then passes.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.endHour)).setText("5");
        dialog.findViewById(R.id.intervalOK).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(settings.getBoolean("battery.airplane.automatic"));
        assertEquals(1, settings.getInt("battery.airplane.start"));
        assertEquals(5, settings.getInt("battery.airplane.end"));
        assertEquals("Airplane mode from 1:00 to 5:00", text(root, R.id.textAirplaneNight));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Accepting schedules an alarm, seen through Robolectric's AlarmManager shadow.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}

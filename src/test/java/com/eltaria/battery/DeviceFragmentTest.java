/*
 * Checks the device settings page, the third page of the main screen. Its ten switch rows must
 * show the system settings, write them back when clicked and keep their state when the page is
 * rebuilt. A Switch built in code with only a context must also lay out and draw.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings.System;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltaria.battery.ui.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    @Test
    public void switchesShowAndChangeTheDeviceSettings() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Haptic feedback is switched on before the activity is built, so the row can read the
        // value when it is created.
        System.putInt(resolver, System.HAPTIC_FEEDBACK_ENABLED, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup rows = (ViewGroup) Screens.page(activity, 2).findViewById(R.id.settingsContainer);

        assertEquals(10, rows.getChildCount());
        View haptic = rows.getChildAt(9);
        assertEquals("Haptic feedback", ((TextView) haptic.findViewById(R.id.itemTitle)).getText().toString());
        assertTrue(((CheckBox) haptic.findViewById(R.id.itemCheck)).isChecked());
        // Row 4 is checked against ACCELEROMETER_ROTATION below and must start unchecked.
        CheckBox rotate = (CheckBox) rows.getChildAt(4).findViewById(R.id.itemCheck);
        assertFalse(rotate.isChecked());

        // Clicking a row, not its checkbox, must write the toggled value: rotation becomes 1, and
        // haptic feedback drops from 1 to 0.
        rows.getChildAt(4).performClick();
        assertEquals(1, System.getInt(resolver, System.ACCELEROMETER_ROTATION));
        haptic.performClick();
        assertEquals(0, System.getInt(resolver, System.HAPTIC_FEEDBACK_ENABLED));

        // Swiping away and back rebuilds the page from its saved state; each switch keeps its own.
        Screens.page(activity, 0);
        rows = (ViewGroup) Screens.page(activity, 2).findViewById(R.id.settingsContainer);
        assertTrue(((CheckBox) rows.getChildAt(4).findViewById(R.id.itemCheck)).isChecked());
        assertEquals(1, System.getInt(resolver, System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void switchMadeInCodeDraws() {
        Switch made = new Switch(RuntimeEnvironment.getApplication());
        // The test passes as long as layout and draw on the 80 by 32 px bitmap throw nothing.
        made.layout(0, 0, 80, 32);
        made.draw(new Canvas(Bitmap.createBitmap(80, 32, Bitmap.Config.ARGB_8888)));
    }
}

package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings.System;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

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
        System.putInt(resolver, System.HAPTIC_FEEDBACK_ENABLED, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup rows = (ViewGroup) Screens.page(activity, 2).findViewById(R.id.settingsContainer);

        assertEquals(10, rows.getChildCount());
        View haptic = rows.getChildAt(9);
        assertEquals("Haptic feedback", ((TextView) haptic.findViewById(R.id.itemTitle)).getText().toString());
        assertTrue(((CheckBox) haptic.findViewById(R.id.itemCheck)).isChecked());
        CheckBox rotate = (CheckBox) rows.getChildAt(4).findViewById(R.id.itemCheck);
        assertFalse(rotate.isChecked());

        rows.getChildAt(4).performClick();
        assertEquals(1, System.getInt(resolver, System.ACCELEROMETER_ROTATION));
        haptic.performClick();
        assertEquals(0, System.getInt(resolver, System.HAPTIC_FEEDBACK_ENABLED));
    }
}

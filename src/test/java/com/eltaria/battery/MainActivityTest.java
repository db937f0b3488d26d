/*
 * Checks the main screen after setup. It must start BatteryService and show five tabs in a fixed
 * order, plus a visible ad view with the text Ad. Its first options menu item must open a chooser
 * for a share intent carrying the app_share text.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.eltaria.battery.core.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsTabsAdAndShares() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted work, so the service start is recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(BatteryService.class.getName(), service.getComponent().getClassName());

        // The tab views sit in the first child of the tabs view, one TextView per page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"Dashboard", "Saver profile", "Device settings", "Running apps", "Feedback"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }

        TextView ad = (TextView) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());

        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled, and item 0 selected, through the panel callbacks the framework would
        // call on a menu tap.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_share), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

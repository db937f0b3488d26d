/*
 * Robolectric test of BatteryWidget. It creates a widget through the shadow AppWidgetManager and
 * expects this to start BatteryService. It then writes a level and charging flag into Settings,
 * sends ACTION_WIDGET_RECEIVER, and checks the drawn text, progress and status icon, and that a
 * click on the container starts MainActivity.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.eltaria.battery.core.BatteryService;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryWidgetTest.WidgetHost.class)
public class BatteryWidgetTest {

    /** The launcher's part, which Robolectric lacks: an update by provider reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * The update by provider is passed on to the update by widget ids, which the base shadow
         * implements, so getViewFor returns the redrawn views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetRedrawsOnTheAppsBroadcastAndOpensMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(BatteryWidget.class, R.layout.widget_battery);
        // Creating the widget must have started BatteryService as the next started service.
        assertEquals(BatteryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Settings settings = new Settings(app);
        settings.setInt("runtime.battery.level", 57);
        settings.setBoolean("runtime.battery.charging", true);
        // The widget is expected to draw from Settings, not from a battery broadcast. Idling the
        // looper delivers this broadcast before the views are read.
        app.sendBroadcast(new Intent(BatteryWidget.ACTION_WIDGET_RECEIVER));
        ShadowLooper.idleMainLooper();

        View view = widgets.getViewFor(id);
        assertEquals("57%", ((TextView) view.findViewById(R.id.batteryLevel)).getText().toString());
        assertEquals(57, ((ProgressBar) view.findViewById(R.id.batteryProgress)).getProgress());
        ImageView status = (ImageView) view.findViewById(R.id.batteryStatus);
        // getCreatedFromResId shows which drawable resource was set; a charging flag of true
        // expects oncharge.
        assertEquals(R.drawable.oncharge, shadowOf(status.getDrawable()).getCreatedFromResId());

        // The click must fire the container's pending intent, seen as the next activity started.
        view.findViewById(R.id.widgetContainer).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}

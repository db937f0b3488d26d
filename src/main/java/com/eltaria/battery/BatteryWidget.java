/*
 * A home-screen widget that shows the battery percentage, a progress bar and a charging icon.
 * These values come from settings stored under runtime.battery.* keys, and the code here only
 * reads them. A system update also starts BatteryService. A broadcast with ACTION_WIDGET_RECEIVER
 * redraws the widget. Tapping the widget opens MainActivity.
 */
package com.eltaria.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.eltaria.battery.core.BatteryService;

import org.calretro.common.Settings;
import org.calretro.util.Log;

public class BatteryWidget extends AppWidgetProvider
{
	public static final String ACTION_WIDGET_RECEIVER = "org.perfect.ActionBatteryChanged";
	
    /**
     * One RemoteViews per provider instance, changed in place and pushed whole by updateView.
     */
    private RemoteViews m_views;
    private Log m_log = new Log("BatteryWidget");
    
    public BatteryWidget()
    {
    	m_views = new RemoteViews("com.eltaria.battery", R.layout.widget_battery);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
    	BatteryService.start(context);
        updateView(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        m_log.log("onReceive (%s)", intent.getAction());
    	// The custom action only triggers a redraw; super.onReceive still runs afterwards, so
    	// standard widget broadcasts reach onUpdate.
    	if (intent.getAction().equals(ACTION_WIDGET_RECEIVER))
    		updateView(context);
    	
        super.onReceive(context, intent);
    }
    
    private void updateView(Context context)
    {
    	// Get from settings
    	Settings settings = new Settings(context);
    	int level = settings.getInt("runtime.battery.level");
    	boolean charging = settings.getBoolean("runtime.battery.charging");
    	
    	// Get localized text
    	String format = context.getString(R.string.widget_battery_percent);
    	String text = String.format(format, level);
    	
		// Set the battery level text and progress bar
        m_views.setTextViewText(R.id.batteryLevel, text);
        // The maximum is 100, so the stored level is treated as a percentage.
        m_views.setProgressBar(R.id.batteryProgress, 100, level, false);
        
        // Update the battery charging status icon
        if (charging)
            m_views.setImageViewResource(R.id.batteryStatus, R.drawable.oncharge);
        else
            m_views.setImageViewResource(R.id.batteryStatus, R.drawable.onbattery);

        // Configure the intent to start the activity
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        m_views.setOnClickPendingIntent(R.id.widgetContainer, pendingIntent);
        
        // Update the widget
        ComponentName thisWidget = new ComponentName(context, BatteryWidget.class);
        // Updating by component name redraws every placed instance of this widget, not just the
        // ids passed to onUpdate.
        AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, m_views);
    }
}

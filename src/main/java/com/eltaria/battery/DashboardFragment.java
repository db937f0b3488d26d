/*
 * The main screen shows battery level, charging state, a CPU/RAM usage chart and a switch for
 * battery saver mode. On resume it looks up the views, builds fresh DeviceStats and
 * BatterySaverProfile objects, and wires the listeners. It then starts a self-reposting chart task
 * on a main-thread Handler. On pause the task is stopped and the chart data is saved to settings,
 * to be reloaded on the next resume. Preference changes redraw the battery or saver section.
 * Turning the switch runs a JobRunner job that applies the new state and waits for it to take
 * effect.
 */
package com.eltaria.battery;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltaria.battery.core.BatterySaverProfile;
import com.eltaria.battery.core.DeviceStats;
import com.eltaria.battery.ui.Switch;
import com.eltaria.battery.ui.UsageChart;

import java.util.TimerTask;

import org.calretro.common.BaseFragment;
import org.calretro.common.JobRunner;

public class DashboardFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * The chart interval in ms; refreshChartSpeed sets it from the chart.query.speed setting.
	 */
	private int processQueryTime = 5000;
    private final Handler handler = new Handler();
    /**
     * Used only as a Runnable posted to the Handler, never scheduled on a Timer; each run queues
     * the next one.
     */
    private TimerTask task = new TimerTask()
    {
        @Override
        public void run()
        {
            refreshProcessUsage();
            handler.postDelayed(task, processQueryTime);
        }
    };
    private DeviceStats performance;
	private UsageChart chart;
	private BatterySaverProfile profile;
	/**
	 * While true, switch changes made by code are ignored by the listener.
	 */
	private boolean ignoreCheck = false;

	private void refreshProcessUsage()
	{
		performance.beginCPUQuery();
        chart.addValues(performance.getCpuUsage(), performance.getRamUsage());
	}
	
	private void refreshBatteryInformation()
	{		
		View root = getView();
		// These runtime values are written outside this class; this method only displays them.
		int level = settings.getInt("runtime.battery.level");
        boolean charging = settings.getBoolean("runtime.battery.charging");
		
    	String format = getString(R.string.widget_battery_percent);
    	String text = String.format(format, level);
    	
    	// Set the battery level text and progress bar
        ProgressBar progress = (ProgressBar)root.findViewById(R.id.batteryProgress);
        progress.setProgress(level);
        
        TextView percent = (TextView)root.findViewById(R.id.batteryLevel);
        percent.setText(text);
        
        // Update the battery charging status icon
        ImageView status = (ImageView)root.findViewById(R.id.batteryStatus);
        status.setImageResource(charging ? R.drawable.oncharge : R.drawable.onbattery);
	}
	
	private void refreshSaverStatus()
	{
		boolean enabled = profile.isEnabledFast();
		setCtrlText(R.id.saverStatusText, enabled ? R.string.dashboard_battery_saver_enabled : R.string.dashboard_battery_saver_disabled);
		
		// Setting the check by code fires the listener, and the flag stops that from starting a
		// new saver job.
		ignoreCheck = true;
		setCheck(R.id.saverStatus, enabled);
		ignoreCheck = false;
	}
	
	private void loadChartValues()
	{	
		// Populate the chart with previous values
		float[] f = settings.getArray("chart.value.cpu", chart.getSize());
		chart.setCPU(f);
		
		f = settings.getArray("chart.value.ram", chart.getSize());
		chart.setRAM(f);
	}
	
	private void refreshChartSpeed()
	{
		// Removing first stops the new chain from overlapping an older one.
		handler.removeCallbacks(task);
		
		int querySpeed = settings.getInt("chart.query.speed");
		// Speed 0 gives 5000 ms, 1 gives 2000 ms, and any other value gives 1000 ms; for example,
		// 2 gives 1000 ms.
		processQueryTime = (querySpeed == 0) ? 5000 : (querySpeed == 1) ? 2000 : 1000;
		
        handler.postDelayed(task, 0);
	}
	
	private void saveChartValues()
	{
        settings.setArray("chart.value.cpu", chart.getCPU());
        settings.setArray("chart.value.ram", chart.getRAM());
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
		
		return root;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Lookups happen on every resume, so each resume also makes new stats and profile objects
		// and reattaches listeners.
		chart = (UsageChart)getView().findViewById(R.id.usageChart);
		performance = new DeviceStats(getSherlockActivity());
		profile = new BatterySaverProfile(getSherlockActivity());
		
		addClickListener(R.id.batterySubContainer, this);
		addClickListener(R.id.saverStatusContainer, this);

		Switch check = (Switch)getView().findViewById(R.id.saverStatus);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) 
			{
				// Only toggle via click (see setCheck in refreshSaverStatus)
				if (!ignoreCheck)
				{
					getRunner().run(isChecked ? R.string.dashboard_entering_battery_saver_mode : R.string.dashboard_leaving_battery_saver_mode, new JobRunner.Job() 
					{
						@Override
						public void doWork() 
						{
							profile.setEnabled(isChecked);
							
							// Wait up to 5 seconds for the new state to apply
							try
							{
								int wait = 5;
								do
								{
									// Checks once per second up to five times. If the state
									// applies after two seconds, the loop exits after the second
									// sleep; otherwise it gives up after about five seconds.
									Thread.sleep(1000);
									if (profile.isEnabled() == isChecked)
										break;
								} while (--wait > 0);
							}
							catch (InterruptedException ex)
							{
								System.err.println(ex);
							}
						}
						
						@Override
						public void doUIAfter() 
						{
							// Redrawing from the profile puts the switch back to the state really
							// in effect, even if the change never took effect.
							refreshSaverStatus();
						}
					});
				}
			}
		});

		refreshBatteryInformation();
		loadChartValues();
		refreshChartSpeed();
		refreshSaverStatus();
	}

	@Override
	public void onPause()
	{
		// Stopping the chart task before saving keeps values from being added after the save.
		handler.removeCallbacks(task);
		saveChartValues();
		super.onPause();
	}
	
	@Override
	public void onPreferenceChanged(String preference)
	{
		if (preference.equals("runtime.battery.charging") || preference.equals("runtime.battery.level"))
			refreshBatteryInformation();
		else if (preference.equals("battery.profile.enabled"))
			refreshSaverStatus();
	}
	
	private void onClickBattery()
	{
		Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        ResolveInfo resolveInfo = getSherlockActivity().getPackageManager().resolveActivity(powerUsageIntent, 0);
        // Without a screen that resolves this action, startActivity would throw, so the tap does
        // nothing.
        if (resolveInfo != null)
        	startActivity(powerUsageIntent);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.batterySubContainer:
			onClickBattery();
			break;
		case R.id.saverStatusContainer:
			Switch check = (Switch)getView().findViewById(R.id.saverStatus);
			// Toggling here fires the listener while ignoreCheck is false, so a tap on the row
			// starts the same job as the switch.
			check.toggle();
			break;
		}
	}
}

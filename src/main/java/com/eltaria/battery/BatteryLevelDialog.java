/*
 * A modal dialog for picking a battery percentage in steps of ten through a SmartProgress bar. The
 * constructor's level is turned into a bar position for display. Each bar change is turned back
 * into a percentage and shown in the label. OK reports that percentage through the Handler and
 * Cancel reports a cancel; both then close the dialog. setHandler must be called before either
 * button is pressed.
 */
package com.eltaria.battery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltaria.battery.ui.SmartProgress;

public class BatteryLevelDialog extends Dialog implements View.OnClickListener, SmartProgress.Handler  
{
	public interface Handler
	{
		void onLevelSet(int level);
		void onLevelCancel();
	}

	/**
	 * A battery percentage such as 30, not a bar position.
	 */
	private int level;
	private Handler handler; 
	public BatteryLevelDialog(Context context, int currentLevel)
	{
		super(context, R.style.AppDialog);
		
		level = currentLevel;
	}
	
	public void setHandler(Handler event)
	{
		handler = event;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setTitle(R.string.saver_settings_batterylevel_title);
        
        setContentView(R.layout.dialog_level);
        
        SmartProgress seek = (SmartProgress)findViewById(R.id.autoSaverLevelSeek);
		seek.setProgress(getProgress(level));
        seek.setHandler(this);
        updateLevelText(level);
        
        findViewById(R.id.levelCancel).setOnClickListener(this);
        findViewById(R.id.levelOK).setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Example: level 30 gives (30 - 10) / 10 = 2. Integer division maps 30 to 39 all to 2, and
	 * anything from 10 to 19 to 0.
	 */
	private int getProgress(int batteryLevel)
	{
		// Returns a value between 0 (10%) and 9 (100%) in order to calculate the correct UI progress
		return (batteryLevel - 10) / 10;
	}
	
	/**
	 * Inverse of getProgress for whole steps: position 2 gives (2 + 1) * 10 = 30, and position 9
	 * gives 100.
	 */
	private int getLevel(int progress)
	{
		// Returns the current level configuration for the given progress
		return (progress + 1) * 10;
	}

	@Override
	public void onBackPressed()
	{
		// Avoid pressing back
	}
	
	// ========================================================================================
	// Event handlers
	// ========================================================================================
	public void onClickCancel(View view) 
	{
		handler.onLevelCancel();
		dismiss();
	}
	
	public void onClickOK(View view) 
	{
		// Passes the percentage, either the constructor value or the last one from
		// onProgressChanged.
		handler.onLevelSet(level);
		dismiss();
	}
	
	private void updateLevelText(int batteryLevel)
	{
		TextView txt = (TextView) findViewById(R.id.selectedValue);
		txt.setText(String.format(getContext().getString(R.string.saver_settings_batterylevel), batteryLevel));
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.levelCancel:
			onClickCancel(v);
			break;
		case R.id.levelOK:
			onClickOK(v);
			break;
		}
	}

	@Override
	public void onProgressChanged(int p) 
	{
		level = getLevel(p);
		updateLevelText(level);
	}
}

/*
 * A modal dialog for editing a start and end hour, pre-filled with the values given to the
 * constructor. OK parses both fields and checks the range, then reports the pair through the
 * Handler and closes. Cancel reports the cancel and closes. The back key is ignored, so the dialog
 * closes only through these two buttons. setHandler must be called before either button is
 * pressed.
 */
package com.eltaria.battery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class AirplaneIntervalDialog extends Dialog implements View.OnClickListener
{
	public interface Handler
	{
		void onIntervalSet(int start, int end);
		void onIntervalCancel();
	}
	
	/**
	 * Holds the constructor value until onCreate shows it; after OK it holds the parsed text, even
	 * when that text is rejected.
	 */
	private int startHour;
	private int endHour;
	private Handler handler;
	private EditText editStart;
	private EditText editEnd;
	
	public AirplaneIntervalDialog(Context context, int start, int end)
	{
		super(context, R.style.AppDialog);
		
		startHour = start;
		endHour = end;
	}
	
	public void setHandler(Handler event)
	{
		handler = event;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_interval);
		
        setTitle(R.string.interval_title);
        
        findViewById(R.id.intervalOK).setOnClickListener(this);
        findViewById(R.id.intervalCancel).setOnClickListener(this);
        editStart = (EditText)findViewById(R.id.startHour);
        editEnd = (EditText)findViewById(R.id.endHour);
        
        editStart.setText("" + startHour);
        editEnd.setText("" + endHour);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.intervalCancel:
			onCancelClicked();
			break;
		case R.id.intervalOK:
			onSetClicked();
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Avoid back pressed
	}
	
	private void onSetClicked()
	{
		boolean error = false;

		// Empty or non-numeric text makes parseInt throw, which lands in the catch and shows the
		// invalid-time toast. Any exception from the handler callback also ends there.
		try
		{
			startHour = Integer.parseInt(editStart.getText().toString());
			endHour = Integer.parseInt(editEnd.getText().toString());
	
			// Accepts only 0 <= start < end <= 12. For example, 0 and 6 pass, 6 and 6 fail, and 3
			// and 13 fail.
			if (startHour < 0 || startHour >= endHour || endHour > 12)
				error = true;
			else
			{
				handler.onIntervalSet(startHour, endHour);
				dismiss();
			}
		}
		catch (Exception ex)
		{
			error = true;
		}
		
		if (error)
			Toast.makeText(getContext().getApplicationContext(), R.string.interval_time_invalid, Toast.LENGTH_LONG).show();
	}

	private void onCancelClicked()
	{
		handler.onIntervalCancel();
		dismiss();
	}
}

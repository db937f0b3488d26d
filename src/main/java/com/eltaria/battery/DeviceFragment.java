/*
 * Builds one switch row for each device setting type and keeps each switch's state in line with
 * DeviceSettings. When the view is created, the rows are built first and then filled with stored
 * values. A tap on a row toggles its switch. A switch change writes the new value back through
 * DeviceSettings.
 */
package com.eltaria.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.battery.core.DeviceSettings;
import com.eltaria.battery.core.SettingsContants;
import com.eltaria.battery.ui.Switch;

import java.util.HashMap;
import java.util.Map;

import org.calretro.common.BaseFragment;

public class DeviceFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	private DeviceSettings deviceSettings;
	/**
	 * Maps each setting type to its switch; it is filled by addSettings and read by
	 * loadDeviceSettingsAndSetListeners.
	 */
	Map<SettingsContants.SettingsType, Switch> switches = new HashMap<SettingsContants.SettingsType, Switch>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_device_settings, container, false);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        this.deviceSettings = new DeviceSettings(getSherlockActivity());
        // The map must be filled before the load loop below runs over it, or nothing would be
        // loaded.
        generateUISettings(getView());
        loadDeviceSettingsAndSetListeners();
    }    
	
    private void loadDeviceSettingsAndSetListeners()
	{
		for (SettingsContants.SettingsType settingsType : switches.keySet())
        {
        	Switch checkbox = switches.get(settingsType);
        	boolean value = deviceSettings.getSettings(settingsType);
        	
        	checkbox.setChecked(value);
        	// The listener is attached after setChecked, so filling in stored values does not
        	// write them back.
        	checkbox.setOnCheckedChangeListener(this);
        }
	}

	private void generateUISettings(View root)
    {
		LinearLayout parentView = (LinearLayout)root.findViewById(R.id.settingsContainer);
    	// Titles and types are parallel arrays read with the same index, so position i of each
    	// must describe the same setting.
    	for (int i = 0; i < SettingsContants.SettingsTitles.length; i ++)
    		addSettings(parentView, SettingsContants.SettingsTitles[i], SettingsContants.SettingsTypes[i]);
    }
    
    private void addSettings(LinearLayout parent, int resIdTitle, SettingsContants.SettingsType type)
    {
        RelativeLayout itemView = (RelativeLayout)getSherlockActivity().getLayoutInflater().inflate(R.layout.item_device_settings, null);
        TextView title = (TextView)itemView.findViewById(R.id.itemTitle);

        title.setText(resIdTitle);

        Switch checkbox = (Switch)itemView.findViewById(R.id.itemCheck);        
        // All switches share one id, so none keeps a saved state; each is filled from the device.
        checkbox.setSaveEnabled(false);
        // The row's tag points to its switch, and the switch's tag points to its type; onClick and
        // onCheckedChanged both depend on these tags.
        checkbox.setTag(type);
        itemView.setTag(checkbox);
        itemView.setOnClickListener(this);
   
        switches.put(type, checkbox);
        parent.addView(itemView);
    }

	@Override
	public void onClick(View v) 
	{
		// Find if the view contains a switch
		Switch checkbox = (Switch)v.getTag();
        if (checkbox != null)
        {
            // Toggle the checkbox
        	checkbox.toggle();
        }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Persist new value
        SettingsContants.SettingsType settingType = (SettingsContants.SettingsType)buttonView.getTag();
        deviceSettings.setSettings(settingType, isChecked);
	}

}

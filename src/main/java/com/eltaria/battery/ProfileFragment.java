/*
 * Shows a settings screen with one checkbox per profile option plus two automatic-action
 * checkboxes, and writes each profile toggle straight to the shared settings store. On each resume
 * it rebuilds the option rows from the parallel title and type arrays and loads their stored
 * values. It then loads the battery-low and night airplane options while listener handling is
 * suppressed. Turning on an automatic option opens a dialog, and only the dialog's confirm
 * callback stores the option as enabled; cancel unchecks the box again. Tapping a row's container
 * toggles its checkbox through the view tag.
 */
package com.eltaria.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.battery.core.AirplaneAlarm;
import com.eltaria.battery.core.SettingsContants;

import java.util.HashMap;
import java.util.Map;

import org.calretro.common.BaseFragment;

public class ProfileFragment extends BaseFragment
	implements CompoundButton.OnCheckedChangeListener, BatteryLevelDialog.Handler, AirplaneIntervalDialog.Handler,
	View.OnClickListener {

	/**
	 * Raised while stored values are loaded, so programmatic checks do not open the dialogs or
	 * rewrite the automatic flags.
	 */
	private boolean ignoreCheck = false;
	/**
	 * Filled by addSettings and keyed by option type; if a type repeats in the arrays, only the
	 * last checkbox for it is kept.
	 */
	private Map<SettingsContants.SettingsType, CheckBox> switches = new HashMap<SettingsContants.SettingsType, CheckBox>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rows must exist before loadSaverSettings walks the map they populate.
		generateUISettings(getView());

		// Setting a box here fires onCheckedChanged, which writes the same value back under the
		// same key.
		loadSaverSettings();
		loadGeneralSettings();

		addCheckListener(getView(), R.id.checkBatteryLow, this);
		addCheckListener(getView(), R.id.checkAirplaneNight, this);

		// Lets a tap anywhere on the container toggle its checkbox; ids that find no view are
		// skipped.
		connectViewWithCheck(R.id.containerBatteryLow, R.id.checkBatteryLow);
		connectViewWithCheck(R.id.containerAirplaneNight, R.id.checkAirplaneNight);
	}

	public void refreshBatteryLowText() {
		int level = settings.getInt("battery.low.level");
		// The stored level fills the format string, so a level of 15 is shown inside the option
		// text as 15.
		setCtrlText(R.id.textBatteryLow, String.format(getString(R.string.saver_settings_battery_low_option), level));
	}

	private void refreshAirplaneModeText() {
		int startHour = settings.getInt("battery.airplane.start");
		int endHour = settings.getInt("battery.airplane.end");

		setCtrlText(R.id.textAirplaneNight, String.format(
			getString(R.string.saver_settings_airplane_night_option),
			startHour, endHour));
	}

	private void loadGeneralSettings() {
		refreshBatteryLowText();
		refreshAirplaneModeText();

		// Guarded so the boxes can reflect stored flags without triggering onCheckBatteryLow or
		// onCheckAirplaneNight.
		ignoreCheck = true;
		setCheck(R.id.checkBatteryLow, settings.getBoolean("battery.low.automatic"));
		setCheck(R.id.checkAirplaneNight, settings.getBoolean("battery.airplane.automatic"));
		ignoreCheck = false;
	}

	private void loadSaverSettings() {
		for (SettingsContants.SettingsType settingsType : switches.keySet()) {
			CheckBox checkbox = switches.get(settingsType);
			// The key is the prefix joined to the type's string form, the same key
			// onCheckedChanged writes.
			boolean value = settings.getBoolean("battery.profile" + settingsType);
			checkbox.setChecked(value);
		}
	}

	private void generateUISettings(View root) {
		LinearLayout parentView = (LinearLayout)root.findViewById(R.id.settingsContainer);
		// Removes the rows from a previous resume so they are not duplicated.
		parentView.removeAllViews();
		// Titles and types are read by the same index, so the types array must be at least as long
		// as the titles array.
		for (int i = 0; i < SettingsContants.SettingsTitles.length; i++) {
			addSettings(parentView,
				SettingsContants.SettingsTitles[i],
				SettingsContants.SettingsTypes[i]);
		}
	}

	private void addSettings(LinearLayout parent, int resIdTitle, SettingsContants.SettingsType type) {
		// Inflated without a parent and attached to the container at the end.
		RelativeLayout itemView =
			(RelativeLayout)getSherlockActivity().getLayoutInflater().inflate(R.layout.item_profile_settings, null);

		TextView title = (TextView)itemView.findViewById(R.id.itemTitle);
		title.setText(resIdTitle);

		CheckBox checkbox = (CheckBox)itemView.findViewById(R.id.itemCheck);
		// This type tag is how onCheckedChanged tells profile rows apart from the two fixed
		// automatic checkboxes.
		checkbox.setTag(type);
		checkbox.setOnCheckedChangeListener(this);

		switches.put(type, checkbox);

		connectViewWithCheck(itemView, checkbox);

		parent.addView(itemView);
	}

	private void connectViewWithCheck(int viewId, int checkId) {
		View v = getView().findViewById(viewId);
		CheckBox c = (CheckBox)getView().findViewById(checkId);
		if (v != null && c != null)
			connectViewWithCheck(v, c);
	}

	private void connectViewWithCheck(View view, CheckBox check) {
		// The tag carries the checkbox to onClick.
		view.setTag(check);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views without a checkbox tag are ignored.
		CheckBox check = (CheckBox)v.getTag();
		if (check != null)
			check.toggle();
	}

	/**
	 * Checking opens the level dialog seeded with the stored level; the automatic flag becomes
	 * true only when onLevelSet confirms.
	 */
	private void onCheckBatteryLow(boolean isChecked) {
		if (!ignoreCheck) {
			if (isChecked) {
				BatteryLevelDialog dlg = new BatteryLevelDialog(getSherlockActivity(), settings.getInt("battery.low.level"));
				dlg.setHandler(this);
				dlg.show();
			} else {
				settings.setBoolean("battery.low.automatic", false);
			}
		}
	}

	private void onCheckAirplaneNight(boolean isChecked) {
		if (!ignoreCheck) {
			if (isChecked) {
				AirplaneIntervalDialog dlg =
					new AirplaneIntervalDialog(getSherlockActivity(), settings.getInt("battery.airplane.start"), settings.getInt("battery.airplane.end"));
				dlg.setHandler(this);
				dlg.show();
			} else {
				settings.setBoolean("battery.airplane.automatic", false);
				// Re-evaluates the alarm now that the automatic flag is off.
				AirplaneAlarm.resetAlarm(getSherlockActivity());
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A null tag means one of the two fixed checkboxes, which are dispatched by view id.
		SettingsContants.SettingsType type = (SettingsContants.SettingsType)buttonView.getTag();
		if (type != null)
			settings.setBoolean("battery.profile" + type, isChecked);
		else {
			switch (buttonView.getId()) {
				case R.id.checkBatteryLow:
					onCheckBatteryLow(isChecked);
					break;

				case R.id.checkAirplaneNight:
					onCheckAirplaneNight(isChecked);
					break;
			}
		}
	}

	@Override
	public void onLevelSet(int level) {
		settings.setInt("battery.low.level", level);
		settings.setBoolean("battery.low.automatic", true);

		refreshBatteryLowText();
	}

	@Override
	public void onLevelCancel() {
		// Unchecks the box so it again matches the stored flag, which was never set on.
		setCheck(R.id.checkBatteryLow, false);
	}

	@Override
	public void onIntervalSet(int startHour, int endHour) {
		settings.setInt("battery.airplane.start", startHour);
		settings.setInt("battery.airplane.end", endHour);
		settings.setBoolean("battery.airplane.automatic", true);

		refreshAirplaneModeText();

		AirplaneAlarm.resetAlarm(getSherlockActivity());
	}

	@Override
	public void onIntervalCancel() {
		setCheck(R.id.checkAirplaneNight, false);
		AirplaneAlarm.resetAlarm(getSherlockActivity());
	}

}

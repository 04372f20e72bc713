/*
 * Shows a page of step controls for the head unit's own settings, each tied by its array index to
 * a layout id, a setting code and a field of the shared SystemPara singleton. A user change stores
 * the value in SystemPara and sends an app-setting frame through DataDecoder. refresh copies the
 * SystemPara fields back onto the controls, so it needs onCreateView to have run first.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.app.Fragment;
import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.SettingType;
import app.eq.state.SystemPara;
import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.view.StepBtnLinerLayout;

/**
 * The head unit's own settings (radio, clock, display), one step control each. A change is sent
 * as an app-setting frame; refresh shows what the head unit reported.
 */
public class SettingsPage extends Fragment {
	/**
	 * controlIds, types, the array in stored and the cases of store are parallel by index, so a
	 * setting added or moved must sit at the same position in all four; for example, index 1 pairs
	 * the RDS control with MSG_RDS_ON_OFF and para.rds.
	 */
	private static final int[] controlIds = {R.id.sbll_settings_regional, R.id.sbll_settings_rds, R.id.sbll_settings_ta,
			R.id.sbll_settings_af, R.id.sbll_settings_eon, R.id.sbll_settings_pi_regional, R.id.sbll_settings_pty,
			R.id.sbll_settings_language, R.id.sbll_settings_clock_format, R.id.sbll_settings_date_format,
			R.id.sbll_settings_beep, R.id.sbll_settings_animation_time, R.id.sbll_settings_demo};
	private static final SettingType[] types = {SettingType.MSG_REGIONAL, SettingType.MSG_RDS_ON_OFF,
			SettingType.MSG_TA_ON_OFF, SettingType.MSG_AF_ON_OFF, SettingType.MSG_EON_ON_OFF,
			SettingType.MSG_PI_REGIOAL_ON_OFF, SettingType.MSG_PTY_ITEM, SettingType.MSG_LANGUAGE,
			SettingType.MSG_CLOCK_FORMAT, SettingType.MSG_DATE_FORMAT, SettingType.MSG_BEEP_ON_OFF,
			SettingType.MSG_ANIMATION_TIME, SettingType.MSG_DEMO_ON_OFF};
	/**
	 * Slots stay null until onCreateView fills them, so calling refresh earlier throws a
	 * NullPointerException.
	 */
	private StepBtnLinerLayout[] controls = new StepBtnLinerLayout[controlIds.length];

	private StepBtnLinerLayout.OnValueChangeListener valueChangeListener = new StepBtnLinerLayout.OnValueChangeListener() {
		@Override
		public void onValueChanged(int value, String text, String[] items, StepBtnLinerLayout src) {
			// The control is found by identity, and its index then picks both the setting code and
			// the SystemPara field.
			for (int i = 0; i < controls.length; i++) {
				if (src == controls[i]) {
					// The value is written to SystemPara before sending, so a refresh shows it
					// even before the head unit reports back.
					store(i, value);
					DataDecoder.getInstance().sendPacket(MessageBuilder.buildAppSettingFrame(types[i].getCode(), value));
				}
			}
		}

		@Override
		public void onStepFinished(StepBtnLinerLayout src) {
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		for (int i = 0; i < controls.length; i++) {
			controls[i] = (StepBtnLinerLayout) rootView.findViewById(controlIds[i]);
			// One listener serves all thirteen controls and tells them apart by src.
			controls[i].setOnValueChangeListener(valueChangeListener);
		}
		return rootView;
	}

	public void refresh() {
		for (int i = 0; i < controls.length; i++) {
			controls[i].setValue(stored(i));
		}
	}

	// the SystemPara field that DataDecoder.decodeAppSetting fills for each control's code
	private int stored(int i) {
		SystemPara para = SystemPara.getInstance();
		int[] values = {para.selDelaySource, para.rds, para.loudMode, para.bassActive, para.toneGroup, para.midActive,
				para.trbActive, para.subActive, para.audioMode, para.peq, para.eqFilter, para.xlevel, para.inputMode};
		// An index outside 0..12 throws ArrayIndexOutOfBoundsException.
		return values[i];
	}

	private void store(int i, int value) {
		SystemPara para = SystemPara.getInstance();
		// An index outside 0..12 matches no case and changes nothing.
		switch (i) {
			case 0: para.selDelaySource = value; break;
			case 1: para.rds = value; break;
			case 2: para.loudMode = value; break;
			case 3: para.bassActive = value; break;
			case 4: para.toneGroup = value; break;
			case 5: para.midActive = value; break;
			case 6: para.trbActive = value; break;
			case 7: para.subActive = value; break;
			case 8: para.audioMode = value; break;
			case 9: para.peq = value; break;
			case 10: para.eqFilter = value; break;
			case 11: para.xlevel = value; break;
			case 12: para.inputMode = value; break;
		}
	}
}

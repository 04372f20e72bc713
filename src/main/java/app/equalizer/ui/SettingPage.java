/*
 * Gathers device-wide settings and turns each user choice into a SettingListener call, while
 * refresh and the set methods show the device's state. Preset slots count from 1, and the tapped
 * slot becomes callingMode, which save and reset then use. The four sync controls hold a
 * pair-relative step that valueChangeListener turns into an absolute mode with syncBases and
 * showSync turns back. refresh reads through the BTService, so setService and onCreateView must
 * come before it.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.app.Fragment;
import app.config.LookupTables;
import app.config.ParameterTables;
import app.util.AudioMath;
import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;
import com.bravevel.nakamichi_application_nq.view.StepBtnLinerLayout;

import java.io.UnsupportedEncodingException;

/**
 * DSP presets (switch, save under a name, reset), pair and all-channel sync, factory reset, the
 * local effect and mute of all outputs. Every choice goes to the SettingListener.
 */
public class SettingPage extends Fragment {
	private static final int[] modeTextIds = {R.id.tv_setting_mode_1, R.id.tv_setting_mode_2, R.id.tv_setting_mode_3,
			R.id.tv_setting_mode_4, R.id.tv_setting_mode_5, R.id.tv_setting_mode_6};
	private SettingListener listener;
	private BTService btService;
	/**
	 * Current preset slot, 1..6; save and preset reset act on it.
	 */
	private int callingMode = 1;
	private TextView[] modeTexts = new TextView[6];
	private EditText presetNameEdit;
	private Button saveButton;
	private Button resetPresetButton;
	private Button resetFactoryButton;
	// front, rear, subwoofer and the last pair; each pair's modes count on from its base
	private StepBtnLinerLayout[] syncControls = new StepBtnLinerLayout[4];
	/**
	 * Step v of pair i maps to mode syncBases[i] + v, e.g. subwoofer step 1 is mode 5.
	 */
	private static final int[] syncBases = {0, 2, 4, 6};
	private StepBtnLinerLayout syncAllControl;
	private StepBtnLinerLayout localEfxControl;
	private StepBtnLinerLayout muteAllControl;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			for (int i = 0; i < 6; i++) {
				if (view == SettingPage.this.modeTexts[i]) {
					// Highlights the tapped slot at once and reports it counted from 1, so the
					// third text gives mode 3.
					SettingPage.this.setCallingMode(i + 1);
					SettingPage.this.listener.onCallingModeChange(i + 1);
					return;
				}
			}
			if (view == SettingPage.this.saveButton) {
				try {
					// The name goes out as GBK bytes, the same encoding updatePresetNames reads,
					// so a saved name reads back unchanged; if the charset is missing nothing is
					// sent.
					SettingPage.this.listener.onPresetSave(SettingPage.this.callingMode,
							SettingPage.this.presetNameEdit.getText().toString().getBytes("GBK"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (view == SettingPage.this.resetPresetButton) {
				SettingPage.this.listener.onResetPreset(SettingPage.this.callingMode);
			} else if (view == SettingPage.this.resetFactoryButton) {
				SettingPage.this.listener.onResetFactory();
			}
		}
	};

	private StepBtnLinerLayout.OnValueChangeListener valueChangeListener = new StepBtnLinerLayout.OnValueChangeListener() {
		@Override
		public void onValueChanged(int value, String text, String[] items, StepBtnLinerLayout src) {
			if (src == SettingPage.this.syncAllControl) {
				SettingPage.this.listener.onSoundAllChange(value);
				// Value 0 reports only the change; any other value also calls onSoundAllSelected.
				if (value != 0) {
					SettingPage.this.listener.onSoundAllSelected();
				}
			} else if (src == SettingPage.this.localEfxControl) {
				SettingPage.this.listener.onLocalEfx(value);
			} else if (src == SettingPage.this.muteAllControl) {
				// Writes the same flag to each output's parameter address, 1 when the control is
				// at 1 and 0 otherwise.
				for (int i = 0; i < ParameterTables.defaultLevel; i++) {
					SettingPage.this.listener.onSettingControl(LookupTables.rangeStart3[i], AudioMath.boolToInt(value == 1));
				}
			} else {
				// Only the four sync controls reach here, so indexOf gives 0..3. Zero stays 0; any
				// other value is offset by the pair's base, e.g. rear at 1 gives mode 3.
				int mode = value == 0 ? 0 : syncBases[indexOf(src)] + value;
				switch (indexOf(src)) {
					case 0:
						SettingPage.this.listener.onSoundFrontChange(mode);
						break;
					case 1:
						SettingPage.this.listener.onSoundRearChange(mode);
						break;
					case 2:
						SettingPage.this.listener.onSoundSwChange(mode);
						break;
					case 3:
						SettingPage.this.listener.onSoundBChange(mode);
						break;
				}
			}
		}

		@Override
		public void onStepFinished(StepBtnLinerLayout src) {
		}
	};

	private int indexOf(StepBtnLinerLayout src) {
		for (int i = 0; i < 4; i++) {
			if (src == this.syncControls[i]) {
				return i;
			}
		}
		// Returns -1 for a control outside syncControls; the value listener calls it only for
		// those four.
		return -1;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		for (int i = 0; i < 6; i++) {
			this.modeTexts[i] = (TextView) rootView.findViewById(modeTextIds[i]);
			this.modeTexts[i].setOnClickListener(this.clickListener);
		}
		this.presetNameEdit = (EditText) rootView.findViewById(R.id.et_preset_name);
		this.saveButton = (Button) rootView.findViewById(R.id.btn_preset_save);
		this.saveButton.setOnClickListener(this.clickListener);
		this.resetPresetButton = (Button) rootView.findViewById(R.id.btn_reset_preset);
		this.resetPresetButton.setOnClickListener(this.clickListener);
		this.resetFactoryButton = (Button) rootView.findViewById(R.id.btn_reset_factory);
		this.resetFactoryButton.setOnClickListener(this.clickListener);
		int[] syncIds = {R.id.sbll_sync_front, R.id.sbll_sync_rear, R.id.sbll_sync_sw, R.id.sbll_sync_b};
		for (int i = 0; i < 4; i++) {
			this.syncControls[i] = (StepBtnLinerLayout) rootView.findViewById(syncIds[i]);
			this.syncControls[i].setOnValueChangeListener(this.valueChangeListener);
		}
		this.syncAllControl = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_sync_all);
		this.syncAllControl.setOnValueChangeListener(this.valueChangeListener);
		this.localEfxControl = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_local_efx);
		// The local effect control names its steps from the eq_efx array.
		this.localEfxControl.setItemNames(this.getResources().getStringArray(R.array.eq_efx));
		this.localEfxControl.setOnValueChangeListener(this.valueChangeListener);
		this.muteAllControl = (StepBtnLinerLayout) rootView.findViewById(R.id.sbll_mute_all);
		this.muteAllControl.setOnValueChangeListener(this.valueChangeListener);
		return rootView;
	}

	public void onDestroy() {
		this.listener = null;
		super.onDestroy();
	}

	public void setListener(SettingListener listener) {
		this.listener = listener;
	}

	public void setService(BTService btService) {
		this.btService = btService;
	}

	/**
	 * mode counts from 1, as on the main page.
	 */
	public void setCallingMode(int mode) {
		this.callingMode = mode;
		for (int i = 0; i < 6; i++) {
			// Needs the mode views from onCreateView; a mode outside 1..6 clears every highlight.
			this.modeTexts[i].setSelected(i + 1 == mode);
		}
	}

	public void refresh() {
		setCallingMode(this.callingMode);
		updatePresetNames();
		this.localEfxControl.setValue(this.btService.readParam(65));
		int muted = 1;
		// Mute all shows 1 only if every output's parameter has its bit set; one clear output
		// makes it 0.
		for (int i = 0; i < ParameterTables.defaultLevel; i++) {
			if (!AudioMath.isBitSet(this.btService.readParam(LookupTables.rangeStart3[i]))) {
				muted = 0;
			}
		}
		this.muteAllControl.setValue(muted);
	}

	/**
	 * As on the main page: the first getNameLength bytes as GBK, or the mode name and number.
	 */
	public void updatePresetNames() {
		for (int i = 0; i < 6; i++) {
			// The default name is the mode name string followed by the slot number, e.g. slot
			// index 2 gets 3; it stays when the name length is 0 or decoding fails.
			String presetName = String.format("%s%d", getResources().getString(R.string.dsp_mode_name), i + 1);
			int length = this.btService.getDspPreset(i).getNameLength();
			if (length > 0) {
				try {
					// Only the first length bytes are decoded, so bytes past the name are ignored.
					presetName = new String(this.btService.getDspPreset(i).getNameBytes(), 0, length, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			this.modeTexts[i].setText(presetName);
		}
	}

	public void setFrontSync(int mode) {
		showSync(0, mode);
	}

	public void setRearSync(int mode) {
		showSync(1, mode);
	}

	public void setSwSync(int mode) {
		showSync(2, mode);
	}

	public void setBSync(int mode) {
		showSync(3, mode);
	}

	private void showSync(int pair, int mode) {
		// Inverse of the mapping in valueChangeListener: front mode 0 shows 0, and rear mode 3
		// shows 3 - 2 = 1.
		this.syncControls[pair].setValue(mode == 0 ? 0 : mode - syncBases[pair]);
	}
}

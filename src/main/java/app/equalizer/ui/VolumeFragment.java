/*
 * Builds the volume page from six KnobFragment children: main volume, sub volume, bass, and three
 * EQ knobs for high, mid and low. The main knob sends one onParamChanged per volume parameter to
 * the ParamChangeListener, keeping each parameter's on flag as read from BTService. The other five
 * knobs write their value into SystemPara and raise its matching pending flag. refresh reads
 * SystemPara back to choose which panes show, size the knobs, and put the stored values and labels
 * on them. setService and setListener must both be called before the main knob is turned.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;

import android.app.Fragment;
import android.app.FragmentTransaction;
import app.config.LookupTables;
import app.config.ParameterTables;
import app.eq.state.SystemPara;
import app.util.AudioMath;
import app.util.DebugLog;

public class VolumeFragment extends Fragment {
	private BTService btService;
	private ParamChangeListener volSink;
	private int inputMode = 0;
	KnobValueListener mainVolListener = new KnobValueListener() {
		// A knob value of 0 is sent as 0, while 5 is sent as 45. The loop covers the first
		// defaultLevel entries of LookupTables.rangeStart13. Each parameter's current value is
		// read from the service so AudioMath.composeValue can join its on flag with the new level.
		public void onValueChanged(int value) {
			// Non-zero knob positions are offset by 40
			if (value > 0) {
				value += 40;
			}
			if (VolumeFragment.this.inputMode == 0) {
				for (int index = 0; index < ParameterTables.defaultLevel; index++) {
					int paramId = LookupTables.rangeStart13[index];
					int level = AudioMath.composeValue(AudioMath.isOn(VolumeFragment.this.btService.readParam(paramId)), value);
					VolumeFragment.this.volSink.onParamChanged(paramId, level);
				}
				DebugLog.log("VolFragment", "main vol: " + value);
			} else {
				int mode = VolumeFragment.this.inputMode;
			}
		}
	};
	private static final int[] eqLayoutIds = {R.id.layout_eq_1, R.id.layout_eq_2, R.id.layout_eq_3};
	private static final int[] eqLabelIds = {R.id.tv_vol_eq_1, R.id.tv_vol_eq_2, R.id.tv_vol_eq_3};
	private KnobFragment bassFragment;
	private KnobFragment mainVolFragment;
	private KnobFragment subVolFragment;
	private KnobFragment[] eqFragments;
	private TextView bassText;
	private TextView subVolText;
	private TextView[] eqTexts;
	private RelativeLayout subVolLayout;
	private RelativeLayout[] eqLayouts;
	KnobValueListener subVolListener = new KnobValueListener() {
		public void onValueChanged(int value) {
			SystemPara.getInstance().volume = value;
			SystemPara.getInstance().volumePending = true;
			VolumeFragment.this.subVolText.setText(String.format("%d", new Object[]{Integer.valueOf(SystemPara.getInstance().volume)}));
		}
	};
	KnobValueListener bassListener = new KnobValueListener() {
		public void onValueChanged(int value) {
			SystemPara.getInstance().keyMode = value;
			SystemPara.getInstance().keyModePending = true;
			// The label shows keyMode less 8, so knob values 0, 8 and 16 read -8, 0 and 8.
			VolumeFragment.this.bassText.setText(String.format("%d", new Object[]{Integer.valueOf(SystemPara.getInstance().keyMode - 8)}));
		}
	};
	KnobValueListener eq1Listener = new KnobValueListener() {
		public void onValueChanged(int value) {
			SystemPara.getInstance().getLevelSet().setHigh(value);
			SystemPara.getInstance().highPending = true;
			// EQ labels show the stored level less 7, so 0 reads -7dB, 7 reads 0dB and 14 reads
			// 7dB. The mid and low knobs use the same offset.
			VolumeFragment.this.eqTexts[0].setText(String.format("%ddB", new Object[]{Integer.valueOf(SystemPara.getInstance().getLevelSet().getHigh() - 7)}));
		}
	};
	KnobValueListener eq2Listener = new KnobValueListener() {
		public void onValueChanged(int value) {
			SystemPara.getInstance().getLevelSet().setMid(value);
			SystemPara.getInstance().midPending = true;
			VolumeFragment.this.eqTexts[1].setText(String.format("%ddB", new Object[]{Integer.valueOf(SystemPara.getInstance().getLevelSet().getMid() - 7)}));
		}
	};
	KnobValueListener eq3Listener = new KnobValueListener() {
		public void onValueChanged(int value) {
			SystemPara.getInstance().getLevelSet().setLow(value);
			SystemPara.getInstance().lowPending = true;
			VolumeFragment.this.eqTexts[2].setText(String.format("%ddB", new Object[]{Integer.valueOf(SystemPara.getInstance().getLevelSet().getLow() - 7)}));
		}
	};

	/**
	 * Copies the stored high, mid and low levels onto knobs 0, 1 and 2. Their dB labels get the
	 * same offset of 7 that the knob listeners use.
	 */
	private void refreshEqLabels() {
		this.eqFragments[0].setValue(SystemPara.getInstance().getLevelSet().getHigh());
		this.eqTexts[0].setText(String.format("%ddB", new Object[]{Integer.valueOf(SystemPara.getInstance().getLevelSet().getHigh() - 7)}));
		this.eqFragments[1].setValue(SystemPara.getInstance().getLevelSet().getMid());
		this.eqTexts[1].setText(String.format("%ddB", new Object[]{Integer.valueOf(SystemPara.getInstance().getLevelSet().getMid() - 7)}));
		this.eqFragments[2].setValue(SystemPara.getInstance().getLevelSet().getLow());
		this.eqTexts[2].setText(String.format("%ddB", new Object[]{Integer.valueOf(SystemPara.getInstance().getLevelSet().getLow() - 7)}));
	}

	private void refreshVolumeLabels() {
		// The max is read from volumeMax on every refresh, so a new maximum reaches the knob here.
		this.subVolFragment.setMax(SystemPara.getInstance().volumeMax);
		this.subVolFragment.setValue(SystemPara.getInstance().volume);
		this.subVolText.setText(String.format("%d", new Object[]{Integer.valueOf(SystemPara.getInstance().volume)}));
		this.bassFragment.setValue(SystemPara.getInstance().keyMode);
		this.bassText.setText(String.format("%d", new Object[]{Integer.valueOf(SystemPara.getInstance().keyMode - 8)}));
	}

	private void bindViews(View rootView) {
		RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout_vol_main);
		this.subVolLayout = (RelativeLayout) rootView.findViewById(R.id.layout_vol_sub);
		LinearLayout eqContainer = (LinearLayout) rootView.findViewById(R.id.layout_eq_all);
		this.eqLayouts = new RelativeLayout[3];
		for (int index = 0; index < 3; index++) {
			// eqLayoutIds, eqLabelIds and eqFragments share one order: index 0 is high, 1 is mid
			// and 2 is low.
			this.eqLayouts[index] = (RelativeLayout) rootView.findViewById(eqLayoutIds[index]);
		}

		this.mainVolFragment = new KnobFragment();
		this.mainVolFragment.setValueListener(mainVolListener);
		// This knob's size comes from volumeMax here and again on every refresh, so a later volumeMax
		// change shows only after refresh().
		this.subVolFragment = new KnobFragment(1, SystemPara.getInstance().volumeMax);
		this.subVolFragment.setValueListener(subVolListener);
		this.bassFragment = new KnobFragment(1, 16);
		this.bassFragment.setValueListener(bassListener);
		this.subVolText = (TextView) rootView.findViewById(R.id.tv_vol_1);
		this.bassText = (TextView) rootView.findViewById(R.id.tv_vol_2);
		this.eqFragments = new KnobFragment[3];
		this.eqTexts = new TextView[3];
		for (int index = 0; index < 3; index++) {
			this.eqFragments[index] = new KnobFragment(2, 14);
			this.eqTexts[index] = (TextView) rootView.findViewById(eqLabelIds[index]);
		}
		this.eqFragments[0].setValueListener(this.eq1Listener);
		this.eqFragments[1].setValueListener(this.eq2Listener);
		this.eqFragments[2].setValueListener(this.eq3Listener);

		// All six knobs go in one child transaction. commit only schedules it, so the knobs' own
		// views do not yet exist when onCreateView returns.
		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		transaction.add(R.id.layout_vol, this.mainVolFragment);
		transaction.add(R.id.layout_vol_1, this.subVolFragment);
		transaction.add(R.id.layout_vol_2, this.bassFragment);
		transaction.add(R.id.layout_vol_eq_1, this.eqFragments[0]);
		transaction.add(R.id.layout_vol_eq_2, this.eqFragments[1]);
		transaction.add(R.id.layout_vol_eq_3, this.eqFragments[2]);
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vol, container, false);
		this.bindViews(rootView);
		return rootView;
	}

	public void onDestroy() {
		volSink = null;
		super.onDestroy();
	}

	public void setService(BTService btService) {
		this.btService = btService;
	}

	public void setListener(ParamChangeListener sink) {
		this.volSink = sink;
	}

	public void refresh() {
		int volLevel = SystemPara.getInstance().getVolumeLevel();
		// Volume levels 4, 12 and 16 hide the sub-volume pane, and every other level shows it.
		if (volLevel == 4 || volLevel == 12 || volLevel == 16) {
			this.subVolLayout.setVisibility(View.GONE);
		} else {
			this.subVolLayout.setVisibility(View.VISIBLE);
		}

		volLevel = SystemPara.getInstance().getVolumeLevel();
		// Levels 2, 8, 15, 20 and 23 show the mid EQ pane and cap the bass knob at 8; other levels
		// hide that pane and cap bass at 16. At level 8, both the sub-volume and mid panes show
		// and bass runs up to 8.
		if (volLevel == 2 || volLevel == 8 || volLevel == 15 || volLevel == 20 || volLevel == 23) {
			this.eqLayouts[1].setVisibility(View.VISIBLE);
			this.bassFragment.setMax(8);
		} else {
			this.eqLayouts[1].setVisibility(View.GONE);
			this.bassFragment.setMax(16);
		}

		// Knob values and labels are redrawn from SystemPara only after pane visibility and the
		// bass max are set.
		refreshVolumeLabels();
		refreshEqLabels();
	}
}

package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Fragment;
import app.util.AudioMath;
import com.bravevel.nakamichi_application_nq.R;

/**
 * Low (side 0, low-pass) or high (side 1, high-pass) filter panel of the EQ setup: type, slope and
 * cutoff. A tap on the slope, the cutoff or the type goes to the MenuActionListener with the side.
 */
public class FilterFragment extends Fragment {
	private final int side;
	private MenuActionListener listener;
	private TextView typeText;
	private TextView rateText;
	private TextView freqText;
	private int freqValue;
	private int levelIndex;
	private int levelValue;
	private boolean freqSelected;
	private boolean levelSelected;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == FilterFragment.this.rateText) {
				FilterFragment.this.listener.onRateClick(FilterFragment.this.side);
			} else if (view == FilterFragment.this.freqText) {
				FilterFragment.this.listener.onFreqClick(FilterFragment.this.side);
			} else if (view == FilterFragment.this.typeText) {
				FilterFragment.this.listener.onTypeClick(FilterFragment.this.side);
			}
		}
	};

	public FilterFragment(int side) {
		this.side = side;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_eqsetup_filter, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(this.side == 0 ? "LPF" : "HPF");
		this.typeText = (TextView) rootView.findViewById(R.id.tv_filter_type);
		this.typeText.setOnClickListener(this.clickListener);
		this.rateText = (TextView) rootView.findViewById(R.id.tv_filter_rate);
		this.rateText.setOnClickListener(this.clickListener);
		this.freqText = (TextView) rootView.findViewById(R.id.tv_filter_freq);
		this.freqText.setOnClickListener(this.clickListener);
		this.show();
		return rootView;
	}

	public void onDestroy() {
		this.listener = null;
		super.onDestroy();
	}

	public void setListener(MenuActionListener listener) {
		this.listener = listener;
	}

	/**
	 * raw is the cutoff register's value; the panel shows its frequency, or OFF past the end of
	 * the cutoff steps (above them on the low side, below them on the high side).
	 */
	public void setFreqIndex(int raw) {
		this.freqValue = raw;
		this.show();
	}

	public int getFreqValue() {
		return this.freqValue;
	}

	/**
	 * code is the filter register's value (type and slope together): it is looked up in the
	 * side's code table and split into the filter_type and filter_rate indexes.
	 */
	public void setLevelValue(int code) {
		int[] split = AudioMath.splitFilterCode(this.side == 0 ? AudioMath.lowFilterCodes : AudioMath.highFilterCodes, code);
		if (split != null) {
			this.levelIndex = split[0];
			this.levelValue = split[1];
		}
		this.show();
	}

	public int getLevelIndex() {
		return this.levelIndex;
	}

	public int getLevelValue() {
		return this.levelValue;
	}

	public void setFreqSelected(boolean selected) {
		this.freqSelected = selected;
		this.show();
	}

	public void setLevelSelected(boolean selected) {
		this.levelSelected = selected;
		this.show();
	}

	private void show() {
		if (this.freqText == null) {
			return;
		}
		double hz = AudioMath.rawToFreq(this.freqValue);
		if ((this.side == 0 && hz > AudioMath.filterFreqs[AudioMath.filterFreqs.length - 1])
				|| (this.side == 1 && hz < AudioMath.filterFreqs[0])) {
			this.freqText.setText("OFF");
		} else if (hz < 1000.0d) {
			this.freqText.setText(String.format("%dHz", Integer.valueOf((int) hz)));
		} else {
			this.freqText.setText(String.format("%.2fkHz", Double.valueOf(hz / 1000.0d)));
		}
		this.typeText.setText(this.getResources().getStringArray(R.array.filter_type)[this.levelIndex]);
		this.rateText.setText(this.getResources().getStringArray(R.array.filter_rate)[this.levelValue]);
		this.freqText.setSelected(this.freqSelected);
		this.typeText.setSelected(this.levelSelected);
		this.rateText.setSelected(this.levelSelected);
	}
}

/*
 * Draws one EQ band's type letter, frequency, gain and Q, and turns taps on the last three into
 * BandListener calls with the band's fixed index. Every setter stores its value and calls show,
 * which returns early until onCreateView has set bandLayout and then redraws every view from the
 * stored fields. onCreateView calls show itself, so values set before the view exists still
 * appear.
 */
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
 * One EQ band strip: type, frequency, gain and Q. A tap on the frequency, gain or Q goes to the
 * BandListener with the band's index.
 */
public class PeqBandFragment extends Fragment {
	/**
	 * Counts from 0; the title shows it plus one, so index 0 is EQ-1.
	 */
	private final int index;
	private BandListener listener;
	private View bandLayout;
	private TextView typeText;
	private TextView freqText;
	private TextView gainText;
	private TextView qText;
	private boolean enabled = true;
	/**
	 * Starts as 7, so a band with no type set shows P.
	 */
	private int bandType = 7;
	private int freqValue;
	private int gainValue;
	private int qValue;
	private boolean selected;
	private boolean freqSelected;
	private boolean gainSelected;
	private boolean qSelected;

	/**
	 * The type text gets no click listener, so only three views reach here; the listener must be
	 * set before the first tap.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == PeqBandFragment.this.freqText) {
				PeqBandFragment.this.listener.onFreqSelected(PeqBandFragment.this.index);
			} else if (view == PeqBandFragment.this.gainText) {
				PeqBandFragment.this.listener.onGainSelected(PeqBandFragment.this.index);
			} else if (view == PeqBandFragment.this.qText) {
				PeqBandFragment.this.listener.onQSelected(PeqBandFragment.this.index);
			}
		}
	};

	public PeqBandFragment(int index) {
		this.index = index;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_eqsetup_peq, container, false);
		this.bandLayout = rootView;
		((TextView) rootView.findViewById(R.id.tv_title)).setText("EQ-" + (this.index + 1));
		this.typeText = (TextView) rootView.findViewById(R.id.tv_peq_type);
		this.freqText = (TextView) rootView.findViewById(R.id.tv_peq_freq);
		this.freqText.setOnClickListener(this.clickListener);
		this.gainText = (TextView) rootView.findViewById(R.id.tv_peq_gain);
		this.gainText.setOnClickListener(this.clickListener);
		this.qText = (TextView) rootView.findViewById(R.id.tv_peq_q);
		this.qText.setOnClickListener(this.clickListener);
		this.show();
		return rootView;
	}

	public void onDestroy() {
		this.listener = null;
		super.onDestroy();
	}

	public void setListener(BandListener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.show();
	}

	/**
	 * 5 is a high shelf, 6 a low shelf, and 7 or any other code a peak.
	 */
	public void setBandType(int code) {
		this.bandType = code;
		this.show();
	}

	/**
	 * raw is the band's frequency register value.
	 */
	public void setFreqValue(int raw) {
		this.freqValue = raw;
		this.show();
	}

	public void setGainValue(int dB) {
		this.gainValue = dB;
		this.show();
	}

	public void setQValue(int q) {
		this.qValue = q;
		this.show();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		this.show();
	}

	public void setFreqSelected(boolean selected) {
		this.freqSelected = selected;
		this.show();
	}

	public void setGainSelected(boolean selected) {
		this.gainSelected = selected;
		this.show();
	}

	public void setQSelected(boolean selected) {
		this.qSelected = selected;
		this.show();
	}

	private void show() {
		if (this.bandLayout == null) {
			return;
		}
		this.typeText.setText(this.bandType == 5 ? "H" : this.bandType == 6 ? "L" : "P");
		double hz = AudioMath.rawToFreq(this.freqValue);
		// Below 1 kHz the Hz value is cut to an integer, e.g. 63.5 gives 63Hz; from 1 kHz up it is
		// shown in kHz with one decimal, e.g. 2500 gives 2.5kHz.
		if (hz < 1000.0d) {
			this.freqText.setText(String.format("%dHz", Integer.valueOf((int) hz)));
		} else {
			this.freqText.setText(String.format("%.1fkHz", Double.valueOf(hz / 1000.0d)));
		}
		this.gainText.setText(String.format("%ddB", Integer.valueOf(this.gainValue)));
		// Q is the stored integer shown with one decimal, so 3 shows as 3.0.
		this.qText.setText(String.format("%.1f", Double.valueOf(this.qValue)));
		// The whole strip is highlighted for the selected band, and each of frequency, gain and Q
		// separately for the field being edited.
		this.bandLayout.setSelected(this.selected);
		this.freqText.setSelected(this.freqSelected);
		this.gainText.setSelected(this.gainSelected);
		this.qText.setSelected(this.qSelected);
		// Disabled views deliver no clicks, so a disabled band sends nothing to the listener; the
		// type letter and the strip highlight are left as they are.
		this.freqText.setEnabled(this.enabled);
		this.gainText.setEnabled(this.enabled);
		this.qText.setEnabled(this.enabled);
	}
}

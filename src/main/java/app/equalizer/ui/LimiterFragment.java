/*
 * Shows the limiter's settings panel: a title, a range value in dB, a reply time in ms and a
 * release-time button. Taps on those three are forwarded to a LimiterListener. Values arrive
 * through the setters, which store the raw number and redraw its label, and the getters return
 * what was last stored. Its views exist only after onCreateView has run bindViews, so the setters
 * and the selection toggles must be called after that.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.Fragment;
import app.util.AudioMath;
import com.bravevel.nakamichi_application_nq.R;

public class LimiterFragment extends Fragment {
	private LinearLayout limiterLayout;
	private TextView titleText;
	private TextView rangeText;
	private TextView replyTimeText;
	private Button releaseButton;
	private LimiterListener listener;
	private int rangeValue;
	private int releaseIndex;
	private int replyTimeValue;

	/**
	 * Matches the tapped view by identity against the three bound views and ignores any other
	 * view. setListener must have been called before the first tap.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == LimiterFragment.this.rangeText) {
				LimiterFragment.this.listener.onRangeClick();
			} else if (view == LimiterFragment.this.replyTimeText) {
				LimiterFragment.this.listener.onReplyClick();
			} else if (view == LimiterFragment.this.releaseButton) {
				LimiterFragment.this.listener.onReleaseClick();
			}
		}
	};

	private void bindViews(View view) {
		this.limiterLayout = (LinearLayout) view.findViewById(R.id.layout_track_limiter);
		this.titleText = (TextView) view.findViewById(R.id.tv_title);
		// The title is fixed here from a string resource; no caller sets it.
		this.titleText.setText(this.getResources().getString(R.string.spin_limiter_releasetime_title));
		this.rangeText = (TextView) view.findViewById(R.id.tv_param_range);
		this.rangeText.setOnClickListener(this.clickListener);
		this.replyTimeText = (TextView) view.findViewById(R.id.tv_param_reply_time);
		this.replyTimeText.setOnClickListener(this.clickListener);
		this.releaseButton = (Button) view.findViewById(R.id.btn_param_release_time);
		this.releaseButton.setOnClickListener(this.clickListener);
		ImageView rangeLine = (ImageView) view.findViewById(R.id.iv_param_line_range);
		ImageView replyTimeLine = (ImageView) view.findViewById(R.id.iv_param_line_reply_time);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_eqsetup_limiter, container, false);
		this.bindViews(rootView);
		return rootView;
	}

	public void onDestroy() {
		this.listener = null;
		super.onDestroy();
	}

	public int getRangeValue() {
		return this.rangeValue;
	}

	public int getReplyTimeValue() {
		return this.replyTimeValue;
	}

	public void setListener(LimiterListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the raw value for getRangeValue and shows its AudioMath.rawToDb conversion with one
	 * decimal and a dB suffix.
	 */
	public void setRange(int value) {
		this.rangeValue = value;
		double db = AudioMath.rawToDb(value);
		this.rangeText.setText(String.format("%.1fdB", new Object[]{Double.valueOf(db)}));
	}

	public void setReleaseTime(int index) {
		this.releaseIndex = index;
		// index picks an entry of the limiter_releasetime string array, so it must lie within that
		// array's bounds.
		this.releaseButton.setText(this.getResources().getStringArray(R.array.limiter_releasetime)[this.releaseIndex]);
	}

	public void setReplyTime(int value) {
		// Values above 100 are cut to 100 before being stored and converted, so setReplyTime(150)
		// stores 100 and getReplyTimeValue returns 100. Lower values pass unchanged.
		if (value > 100) {
			value = 100;
		}

		this.replyTimeValue = value;
		double ms = AudioMath.rawToMs(value);
		this.replyTimeText.setText(String.format("%.1fms", new Object[]{Double.valueOf(ms)}));
	}

	/**
	 * The selected flags change only the views' selected drawable state and send nothing to the
	 * listener.
	 */
	public void setLayoutSelected(boolean selected) {
		this.limiterLayout.setSelected(selected);
	}

	public void setRangeSelected(boolean selected) {
		this.rangeText.setSelected(selected);
	}

	public void setReplyTimeSelected(boolean selected) {
		this.replyTimeText.setSelected(selected);
	}
}

/*
 * Draws the app's title bar, with back, input, page-volume and device-connection buttons and a
 * current-mode label. Each tap becomes a single TitleBarListener.onTitleBarAction call carrying a
 * numeric code. Callers update the bar through the setters, which need the views bound in
 * onCreateView.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.app.Fragment;
import app.config.ParameterTables;
import app.util.SharedPrefs;
import com.bravevel.nakamichi_application_nq.R;

public class TitleBarFragment extends Fragment {

	private Button backButton;
	private ToggleButton devConnectToggle;
	private Button inputButton;
	private Button pageVolButton;
	private TextView modeText;
	private TitleBarListener listener;
	/**
	 * Back sends code 0, the connection toggle 1, input 2 and page volume 3. Only the toggle
	 * passes a real flag, its checked state after the tap; the others pass false.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == backButton) {
				listener.onTitleBarAction(0,false);
			} else if (view == devConnectToggle) {
				listener.onTitleBarAction(1, devConnectToggle.isChecked());
			} else if (view == inputButton) {
				listener.onTitleBarAction(2, false);
			} else if (view == pageVolButton) {
				listener.onTitleBarAction(3, false);
			}
		}
	};
	private LinearLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_title_bar, container, false);
		this.rootLayout = (LinearLayout) rootView.findViewById(R.id.layout_self);
		TextView titleText = (TextView) rootView.findViewById(R.id.tv_titlebar);
		TextView modelText = (TextView) rootView.findViewById(R.id.tv_model);
		int model = (int) SharedPrefs.get(getActivity(), "app_data", "model", 0);

		this.backButton = (Button) rootView.findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this.clickListener);
		this.inputButton = (Button) rootView.findViewById(R.id.btn_input);
		this.inputButton.setOnClickListener(this.clickListener);
		this.pageVolButton = (Button) rootView.findViewById(R.id.btn_page_vol);
		this.pageVolButton.setOnClickListener(this.clickListener);
		this.modeText = (TextView) rootView.findViewById(R.id.tv_curr_mode);
		this.devConnectToggle = (ToggleButton) rootView.findViewById(R.id.btn_dev_connect);
		this.devConnectToggle.setOnClickListener(this.clickListener);
		return rootView;
	}

	public void onDestroy() {
		this.listener = null;
		super.onDestroy();
	}

	public void setModeText(String mode) {
		this.modeText.setText(mode);
	}

	/**
	 * setChecked does not run the click listener, so showing the link state here raises no action
	 * code 1.
	 */
	public void setDevConnected(boolean connected) {
		this.devConnectToggle.setChecked(connected);
	}

	/**
	 * index is 1-based: 0 or below leaves the button's text as it was, and index 2 reads entry 1.
	 * When ParameterTables.defaultLevel is above 6 the input_item array is used; otherwise
	 * input_item_1 is used.
	 */
	public void setInputItem(int index) {
		if (index > 0) {
			if (ParameterTables.defaultLevel > 6) {
				this.inputButton.setText(getResources().getTextArray(R.array.input_item)[index - 1]);
			} else {
				this.inputButton.setText(getResources().getTextArray(R.array.input_item_1)[index - 1]);
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar gives up its space in the layout.
	 * setPageVolVisible treats its button the same way.
	 */
	public void setLayoutVisible(boolean visible) {
		if (visible) {
			this.rootLayout.setVisibility(View.VISIBLE);
		} else {
			this.rootLayout.setVisibility(View.GONE);
		}
	}

	public void setListener(TitleBarListener listener) {
		this.listener = listener;
	}

	public void setPageVolVisible(boolean visible) {
		if (visible) {
			this.pageVolButton.setVisibility(View.VISIBLE);
		} else {
			this.pageVolButton.setVisibility(View.GONE);
		}
	}
}

/*
 * Displays one audio channel's row from the fragment_general_ch_1 layout and reports taps on its
 * gain, delay, phase and router views to a ChannelEventListenerV2 along with the channel index
 * fixed at construction. The host writes values in through the setters, which touch views bound in
 * onCreateView and therefore need the view to exist first. Delay arrives as a sample-based count
 * through setDelaySamples or as tenths through setDelayTenths; each stores the value and unit mode
 * and rewrites all three delay texts. Nothing here sets the phase toggle, so it only changes when
 * tapped.
 */
package app.equalizer.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevel.nakamichi_application_nq.R;

public class GeneralChannelFragmentV2 extends Fragment {

    private int sampleCount;
    /**
     * unitMode picks what delayMsText shows; its meaning differs between the two delay formatters.
     */
    private int unitMode;
    private int delayTenthsMs;
    private int routerIndex;

    private LinearLayout channelLayout;
    private ChannelEventListenerV2 listener;
    private int channelIndex;
    private TextView channelLabel;
    private TextView gainText;
    private TextView delayMsText;
    private TextView delayMmText;
    private TextView delayInchText;
    private TextView routerText;
    private ToggleButton phaseToggle;
    /**
     * setListener must have been called before the first click. onDestroy sets the listener back to null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The millisecond, centimetre and inch texts all lead to one onDelayClick call with
            // this channel's index.
            if (v == delayMsText || v == delayMmText || v == delayInchText) {
                listener.onDelayClick(channelIndex);
            } else if (v == gainText) {
                listener.onGainClick(channelIndex);
            } else if (v == phaseToggle) {
                // isChecked already reflects the flip made by the tap, since a ToggleButton
                // toggles before calling its click listener.
                listener.onPhaseChanged(channelIndex, phaseToggle.isChecked());
            } else if (v == routerText) {
                listener.onRouterClick(channelIndex);
            }
        }
    };

    @SuppressLint("ValidFragment")
    public GeneralChannelFragmentV2(int index) {
        channelIndex = index;
    }

    private void bindViews(View rootView) {
        channelLayout = (LinearLayout) rootView.findViewById(R.id.layout_general_ch);
        channelLabel = (TextView) rootView.findViewById(R.id.tv_general_ch_label);
        // channelIndex must fall within track_title, or view creation throws
        // ArrayIndexOutOfBoundsException.
        channelLabel.setText(getResources().getStringArray(R.array.track_title)[channelIndex]);
        gainText = (TextView) rootView.findViewById(R.id.tv_gain);
        gainText.setOnClickListener(clickListener);
        delayMsText = (TextView) rootView.findViewById(R.id.tv_delay_ms);
        delayMsText.setOnClickListener(clickListener);
        delayMmText = (TextView) rootView.findViewById(R.id.tv_delay_mm);
        delayMmText.setOnClickListener(clickListener);
        delayInchText = (TextView) rootView.findViewById(R.id.tv_delay_inch);
        delayInchText.setOnClickListener(clickListener);
        routerText = (TextView) rootView.findViewById(R.id.tv_router);
        routerText.setOnClickListener(clickListener);
        phaseToggle = (ToggleButton) rootView.findViewById(R.id.btn_phase);
        phaseToggle.setOnClickListener(clickListener);
    }

    /**
     * Example: sampleCount 48 gives delayInUs 1000 ("1.000MS"), 34.60CM and 13.62INCH. The product
     * is computed as a long so it cannot overflow int.
     */
    private void updateDelayFromSamples() {
        // Example: sampleCount 0 yields 0.000MS, 0.00CM and 0.00INCH; negative counts print with a
        // minus sign.
        double delayInUs = ((double) (((long) sampleCount) * 1000)) / 48.0d;
        double delayInMs = ((double) Math.round(delayInUs)) / 1000.0d;
        double delayInCm = ((((double) Math.round(delayInUs)) * 346.0d) / 100.0d) / 100.0d;
        double delayInInches = delayInCm * 0.3937d;
        // 1 sends centimetres to delayMsText, 2 inches, anything else milliseconds.
        if (unitMode == 1) {
            delayMsText.setText(String.format("%.2fCM", new Object[]{Double.valueOf(delayInCm)}));
        } else if (unitMode != 2) {
            delayMsText.setText(String.format("%.3fMS", new Object[]{Double.valueOf(delayInMs)}));
        } else {
            delayMsText.setText(String.format("%.2fINCH", new Object[]{Double.valueOf(delayInInches)}));
        }
        delayMmText.setText(String.format("%.2fCM", new Object[]{Double.valueOf(delayInCm)}));
        delayInchText.setText(String.format("%.2fINCH", new Object[]{Double.valueOf(delayInInches)}));
    }

    private void updateDelayFromTenths() {
        double delayInMs = ((double) delayTenthsMs) / 10.0d;
        // Example: 100 tenths is 10.0 ms, 340 cm and (int)(340 × 0.393) = (int)133.62 = 133
        // inches.
        int delayInCm = (int) ((((double) delayTenthsMs) * 34.0d) / 10.0d);
        int delayInInches = (int) (((double) delayInCm) * 0.393d);
        // 1 sends milliseconds to delayMsText, 2 whole inches, anything else whole centimetres.
        if (unitMode == 1) {
            delayMsText.setText(String.format("%.1fMS", new Object[]{Double.valueOf(delayInMs)}));
        } else if (unitMode != 2) {
            delayMsText.setText(String.format("%dCM", new Object[]{Integer.valueOf(delayInCm)}));
        } else {
            delayMsText.setText(String.format("%dINCH", new Object[]{Integer.valueOf(delayInInches)}));
        }
        delayMmText.setText(String.format("%dCM", new Object[]{Integer.valueOf(delayInCm)}));
        delayInchText.setText(String.format("%dINCH", new Object[]{Integer.valueOf(delayInInches)}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setters called before this returns would hit null view fields.
        View rootView = inflater.inflate(R.layout.fragment_general_ch_1, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    public void setDelaySamples(int delaySamples, int unit) {
        // Converts by × 48 / 1000 with rounding, so 500 becomes 24 and 1010 becomes 48.48, rounded
        // to 48.
        this.sampleCount = (int) Math.round((((double) delaySamples) * 48.0d) / 1000.0d);
        this.unitMode = unit;
        updateDelayFromSamples();
    }

    public void setDelayTenths(int delayTenths, int unit) {
        // The tenths value is stored unscaled; updateDelayFromTenths does all conversion.
        this.delayTenthsMs = delayTenths;
        this.unitMode = unit;
        updateDelayFromTenths();
    }

    public void setGainText(int value) {
        gainText.setText(String.format("%d", new Object[]{Integer.valueOf(value)}));
    }

    public void setListener(ChannelEventListenerV2 listener) {
        this.listener = listener;
    }

    public void setChannelSelected(boolean selected) {
        channelLayout.setSelected(selected);
    }

    public void setRouterIndex(int index) {
        // An index at or beyond the array length is replaced by 0 before display, so out-of-range
        // router values show the first entry.
        if (index >= getResources().getTextArray(R.array.ch_router_item).length) {
            index = 0;
        }
        routerIndex = index;
        routerText.setText(getResources().getTextArray(R.array.ch_router_item)[routerIndex]);
    }

    public void setRouterEnabled(boolean enabled) {
        // While disabled the router text dispatches no clicks, so no onRouterClick is sent.
        routerText.setEnabled(enabled);
    }
}

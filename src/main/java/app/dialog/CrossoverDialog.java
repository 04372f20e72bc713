package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import android.app.DialogFragment;
import app.util.AudioMath;

import com.bravevel.nakamichi_application_nq.R;

/**
 * Takes a filter's cutoff typed in Hz. OK reports it, held within 20 Hz..20 kHz and on its side of
 * the other filter's cutoff, and closes the dialog. Titles and values may be set after show. The
 * field keeps no state of its own (saveEnabled is off), so a showing never brings back the last
 * one's text.
 */
public class CrossoverDialog extends DialogFragment {

    private static final double MIN_FREQUENCY = 20;
    private static final double MAX_FREQUENCY = 20000;

    private CrossoverListener listener;
    private String title;
    private String channel;
    private int filterType;
    private double frequency;
    private double bound;
    private TextView titleText;
    private TextView channelText;
    private EditText valueEdit;

    public void setListener(CrossoverListener listener) {
        this.listener = listener;
    }

    /**
     * Callers pass 0, the only mode: the cutoff is typed in Hz.
     */
    public void setMode(int mode) {
    }

    public void setTitles(String title, String channel) {
        this.title = title;
        this.channel = channel;
        showValues();
    }

    /**
     * Both values are raw cutoff registers. Filter type 0 edits the low-pass, which stays at or
     * above the high-pass cutoff given as bound; type 1 edits the high-pass, which stays at or
     * below the low-pass cutoff.
     */
    public void setValues(int filterType, int value, int bound) {
        this.filterType = filterType;
        this.frequency = AudioMath.rawToFreq(value);
        this.bound = AudioMath.rawToFreq(bound);
        showValues();
    }

    private void showValues() {
        if (valueEdit != null) {
            titleText.setText(title);
            channelText.setText(channel);
            valueEdit.setText(new BigDecimal(frequency).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
        }
    }

    private void onOk() {
        double hz;
        try {
            hz = Double.parseDouble(valueEdit.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        hz = Math.max(MIN_FREQUENCY, Math.min(MAX_FREQUENCY, hz));
        if (filterType == 0) {
            hz = Math.max(hz, bound);
        } else {
            hz = Math.min(hz, bound);
        }
        listener.onValueSet(hz);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_crossover, container, false);
        titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
        channelText = (TextView) view.findViewById(R.id.tv_dialog_subtitle);
        valueEdit = (EditText) view.findViewById(R.id.et_dialog_value);
        showValues();
        view.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

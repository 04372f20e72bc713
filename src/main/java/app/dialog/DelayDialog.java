/*
 * Holds one gain or delay value and mirrors it on a seek bar, a text and two step buttons. Setters
 * store their value and call refresh, which draws nothing until onCreateView has found the views
 * and calls it itself. Edits go through change, which clamps and notifies the listener, and
 * finishChange, which reports the end of a delay edit; bar moves made in code come with fromUser
 * false, so they never loop back into change.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import android.app.DialogFragment;

import com.bravevel.nakamichi_application_nq.R;

/**
 * Edits one channel's gain (dialog type 0) or preset delay (type 2) with a bar and step buttons.
 * Created once and reused; OK closes it. Everything may be set after k1: it shows once the view
 * exists. The bar keeps no state of its own (saveEnabled is off), so a showing never brings back
 * the last one's value.
 */
public class DelayDialog extends DialogFragment {

    private static final int TYPE_GAIN = 0;
    /**
     * Gain runs 0..66 on the bar and is shown as a plain integer.
     */
    private static final int MAX_GAIN = 66;
    // Preset delays are in tenths of a millisecond: 200 is 20.0 ms.
    private static final int MAX_DELAY = 200;

    private DelayDialogListener listener;
    private int dialogType;
    private String title;
    private String channel;
    private int delayValue;
    private int gainValue;
    private TextView titleText;
    private TextView channelText;
    private TextView valueText;
    private SeekBar valueBar;

    public void setListener(DelayDialogListener listener) {
        this.listener = listener;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
        refresh();
    }

    public void setTitles(String title, String channel) {
        this.title = title;
        this.channel = channel;
        refresh();
    }

    public void setDelayValue(int delayValue) {
        this.delayValue = delayValue;
        refresh();
    }

    public void setGainValue(int gainValue) {
        this.gainValue = gainValue;
        refresh();
    }

    /**
     * Shows the values set so far.
     */
    public void refresh() {
        if (valueBar == null) {
            return;
        }
        titleText.setText(title);
        channelText.setText(channel);
        // Any type but TYPE_GAIN takes the delay branch. setMax runs first because setProgress
        // clamps to the current max: switching from gain to a delay of 150 would otherwise stick
        // at 66.
        if (dialogType == TYPE_GAIN) {
            valueBar.setMax(MAX_GAIN);
            valueBar.setProgress(gainValue);
        } else {
            valueBar.setMax(MAX_DELAY);
            valueBar.setProgress(delayValue);
        }
        showValue();
    }

    private void showValue() {
        if (dialogType == TYPE_GAIN) {
            valueText.setText(String.format("%d", gainValue));
        } else {
            // Tenths shown with one decimal, e.g. 125 becomes 12.5MS.
            valueText.setText(String.format("%.1fMS", delayValue / 10.0));
        }
    }

    private void change(int value) {
        if (dialogType == TYPE_GAIN) {
            // Clamped before it is stored and reported, so a step down at 0 reports 0 again; the
            // listener must be set before the user can edit.
            gainValue = Math.max(0, Math.min(MAX_GAIN, value));
            listener.onGainChanged(gainValue);
        } else {
            delayValue = Math.max(0, Math.min(MAX_DELAY, value));
            listener.onDelayValueChange(delayValue);
        }
        showValue();
    }

    private void finishChange() {
        // Gain has no finished callback; change has already reported it.
        if (dialogType != TYPE_GAIN) {
            listener.onDelayChangeFinished(delayValue);
        }
    }

    private void step(int direction) {
        change((dialogType == TYPE_GAIN ? gainValue : delayValue) + direction);
        // Moves the bar to the clamped value; fromUser is false here, so change does not run a
        // second time. Each tap thus reports the delay once as changed and once as finished.
        valueBar.setProgress(dialogType == TYPE_GAIN ? gainValue : delayValue);
        finishChange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_delay, container, false);
        titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
        channelText = (TextView) view.findViewById(R.id.tv_dialog_subtitle);
        valueText = (TextView) view.findViewById(R.id.tv_dialog_value);
        valueBar = (SeekBar) view.findViewById(R.id.seekbar_dialog_value);
        valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach change; bar moves from refresh or step are ignored.
                if (fromUser) {
                    change(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag reports the delay on each move and once more as finished when the finger
                // lifts.
                finishChange();
            }
        });
        view.findViewById(R.id.btn_dialog_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        view.findViewById(R.id.btn_dialog_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        view.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values were already sent while editing, so OK only closes.
                dismiss();
            }
        });
        refresh();
        return view;
    }
}

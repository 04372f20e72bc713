/*
 * Shows a rotary knob whose angle maps linearly onto an integer from 0 to max, mirrored in a
 * progress bar and a number label. Turning the knob goes through knobChangeListener, which updates
 * the value and both displays and then notifies the KnobValueListener. setValue goes the other
 * way, turning a value into a knob angle without notifying. The angle range is read from the
 * KnobView in onCreateView, so the conversions and both setters rely on the views existing first.
 */
package app.equalizer.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.view.ProgressBarView;

import pro.usura.usuraknob.KnobListener;
import pro.usura.usuraknob.KnobView;

public class KnobFragment extends Fragment {

    private KnobView knobView;

    private TextView valueText;
    private ProgressBarView progressBar;

    /**
     * Held in the fragment, so onCreateView restores the display from it whenever the view is
     * rebuilt.
     */
    private int value = 0;
    private int max = 66;
    private float minAngle;
    private float maxAngle;
    private float currentAngle;

    private KnobValueListener valueListener;
    private int style = 0;

    public KnobFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so style and max
     * passed here fall back to 0 and 66 after recreation.
     */
    @SuppressLint("ValidFragment")
    public KnobFragment(int style, int max) {
        this.style = style;
        this.max = max;
    }

    private KnobListener knobChangeListener = new KnobListener() {

        @Override
        public void onAngleChanged(float angle) {

            value = angleToValue(angle);
            progressBar.setProgress(value);
            valueText.setText(String.format("%d", value));

            // Called without a null check, so a listener must be set before the knob can be
            // turned.
            valueListener.onValueChanged(value);
        }
    };

    private int angleToValue(float angle) {

        // Truncates toward zero; for example, with angles from -135 to 135 and max 66, an angle of
        // 0 gives 0.5 × 66 = 33.
        return (int) ((angle - minAngle) / (maxAngle - minAngle) * max);
    }

    private float valueToAngle(int value) {

        // Inverse of angleToValue, done in float: with the same numbers, 33 gives 33 / 66 × 270 -
        // 135 = 0.
        return (float) value / max * (maxAngle - minAngle) + minAngle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view;
        // Styles 1 and 2 pick their own layouts; any other style, including the default 0, uses
        // fragment_knob.
        switch (style) {
            case 1:
                view = inflater.inflate(R.layout.fragment_knob_1, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_knob_2, container, false);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_knob, container, false);
        }

        valueText = (TextView) view.findViewById(R.id.tv_knob_value);

        knobView = (KnobView) view.findViewById(R.id.knob);

        knobView.setListener(knobChangeListener);

        progressBar = (ProgressBarView) view.findViewById(R.id.progressbar_view);

        progressBar.setMax(max);
        progressBar.setProgress(value);

        // The range must be read before valueToAngle runs, since the angle is computed from it.
        minAngle = knobView.getMinAngle();
        maxAngle = knobView.getMaxAngle();
        currentAngle = valueToAngle(value);

        knobView.setCurrentAngle(currentAngle);
        valueText.setText(String.format("%d", value));

        return view;
    }

    @Override
    public void onDestroy() {

        valueListener = null;

        super.onDestroy();
    }

    public void setValueListener(KnobValueListener listener) {

        this.valueListener = listener;
    }

    /**
     * Call only once the views exist, since progressBar is assigned in onCreateView. The knob
     * angle is not recomputed until the next setValue.
     */
    public void setMax(int max) {
        this.max = max;
        progressBar.setMax(max);
    }

    /**
     * Needs the views created in onCreateView. This updates the display only and does not call
     * valueListener.
     */
    public void setValue(int value) {

        this.value = value;

        progressBar.setProgress(value);
        valueText.setText(String.format("%d", value));

        currentAngle = valueToAngle(this.value);
        knobView.setCurrentAngle(currentAngle);
        knobView.invalidate();
    }
}

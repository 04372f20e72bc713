/*
 * Shows eight color buttons and a dynamic switch, both backed by SystemPara. A color tap stores
 * its index in surroundMode, sends buildRgbFrame and moves the highlight. The dynamic switch
 * stores its step in gainTrim and sends buildFrame114. updateView shows the dynamic row only while
 * muted is true. In that state a gainTrim above zero makes the color buttons unclickable and
 * clears the highlight.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.SystemPara;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.view.StepBtnLinerLayout;

public class RgbFragment extends Fragment
{
    LinearLayout[] colorLayouts;
    ImageButton[] colorButtons;
    LinearLayout dynamicLayout;
    StepBtnLinerLayout dynamicSwitch;

    // Color button resource ID arrays
    private static final int[] colorLayoutIds = {
        R.id.layout_color_1, R.id.layout_color_2, R.id.layout_color_3, R.id.layout_color_4,
        R.id.layout_color_5, R.id.layout_color_6, R.id.layout_color_7, R.id.layout_color_8
    };
    private static final int[] colorButtonIds = {
        R.id.btn_auto, R.id.btn_red, R.id.btn_green, R.id.btn_blue,
        R.id.btn_yellow, R.id.btn_cyan, R.id.btn_fuchsine, R.id.btn_white
    };

    /**
     * Both results are discarded, so these calls matter only for whatever getInstance does when
     * called.
     */
    public RgbFragment() {
        DataDecoder.getInstance();
        SystemPara.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_rgb, container, false);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view)
    {
        colorLayouts = new LinearLayout[colorLayoutIds.length];
        // Both arrays are sized from colorLayoutIds, so colorButtonIds must be at least as long
        // and in the same order.
        colorButtons = new ImageButton[colorLayoutIds.length];
        for(int i = 0; i < colorLayouts.length; i++){
            colorLayouts[i] = (LinearLayout) view.findViewById(colorLayoutIds[i]);
            colorButtons[i] = (ImageButton) view.findViewById(colorButtonIds[i]);
            colorButtons[i].setOnClickListener(colorClickListener);
        }
        dynamicLayout = (LinearLayout) view.findViewById(R.id.layout_rgb_dynamic);
        dynamicSwitch = (StepBtnLinerLayout) view.findViewById(R.id.sbll_rgb_dynamic);
        dynamicSwitch.setOnValueChangeListener(dynamicListener);
    }

    /**
     * Highlights the layout at index selected and clears the rest; any value outside 0 to 7, such
     * as 255, leaves none selected.
     */
    public void selectColor(int selected)
    {
        for (int i = 0; i < colorLayouts.length; i++) {
            if (i == selected) {
                this.colorLayouts[i].setSelected(true);
            } else {
                this.colorLayouts[i].setSelected(false);
            }
        }
    }

    View.OnClickListener colorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            for (int i = 0; i < colorButtons.length; i++) {
                if (view == colorButtons[i]) {
                    // The button's position is the value stored and sent, so the first button
                    // sends 0 and the last sends 7.
                    SystemPara.getInstance().surroundMode = i;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildRgbFrame(SystemPara.getInstance().surroundMode));
                    selectColor(SystemPara.getInstance().surroundMode);
                    return;
                }
            }
        }
    };

    StepBtnLinerLayout.OnValueChangeListener dynamicListener = new StepBtnLinerLayout.OnValueChangeListener()
    {
        @Override
        public void onValueChanged(int i, String s, String[] strings, StepBtnLinerLayout stepBtnLinerLayout)
        {
            if (stepBtnLinerLayout == dynamicSwitch) {
                // The step stored in gainTrim is also what updateView uses to lock the color
                // buttons.
                SystemPara.getInstance().gainTrim = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame114(SystemPara.getInstance().gainTrim));
            }
        }

        @Override
        public void onStepFinished(StepBtnLinerLayout stepBtnLinerLayout) { }
    };

    public void updateView()
    {
        if (SystemPara.getInstance().muted) {
            dynamicLayout.setVisibility(View.VISIBLE);
            // While muted, a gainTrim above zero blocks taps on every color button and zero allows
            // them; when not muted, clickability stays as last set.
            if (SystemPara.getInstance().gainTrim > 0) {
                for (int i = 0; i < colorButtons.length; i++) {
                    colorButtons[i].setClickable(false);
                }
            } else {
                for (int i = 0; i < colorButtons.length; i++) {
                    colorButtons[i].setClickable(true);
                }
            }
            dynamicSwitch.setValue(SystemPara.getInstance().gainTrim);
        } else {
            dynamicLayout.setVisibility(View.GONE);
        }
        int selectedColor = SystemPara.getInstance().surroundMode;
        if (SystemPara.getInstance().muted && SystemPara.getInstance().gainTrim > 0) {
            // No color matches, so none is shown as selected
            selectedColor = 255;
        }
        selectColor(selectedColor);
    }
}

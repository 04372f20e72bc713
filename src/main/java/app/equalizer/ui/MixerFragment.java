/*
 * Edits a mixer matrix of up to eight outputs by eight inputs. Radio buttons pick the output, and
 * each input row has an on/off switch and a 0 to 100 slider for the register
 * LookupTables.mappedCodes[output * 8 + input]. Register values are read with service.readParam
 * and edits go to the MixerListener, packed with the on flag in bit 0 and the level times 256
 * above it. setService and setListener must be called before the page is refreshed or touched,
 * since the refresh and listener code use both; onDestroy clears the listener again.
 */
package app.equalizer.ui;

import android.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.config.LookupTables;
import app.config.ParameterTables;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;

public class MixerFragment extends Fragment {
    /**
     * Radio button ids in output order; index i here is output i in the register lookup.
     */
    private static final int[] outputIds = {
            R.id.rd_mixer_out1,
            R.id.rd_mixer_out2,
            R.id.rd_mixer_out3,
            R.id.rd_mixer_out4,
            R.id.rd_mixer_out5,
            R.id.rd_mixer_out6,
            R.id.rd_mixer_out7,
            R.id.rd_mixer_out8
    };
    /**
     * Row layout ids in input order; every row holds the same child ids, so children are looked up
     * inside their own row.
     */
    private static final int[] inputIds = {
            R.id.layout_mixer_in1,
            R.id.layout_mixer_in2,
            R.id.layout_mixer_in3,
            R.id.layout_mixer_in4,
            R.id.layout_mixer_in5,
            R.id.layout_mixer_in6,
            R.id.layout_mixer_in7,
            R.id.layout_mixer_in8
    };
    private RadioButton[] outputButtons;
    private LinearLayout[] inputSwitches;
    private LinearLayout[] inputLayouts;

    private TextView[] inputLabels;
    private ImageView[] inputIcons;

    private TextView[] inputValues;
    private SeekBar[] inputSeekBars;

    /**
     * Output whose registers the input rows show and edit; it starts at the first.
     */
    private int  selectedOutput = 0;
    private BTService service;
    private MixerListener controller;


    private void initViews(View view)
    {
        outputButtons = new RadioButton[8];
        for (int i = 0; i < 8; i++ ) {
            outputButtons[i] = view.findViewById(outputIds[i]);
            // Reads track_title on each pass, which needs at least eight entries.
            outputButtons[i].setText(getResources().getTextArray(R.array.track_title)[i]);
            outputButtons[i].setOnClickListener(clickListener);
        }
        // Outputs from ParameterTables.defaultLevel on are hidden but keep their space, since
        // INVISIBLE views are still laid out.
        for (int i = ParameterTables.defaultLevel; i < 8; i++ ) {
            outputButtons[i].setVisibility(View.INVISIBLE);
        }

        inputLayouts = new LinearLayout[8];
        inputSwitches = new LinearLayout[8];
        inputIcons = new ImageView[8];
        inputLabels = new TextView[8];
        inputValues = new TextView[8];
        inputSeekBars = new SeekBar[8];

        for (int i = 0; i < 8; i++ ) {
            inputLayouts[i] = view.findViewById(inputIds[i]);

            // The switch layout, icon and label all use clickListener, so a tap on any of them
            // toggles the same input.
            inputSwitches[i] = inputLayouts[i].findViewById(R.id.layout_mixer_in_label);
            inputSwitches[i].setOnClickListener(clickListener);

            inputIcons[i] = inputLayouts[i].findViewById(R.id.iv_mixer_in_label);
            inputIcons[i].setOnClickListener(clickListener);

            inputLabels[i] = inputLayouts[i].findViewById(R.id.tv_mixer_in_label);
            inputLabels[i].setOnClickListener(clickListener);
            // Rows five to eight have fixed Bluetooth and optical left and right labels; the
            // others get a number one above the index, so index 2 shows 3 after the mixer_in or
            // mixer_in_1 text chosen by defaultLevel.
            switch (i) {
                case 4:
                    inputLabels[i].setText(getResources().getString(R.string.mixer_bt_l));
                    break;

                case 5:
                    inputLabels[i].setText(getResources().getString(R.string.mixer_bt_r));
                    break;

                case 6:
                    inputLabels[i].setText(getResources().getString(R.string.mixer_opt_l));
                    break;

                case 7:
                    inputLabels[i].setText(getResources().getString(R.string.mixer_opt_r));
                    break;

                default:
                    if(ParameterTables.defaultLevel > 6)
                    inputLabels[i].setText(getResources().getString(R.string.mixer_in) + (i + 1));
                    else
                        inputLabels[i].setText(getResources().getString(R.string.mixer_in_1) + (i + 1));
                    break;

            }
            inputValues[i] = inputLayouts[i].findViewById(R.id.tv_mixer_in_value);

            inputSeekBars[i] = inputLayouts[i].findViewById(R.id.seekbar_mixer);
            // The range matches the level clamp in refreshInput.
            inputSeekBars[i].setMax(100);
            inputSeekBars[i].setProgress(0);
            inputSeekBars[i].setOnSeekBarChangeListener(seekListener);

        }
        // Rows from ParameterTables.stepSize on are removed from the layout entirely with GONE.
        for (int i = ParameterTables.stepSize; i < 8; i++ ) {
            inputLayouts[i].setVisibility(View.GONE);
        }


    }


    /**
     * Example: a register value of 12801 has bit 0 set, so the switch is selected, and 12801 / 256
     * gives a level of 50.
     */
    private void refreshInput(int ipt)
    {
        int raw = LookupTables.mappedCodes[selectedOutput * 8 + ipt];
        int val = service.readParam(raw);

        boolean enabled = (val & 1) > 0;
        if (enabled) {
            inputSwitches[ipt].setSelected(true);
        } else {
            inputSwitches[ipt].setSelected(false);
        }

        int value = val / 256;
        // Levels above 100 show as 100 to fit the slider range.
        if (value > 100) value = 100;
        inputSeekBars[ipt].setProgress(value);
        inputValues[ipt].setText(String.format("%d", value));
    }

    private void refreshInputs()
    {
        // All eight rows are read, hidden ones included.
        for ( int i = 0; i < 8; i++ ) {
            refreshInput(i);
        }
    }

    private void refreshOutputs() {
        for (int i = 0; i < outputButtons.length; i++) {
            if (i == selectedOutput)
                outputButtons[i].setChecked(true);
            else
                outputButtons[i].setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mixer, container, false);

        initViews(view);

        return view;
    }

    public void setService(BTService service) {
        this.service = service;
    }

    public void setListener(MixerListener controller) {
        this.controller = controller;
    }

    /**
     * Redraws the buttons and all rows for the current selectedOutput.
     */
    public void onOutputChanged(int id) {
        refreshOutputs();
        refreshInputs();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An output tap changes selectedOutput and reloads all rows from that output's
            // registers.
            for (int i = 0; i < outputButtons.length; i++) {
                if (v == outputButtons[i]) {
                    selectedOutput = i;
                    refreshOutputs();
                    refreshInputs();
                }
            }

            for (int i = 0; i < 8; i++) {

                if (v == inputSwitches[i] || v == inputLabels[i] || v == inputIcons[i]) {
                    int code = LookupTables.mappedCodes[selectedOutput * 8 + i];
                    int val = service.readParam(code);
                    // The toggle follows the switch's shown state, which refreshInput keeps in
                    // line with bit 0; only bit 0 changes, so 12801 becomes 12800 and the level of
                    // 50 stays.
                    if (inputSwitches[i].isSelected()) {
                        val &= ~1;
                        inputSwitches[i].setSelected(false);
                    } else {
                        val |= 1;
                        inputSwitches[i].setSelected(true);
                    }
                    // controller must be set, and it is null after onDestroy.
                    controller.onInputChanged(code, val);
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar
            .OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only drags by the user are sent, so the programmatic setProgress in refreshInput
            // never writes values back.
            if (fromUser) {
                for (int i = 0; i < 8; i++) {
                    if (seekBar == inputSeekBars[i]) {

                        int code = LookupTables.mappedCodes[selectedOutput * 8 + i];
                        int val = service.readParam(code);
                        // The stored on flag is kept while the level is replaced: progress 40
                        // gives 10240, or 10241 when the input is on.
                        boolean enabled = (val & 1) > 0;

                        if (enabled) {
                            val = progress * 256 + 1;
                        } else {
                            val = progress * 256;
                        }
                        controller.onInputChanged(code, val);

                        // Only the number is updated; the slider already shows the new position.
                        inputValues[i].setText(String.format("%d", progress));
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onDestroy() {
        controller = null;
        super.onDestroy();
    }
}

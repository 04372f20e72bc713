/*
 * Runs the effects screen, with eight preset tiles and step controls for DSP, loudness, bass
 * frequency and gain, DRC slope, gain and on/off, and 3D, all backed by the SystemPara singleton.
 * onCreateView inflates the layout and wires each tile and control to one of two listeners. Each
 * listener writes the new value into SystemPara and then sends a frame from MessageBuilder through
 * DataDecoder. updateView reads SystemPara back into the controls and uses getVolumeLevel to pick
 * which controls show and the bass gain range, so it needs the fields that onCreateView fills.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MsgCode;
import app.eq.state.SettingType;
import app.eq.state.SystemPara;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.view.StepBtnLinerLayout;

public class EfxFragment extends Fragment
{
    // View references
    LinearLayout[] efxLayouts;
    /**
     * Index i in efxLayouts, efxIcons and efxTexts is one preset tile: a tap on icon or text i
     * selects layout i and stores i as sourceCount.
     */
    ImageView[] efxIcons;
    TextView[] efxTexts;

    /**
     * These controls all report through valueChangeListener, which tells them apart by object
     * reference, so each field must hold the instance that was wired.
     */
    StepBtnLinerLayout dspSwitch;
    StepBtnLinerLayout loudnessSwitch;
    StepBtnLinerLayout bassFreqBar;
    StepBtnLinerLayout bassGainBar;
    StepBtnLinerLayout drcSlopeBar;
    StepBtnLinerLayout drcGainBar;
    StepBtnLinerLayout drcSwitch;
    StepBtnLinerLayout threeDBar;

    // Resource ID arrays for initialization
    private static final int[] efxLayoutIds = {
        R.id.layout_efx_1, R.id.layout_efx_2, R.id.layout_efx_3, R.id.layout_efx_4,
        R.id.layout_efx_5, R.id.layout_efx_6, R.id.layout_efx_7, R.id.layout_efx_8
    };
    /**
     * The three id arrays must keep one length and one order, since initViews sizes the view
     * arrays from them and walks all three with one index.
     */
    private static final int[] efxIconIds = {
        R.id.iv_efx_1, R.id.iv_efx_2, R.id.iv_efx_3, R.id.iv_efx_4,
        R.id.iv_efx_5, R.id.iv_efx_6, R.id.iv_efx_7, R.id.iv_efx_8
    };
    private static final int[] efxTextIds = {
        R.id.tv_efx_1, R.id.tv_efx_2, R.id.tv_efx_3, R.id.tv_efx_4,
        R.id.tv_efx_5, R.id.tv_efx_6, R.id.tv_efx_7, R.id.tv_efx_8
    };

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the framework adds the returned view to container itself.
        View rootView = inflater.inflate(R.layout.fragment_efx, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        efxLayouts = new LinearLayout[efxLayoutIds.length];
        efxIcons = new ImageView[efxIconIds.length];
        efxTexts = new TextView[efxTextIds.length];

        // The bound comes from efxLayoutIds, so the icon and text id arrays need at least as many
        // entries, and each id must exist in the layout before setOnClickListener is called on its
        // view.
        for (int i = 0; i < efxLayoutIds.length; i++) {
            efxLayouts[i] = (LinearLayout) view.findViewById(efxLayoutIds[i]);
            efxIcons[i] = (ImageView) view.findViewById(efxIconIds[i]);
            efxIcons[i].setOnClickListener(efxClickListener);
            efxTexts[i] = (TextView) view.findViewById(efxTextIds[i]);
            efxTexts[i].setOnClickListener(efxClickListener);
        }

        ImageView ivEnableDsp = (ImageView) view.findViewById(R.id.iv_efx_enable_dsp);
        ImageView ivEnableLoudness = (ImageView) view.findViewById(R.id.iv_efx_enable_loudness);
        ImageView ivEnableBass = (ImageView) view.findViewById(R.id.iv_efx_enable_bass);
        dspSwitch = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_enable_dsp);
        dspSwitch.setOnValueChangeListener(valueChangeListener);
        loudnessSwitch = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_enable_loudness);
        loudnessSwitch.setOnValueChangeListener(valueChangeListener);
        bassFreqBar = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_xbass_freq);
        bassFreqBar.setOnValueChangeListener(valueChangeListener);
        bassGainBar = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_xbass_gain);
        bassGainBar.setOnValueChangeListener(valueChangeListener);
        drcSlopeBar = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_drc_slope);
        drcSlopeBar.setOnValueChangeListener(valueChangeListener);
        drcGainBar = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_drc_gain);
        drcGainBar.setOnValueChangeListener(valueChangeListener);
        drcSwitch = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_drc);
        drcSwitch.setOnValueChangeListener(valueChangeListener);
        threeDBar = (StepBtnLinerLayout) view.findViewById(R.id.sbll_efx_3d);
        threeDBar.setOnValueChangeListener(valueChangeListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Pushes SystemPara into the controls in a fixed order. It first sets visibility and the bass
     * gain range by volume level, then the preset highlight and values. Bass gain visibility comes
     * last, because that test reads the bass frequency bar's final visibility.
     */
    public void updateView() {
        // Both bars are reset to visible first because only the 4, 12, 14, 16 group hides them;
        // without this they would stay hidden after the level moves to another group.
        bassFreqBar.setVisibility(View.VISIBLE);
        threeDBar.setVisibility(View.VISIBLE);
        // Levels 2, 8, 15, 20 and 23 form one group, 4, 12, 14 and 16 another, and every other
        // level is the default. The first group must match the lists in the second switch below
        // and in valueChangeListener, which pick the bass gain scaling.
        switch (SystemPara.getInstance().getVolumeLevel()) {
            case 2:
            case 8:
            case 15:
            case 20:
            case 23:
                loudnessSwitch.setVisibility(View.GONE);
                bassGainBar.setMax(3);
                drcGainBar.setVisibility(View.GONE);
                drcSlopeBar.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);
                break;
            case 4:
            case 12:
            case 14:
            case 16:
                loudnessSwitch.setVisibility(View.VISIBLE);
                bassGainBar.setMax(10);
                bassFreqBar.setVisibility(View.GONE);
                bassGainBar.setVisibility(View.GONE);
                drcSwitch.setVisibility(View.GONE);
                drcGainBar.setVisibility(View.GONE);
                drcSlopeBar.setVisibility(View.GONE);
                threeDBar.setVisibility(View.GONE);
                break;
            default:
                loudnessSwitch.setVisibility(View.VISIBLE);
                bassGainBar.setMax(10);
                // In auto mode the DRC slope and gain bars give way to the single on/off switch;
                // the break inside the if ends the case so the manual settings below do not run.
                if (SystemPara.getInstance().autoMode) {
                    drcSlopeBar.setVisibility(View.GONE);
                    drcGainBar.setVisibility(View.GONE);
                    drcSwitch.setVisibility(View.VISIBLE);
                    break;
                }
                drcSlopeBar.setVisibility(View.VISIBLE);
                drcGainBar.setVisibility(View.VISIBLE);
                drcSwitch.setVisibility(View.GONE);
                break;
        }
        updateSelection();
        // Each control reads the SystemPara field that its listener branch writes, for example
        // loudnessSwitch with brightness and bassFreqBar with scrollSpeed.
        dspSwitch.setValue(SystemPara.getInstance().localMode);
        loudnessSwitch.setValue(SystemPara.getInstance().brightness);
        bassFreqBar.setValue(SystemPara.getInstance().scrollSpeed);

        switch (SystemPara.getInstance().getVolumeLevel()) {
            case 15:
            case 2:
            case 8:
            case 20:
            case 23:
                bassGainBar.setValue(SystemPara.getInstance().dimLevel);
                break;
            default:
                // Outside the first group dimLevel is three times the step, so it is shown with
                // integer division: dimLevel 7 shows as step 2, and moving the bar back to 2
                // stores 6.
                bassGainBar.setValue(SystemPara.getInstance().dimLevel / 3);
                break;
        }
        // This runs after the group switch. The bass gain bar shows only beside the bass frequency
        // bar, which levels 4, 12, 14 and 16 hide, and only while a bass frequency is set.
        if (SystemPara.getInstance().scrollSpeed == 0 || bassFreqBar.getVisibility() != View.VISIBLE) {
            bassGainBar.setVisibility(View.GONE);
        } else {
            bassGainBar.setVisibility(View.VISIBLE);
        }
        drcSlopeBar.setValue(SystemPara.getInstance().soundSettings.drcSlope);
        drcGainBar.setValue(SystemPara.getInstance().soundSettings.drcGain);
        // The DRC switch has no field of its own. It shows on whenever drcGain is above zero, and
        // the listener's switch branch turns it on by setting drcGain to 5.
        if (SystemPara.getInstance().soundSettings.drcGain > 0) {
            drcSwitch.setValue(1);
        } else {
            drcSwitch.setValue(0);
        }
        threeDBar.setValue(SystemPara.getInstance().holdTime);
    }

    /**
     * Finds the tile whose icon or text was tapped, stores its index in sourceCount and sends that
     * tile's message with a null payload; a view that matches no tile does nothing.
     */
    private View.OnClickListener efxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < efxLayouts.length; i++) {
                if (view == efxIcons[i] || view == efxTexts[i]) {
                    switch (i) {
                        // Tile order must follow this case order, since the index is both the
                        // stored sourceCount and the choice of message; index 3, for example,
                        // sends MSG_SETTING_EQ_CLASSIC.
                        case 0:
                            SystemPara.getInstance().sourceCount = 0;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_USER, null));
                            break;
                        case 1:
                            SystemPara.getInstance().sourceCount = 1;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_OFF, null));
                            break;
                        case 2:
                            SystemPara.getInstance().sourceCount = 2;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_POP, null));
                            break;
                        case 3:
                            SystemPara.getInstance().sourceCount = 3;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_CLASSIC, null));
                            break;
                        case 4:
                            SystemPara.getInstance().sourceCount = 4;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_ROCK, null));
                            break;
                        case 5:
                            SystemPara.getInstance().sourceCount = 5;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_JAZZ, null));
                            break;
                        case 6:
                            SystemPara.getInstance().sourceCount = 6;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_FLAT, null));
                            break;
                        case 7:
                            SystemPara.getInstance().sourceCount = 7;
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SETTING_EQ_BASS, null));
                            break;
                    }
                    // The highlight moves at once from the newly stored sourceCount, and return
                    // ends the scan once the tile is found.
                    updateSelection();
                    return;
                }
            }
        }
    };

    /**
     * Exactly one layout ends up selected when sourceCount is 0 to 7; any other value leaves every
     * tile unselected.
     */
    private void updateSelection() {
        for (int i = 0; i < efxLayouts.length; i++) {
            if (i == SystemPara.getInstance().sourceCount) {
                efxLayouts[i].setSelected(true);
            } else {
                efxLayouts[i].setSelected(false);
            }
        }
    }

    /**
     * Unlike updateView, re-applies only the preset highlight and leaves every step control and
     * visibility as it is.
     */
    public void refresh()
    {
        updateSelection();
    }

    /**
     * i is the control's new step value. Each branch writes i, or a value derived from it, into
     * SystemPara first and then builds the frame from that field, so the stored state and the sent
     * value agree.
     */
    StepBtnLinerLayout.OnValueChangeListener valueChangeListener = new StepBtnLinerLayout.OnValueChangeListener()
    {
        @Override
        public void onValueChanged(int i, String s, String[] strings, StepBtnLinerLayout stepBtnLinerLayout)
        {
            if (stepBtnLinerLayout == dspSwitch) {
                SystemPara.getInstance().localMode = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame224(SystemPara.getInstance().localMode));

            } else if (stepBtnLinerLayout == loudnessSwitch) {
                SystemPara.getInstance().brightness = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildAppSettingFrame(SettingType.MSG_LOUDNESS_ON_OFF.getCode(), SystemPara.getInstance().brightness));

            } else if (stepBtnLinerLayout == bassFreqBar) {
                SystemPara.getInstance().scrollSpeed = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame228(SystemPara.getInstance().scrollSpeed));
                // Same rule as updateView: a bass frequency of zero hides the gain bar and any
                // other value shows it.
                if (SystemPara.getInstance().scrollSpeed == 0) {
                    bassGainBar.setVisibility(View.GONE);
                } else {
                    bassGainBar.setVisibility(View.VISIBLE);
                }

            } else if (stepBtnLinerLayout == bassGainBar) {
                // Inverse of the scaling in updateView: the first group stores the step unchanged,
                // while 4, 12, 14, 16 and any other level store three times it, so step 3 is sent
                // as 9.
                switch (SystemPara.getInstance().getVolumeLevel()) {
                    case 15:
                    case 2:
                    case 8:
                    case 20:
                    case 23:
                        SystemPara.getInstance().dimLevel = i;
                        break;
                    case 14:
                    case 16:
                    case 12:
                    case 4:
                    default:
                        SystemPara.getInstance().dimLevel = i * 3;
                        break;
                }
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame229(SystemPara.getInstance().dimLevel));

            } else if (stepBtnLinerLayout == drcSlopeBar) {
                SystemPara.getInstance().soundSettings.drcSlope = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame233(SystemPara.getInstance().soundSettings.drcSlope));

            } else if (stepBtnLinerLayout == drcGainBar) {
                SystemPara.getInstance().soundSettings.drcGain = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame234(SystemPara.getInstance().soundSettings.drcGain));

            } else if (stepBtnLinerLayout == drcSwitch) {
                // Switching on writes a fixed drcGain of 5 and off writes 0, sent through the same
                // frame as drcGainBar; updateView later shows on for any drcGain above zero.
                if (i > 0) {
                    SystemPara.getInstance().soundSettings.drcGain = 5;
                } else {
                    SystemPara.getInstance().soundSettings.drcGain = 0;
                }
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame234(SystemPara.getInstance().soundSettings.drcGain));

            } else if (stepBtnLinerLayout == threeDBar) {
                SystemPara.getInstance().holdTime = i;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame250(SystemPara.getInstance().holdTime));
            }
        }

        @Override
        public void onStepFinished(StepBtnLinerLayout stepBtnLinerLayout) { }
    };
}

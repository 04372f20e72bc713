/*
 * A fragment screen that edits per-track mute, phase, gain, delay and output routing for up to
 * eight tracks. It also sets the delay unit, delay mode, car size, listening position and two
 * balance and fade sliders tied to a draggable delay view. Input comes in through clickListener,
 * seekListener, the per-track GeneralChannelFragment callbacks, the DelayView callbacks and two
 * shared dialogs. Track settings are written as register/value pairs through
 * audioControl.onDelayChanged and read back with btService.readParam. Global settings live in the
 * SystemPara singleton and are sent as MessageBuilder frames through DataDecoder. applyLink
 * mirrors each track change to linked tracks, and refreshAll redraws every control from stored
 * state.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.config.LookupTables;
import app.config.ParameterTables;
import app.dialog.DelayDialog;
import app.dialog.DelayDialogListener;
import app.dialog.FilterDialogListener;
import app.dialog.RouterDialog;
import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.SystemPara;
import app.util.AudioMath;
import app.util.DebugLog;
import app.util.SharedPrefs;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;
import com.bravevel.nakamichi_application_nq.service.BtCommands;
import com.bravevel.nakamichi_application_nq.view.DelayView;
import com.bravevel.nakamichi_application_nq.view.DelayViewListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GeneralFragment extends Fragment {
    /**
     * TOTAL_TRACKS sizes every per-track array and id table, but only the first
     * ParameterTables.defaultLevel tracks are shown and walked by the loops below.
     */
    private static final int TOTAL_TRACKS = 8;
    private static final int DELAY_UNIT_COUNT = 3;
    private static final int MODE_COUNT = 2;
    private static final int CAR_SIZE_COUNT = 3;
    private static final int BALANCE_ROW_COUNT = 2;
    /**
     * The sliders run 0..BALANCE_SEEK_MAX, and BALANCE_CENTER is subtracted for display, so
     * progress 0, 7 and 14 read as -7, 0 and +7. The same 14 appears as a literal in
     * updateDelayViewRate and onRateChanged's inverse.
     */
    private static final int BALANCE_SEEK_MAX = 14;
    private static final int BALANCE_CENTER = 7;
    /**
     * Flags stored in the 25-slot enable table that onPrepareItems builds for the router list.
     */
    private static final int CHANNEL_ENABLED = 1;
    private static final int CHANNEL_DISABLED = 0;
    /**
     * showRouterDialog stores one of these in dialogType, so the single RouterDialog listener
     * knows which list to build and what a pick means.
     */
    private static final int DIALOG_TYPE_ROUTER = 0;
    private static final int DIALOG_TYPE_LINK = 1;
    private static final int DIALOG_TYPE_POSITION = 2;

    /**
     * Every table here is indexed by track number 0..7 and must keep the same track order, because
     * bindViews pairs entry i of each into one track row.
     */
    private static final int[] muteButtonIds = {R.id.btn_spk_mute_fl, R.id.btn_spk_mute_fr, R.id.btn_spk_mute_rl, R.id.btn_spk_mute_rr, R.id.btn_spk_mute_ml, R.id.btn_spk_mute_mr, R.id.btn_spk_mute_bl, R.id.btn_spk_mute_br};
    private static final int[] phaseButtonIds = {R.id.btn_phase_fl, R.id.btn_phase_fr, R.id.btn_phase_rl, R.id.btn_phase_rr, R.id.btn_phase_ml, R.id.btn_phase_mr, R.id.btn_phase_bl, R.id.btn_phase_br};
    private static final int[] speakerTrackIds = {R.id.layout_track_fl, R.id.layout_track_fr, R.id.layout_track_rl, R.id.layout_track_rr, R.id.layout_track_ml, R.id.layout_track_mr, R.id.layout_track_bl, R.id.layout_track_br};
    private static final int[] trackLayoutIds = {R.id.layout_track_1, R.id.layout_track_2, R.id.layout_track_3, R.id.layout_track_4, R.id.layout_track_5, R.id.layout_track_6, R.id.layout_track_7, R.id.layout_track_8};
    /**
     * Positions in these tables match stored values. gainLevel picks a unit label, delayMode picks
     * a mode tab, and cueIndex picks both a car-size label and the picture in carPicIds.
     */
    private static final int[] unitTextIds = {R.id.tv_delay_unit_mm, R.id.tv_delay_unit_ms, R.id.tv_delay_unit_inch};
    private static final int[] modeTextIds = {R.id.tv_delay_mode_1, R.id.tv_delay_mode_2};
    private static final int[] modeLayoutIds = {R.id.layout_delay_mode_1, R.id.layout_delay_mode_2};
    private static final int[] carSizeTextIds = {R.id.tv_delay_car_s, R.id.tv_delay_car_m, R.id.tv_delay_car_l};
    private static final int[] carPicIds = {R.drawable.pic_car_small, R.drawable.pic_car_medium, R.drawable.pic_car_large};
    private static final int[] balanceLayoutIds = {R.id.layout_delay_balance_1, R.id.layout_delay_balance_2};
    /**
     * Set by setService. Every register read (readParam), the linked-channel lookup and the router
     * suspension go through it.
     */
    private BTService btService;
    /**
     * Set by setListener. Every track register write goes through its onDelayChanged(register,
     * value), whatever the register holds, and onLinkConfirmed follows a link pick. It is cleared
     * in onDestroy.
     */
    private DelayChangeListener audioControl;

    private int delayUnit;
    /**
     * selectedTrack is the track every dialog acts on. Each ChannelEventListener callback sets it
     * before a dialog opens, and the dialog listeners read it when a result comes back.
     */
    private int dialogType, delayMode, selectedTrack = 0;
    /**
     * applyLink reads the four pair flags: a nonzero flag links track 0 with 1, 2 with 3, 4 with 5
     * or 6 with 7. propagateLink reads linkAll, which fans a change out to
     * ParameterTables.indexes. These fields change only through the public setters.
     */
    private int linkFrontPair = 0, linkRearPair = 0, linkMiddlePair = 0, linkBottomPair = 0, linkAll = 0;

    private LinearLayout[] trackLayouts, speakerTracks;
    private ToggleButton[] muteToggles, phaseToggles;
    private GeneralChannelFragment[] channelViews;
    private DelayDialog delayDialog;
    private RouterDialog routerDialog;
    private TextView customTab, moveText;
    private TextView[] unitLabels;
    private LinearLayout modeTab;
    private LinearLayout[] modeContents;
    private TextView[] modeLabels;
    private ToggleButton linkButton;
    private Button resetButton, positionButton;
    private ImageView carImage;
    private TextView[] carSizeLabels;
    private LinearLayout[] balanceRows;
    private TextView[] balanceLabels;
    private SeekBar[] balanceSeekBars;
    private TextView[] balanceValues;
    private DelayView delayView;
    private LinearLayout delayViewLayout;

    /**
     * One listener serves every clickable view. It compares the clicked view against each group in
     * turn with no early return, so a new view needs both a comparison here and a
     * setOnClickListener call in bindViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
            // First loop – channel mute/phase toggles
            for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                if (clicked == muteToggles[i]) {
                    setMute(i, muteToggles[i].isChecked());
                } else if (clicked == phaseToggles[i]) {
                    setPhase(i, phaseToggles[i].isChecked());
                }
            }

            if (clicked == customTab) {
                selectTab(0);
            } else if (clicked == moveText) {
                selectTab(1);
            } else if (clicked == resetButton) {
                // Moves the delay view's point back to the view's center coordinates.
                delayView.moveTo(delayView.getCenterX(), delayView.getCenterY());
            } else if (clicked == linkButton) {
                // Turning the toggle on is reverted at once, so the toggle stays off unless a link
                // direction is picked in the dialog. Turning it off unlinks straight away.
                if (linkButton.isChecked()) {
                    linkButton.setChecked(false);
                    showRouterDialog(DIALOG_TYPE_LINK);
                } else {
                    unlinkChannels();
                }
            } else if (clicked == positionButton) {
                showRouterDialog(DIALOG_TYPE_POSITION);
            }

            // Second loop – mode tabs
            for (int m = 0; m < MODE_COUNT; m++) {
                // A mode label click switches the mode through the same public setDelayMode that
                // refreshAll uses.
                if (clicked == modeLabels[m]) {
                    setDelayMode(m);
                }
            }

            // Third loop – delay unit labels
            for (int g = 0; g < DELAY_UNIT_COUNT; g++) {
                if (clicked == unitLabels[g]) {
                    // The unit index is stored, highlighted and sent as frame 249. Then the first
                    // five track delays are redrawn, because updateChannelDelay formats
                    // presetValues using this index.
                    SystemPara.getInstance().gainLevel = g;
                    updateUnitSelection(SystemPara.getInstance().gainLevel);
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildFrame249(SystemPara.getInstance().gainLevel)
                    );
                    for (int ch = 0; ch < ParameterTables.defaultLevel; ch++) {

                    }
                    // update delay values across delay channels
                    for (int d = 0; d < 5; d++) {
                        updateChannelDelay(d);
                    }
                }
            }

            // Fourth loop – car size labels
            for (int c = 0; c < CAR_SIZE_COUNT; c++) {
                if (clicked == carSizeLabels[c]) {
                    // cueIndex selects from carPicIds in updateCarImage, so it must stay within
                    // 0..CAR_SIZE_COUNT-1. Frame 238 carries it out.
                    SystemPara.getInstance().cueIndex = c;
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildFrame238(SystemPara.getInstance().cueIndex)
                    );
                    updateCarImage();
                }
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser guard stops the programmatic setProgress calls in onRateChanged and
            // refreshViews from resending frames. A user move stores the step and sends it (frame
            // 101 for row 0, frame 102 for row 1). It then moves the delay view to match and shows
            // the offset, so progress 10 reads as 3.
            if (fromUser) {
                if (seekBar == balanceSeekBars[0]) {
                    SystemPara.getInstance().volumeMaxSteps = progress;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame101(SystemPara.getInstance().volumeMaxSteps));
                    updateDelayViewRate();
                    balanceValues[0].setText(String.format("%d", SystemPara.getInstance().volumeMaxSteps - BALANCE_CENTER));
                } else if (seekBar == balanceSeekBars[1]) {
                    SystemPara.getInstance().volumeMinSteps = progress;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame102(SystemPara.getInstance().volumeMinSteps));
                    updateDelayViewRate();
                    balanceValues[1].setText(String.format("%d", SystemPara.getInstance().volumeMinSteps - BALANCE_CENTER));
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

    /**
     * Callbacks from the per-track GeneralChannelFragments. Each one first records the track in
     * selectedTrack and redraws the highlight, because the dialogs and setPhase act on
     * selectedTrack.
     */
    ChannelEventListener channelListener = new ChannelEventListener() {

        @Override
        public void onRouterClick(int channelId) {
            selectedTrack = channelId;
            updateSelection();
            showRouterDialog(DIALOG_TYPE_ROUTER);
        }

        @Override
        public void onPhaseChanged(int track, boolean isOn) {
            selectedTrack = track;
            updateSelection();
            setPhase(track, isOn);
        }

        @Override
        public void onGainClick(int track) {
            selectedTrack = track;
            updateSelection();
            // showDialog creates and shows the shared DelayDialog. It must come first, because
            // showGainDialog calls setters on delayDialog, which is null until the first
            // showDialog.
            showDialog();
            showGainDialog();
        }

        @Override
        public void onDelayClick(int track) {
            selectedTrack = track;
            updateSelection();
            // Same order as onGainClick: the dialog must exist before showDelayValueDialog fills
            // it.
            showDialog();
            showDelayValueDialog();
        }
    };


    /**
     * Callbacks from the DelayView. When the view is created it receives the current rates. When
     * it reports moved rates, they are turned back into slider steps.
     */
    DelayViewListener delayViewListener = new DelayViewListener() {
        @Override
        public void onDelayViewCreated() {
            DebugLog.log("GeneralFragment", "onDelayViewCreated");
            updateDelayViewRate();
        }

        @Override
        public void onRateChanged(float maxRate, float minRate) {
            // Rounded half up, the rate becomes a 0..14 step count
            // again, undoing updateDelayViewRate. Example: maxRate 0.54 gives 7.56, which rounds
            // to 8 and is shown as +1.
            int balanceSteps = new BigDecimal(maxRate * BALANCE_SEEK_MAX).setScale(0, RoundingMode.HALF_UP).intValue();
            // Fade runs on the reversed axis, so minRate 0.0 gives 14 steps and minRate 1.0 gives
            // 0. This mirrors the 14 - volumeMinSteps in updateDelayViewRate; for example, minRate
            // 0.25 gives 3.5, which rounds to 4, so fade is 10 and shows as +3.
            int fadeSteps = BALANCE_SEEK_MAX - new BigDecimal(minRate * BALANCE_SEEK_MAX).setScale(0, RoundingMode.HALF_UP).intValue();

            // Only a real change is stored. No packet is sent on this path; a SystemPara flag is
            // set instead (balancePending or fadePending).
            if (balanceSteps != SystemPara.getInstance().volumeMaxSteps) {
                SystemPara.getInstance().volumeMaxSteps = balanceSteps;
                DebugLog.log("GeneralFragment", "eq_bal: " + SystemPara.getInstance().volumeMaxSteps);
                SystemPara.getInstance().balancePending = true;
            }

            if (fadeSteps != SystemPara.getInstance().volumeMinSteps) {
                SystemPara.getInstance().volumeMinSteps = fadeSteps;
                DebugLog.log("GeneralFragment", "eq_fad: " + SystemPara.getInstance().volumeMinSteps);
                SystemPara.getInstance().fadePending = true;
            }

            // Update balance and fade UI
            balanceSeekBars[0].setProgress(SystemPara.getInstance().volumeMaxSteps);
            balanceSeekBars[1].setProgress(SystemPara.getInstance().volumeMinSteps);
            balanceValues[0].setText(String.format("%d", SystemPara.getInstance().volumeMaxSteps - BALANCE_CENTER));
            balanceValues[1].setText(String.format("%d", SystemPara.getInstance().volumeMinSteps - BALANCE_CENTER));
        }

        @Override
        public void onSamplesChanged(int[] positions) {
            for (int i = 0; i < 4; i++) {
            }
        }
    };

    /**
     * Results coming back from DelayDialog. Each one applies to selectedTrack.
     */
    DelayDialogListener appdialog = new DelayDialogListener() {
        @Override
        public void onDelayChangeFinished(int i) {
            DebugLog.log("GeneralFragment", "onDelayChange_1: " + i);
            // A manual delay edit first resets eqIndex to 0 and sends frame 235, so the position
            // button shows the first delay_position entry. Then the new value is stored in
            // presetValues and sent with the track in frame 236.
            if (SystemPara.getInstance().eqIndex != 0) {
                SystemPara.getInstance().eqIndex = 0;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame235(SystemPara.getInstance().eqIndex));
                updatePosition();
            }
            SystemPara.getInstance().presetValues[selectedTrack] = i;
            DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame236(selectedTrack, SystemPara.getInstance().presetValues[selectedTrack]));
            updateChannelDelay(selectedTrack);
        }

        @Override
        public void onGainChanged(int i) {
            // Positive dialog values are stored with 40 added, while zero and negatives are stored
            // unchanged. For example, 5 becomes 45 and -3 stays -3. showGainDialog and updateGain
            // undo this offset.
            int gainValue = i > 0 ? i + 40 : i;
            int gainRegister = LookupTables.rangeStart27[selectedTrack];
            // The register keeps its current on flag (isOn of the old value) and takes the new
            // level, so a gain edit leaves phase alone. The packed result is then mirrored with
            // registerType 1.
            int gainData = AudioMath.composeValue(AudioMath.isOn(btService.readParam(gainRegister)), gainValue);
            audioControl.onDelayChanged(gainRegister, gainData);
            updateGain(selectedTrack);
            applyLink(selectedTrack, 1, gainData);
        }

        @Override
        public void onDelayValueChange(int progress) {
            // The raw progress goes into the track's delay register at rangeStart74. It is then
            // redrawn in samples and mirrored through applyLink with registerType 2.
            int index = LookupTables.rangeStart74[selectedTrack];
            audioControl.onDelayChanged(index, progress);
            updateDelayChannel(selectedTrack);
            applyLink(selectedTrack, 2, progress);
        }
    };
    /**
     * Serves all three router-dialog uses. dialogType decides both the list built in
     * onPrepareItems and the action taken in onItemSelected.
     */
    FilterDialogListener routerListener = new FilterDialogListener() {
        @Override
        public void onPrepareItems() {
            switch (dialogType) {
                case DIALOG_TYPE_POSITION:
                    routerDialog.setTitle(getResources().getString(R.string.delay_position));
                    // The position dialog always offers exactly the first four delay_position
                    // entries.
                    for (int i = 0; i < 4; i++) {
                        routerDialog.setItem(i, getResources().getStringArray(R.array.delay_position)[i]);
                    }
                    break;
                case DIALOG_TYPE_LINK:
                    routerDialog.setTitle(getResources().getString(R.string.link_title));
                    routerDialog.setItem(0, getResources().getString(R.string.link_l_to_r));
                    routerDialog.setItem(1, getResources().getString(R.string.link_r_to_l));
                    break;
                case DIALOG_TYPE_ROUTER:
                    // Item i stays selectable only while btnEnableChk[i] is CHANNEL_ENABLED. The
                    // 25 slots cover every value named in the switch below, 0..24.
                    int[] btnEnableChk = new int[25];

                    for (int i = 0; i < 25; i++) {
                        btnEnableChk[i] = CHANNEL_ENABLED;
                    }
                    // Disable router outputs already taken or conflicting with other channels
                    for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                        if (selectedTrack == i) {
                            continue;
                        }

                        int value = btService.readParam(LookupTables.rangeStart51[i]);
                        if (value != 0) {
                            btnEnableChk[value] = CHANNEL_DISABLED;
                        }

                        switch (value) {
                            default:
                                break;
                            case 1:
                                btnEnableChk[4] = CHANNEL_DISABLED;
                                btnEnableChk[6] = CHANNEL_DISABLED;
                                break;
                            case 2:
                                btnEnableChk[4] = CHANNEL_DISABLED;
                                btnEnableChk[5] = CHANNEL_DISABLED;
                                btnEnableChk[6] = CHANNEL_DISABLED;
                                break;
                            case 3:
                                btnEnableChk[5] = CHANNEL_DISABLED;
                                btnEnableChk[6] = CHANNEL_DISABLED;
                                break;
                            case 4:
                                btnEnableChk[1] = CHANNEL_DISABLED;
                                btnEnableChk[2] = CHANNEL_DISABLED;
                                btnEnableChk[6] = CHANNEL_DISABLED;
                                break;
                            case 5:
                                btnEnableChk[3] = CHANNEL_DISABLED;
                                btnEnableChk[2] = CHANNEL_DISABLED;
                                btnEnableChk[6] = CHANNEL_DISABLED;
                                break;
                            case 6:
                                btnEnableChk[1] = CHANNEL_DISABLED;
                                btnEnableChk[2] = CHANNEL_DISABLED;
                                btnEnableChk[3] = CHANNEL_DISABLED;
                                btnEnableChk[4] = CHANNEL_DISABLED;
                                btnEnableChk[5] = CHANNEL_DISABLED;
                                break;
                            case 7:
                                btnEnableChk[10] = CHANNEL_DISABLED;
                                btnEnableChk[12] = CHANNEL_DISABLED;
                                break;
                            case 8:
                                btnEnableChk[10] = CHANNEL_DISABLED;
                                btnEnableChk[11] = CHANNEL_DISABLED;
                                btnEnableChk[12] = CHANNEL_DISABLED;
                                break;
                            case 9:
                                btnEnableChk[11] = CHANNEL_DISABLED;
                                btnEnableChk[12] = CHANNEL_DISABLED;
                                break;
                            case 10:
                                btnEnableChk[7] = CHANNEL_DISABLED;
                                btnEnableChk[8] = CHANNEL_DISABLED;
                                btnEnableChk[12] = CHANNEL_DISABLED;
                                break;
                            case 11:
                                btnEnableChk[9] = CHANNEL_DISABLED;
                                btnEnableChk[8] = CHANNEL_DISABLED;
                                btnEnableChk[12] = CHANNEL_DISABLED;
                                break;
                            case 12:
                                btnEnableChk[7] = CHANNEL_DISABLED;
                                btnEnableChk[8] = CHANNEL_DISABLED;
                                btnEnableChk[9] = CHANNEL_DISABLED;
                                btnEnableChk[10] = CHANNEL_DISABLED;
                                btnEnableChk[11] = CHANNEL_DISABLED;
                                break;
                            case 13:
                                btnEnableChk[15] = CHANNEL_DISABLED;
                                break;
                            case 14:
                                btnEnableChk[15] = CHANNEL_DISABLED;
                                break;
                            case 15:
                                btnEnableChk[13] = CHANNEL_DISABLED;
                                btnEnableChk[14] = CHANNEL_DISABLED;
                                break;
                            case 16:
                                btnEnableChk[18] = CHANNEL_DISABLED;
                                break;
                            case 17:
                                btnEnableChk[18] = CHANNEL_DISABLED;
                                break;
                            case 18:
                                btnEnableChk[16] = CHANNEL_DISABLED;
                                btnEnableChk[17] = CHANNEL_DISABLED;
                                break;
                            case 19:
                                btnEnableChk[21] = CHANNEL_DISABLED;
                                break;
                            case 20:
                                btnEnableChk[21] = CHANNEL_DISABLED;
                                break;
                            case 21:
                                btnEnableChk[19] = CHANNEL_DISABLED;
                                btnEnableChk[20] = CHANNEL_DISABLED;
                                break;
                            case 22:
                                btnEnableChk[24] = CHANNEL_DISABLED;
                                break;
                            case 23:
                                btnEnableChk[24] = CHANNEL_DISABLED;
                                break;
                            case 24:
                                btnEnableChk[22] = CHANNEL_DISABLED;
                                btnEnableChk[23] = CHANNEL_DISABLED;
                                break;
                        }
                    }
                    // The title joins the selected track's track_title entry with ch_router_title.
                    routerDialog.setTitle(getResources().getStringArray(R.array.track_title)[selectedTrack] + getResources().getString(R.string.ch_router_title));

                    // The item count comes from the ch_router_item resource. Items 1, 13, 19 and
                    // 22 get an extra detail string, and the rest are plain checkable entries;
                    // each carries its enabled flag.
                    for (int i = 0; i < getResources().getStringArray(R.array.ch_router_item).length; i++) {
                        boolean enabled = btnEnableChk[i] == CHANNEL_ENABLED;

                        switch (i) {
                            default:
                                routerDialog.setItemChecked(i, getResources().getStringArray(R.array.ch_router_item)[i], enabled);
                                break;
                            case 1:
                                routerDialog.setItemDetailed(i, getResources().getStringArray(R.array.ch_router_item)[i], getResources().getString(R.string.ch_router_front), enabled);
                                break;
                            case 13:
                                routerDialog.setItemDetailed(i, getResources().getStringArray(R.array.ch_router_item)[i], getResources().getString(R.string.ch_router_rear), enabled);
                                break;
                            case 19:
                                routerDialog.setItemDetailed(i, getResources().getStringArray(R.array.ch_router_item)[i], getResources().getString(R.string.ch_router_center), enabled);
                                break;
                            case 22:
                                routerDialog.setItemDetailed(i, getResources().getStringArray(R.array.ch_router_item)[i], getResources().getString(R.string.ch_router_subwoofer), enabled);
                                break;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onItemSelected(int which) {
            switch (dialogType) {
                case DIALOG_TYPE_ROUTER: {
                    // The track is held suspended across three writes. The first sets the router
                    // value. The other two fill the stepIds144 and stepIds140 registers with
                    // lowPassDefaults[which] and highPassDefaults[which], each converted by
                    // freqToRaw. `which` must therefore be a valid index into both default arrays.
                    btService.setSuspended(selectedTrack, true);
                    int routerValue = LookupTables.rangeStart51[selectedTrack];
                    audioControl.onDelayChanged(routerValue, which);
                    int levelCode = AudioMath.freqToRaw(AudioMath.lowPassDefaults[which]);
                    int levelRegister = LookupTables.stepIds144[selectedTrack];
                    audioControl.onDelayChanged(levelRegister, levelCode);
                    int q80Code = AudioMath.freqToRaw(AudioMath.highPassDefaults[which]);
                    int q80Register = LookupTables.stepIds140[selectedTrack];
                    audioControl.onDelayChanged(q80Register, q80Code);
                    btService.setSuspended(selectedTrack, false);
                    // Only the router display of this track is redrawn here.
                    updateChannelState(selectedTrack);
                }
                break;

                case DIALOG_TYPE_POSITION: {
                    // The chosen position index is stored, sent as frame 235 and shown on the
                    // position button.
                    SystemPara.getInstance().eqIndex = which;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame235(SystemPara.getInstance().eqIndex));
                    updatePosition();
                }
                break;

                case DIALOG_TYPE_LINK: {
                    // This confirms the link that the click handler held back. Routers of all
                    // shown channels stay disabled while linked, and unlinkChannels turns them back
                    // on.
                    linkButton.setChecked(true);
                    // Pick 0 sets link mode 1 and pick 1 sets link mode 2. Any other pick leaves
                    // the mode unchanged, but the routers are still locked and onLinkConfirmed is
                    // still called.
                    switch (which) {
                        default:
                            break;
                        case 0:
                            BtCommands.setLinkMode(1);
                            break;
                        case 1:
                            BtCommands.setLinkMode(2);
                            break;
                    }
                    for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                        channelViews[i].setRouterEnabled(false);
                    }
                    audioControl.onLinkConfirmed();
                }
                break;

            }
            dismissRouterDialog();
        }
    };

    /**
     * Redraws one mute toggle from the mute register at rangeStart3.
     */
    private void updateMuteToggle(int index) {
        int register = LookupTables.rangeStart3[index];
        int value = btService.readParam(register);
        muteToggles[index].setChecked(AudioMath.isBitSet(value));
    }

    /**
     * Phase is the on flag of the packed register at rangeStart27. It is drawn on the toggle row
     * and also on the track's channel view.
     */
    private void updatePhaseToggle(int index) {
        int register = LookupTables.rangeStart27[index];
        int value = btService.readParam(register);
        phaseToggles[index].setChecked(AudioMath.isOn(value));
        channelViews[index].setPhase(AudioMath.isOn(value));
    }

    /**
     * Shows the router value read from the track's rangeStart51 register on its channel view.
     */
    private void updateChannelState(int index) {
        int register = LookupTables.rangeStart51[index];
        channelViews[index].setRouterIndex(btService.readParam(register));
    }

    /**
     * Writes the source value even when the target already holds it, unlike copyParam.
     */
    private void writeParam(int sourceRegister, int targetRegister) {
        int value = btService.readParam(sourceRegister);
        audioControl.onDelayChanged(targetRegister, value);
    }

    /**
     * Builds the view arrays, wires the listeners and adds the eight channel fragments. Order
     * matters: carImage and delayViewLayout must be bound before selectTab(0). Every mode, track
     * and picture view must be bound before updateDelayMode, since both methods touch those views.
     */
    private void bindViews(View view) {
        trackLayouts = new LinearLayout[TOTAL_TRACKS];
        speakerTracks = new LinearLayout[TOTAL_TRACKS];
        muteToggles = new ToggleButton[TOTAL_TRACKS];
        phaseToggles = new ToggleButton[TOTAL_TRACKS];
        channelViews = new GeneralChannelFragment[TOTAL_TRACKS];

        for (int i = 0; i < TOTAL_TRACKS; i++) {
            trackLayouts[i] = view.findViewById(trackLayoutIds[i]);
            speakerTracks[i] = view.findViewById(speakerTrackIds[i]);
            muteToggles[i] = view.findViewById(muteButtonIds[i]);
            muteToggles[i].setOnClickListener(clickListener);
            phaseToggles[i] = view.findViewById(phaseButtonIds[i]);
            phaseToggles[i].setOnClickListener(clickListener);
            channelViews[i] = new GeneralChannelFragment(i);
            channelViews[i].setListener(channelListener);
        }

        // All eight channel fragments go in through one child transaction, each into its
        // speakerTrackIds container. Tracks from defaultLevel up are then hidden along with their
        // whole track layout.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < TOTAL_TRACKS; i++) {
            transaction.add(speakerTrackIds[i], channelViews[i]);
        }
        transaction.commit();

        for (int i = ParameterTables.defaultLevel; i < TOTAL_TRACKS; i++) {
            trackLayouts[i].setVisibility(View.GONE);
        }

        customTab = view.findViewById(R.id.tv_delay_custom);
        customTab.setOnClickListener(clickListener);
        moveText = view.findViewById(R.id.tv_delay_move);
        moveText.setOnClickListener(clickListener);
        resetButton = view.findViewById(R.id.btn_delay_reset);
        resetButton.setOnClickListener(clickListener);
        unitLabels = new TextView[DELAY_UNIT_COUNT];

        for (int i = 0; i < DELAY_UNIT_COUNT; i++) {
            unitLabels[i] = view.findViewById(unitTextIds[i]);
            unitLabels[i].setOnClickListener(clickListener);
        }

        updateUnitSelection(SystemPara.getInstance().gainLevel);
        modeTab = view.findViewById(R.id.layout_delay_mode_tab);
        modeLabels = new TextView[MODE_COUNT];
        modeContents = new LinearLayout[MODE_COUNT];

        for (int i = 0; i < MODE_COUNT; i++) {
            modeLabels[i] = view.findViewById(modeTextIds[i]);
            modeLabels[i].setOnClickListener(clickListener);
            modeContents[i] = view.findViewById(modeLayoutIds[i]);
        }

        positionButton = view.findViewById(R.id.btn_delay_position);
        positionButton.setOnClickListener(clickListener);
        carSizeLabels = new TextView[CAR_SIZE_COUNT];

        for (int i = 0; i < CAR_SIZE_COUNT; i++) {
            carSizeLabels[i] = view.findViewById(carSizeTextIds[i]);
            carSizeLabels[i].setOnClickListener(clickListener);
        }

        balanceRows = new LinearLayout[BALANCE_ROW_COUNT];
        balanceLabels = new TextView[BALANCE_ROW_COUNT];
        balanceSeekBars = new SeekBar[BALANCE_ROW_COUNT];
        balanceValues = new TextView[BALANCE_ROW_COUNT];

        for (int i = 0; i < BALANCE_ROW_COUNT; i++) {
            balanceRows[i] = view.findViewById(balanceLayoutIds[i]);
            balanceLabels[i] = balanceRows[i].findViewById(R.id.tv_balance_label);
            balanceSeekBars[i] = balanceRows[i].findViewById(R.id.seekbar_balance);
            // Each slider spans 0..14 and starts at 7, the center, until refreshAll or
            // refreshViews loads the stored steps.
            balanceSeekBars[i].setMax(BALANCE_SEEK_MAX);
            balanceSeekBars[i].setProgress(BALANCE_CENTER);
            balanceSeekBars[i].setOnSeekBarChangeListener(seekListener);
            balanceValues[i] = balanceRows[i].findViewById(R.id.tv_balance_value);
        }

        balanceLabels[0].setText(getResources().getString(R.string.delay_balance));
        balanceLabels[1].setText(getResources().getString(R.string.delay_fade));
        carImage = view.findViewById(R.id.iv_carpic);
        delayView = view.findViewById(R.id.delay_view);
        delayView.setDelayViewListener(delayViewListener);
        delayView.setWidthReal(1.5F);
        delayView.setHeightReal(1.7F);
        delayViewLayout = view.findViewById(R.id.layout_delay_view);
        selectTab(0);
        linkButton = view.findViewById(R.id.btn_link);
        linkButton.setOnClickListener(clickListener);
        // The saved delay mode is read from the "app_data" preferences under "delay_mode",
        // defaulting to 0, and applied at once.
        delayMode = (Integer) SharedPrefs.get(getActivity(), "app_data", "delay_mode", 0);
        updateDelayMode();
    }

    /**
     * Needs showDialog first. Dialog type 2 with delay_title shows the stored presetValues entry
     * of selectedTrack.
     */
    private void showDelayValueDialog() {
        delayDialog.setDialogType(2);
        delayDialog.setTitles(getResources().getString(R.string.delay_title), getResources().getStringArray(R.array.track_title_1)[selectedTrack]);
        delayDialog.setDelayValue(SystemPara.getInstance().presetValues[selectedTrack]);
    }

    /**
     * The dialog is created once and reused, and it is shown only when not already added, so
     * repeated taps do not stack copies.
     */
    private void showDialog() {
        if (delayDialog == null) {
            delayDialog = new DelayDialog();
            delayDialog.setListener(appdialog);
        }

        if (!delayDialog.isAdded()) {
            delayDialog.show(getFragmentManager(), "dialog_style");
        }
    }

    /**
     * Dialog type 0 is used with gain_title. The level is decoded from the track's packed register
     * at rangeStart27.
     */
    private void showGainDialog() {
        delayDialog.setDialogType(0);
        delayDialog.setTitles(getResources().getString(R.string.gain_title), getResources().getStringArray(R.array.track_title)[selectedTrack]);
        int value = AudioMath.decodeLevel(btService.readParam(LookupTables.rangeStart27[selectedTrack]));
        // Inverse of onGainChanged: stored levels above 40 lose the offset, so 45 shows as 5.
        int displayValue = value > 40 ? value - 40 : value;
        delayDialog.setGainValue(displayValue);
    }

    /**
     * dialogType is set before show because onPrepareItems reads it while the dialog builds its
     * items.
     */
    private void showRouterDialog(int type) {
        dialogType = type;

        if (routerDialog == null) {
            routerDialog = new RouterDialog();
            routerDialog.setListener(routerListener);
        }

        if (!routerDialog.isAdded()) {
            routerDialog.show(getFragmentManager(), "dialog_style");
        }
    }

    private void dismissRouterDialog() {
        if (routerDialog != null) {
            routerDialog.dismiss();
            routerDialog = null;
        }
    }

    /**
     * Writes boolToInt of the new state to the mute register, then mirrors it with registerType 0.
     */
    private void setMute(int index, boolean isOn) {
        int register = LookupTables.rangeStart3[index];
        audioControl.onDelayChanged(register, AudioMath.boolToInt(isOn));
        applyLink(index, 0, AudioMath.boolToInt(isOn));
    }

    /**
     * Keeps the current decoded level and replaces only the on flag, so a phase change leaves gain
     * unchanged. The packed value is mirrored with registerType 1.
     */
    private void setPhase(int index, boolean on) {
        int register = LookupTables.rangeStart27[index];
        int value = AudioMath.composeValue(on, AudioMath.decodeLevel(btService.readParam(register)));
        audioControl.onDelayChanged(register, value);
        applyLink(index, 1, value);
    }

    private void updateCarSizeSelection(int index) {
        for (int i = 0; i < CAR_SIZE_COUNT; i++) {
            if (i == index) {
                carSizeLabels[i].setSelected(true);
            } else {
                carSizeLabels[i].setSelected(false);
            }
        }
    }

    /**
     * Tab 0 shows the car picture and hides the delay view, and tab 1 does the reverse; any other
     * index changes nothing. updateViewMode sets the same two views, so whichever of the two runs
     * last decides what is visible.
     */
    private void selectTab(int index) {
        if (index == 0) {
            customTab.setSelected(true);
            moveText.setSelected(false);
            carImage.setVisibility(View.VISIBLE);
            delayViewLayout.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            customTab.setSelected(false);
            moveText.setSelected(true);
            carImage.setVisibility(View.INVISIBLE);
            delayViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides swapping the car picture and the delay view, mode 0 shows the first five speaker
     * containers and any other mode hides them.
     */
    private void updateViewMode(int mode) {
        if (mode == 0) {
            carImage.setVisibility(View.VISIBLE);
            delayViewLayout.setVisibility(View.INVISIBLE);
            for (int i = 0; i < 5; i++) {
                speakerTracks[i].setVisibility(View.VISIBLE);
            }
        } else {
            carImage.setVisibility(View.INVISIBLE);
            delayViewLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 5; i++) {
                speakerTracks[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateUnitSelection(int index) {
        for (int i = 0; i < DELAY_UNIT_COUNT; i++) {
            if (i == index) {
                unitLabels[i].setSelected(true);
            } else {
                unitLabels[i].setSelected(false);
            }
        }
    }

    /**
     * Reads both registers and writes only when their values differ, avoiding a redundant
     * onDelayChanged.
     */
    private void copyParam(int sourceRegister, int targetRegister) {
        int sourceValue = btService.readParam(sourceRegister);

        if (sourceValue != btService.readParam(targetRegister)) {
            audioControl.onDelayChanged(targetRegister, sourceValue);
        }
    }

    /**
     * Acts only while linkAll is nonzero, and only for mute (type 0) and the packed phase/gain
     * register (type 1); delay is not fanned out here. The source track is skipped. For type 1,
     * each target keeps its own on flag and takes the decoded level.
     */
    private void propagateLink(int channelIndex, int registerType, int value) {
        if (linkAll != 0) {
            for (int i = 0; i < ParameterTables.indexes.length; i++) {
                if (channelIndex == ParameterTables.indexes[i]) {
                    continue;
                }

                int targetChannel = ParameterTables.indexes[i];
                int register;

                if (registerType == 0) {
                    register = LookupTables.rangeStart3[targetChannel];
                    audioControl.onDelayChanged(register, value);
                    updateMuteToggle(targetChannel);
                } else if (registerType == 1) {
                    register = LookupTables.rangeStart27[targetChannel];
                    int oldValue = btService.readParam(register);
                    value = AudioMath.decodeLevel(value);
                    int updated = AudioMath.composeValue(AudioMath.isOn(oldValue), value);
                    audioControl.onDelayChanged(register, updated);
                    updateGain(targetChannel);
                }
            }
        }
    }

    /**
     * Mirrors one track change. registerType 0 is mute, 1 is the packed phase/gain register and 2
     * is delay. The fixed pair partner is written first when its flag is set. propagateLink
     * follows unless the track is 4 or 5, then syncChannel runs. For example, a change on track 2
     * with linkRearPair set also writes track 3.
     */
    private void applyLink(int channelIndex, int registerType, int value) {
        int pairedChannel = -1;

        switch (channelIndex) {
            default:
                break;
            case 0:
                if (linkFrontPair != 0) {
                    pairedChannel = 1;
                }
                break;
            case 1:
                if (linkFrontPair != 0) {
                    pairedChannel = 0;
                }
                break;
            case 2:
                if (linkRearPair != 0) {
                    pairedChannel = 3;
                }
                break;
            case 3:
                if (linkRearPair != 0) {
                    pairedChannel = 2;
                }
                break;
            case 4:
                if (linkMiddlePair != 0) {
                    pairedChannel = 5;
                }
                break;
            case 5:
                if (linkMiddlePair != 0) {
                    pairedChannel = 4;
                }
                break;
            case 6:
                if (linkBottomPair != 0) {
                    pairedChannel = 7;
                }
                break;
            case 7:
                if (linkBottomPair != 0) {
                    pairedChannel = 6;
                }
                break;
        }

        int register;

        // For type 1 the partner keeps its own on flag, so only the level crosses over. Mute and
        // delay values are copied whole.
        if (pairedChannel != -1) {
            if (registerType == 0) {
                register = LookupTables.rangeStart3[pairedChannel];
                audioControl.onDelayChanged(register, value);
                updateMuteToggle(pairedChannel);
            } else if (registerType == 1) {
                register = LookupTables.rangeStart27[pairedChannel];
                int oldValue = btService.readParam(register);
                int updated = AudioMath.composeValue(AudioMath.isOn(oldValue), AudioMath.decodeLevel(value));
                audioControl.onDelayChanged(register, updated);
                updateGain(pairedChannel);
            } else if (registerType == 2) {
                register = LookupTables.rangeStart74[pairedChannel];
                audioControl.onDelayChanged(register, value);
                updateDelayChannel(pairedChannel);
            }
        }

        if (channelIndex != 4 && channelIndex != 5) {
            propagateLink(channelIndex, registerType, value);
        }

        syncChannel(channelIndex, registerType, value);
    }

    /**
     * Unlike updateChannelDelay, this reads the delay register and shows it in samples using
     * delayUnit.
     */
    private void updateDelayChannel(int index) {
        int delayMs = btService.readParam(LookupTables.rangeStart74[index]);
        channelViews[index].setDelaySamples(delayMs, delayUnit);
    }

    /**
     * Pushes the stored steps to the delay view, both sliders and both labels; for example,
     * volumeMinSteps 3 shows as -4.
     */
    private void refreshViews() {
        updateDelayViewRate();
        balanceSeekBars[0].setProgress(SystemPara.getInstance().volumeMaxSteps);
        balanceSeekBars[1].setProgress(SystemPara.getInstance().volumeMinSteps);
        balanceValues[0].setText(String.format("%d", SystemPara.getInstance().volumeMaxSteps - BALANCE_CENTER));
        balanceValues[1].setText(String.format("%d", SystemPara.getInstance().volumeMinSteps - BALANCE_CENTER));
    }

    /**
     * cueIndex drives both the picture and the highlighted size label.
     */
    private void updateCarImage() {
        carImage.setImageResource(carPicIds[SystemPara.getInstance().cueIndex]);
        updateCarSizeSelection(SystemPara.getInstance().cueIndex);
    }

    /**
     * Highlights the tab at delayMode, shows its content and hides the other one. It then sets the
     * picture, delay view and speaker containers through updateViewMode.
     */
    private void updateDelayMode() {
        for (int i = 0; i < MODE_COUNT; i++) {
            if (i == delayMode) {
                modeLabels[i].setSelected(true);
                modeContents[i].setVisibility(View.VISIBLE);
            } else {
                modeLabels[i].setSelected(false);
                modeContents[i].setVisibility(View.INVISIBLE);
            }
        }

        updateViewMode(delayMode);
    }

    /**
     * The button text is the delay_position entry at eqIndex, so eqIndex must stay within that
     * array.
     */
    private void updatePosition() {
        positionButton.setText(getResources().getStringArray(R.array.delay_position)[SystemPara.getInstance().eqIndex]);
        int position = SystemPara.getInstance().eqIndex;
    }

    /**
     * Turns steps into 0..1 rates for the delay view. Balance is volumeMaxSteps / 14 and fade is
     * (14 - volumeMinSteps) / 14. So 7 and 7 give 0.5 and 0.5, and volumeMinSteps 0 gives a fade
     * rate of 1.0.
     */
    private void updateDelayViewRate() {
        float eqBal = (float) (SystemPara.getInstance().volumeMaxSteps / 14.0);
        float eqFad = (float) ((14 - SystemPara.getInstance().volumeMinSteps) / 14.0);
        DebugLog.log("GeneralFragment", "updateDelayViewInRate rateX: " + eqBal + " rateY: " + eqFad);
        delayView.setRate(eqBal, eqFad);
    }

    /**
     * Draws from the stored presetValues, not from a register, passing gainLevel as the second
     * argument.
     */
    private void updateChannelDelay(int index) {
        channelViews[index].setDelayTenths(SystemPara.getInstance().presetValues[index], SystemPara.getInstance().gainLevel);
    }

    /**
     * Uses the same offset rule as showGainDialog: a decoded level of 45 shows as 5, and 40 or
     * below shows unchanged.
     */
    private void updateGain(int index) {
        int value = AudioMath.decodeLevel(btService.readParam(LookupTables.rangeStart27[index]));
        int displayValue = value > 40 ? value - 40 : value;
        channelViews[index].setGainText(displayValue);
    }

    /**
     * Clears the highlight on every visible track, so only the current track and its linked
     * counterpart end up marked.
     */
    private void updateSelection() {
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            channelViews[i].setChannelSelected(false);
        }

        // Besides the tapped track, its counterpart from getLinkedChannel is also marked while
        // linked.
        channelViews[selectedTrack].setChannelSelected(true);

        if (BtCommands.isLinked()) {
            int index = btService.getLinkedChannel(selectedTrack);

            if (index != -1) {
                channelViews[index].setChannelSelected(true);
            }
        }
    }

    /**
     * This runs only while linked, and only when getLinkedChannel returns a channel (-1 means
     * none). Mute and the phase/gain register are mirrored; delay is not.
     */
    private void syncChannel(int channelIndex, int action, int value) {
        if (BtCommands.isLinked()) {
            int index = btService.getLinkedChannel(channelIndex);

            if (index != -1) {
                int register;

                if (action == 0) {
                    register = LookupTables.rangeStart3[index];
                    audioControl.onDelayChanged(register, value);
                    updateMuteToggle(index);
                } else if (action == 1) {
                    register = LookupTables.rangeStart27[index];
                    audioControl.onDelayChanged(register, value);
                    updateGain(index);
                    updatePhaseToggle(index);
                }
            }
        }
    }

    /**
     * Lets outside updates to presetValues reach an open delay dialog, but only while it is
     * visible and only for the track it is showing.
     */
    public void refreshDelayDialog(int channelIndex) {
        if (delayDialog != null && delayDialog.isVisible()) {
            if (channelIndex == selectedTrack) {
                delayDialog.setDelayValue(SystemPara.getInstance().presetValues[selectedTrack]);
                delayDialog.refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View modeContent = inflater.inflate(R.layout.fragment_general, container, false);
        bindViews(modeContent);
        return modeContent;
    }

    /**
     * Redraws the delay view each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.log("GeneralFragment", "onHiddenChanged: " + hidden);
        if (!hidden) {
            delayView.refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Once this runs, handlers that write through audioControl need a new setListener call
        // before they are used again.
        audioControl = null;
        super.onDestroy();
    }

    public void setListener(DelayChangeListener audioControl) {
        this.audioControl = audioControl;
    }

    public void setService(BTService service) {
        btService = service;
    }

    /**
     * Clears the toggle, sets link mode 0 and re-enables the router on every visible track. This
     * undoes the DIALOG_TYPE_LINK branch of onItemSelected.
     */
    public void unlinkChannels() {
        linkButton.setChecked(false);
        BtCommands.setLinkMode(0);
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            channelViews[i].setRouterEnabled(true);
        }
    }

    /**
     * Mode 0 shows track 4's layout, and any other mode removes it with GONE. updateDelayMode then
     * redraws the tabs and views.
     */
    public void setDelayMode(int mode) {
        delayMode = mode;

        if (mode == 0) {
            trackLayouts[4].setVisibility(View.VISIBLE);
        } else {
            trackLayouts[4].setVisibility(View.GONE);
        }

        updateDelayMode();
    }

    public void setLinkAll(int linkAll) {
        this.linkAll = linkAll;
    }

    public void setLinkFrontPair(int linkFrontPair) {
        this.linkFrontPair = linkFrontPair;
    }

    public void setLinkRearPair(int linkRearPair) {
        this.linkRearPair = linkRearPair;
    }

    public void setLinkMiddlePair(int linkMiddlePair) {
        this.linkMiddlePair = linkMiddlePair;
    }

    public void setLinkBottomPair(int linkBottomPair) {
        this.linkBottomPair = linkBottomPair;
    }

    /**
     * Redraws everything from stored state. Values 4, 12, 14 and 16 from getVolumeLevel hide the
     * mode tab and force mode 1, while 8 and 15 hide it and force mode 0. Any other value shows
     * the tab and keeps the current mode.
     */
    public void refreshAll() {
        int currentLevel = SystemPara.getInstance().getVolumeLevel();
        switch (currentLevel) {
            default:
                modeTab.setVisibility(View.VISIBLE);
                break;
            case 4:
                modeTab.setVisibility(View.INVISIBLE);
                setDelayMode(1);
                break;
            case 8:
                modeTab.setVisibility(View.INVISIBLE);
                setDelayMode(0);
                break;
            case 12:
                modeTab.setVisibility(View.INVISIBLE);
                setDelayMode(1);
                break;
            case 14:
            case 16:
                modeTab.setVisibility(View.INVISIBLE);
                setDelayMode(1);
                break;
            case 15:
                modeTab.setVisibility(View.INVISIBLE);
                setDelayMode(0);
                break;
        }

        // Every visible track is reloaded from its registers before updateSelection runs. Then the
        // first five delays are redrawn from presetValues, followed by the global controls.
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            updateGain(i);
            updateMuteToggle(i);
            updatePhaseToggle(i);
            updateChannelState(i);
        }

        updateSelection();

        for (int i = 0; i < 5; i++) {
            updateChannelDelay(i);
        }

        updateUnitSelection(SystemPara.getInstance().gainLevel);
        updateDelayMode();
        updatePosition();
        updateCarImage();
        refreshViews();
    }

    /**
     * Always writes the packed phase/gain register, and writes mute and delay only when they
     * differ. Writes go straight to audioControl, so applyLink and its mirroring are not
     * triggered.
     */
    public void copyTrackParams(int fromIndex, int toIndex) {
        writeParam(LookupTables.rangeStart27[fromIndex], LookupTables.rangeStart27[toIndex]);
        copyParam(LookupTables.rangeStart3[fromIndex], LookupTables.rangeStart3[toIndex]);
        copyParam(LookupTables.rangeStart74[fromIndex], LookupTables.rangeStart74[toIndex]);
    }

    /**
     * Copies fromIndex's settings to every other track listed in ParameterTables.indexes; a
     * fromIndex not in the list is copied to all of them.
     */
    public void syncLinkedTracks(int fromIndex) {
        for (int i = 0; i < ParameterTables.indexes.length; i++) {
            if (fromIndex != ParameterTables.indexes[i]) {
                int toIndex = ParameterTables.indexes[i];
                copyTrackParams(fromIndex, toIndex);
            }
        }
    }
}

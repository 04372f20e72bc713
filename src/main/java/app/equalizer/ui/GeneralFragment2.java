/*
 * Runs a screen of eight channel panels for gain, phase, delay and routing, plus car size,
 * network, listening position and delay unit settings. User actions arrive through a click
 * listener, a channel panel listener and two dialog listeners. Each one writes values through
 * audioController.onDelayChanged or sends DataDecoder packets, and stores settings in the shared
 * SystemPara singleton. Changes to gain, phase and delay also reach linked channels through
 * applyLinkedChannel. setService and setListener must supply btService and audioController before
 * refreshAll or any user callback runs, because those paths use both without a null check.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.app.Fragment;
import android.app.FragmentTransaction;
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

/**
 * The dialogs are shared: one DelayDialog serves gain and delay, and one RouterDialog serves five
 * list dialogs. Which track or list a dialog works on is held in the fields currentTrack and
 * dialogType, and each callback reads them when it runs.
 */
public class GeneralFragment2 extends Fragment
{
    public static final String TAG = "GeneralFragment_1";

    /**
     * These values are also used as dialogType codes (1 link, 2 car size, 4 position, 5 unit; 0 is
     * the router list and 3 the network) and as the mode argument of applyLinkedChannel.
     * Renumbering one changes both meanings.
     */
    private static final int type_eq = 0;
    private static final int type_link = 1;
    private static final int type_cue_ind = 2;
    private static final int type_eq_ind = 4;
    private static final int type_unit = 5;

    /**
     * The position in this array is the track number used everywhere else (currentTrack, the pairs
     * in applyLinkedChannel, the LookupTables indexes), so reordering it moves panels to other
     * tracks.
     */
    private static final int[] TRACK_LAYOUT_IDS = new int[]{
            R.id.layout_track_fl, R.id.layout_track_fr,
            R.id.layout_track_rl, R.id.layout_track_rr,
            R.id.layout_track_ml, R.id.layout_track_mr,
            R.id.layout_track_bl, R.id.layout_track_br
    };

    /**
     * Index order matches SystemPara.gainLevel and the unit arguments given to the channel views,
     * so label i selects unit i.
     */
    private static final int[] DELAY_UNIT_IDS = new int[]{
            R.id.tv_delay_unit_mm, R.id.tv_delay_unit_ms, R.id.tv_delay_unit_inch
    };

    /**
     * Holds one panel per track, built in initViews. Loops bounded by ParameterTables.defaultLevel
     * index into it, so that value must not exceed 8.
     */
    private GeneralChannelFragmentV2[] channelViews;
    /**
     * Starts at 0 and changes only in showDelayUnit, so refreshChannelDelay shows unit 0 until
     * that has run.
     */
    private int selectedUnit;
    private TextView[] unitLabels;
    private TextView customTab;
    private TextView moveTab;
    private Button resetButton;
    private ToggleButton linkToggle;
    private ImageView carPicture;
    private TextView carSizeText;
    private TextView networkText;
    private TextView positionText;
    private TextView unitText;
    private ImageView networkImage;
    private LinearLayout delayViewLayout;
    private DelayView delayView;
    private BTService btService;
    private DelayChangeListenerV2 audioController;

    private DelayDialog delayDialog;
    private RouterDialog routerDialog;
    /**
     * Written only by showRouterDialog and read by both router dialog callbacks to decide what the
     * list holds and what a pick does.
     */
    private int dialogType;

    /**
     * The track the user last touched, from 0 to 7. The channel listener sets it before opening
     * any dialog, so the dialog callbacks apply their values to this track.
     */
    private int currentTrack = 0;
    /**
     * Pair flags read only by applyLinkedChannel: a non-zero value joins tracks 0 and 1, 2 and 3,
     * 4 and 5, or 6 and 7.
     */
    private int linkFrontPair = 0;
    private int linkRearPair = 0;
    private int linkCenterPair = 0;
    private int linkSidePair = 0;
    /**
     * When 0, propagateLinkedChannels does nothing. Any other value lets a change spread to every
     * track in ParameterTables.indexes.
     */
    private int linkEnabled = 0;

    /**
     * One listener serves all tabs, buttons and labels, and tells them apart by comparing the
     * clicked view to the fields. The unit loop at the end runs for every click, but only acts
     * when the view is one of unitLabels.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == customTab) {
                selectTab(0);
            } else if (v == moveTab) {
                selectTab(1);
            } else if (v == resetButton) {
                delayView.moveTo(delayView.getCenterX(), delayView.getCenterY());
            } else if (v == linkToggle) {
                // A ToggleButton flips its checked state before onClick runs, so unchecked here
                // means the user just turned linking off.
                if (!linkToggle.isChecked()) {
                    unlinkChannels();
                } else {
                    // The toggle is turned back off until the user picks a direction: only the
                    // link case of onItemSelected sets it on, so a dismissed dialog leaves linking
                    // off.
                    linkToggle.setChecked(false);
                    showRouterDialog(1); // show router link Dialog
                }
            } else if (v == carSizeText) {
                // show select car size Dialog
                showRouterDialog(2);
            } else if (v == networkText) {
                // show select network Dialog
                showRouterDialog(3);
            } else if (v == positionText) {
                // show select position Dialog
                showRouterDialog(4);
            } else if (v == unitText) {
                // show select unit Dialog
                showRouterDialog(5);
            }

            // The same steps as the unit case of onItemSelected: store the index, mark the label,
            // notify the device, then redraw the unit text and every channel's stored delay in the
            // new unit.
            for (int i = 0; i < 3; i++) {
                if (v == unitLabels[i]) {
                    // update Unit
                    SystemPara.getInstance().gainLevel = i;
                    selectUnit(SystemPara.getInstance().gainLevel);

                    // Notify Unit Changed
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildFrame249(SystemPara.getInstance().gainLevel));

                    for (int j = 0; j < ParameterTables.defaultLevel; j++) {
                    }

                    // update delay label
                    showDelayUnit();

                    // update delay values
                    for (int j = 0; j < ParameterTables.defaultLevel; j++) {
                        // refreshChannelPresetDelay reads gainLevel directly, so the values redraw
                        // in the unit just stored.
                        refreshChannelPresetDelay(j);
                    }
                }
            }
        }
    };

    /**
     * Every callback sets currentTrack and redraws the selection before acting, because the
     * dialogs and applyLinkedChannel read that field.
     */
    ChannelEventListenerV2 channelListener = new ChannelEventListenerV2() {
        @Override
        public void onPhaseChanged(int track, boolean inverted) {
            currentTrack = track;
            refreshChannelSelection();
            setPhase(track, inverted);
        }

        @Override
        public void onGainClick(int track) {
            currentTrack = track;
            refreshChannelSelection();
            // showDelayDialog creates delayDialog on first use, and updateGainDialog dereferences
            // it, so the show call must come first.
            showDelayDialog();
            updateGainDialog(); // show gain dialog
        }

        @Override
        public void onDelayClick(int track) {
            currentTrack = track;
            refreshChannelSelection();
            showDelayDialog();
            updateDelayDialog(); // show delay dialog
        }

        @Override
        public void onRouterClick(int track) {
            currentTrack = track;
            refreshChannelSelection();
            showRouterDialog(0); // show router Dialog
        }
    };

    /**
     * onDelayViewCreated restores the last saved delay-view point. The other two callbacks change
     * nothing here.
     */
    DelayViewListener delayViewListener = new DelayViewListener() {
        @Override
        public void onRateChanged(float x, float y) {
        }

        @Override
        public void onDelayViewCreated() {

            DebugLog.log(TAG, "onDelayViewCreated");

            // The restore runs 200 ms later on a Handler bound to the current thread's looper, so
            // the view has time to settle before moveTo is called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The centre of the view is the default when nothing is saved. The result is
                    // cast to Float, so the stored entry must hold a float.
                    float x = (Float) SharedPrefs.get(getActivity(), "app_data", "delay_view_x", delayView.getCenterX());

                    float y = (Float) SharedPrefs.get(getActivity(), "app_data", "delay_view_y", delayView.getCenterY());

                    // If either coordinate is exactly 0, the view falls back to setDefaultPosition
                    // instead of moving to the saved point.
                    if (x != 0f && y != 0f) {
                        delayView.moveTo(x, y);
                    } else {
                        delayView.setDefaultPosition();
                    }

                }
            }, 200);
        }

        @Override
        public void onSamplesChanged(int[] points) {
            for (int i = 0; i < 4; i++) {
            }
        }
    };

    /**
     * Drag updates and the final value go to different stores: onDelayValueChange writes the
     * rangeStart74 parameter, while onDelayChangeFinished writes SystemPara.presetValues and sends
     * its own packet.
     */
    DelayDialogListener delayDialogListener = new DelayDialogListener() {
        @Override
        public void onDelayValueChange(int sampleNum) {

            // The sample count is written to this track's rangeStart74 id, and the panel then
            // shows whatever btService.readParam returns for that id.
            int channelId = LookupTables.rangeStart74[currentTrack];
            audioController.onDelayChanged(channelId, sampleNum);

            // update Channel.
            refreshChannelDelay(currentTrack);

            // Mode 2 (type_cue_ind) is handled only by the pair branch of applyLinkedChannel,
            // because propagateLinkedChannels and applyRemoteValue act on modes 0 and 1 only. So a
            // delay change reaches the pair partner and nothing else.
            applyLinkedChannel(currentTrack, type_cue_ind, sampleNum);
        }

        @Override
        public void onDelayChangeFinished(int delayValue) {
            DebugLog.log(TAG, "onDelayChange_1: " + delayValue);

            // Editing a delay by hand clears any selected listening position back to index 0,
            // tells the device, and updates the position label. This happens before the new delay
            // is stored.
            if (SystemPara.getInstance().eqIndex != 0) {
                // reset delay position
                SystemPara.getInstance().eqIndex = 0;

                // Notify position changed
                DataDecoder.getInstance().sendPacket(
                        MessageBuilder.buildFrame235(SystemPara.getInstance().eqIndex));

                // update position
                showDelayPosition();
            }

            // store the delay value of the current track
            SystemPara.getInstance().presetValues[currentTrack] = delayValue;

            // Notify delay value changed
            DataDecoder.getInstance().sendPacket(
                    MessageBuilder.buildFrame236(currentTrack, SystemPara.getInstance().presetValues[currentTrack]));

            // Update channel delay value
            refreshChannelPresetDelay(currentTrack);
        }

        // The gain dialog reports a plain gain. It is offset, joined with the track's current
        // on/off flag from isOn into one rangeStart27 value, written, and then passed on to linked
        // tracks.
        @Override
        public void onGainChanged(int gain) {
            // A gain of -3 stays -3, and a gain of 12 becomes 52.
            int gainValue = gain;
            // Positive gains are stored with an offset of 40, and zero or negative gains are
            // stored as is. For example, gain 5 is stored as 45 and read back as 45 - 40 = 5.
            // updateGainDialog and refreshChannelGain undo this.
            if (gain > 0) gainValue = gain + 40;

            // Phase and gain share this id, so the phase flag is read back from the device value
            // and kept, while only the level is replaced.
            int channelId = LookupTables.rangeStart27[currentTrack];
            int newDelay = AudioMath.composeValue(AudioMath.isOn(
                    btService.readParam(channelId)),
                    gainValue);

            // Apply Changes.
            audioController.onDelayChanged(channelId, newDelay);

            // Update channel view.
            refreshChannelGain(currentTrack);

            // Mode 1 makes each linked track keep its own flag and take only the level part of
            // newDelay.
            applyLinkedChannel(currentTrack, type_link, newDelay);
        }
    };

    // ROUTER DIALOG LISTENER
    FilterDialogListener routerDialogListener = new FilterDialogListener() {
        @Override
        public void onPrepareItems() {
            // Each case fills the dialog for one dialogType, so items are built from whatever
            // showRouterDialog last stored.
            switch (dialogType) {
                case 0: // router list
                    // One entry per possible route value, 1 meaning selectable. Route values read
                    // from other channels, and the item count of ch_router_item, must both stay
                    // within these 25 entries.
                    int[] flag = new int[25];
                    for (int i = 0; i < flag.length; i++) {
                        flag[i] = 1;
                    }

                    // disable the routes that conflict with the other channels' routes
                    for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                        // Only other tracks are checked, so the current track's own route never
                        // locks itself out. Route 0 is never disabled, because it is skipped below
                        // and no case clears entry 0.
                        if (currentTrack != i) {
                            int route = btService.readParam(
                                    LookupTables.rangeStart51[i]);
                            // Any route already used by another channel is disabled.
                            if (route != 0) {
                                flag[route] = 0;
                            }

                            // Routes come in groups 1–6, 7–12, 13–15, 16–18, 19–21 and 22–24, and
                            // a used route also disables listed members of its own group. For
                            // example, another channel on route 4 disables routes 4, 1, 2 and 6,
                            // and one on route 15 disables 15, 13 and 14.
                            switch (route) {
                                case 1: flag[4] = 0; flag[6] = 0; break;
                                case 2: flag[4] = 0; flag[5] = 0; flag[6] = 0; break;
                                case 3: flag[5] = 0; flag[6] = 0; break;
                                case 4: flag[1] = 0; flag[2] = 0; flag[6] = 0; break;
                                case 5: flag[3] = 0; flag[2] = 0; flag[6] = 0; break;
                                case 6: flag[1] = 0; flag[2] = 0; flag[3] = 0; flag[4] = 0; flag[5] = 0; break;
                                case 7: flag[10] = 0; flag[12] = 0; break;
                                case 8: flag[10] = 0; flag[11] = 0; flag[12] = 0; break;
                                case 9: flag[11] = 0; flag[12] = 0; break;
                                case 10: flag[7] = 0; flag[8] = 0; flag[12] = 0; break;
                                case 11: flag[9] = 0; flag[8] = 0; flag[12] = 0; break;
                                case 12: flag[7] = 0; flag[8] = 0; flag[9] = 0; flag[10] = 0; flag[11] = 0; break;
                                case 13: flag[15] = 0; break;
                                case 14: flag[15] = 0; break;
                                case 15: flag[13] = 0; flag[14] = 0; break;
                                case 16: flag[18] = 0; break;
                                case 17: flag[18] = 0; break;
                                case 18: flag[16] = 0; flag[17] = 0; break;
                                case 19: flag[21] = 0; break;
                                case 20: flag[21] = 0; break;
                                case 21: flag[19] = 0; flag[20] = 0; break;
                                case 22: flag[24] = 0; break;
                                case 23: flag[24] = 0; break;
                                case 24: flag[22] = 0; flag[23] = 0; break;
                                default: break;
                            }
                        }
                    }

                    // setup dialog
                    routerDialog.setTitle(
                            getResources().getStringArray(R.array.track_title)[currentTrack]
                                    + getResources().getString(R.string.ch_router_title)
                    );

                    // Items 1, 13, 19 and 22 are added with an extra front, rear, center or
                    // subwoofer string. Every other item goes through setItemChecked. All of them
                    // are enabled according to flag[i].
                    for (int i = 0; i < getResources().getStringArray(R.array.ch_router_item).length; i++) {
                        boolean state = false;
                        if (flag[i] == 1) {
                            state = true;
                        }

                        switch (i) {
                            case 1:
                                routerDialog.setItemDetailed(i,
                                        getResources().getStringArray(R.array.ch_router_item)[i],
                                        getResources().getString(R.string.ch_router_front), state);
                                break;
                            case 19:
                                routerDialog.setItemDetailed(i,
                                        getResources().getStringArray(R.array.ch_router_item)[i],
                                        getResources().getString(R.string.ch_router_center), state);
                                break;
                            case 13:
                                routerDialog.setItemDetailed(i,
                                        getResources().getStringArray(R.array.ch_router_item)[i],
                                        getResources().getString(R.string.ch_router_rear), state);
                                break;
                            case 22:
                                routerDialog.setItemDetailed(i,
                                        getResources().getStringArray(R.array.ch_router_item)[i],
                                        getResources().getString(R.string.ch_router_subwoofer), state);
                                break;
                            default:
                                routerDialog.setItemChecked(i,
                                        getResources().getStringArray(R.array.ch_router_item)[i], state);
                                break;
                        }
                    }
                    break;
                // Item 0 later selects link mode 1 and item 1 link mode 2 in onItemSelected.
                case 1:
                    // setup dialog
                    routerDialog.setTitle(getResources().getString(R.string.link_title));
                    routerDialog.setItem(0, getResources().getString(R.string.link_l_to_r));
                    routerDialog.setItem(1, getResources().getString(R.string.link_r_to_l));
                    break;
                case 2: // select car size dialog
                    // setup dialog
                    routerDialog.setTitle(getResources().getString(R.string.label_car_size));
                    for (int i = 0; i < getResources().getStringArray(R.array.array_car_size).length; i++) {
                        routerDialog.setItem(i, getResources().getStringArray(R.array.array_car_size)[i]);
                    }
                    break;
                case 3: // select network Dialog
                    // setup dialog
                    routerDialog.setTitle(getResources().getString(R.string.label_network));
                    for (int i = 0; i < getResources().getStringArray(R.array.array_network).length; i++) {
                        routerDialog.setItem(i, getResources().getStringArray(R.array.array_network)[i]);
                    }
                    break;
                case 4: // select position Dialog
                    // setup dialog
                    routerDialog.setTitle(getResources().getString(R.string.label_position));
                    for (int i = 0; i < getResources().getStringArray(R.array.delay_position).length; i++) {
                        routerDialog.setItem(i, getResources().getStringArray(R.array.delay_position)[i]);
                    }
                    break;
                case type_unit: // Select Unit Dialog
                    // setup dialog
                    routerDialog.setTitle(getResources().getString(R.string.label_unit));
                    for (int i = 0; i < getResources().getStringArray(R.array.array_delay_unit).length; i++) {
                        routerDialog.setItem(i, getResources().getStringArray(R.array.array_delay_unit)[i]);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemSelected(int selectedIndex) {
            // Every branch ends in dismissRouterDialog below, even the default, so the dialog
            // always closes and is rebuilt on its next use.
            switch (dialogType) {
                case 0: // ROUTER DIALOG
                    // Apply settings to BTService
                    btService.setSuspended(currentTrack, true);

                    // The route, a low-pass value and a high-pass value are written between
                    // setSuspended(true) and setSuspended(false) for this track. The two filter
                    // values come from the AudioMath default tables at the chosen index, run
                    // through freqToRaw. selectedIndex must therefore be valid in both tables.
                    audioController.onDelayChanged(
                            LookupTables.rangeStart51[currentTrack],
                            selectedIndex);

                    int gained = AudioMath.freqToRaw(AudioMath.lowPassDefaults[selectedIndex]);
                    audioController.onDelayChanged(LookupTables.stepIds144[currentTrack], gained);

                    int clipped = AudioMath.freqToRaw(AudioMath.highPassDefaults[selectedIndex]);
                    audioController.onDelayChanged(LookupTables.stepIds140[currentTrack], clipped);

                    // Update CH view
                    btService.setSuspended(currentTrack, false);
                    // The panel shows the route read back from btService, not selectedIndex
                    // itself.
                    refreshChannelSource(currentTrack);
                    break;
                // Only here does the toggle turn on. Indexes other than 0 and 1 still turn it on
                // and disable routing, but leave the link mode unchanged.
                case type_link: // LINK DIALOG
                    // set the link direction
                    linkToggle.setChecked(true);
                    switch (selectedIndex) {
                        case 0: BtCommands.setLinkMode(1); break;
                        case 1: BtCommands.setLinkMode(2); break;
                    }

                    // disable router selection on all channels
                    for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                        // Routing stays locked while linked, and unlinkChannels turns it back on.
                        channelViews[i].setRouterEnabled(false);

                    }

                    audioController.onLinkConfirmed();
                    break;
                // Car size, network and position each store the index in SystemPara, send their
                // own frame, and then call refreshAll to redraw the whole page.
                case type_cue_ind: // Select car size Dialog
                    // update car size
                    SystemPara.getInstance().cueIndex = selectedIndex;

                    // Notify car size changed
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildFrame238(SystemPara.getInstance().cueIndex));

                    // refresh all views
                    refreshAll();

                    break;
                // refreshAll also runs refreshNetwork, which rewrites every channel's route from
                // the chosen network's table.
                case 3: // Select network Dialog
                    // update network, as the crossover page's tabs do
                    SystemPara.getInstance().errorCode = selectedIndex;

                    // Notify network changed
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildCrossoverFrame(0, SystemPara.getInstance().errorCode));

                    // refresh all views
                    refreshAll();
                    break;
                // The same field is reset to 0 by onDelayChangeFinished when a delay is edited by
                // hand.
                case type_eq_ind: // Select position Dialog
                    // update delay position
                    SystemPara.getInstance().eqIndex = selectedIndex;

                    // Notify position changed
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildFrame235(SystemPara.getInstance().eqIndex));

                    // refresh all views
                    refreshAll();
                    break;
                // This does not call refreshAll; only the unit label and the stored delays are
                // redrawn.
                case type_unit: // Select Unit Dialog
                    // update Unit
                    SystemPara.getInstance().gainLevel = selectedIndex;
                    selectUnit(SystemPara.getInstance().gainLevel);

                    // Notify Unit Changed
                    DataDecoder.getInstance().sendPacket(
                            MessageBuilder.buildFrame249(SystemPara.getInstance().gainLevel));

                    // update delay label
                    showDelayUnit();

                    // update delay values
                    for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                        refreshChannelPresetDelay(i);
                    }
                    break;
                default: break;
            }
            // The field is cleared, so the next showRouterDialog creates a new RouterDialog with
            // the listener attached.
            dismissRouterDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the eight channel panels and wires every control to tabClickListener. The order
     * matters, because some helpers read fields set earlier in this method.
     */
    private void initViews(View view) {

        // init channel views
        channelViews = new GeneralChannelFragmentV2[8];

        // Panel i is built for track i and reports to channelListener with that track number.
        for (int i = 0; i < 8; i++) {
            channelViews[i] = new GeneralChannelFragmentV2(i);
            channelViews[i].setListener(channelListener);
        }

        // Panels are added as child fragments into the layouts in TRACK_LAYOUT_IDS, and all eight
        // go in a single commit.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < 8; i++) {
            transaction.add(TRACK_LAYOUT_IDS[i], channelViews[i]);
        }
        transaction.commit();

        customTab = (TextView) view.findViewById(R.id.tv_delay_custom);
        customTab.setOnClickListener(tabClickListener);
        moveTab = (TextView) view.findViewById(R.id.tv_delay_move);
        moveTab.setOnClickListener(tabClickListener);
        resetButton = (Button) view.findViewById(R.id.btn_delay_reset);
        resetButton.setOnClickListener(tabClickListener);

        unitLabels = new TextView[3];
        for (int i = 0; i < 3; i++) {
            unitLabels[i] = (TextView) view.findViewById(DELAY_UNIT_IDS[i]);
            unitLabels[i].setOnClickListener(tabClickListener);
        }

        // Needs unitLabels, filled just above.
        selectUnit(SystemPara.getInstance().gainLevel);

        carPicture = (ImageView) view.findViewById(R.id.iv_carpic);
        // The view and its listener are set before selectTab(0) hides its layout, so
        // onDelayViewCreated can fire while hidden. The width and height values are passed
        // unchanged to DelayView.
        delayView = (DelayView) view.findViewById(R.id.delay_view);
        delayView.setDelayViewListener(delayViewListener);
        delayView.setWidthReal(1.5f);
        delayView.setHeightReal(1.7f);
        delayViewLayout = (LinearLayout) view.findViewById(R.id.layout_delay_view);

        // Needs customTab, moveTab, carPicture and delayViewLayout, all assigned above. The page
        // opens on the car picture.
        selectTab(0);

        linkToggle = (ToggleButton) view.findViewById(R.id.btn_link);
        linkToggle.setOnClickListener(tabClickListener);
        carSizeText = (TextView) view.findViewById(R.id.tv_car_size);
        carSizeText.setOnClickListener(tabClickListener);
        networkText = (TextView) view.findViewById(R.id.tv_network);
        networkText.setOnClickListener(tabClickListener);
        positionText = (TextView) view.findViewById(R.id.tv_position);
        positionText.setOnClickListener(tabClickListener);
        unitText = (TextView) view.findViewById(R.id.tv_unit);
        unitText.setOnClickListener(tabClickListener);

        networkImage = (ImageView) view.findViewById(R.id.iv_network);
    }

    /**
     * Must be called before refreshAll or any panel or dialog callback, since they read parameters
     * through this service.
     */
    public void setService(BTService btService) {
        this.btService = btService;
    }

    /**
     * Gets every value write. onDestroy clears it again.
     */
    public void setListener(DelayChangeListenerV2 audioController) {
        this.audioController = audioController;
    }

    /**
     * Non-zero links track 0 with track 1 in applyLinkedChannel. The three setters below do the
     * same for tracks 2 and 3, 4 and 5, and 6 and 7.
     */
    public void setLinkFrontPair(int linkFrontPair) {
        this.linkFrontPair = linkFrontPair;
    }

    public void setLinkRearPair(int linkRearPair) {
        this.linkRearPair = linkRearPair;
    }

    public void setLinkMiddlePair(int linkCenterPair) {
        this.linkCenterPair = linkCenterPair;
    }

    public void setLinkBottomPair(int linkSidePair) {
        this.linkSidePair = linkSidePair;
    }

    /**
     * Sets the flag checked by propagateLinkedChannels.
     */
    public void setLinkAll(int linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    /**
     * Type 2 puts the shared dialog in delay mode and shows the stored preset delay for
     * currentTrack. delayDialog must already exist.
     */
    private void updateDelayDialog() {
        delayDialog.setDialogType(2);
        delayDialog.setTitles(
                getResources().getString(R.string.delay_title),
                getResources().getStringArray(R.array.track_title)[currentTrack]);
        delayDialog.setDelayValue(SystemPara.getInstance().presetValues[currentTrack]);
    }

    /**
     * Created once and reused for both gain and delay. The isAdded check keeps a second tap from
     * showing it twice.
     */
    private void showDelayDialog() {
        if (delayDialog == null) {
            delayDialog = new DelayDialog();
            delayDialog.setListener(delayDialogListener);
        }

        // Uses the same tag as the router dialog.
        if (!delayDialog.isAdded()) {
            delayDialog.show(getFragmentManager(), "dialog_style");
        }
    }

    /**
     * Type 0 puts the shared dialog in gain mode and loads the current gain of currentTrack.
     */
    private void updateGainDialog() {
        delayDialog.setDialogType(0);
        delayDialog.setTitles(
                getResources().getString(R.string.gain_title),
                getResources().getStringArray(R.array.track_title)[currentTrack]);

        // Only the level part of the rangeStart27 value is used here. The phase flag is dropped.
        int distance = AudioMath.decodeLevel(
                btService.readParam(
                        LookupTables.rangeStart27[currentTrack]));

        // A stored level of 45 shows 5, and levels up to 40 show as they are.
        int gain = 0;
        if (distance > 40) gain = distance - 40;
        else gain = distance;

        delayDialog.setGainValue(gain);
    }

    /**
     * Changes only the phase flag of one track's rangeStart27 value, then passes the new value to
     * linked tracks.
     */
    private void setPhase(int track, boolean inverted) {
        int channelId = LookupTables.rangeStart27[track];
        // Phase and gain share the rangeStart27 value: the gain part is kept and only the phase
        // flag is replaced.
        int phased = AudioMath.composeValue(inverted, AudioMath.decodeLevel(
                btService.readParam(channelId)));
        audioController.onDelayChanged(channelId, phased);
        // In mode 1 the pair partner and the tracks reached by propagateLinkedChannels keep their
        // own phase flag, and only the level is copied. applyRemoteValue writes the value as
        // given.
        applyLinkedChannel(track, type_link, phased);
    }

    /*
     * Function: apply a value to the channel linked on the device side
     * params: source channel, mode, value
     */
    private void applyRemoteValue(int channel, int mode, int value) {
        // Acts only while the device link is on and getLinkedChannel returns a channel other than
        // -1. Mode 0 writes the rangeStart3 id and mode 1 the rangeStart27 id, and other modes are
        // ignored.
        if (BtCommands.isLinked()) {
            int linked = btService.getLinkedChannel(channel);
            if (linked != -1) {
                if (mode == type_eq) {
                    int channelId = LookupTables.rangeStart3[linked];
                    audioController.onDelayChanged(channelId, value);
                } else if (mode == type_link) {
                    int channelId = LookupTables.rangeStart27[linked];
                    audioController.onDelayChanged(channelId, value);
                    refreshChannelGain(linked);
                }
            }
        }
    }

    /**
     * Chooses what the shared router dialog shows (0 router, 1 link, 2 car size, 3 network, 4
     * position, 5 unit), creating the dialog when none exists.
     */
    private void showRouterDialog(int position) {
        // onPrepareItems and onItemSelected branch on this shared field, so it must be set before the
        // dialog is shown. A later call replaces it.
        dialogType = position;
        if (routerDialog == null) {
            routerDialog = new RouterDialog();
            routerDialog.setListener(routerDialogListener);
        }

        // If the dialog is already showing it is not shown again, but its callbacks now read the
        // new dialogType.
        if (!routerDialog.isAdded()) {
            routerDialog.show(getFragmentManager(), "dialog_style");
        }
    }

    /**
     * Calling this with no dialog does nothing.
     */
    private void dismissRouterDialog() {
        if (routerDialog != null) {
            routerDialog.dismiss();
            routerDialog = null;
        }
    }

    /**
     * Redraws the delay view whenever this fragment is shown again. delayView must already be set
     * by onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // get current visible state
        DebugLog.log(TAG, "onHiddenChanged: " + hidden);

        if (!hidden) {
            // GeneralFragment become visible
            delayView.refresh();
        }
    }


    @Override
    public void onDestroy() {
        // Later callbacks that write through audioController rely on it being non-null.
        audioController = null;
        super.onDestroy();
    }

    /**
     * Tab 0 shows the car picture and tab 1 the delay view layout. The hidden one is set
     * INVISIBLE, so it keeps its space in the layout, and any other index changes nothing.
     */
    private void selectTab(int tabIndex) {
        if (tabIndex == 0) {
            customTab.setSelected(true);
            moveTab.setSelected(false);

            carPicture.setVisibility(View.VISIBLE);
            delayViewLayout.setVisibility(View.INVISIBLE);

        } else if (tabIndex == 1) {
            customTab.setSelected(false);
            moveTab.setSelected(true);

            carPicture.setVisibility(View.INVISIBLE);
            delayViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks exactly one label for an index from 0 to 2. Any other index clears all three.
     */
    private void selectUnit(int index) {
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                unitLabels[i].setSelected(true);
            } else {
                unitLabels[i].setSelected(false);
            }
        }
    }

    /*
     * Function: apply a value to the other channels of the link group
     * params: source track, mode, value
     */
    private void propagateLinkedChannels(int track, int mode, int value) {

        // if linked mode off, return
        if (linkEnabled == 0) return;

        // Each track listed in ParameterTables.indexes other than the source gets the change. The
        // local currentTrack declared below shadows the field, so the selected track is not moved
        // by this loop.
        for (int i = 0; i < ParameterTables.indexes.length; i++) {
            if (track != ParameterTables.indexes[i]) {
                int currentTrack = ParameterTables.indexes[i];

                if (mode == type_eq) {
                    int channelId = LookupTables.rangeStart3[currentTrack];
                    audioController.onDelayChanged(channelId, value);

                } else if (mode == type_link) {
                    // Each target keeps its own flag from isOn and takes a level derived from
                    // value, and its gain label is then redrawn.
                    int channelId = LookupTables.rangeStart27[currentTrack];

                    int delay = btService.readParam(channelId);

                    value = AudioMath.decodeLevel(value);

                    int gained = AudioMath.composeValue(AudioMath.isOn(delay), value);
                    audioController.onDelayChanged(channelId, gained);

                    // update Channel.
                    refreshChannelGain(currentTrack);
                }
            }
        }
    }

    /**
     * Public, so it can be called from outside as well as from the toggle. It turns the toggle
     * off, sets link mode 0 on BtCommands, and re-enables routing on every panel.
     */
    public void unlinkChannels() {
        linkToggle.setChecked(false);

        // enable channel view
        BtCommands.setLinkMode(0);
        // Re-enables routing, which the link case of onItemSelected disabled.
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            channelViews[i].setRouterEnabled(true);
        }
    }

    /**
     * Sends a value already written for track to up to three groups: the pair partner, the
     * ParameterTables.indexes group, and the device-side linked channel. A channel in more than
     * one group is written more than once. Mode 0 uses rangeStart3 ids, mode 1 rangeStart27 ids,
     * and mode 2 rangeStart74 ids.
     */
    private void applyLinkedChannel(int track, int mode, int value) {
        // conditionally sync track value
        int linkTrack = -1;
        // Tracks link only within their pair, so for example track 3 with linkRearPair set gives
        // linkTrack 2. Tracks outside 0 to 7 leave linkTrack at -1.
        switch (track) {
            case 0: if (linkFrontPair != 0) linkTrack = 1; break;
            case 1: if (linkFrontPair != 0) linkTrack = 0; break;
            case 2: if (linkRearPair != 0) linkTrack = 3; break;
            case 3: if (linkRearPair != 0) linkTrack = 2; break;
            case 4: if (linkCenterPair != 0) linkTrack = 5; break;
            case 5: if (linkCenterPair != 0) linkTrack = 4; break;
            case 6: if (linkSidePair != 0) linkTrack = 7; break;
            case 7: if (linkSidePair != 0) linkTrack = 6; break;
            default: break;
        }

        // Apply value to a particular channel
        if (linkTrack != -1) {
            // Mode 0 sends the value as it is. Mode 1 joins the partner's own flag with the level
            // part of value. Mode 2 sends the sample count as it is.
            if (mode == type_eq) {
                int channelId = LookupTables.rangeStart3[linkTrack];
                audioController.onDelayChanged(channelId, value);

            } else if (mode == type_link) {
                int channelId = LookupTables.rangeStart27[linkTrack];

                int delay = btService.readParam(channelId);

                int gained = AudioMath.composeValue(AudioMath.isOn(delay), AudioMath.decodeLevel(value));
                audioController.onDelayChanged(channelId, gained);

                // update Channel.
                refreshChannelGain(linkTrack);

            } else if (mode == type_cue_ind) {
                int channelId = LookupTables.rangeStart74[linkTrack];
                audioController.onDelayChanged(channelId, value);

                // update Channel.
                refreshChannelDelay(linkTrack);
            }
        }

        // sync multiple channels
        if (track != 4 && track != 5) {
            // do not sync multiple channels when tapping CH5 or CH6
            propagateLinkedChannels(track, mode, value);
        }

        // sync remote
        applyRemoteValue(track, mode, value);
    }

    /**
     * Shows the device's rangeStart74 sample count for a track, in the unit cached in
     * selectedUnit.
     */
    private void refreshChannelDelay(int track) {
        // update delay view.
        int sampleNum = btService.readParam(LookupTables.rangeStart74[track]);

        // update Channel View.
        channelViews[track].setDelaySamples(sampleNum, selectedUnit);
    }

    /**
     * An index at or past the end of the car size array leaves the label unchanged.
     */
    private void showCarSize() {
        int index = SystemPara.getInstance().cueIndex;
        if (index < getResources().getStringArray(R.array.array_car_size).length) {
            carSizeText.setText(
                    getResources().getStringArray(R.array.array_car_size)[index]);
        }
    }

    private void showDelayPosition() {
        int index = SystemPara.getInstance().eqIndex;
        if (index < getResources().getStringArray(R.array.delay_position).length) {
            positionText.setText(
                    getResources().getStringArray(R.array.delay_position)[index]);
        }
    }

    /**
     * Also copies gainLevel into selectedUnit, even when the index is too large to update the
     * label text.
     */
    private void showDelayUnit() {
        int unitIndex = selectedUnit = SystemPara.getInstance().gainLevel;
        if (unitIndex < getResources().getStringArray(R.array.array_delay_unit).length) {
            unitText.setText(
                    getResources().getStringArray(R.array.array_delay_unit)[unitIndex]);
        }
    }

    /**
     * Function: show the stored delay value on a channel view
     * @param channel index of channel
     */
    private void refreshChannelPresetDelay(int channel) {

        // Shows the stored preset delay in the unit held by gainLevel. refreshChannelDelay instead
        // reads the device parameter and uses selectedUnit.
        channelViews[channel].setDelayTenths(
                SystemPara.getInstance().presetValues[channel],
                SystemPara.getInstance().gainLevel);
    }

    /**
     * Turns a track's rangeStart27 value into the gain shown on its panel, the same way
     * updateGainDialog does.
     */
    private void refreshChannelGain(int channel) {
        // get gain value.
        int level = AudioMath.decodeLevel(
                btService.readParam(
								LookupTables.rangeStart27[channel]));

        // A level of 47 shows 7, and a level of 40 shows 40.
        int channelGain = 0;
        if (level > 40) channelGain = level - 40;
        else channelGain = level;

        channelViews[channel].setGainText(channelGain);
    }

    /*
     * Function: Get current and linked channel, and set selected state
     */
    private void refreshChannelSelection() {
        // init all channels.
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            // All panels are cleared first, so only the current track and its device-side linked
            // channel stay highlighted.
            channelViews[i].setChannelSelected(false);
        }

        // set current channel be focused
        channelViews[currentTrack].setChannelSelected(true);

        // set linked channel to be focused
        if (BtCommands.isLinked()) {
            // getLinkedChannel returns -1 when there is no linked channel, and nothing more is
            // highlighted then.
            int channel = btService.getLinkedChannel(currentTrack);
            if (channel != -1) {
                channelViews[channel].setChannelSelected(true);
            }
        }
    }

    /*
     * Function: show the network image and apply its routing to all channels
     */
    private void refreshNetwork() {
        // Each network value 0, 1 or 2 sets its picture and loads every channel's route from the
        // matching AudioMath table through initParam. Other values leave both unchanged.
        switch (SystemPara.getInstance().errorCode) {
            case 0:
                // 5.1 NETWORK
                networkImage.setImageResource(R.drawable.network_51);
                for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                    btService.initParam(LookupTables.rangeStart51[i], AudioMath.routes51[i]);
                }
                break;
            case 1:
                // 2-WAY NETWORK
                networkImage.setImageResource(R.drawable.network_2_way);
                for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                    btService.initParam(LookupTables.rangeStart51[i], AudioMath.routes2Way[i]);
                }
                break;
            case 2:
                // 3-WAY NETWORK
                networkImage.setImageResource(R.drawable.network_3_way);
                for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                    btService.initParam(LookupTables.rangeStart51[i], AudioMath.routes3Way[i]);
                }
                break;
        }
    }

    /**
     * Shows the route held in the device's rangeStart51 value on the track's panel.
     */
    private void refreshChannelSource(int track) {
        int index = btService.readParam(
                LookupTables.rangeStart51[track]);
        channelViews[track].setRouterIndex(index);
    }

    /**
     * Public entry point used after the car size, network or position changes.
     */
    public void refreshAll() {
        // 1. refresh network.
        refreshNetwork();

        // 2. refresh gain, delay and routing of each channel.
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            // Runs after refreshNetwork so that refreshChannelSource reads the routes the network
            // just loaded.
            refreshChannelGain(i);
            refreshChannelPresetDelay(i);
            refreshChannelSource(i);
        }

        // 3. refresh Channel Selection.
        refreshChannelSelection();

        // 4. refresh car size, position and unit labels.
        showCarSize();
        showDelayPosition();
        showDelayUnit();
    }

    /**
     * Builds the view from fragment_general_1 and wires it up before returning it. It is inflated
     * with attachToRoot false, because the fragment manager attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run here, before any callback that touches the views, because every view
        // field is assigned there.
        View view = inflater.inflate(R.layout.fragment_general_1, container, false);
        initViews(view);
        return view;
    }

    /*
     * Function: update the visible delay dialog when the delay of its track changed
     */
    public void onTrackChanged(int track) {
        // Acts only while the shared dialog is visible and the changed track is the one it shows.
        // It then reloads the stored preset delay and redraws the dialog.
        if (delayDialog != null && delayDialog.isVisible()) {
            if (track == currentTrack) {
                // update dialog values
                delayDialog.setDelayValue(SystemPara.getInstance().presetValues[currentTrack]);
                delayDialog.refresh();
            }
        }
    }
}

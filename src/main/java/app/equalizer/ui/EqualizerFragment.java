/*
 * Runs the equalizer panel: eight channel buttons, eight efx buttons, a chart child fragment, a
 * setup child fragment, and dialogs for filter type, filter rate, limiter release time, crossover
 * frequency and reset. Edits from the chart, the setup panel and the dialogs become register
 * writes through the PanelListener callback's onSelect, keyed by per-channel tables in
 * LookupTables. Band gain and Q edits instead go into SystemPara and out as frames through
 * DataDecoder. Each register write is then passed to notifyLinked, which repeats it on a paired
 * channel, on the link-all channels and on the channel that BTService maps it to. The listeners
 * share the selected channel, band index, filter mode and dialog type, which they read when a
 * dialog answers. Views exist only after onCreateView, and setService and setListener must both
 * run before edits reach the listeners.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.config.LookupTables;
import app.config.ParameterTables;
import app.dialog.CrossoverDialog;
import app.dialog.CrossoverListener;
import app.dialog.FilterDialogListener;
import app.dialog.MessageDialog;
import app.dialog.MessageListener;
import app.dialog.RouterDialog;
import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MsgCode;
import app.eq.state.SystemPara;
import app.util.AudioMath;
import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;
import com.bravevel.nakamichi_application_nq.service.BtCommands;

public class EqualizerFragment extends Fragment {
    /**
     * Channel whose registers the panel edits and mirrors from. It indexes every per-channel
     * LookupTables array and channelButtons, and it changes only through selectChannel.
     */
    private int selectedChannel = 0;
    /**
     * Band selected on the chart or the setup panel. Per-band registers sit at a table base plus
     * bandIndex * 4, and SystemPara.bandLevels and bandQ are indexed by it directly.
     */
    private int bandIndex;
    /**
     * Filter that an edit targets. 0 means the low filter (stepIds144 and stepIds143, filter_l
     * titles); any other value means the high filter (stepIds140 and stepIds139).
     */
    private int filterMode;
    /**
     * Link flags set from outside, where any nonzero value enables mirroring. notifyLinked reads
     * the four pair flags and propagateToLinked reads linkAllEnabled.
     */
    private int link01Enabled = 0, link23Enabled = 0, link45Enabled = 0, link67Enabled = 0, linkAllEnabled = 0;
    /**
     * Chooses what the shared RouterDialog holds: 0 is filter type, 1 is filter rate and 2 is
     * limiter release time. Both filterDialogListener callbacks read it, so it has to stay
     * unchanged while the dialog is open.
     */
    private int dialogType;

    private RadioButton[] channelButtons;
    private RadioButton[] efxButtons;
    private TextView eqNumberText;
    private TextView typePText;
    private TextView typeHText;
    private TextView typeLText;
    private TextView efxChartText;
    private TextView bypassCover;
    private Button backButton;
    private LinearLayout setupLayout;
    private ChartFragment chartFragment;
    private EqSetupFragment setupFragment;

    private RouterDialog filterDialog;
    private MessageDialog messageDialog;
    private CrossoverDialog crossoverDialog;
    private BTService btService;
    private PanelListener callback;

    /**
     * A button's position in this array is the channel index that every table lookup uses.
     */
    private static final int[] channelRadioIds = {
            R.id.rd_ch1, R.id.rd_ch2, R.id.rd_ch3, R.id.rd_ch4,
            R.id.rd_ch5, R.id.rd_ch6, R.id.rd_ch7, R.id.rd_ch8
    };

    /**
     * A button's position here is the value stored in SystemPara.sourceCount when that button is
     * clicked.
     */
    private static final int[] efxRadioIds = {
            R.id.rd_efx_1, R.id.rd_efx_2, R.id.rd_efx_3, R.id.rd_efx_4,
            R.id.rd_efx_5, R.id.rd_efx_6, R.id.rd_efx_7, R.id.rd_efx_8
    };

    /**
     * One listener serves every clickable view and tells them apart by reference, so a view only
     * matches a branch once bindViews has bound it and registered this listener.
     */
    private View.OnClickListener eqClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Only the first defaultLevel channel buttons are compared, the same ones that
            // bindViews leaves visible.
            for (int i = 0; i < ParameterTables.defaultLevel; i++) {
                if (v == channelButtons[i]) {
                    selectChannel(i);
                    // refreshAll runs after selectChannel so that the label, the cover and the
                    // checks read the registers of the newly selected channel.
                    refreshAll();
                    clearPendingUpdate();
                }
            }
            for (int i2 = 0; i2 < 8; i2++) {
                if (v == efxButtons[i2]) {
                    // The button index is stored as sourceCount and picks the matching frame.
                    // refreshBandButtons later checks only the button whose index equals
                    // sourceCount, and only index 0 reveals the setup layout.
                    switch (i2) {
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
                    refreshAll();
                }
            }
            // The three type labels write band type codes 7, 5 and 6 for the selected band.
            // refreshEqLabel maps 5 to typeHText, 6 to typeLText and anything else to typePText,
            // so the highlight follows the write.
            if (v == typePText) {
                setEqMode(7);
            } else if (v == typeHText) {
                setEqMode(5);
            } else if (v == typeLText) {
                setEqMode(6);
            } else if (v == backButton) {
                // callback is dereferenced unchecked, so this needs setListener to have run and
                // onDestroy not to have run yet.
                callback.onTap();
            }
        }
    };

    /**
     * Takes edits dragged on the chart, stores or writes them, and refreshes the setup panel so it
     * shows the same value.
     */
    ChartControlListener chartListener = new ChartControlListener() {
        @Override
        public void onGainChanged(int i) {
            // The chart reports gain relative to 18. i = -6 stores 12, and i = 0 stores 18, the
            // level the reset dialog writes. The setup panel's onBandGainChanged stores its value
            // unshifted.
            SystemPara.getInstance().bandLevels[bandIndex] = i + 18;
            DataDecoder.getInstance().sendPacket(MessageBuilder.buildTimedFrame(bandIndex, SystemPara.getInstance().bandLevels[bandIndex]));
            setupFragment.refreshBand();
        }

        @Override
        public void onFrequencyChanged(int i) {
            // The paramType given to notifyLinked names the same table as the register written: 4
            // for stepIds144 and 6 for stepIds140. That lets resolveRegisterIndex mirror onto the
            // same parameter of another channel.
            if (filterMode == 0) {
                callback.onSelect(LookupTables.stepIds144[selectedChannel], i);
                setupFragment.refreshFilterParams();
                notifyLinked(selectedChannel, 4, 0, i);
            } else {
                callback.onSelect(LookupTables.stepIds140[selectedChannel], i);
                setupFragment.refreshFilterParams();
                notifyLinked(selectedChannel, 6, 0, i);
            }
        }
    };

    /**
     * Takes edits from the setup panel. Each handler updates local state or a register, refreshes
     * the chart, and mirrors register writes through notifyLinked.
     */
    EqControlListener setupListener = new EqControlListener() {
        @Override
        public void onReleaseTimeClick() {
            showFilterDialog(2);
        }

        @Override
        public void onFilterRateClick(int i) {
            // filterMode is stored before the dialog is shown because onPrepareItems uses it to
            // choose the low or high title.
            filterMode = i;
            chartFragment.selectFilter(filterMode);
            chartFragment.updateSelectedFilter();
            showFilterDialog(1);
        }

        @Override
        public void onFilterFreqClick(int i) {
            filterMode = i;
            // The dialog is shown first, which guarantees that updateCrossoverDialog finds
            // crossoverDialog non-null.
            showCrossoverDialog();
            updateCrossoverDialog(i);
        }

        @Override
        public void onFilterTypeClick(int i) {
            filterMode = i;
            chartFragment.selectFilter(filterMode);
            chartFragment.updateSelectedFilter();
            showFilterDialog(0);
        }

        @Override
        public void onLimiterSelected() {
            // Both band and filter selections are cleared, so nothing on the chart stays
            // highlighted while the limiter is edited.
            chartFragment.deselectAllBands();
            chartFragment.deselectAllFilters();
            refreshEqLabel();
        }

        @Override
        public void onBandGainChanged(int i) {
            // Band gain and Q go through SystemPara and DataDecoder frames rather than the
            // register callback, and none of the three gain or Q handlers passes through
            // notifyLinked.
            SystemPara.getInstance().bandLevels[bandIndex] = i;
            DataDecoder.getInstance().sendPacket(MessageBuilder.buildTimedFrame(bandIndex, SystemPara.getInstance().bandLevels[bandIndex]));
            chartFragment.updateSelectedBand();
        }

        @Override
        public void onEqModeChanged(int i) {
            chartFragment.setEqMode(i);
        }

        @Override
        public void onBandSelected(int i) {
            // The chart keeps band and filter selection exclusive, so the filter selection is
            // cleared before the band is selected.
            chartFragment.deselectAllFilters();
            // bandIndex is set before selectBand and refreshEqLabel because refreshEqLabel reads
            // it.
            bandIndex = i;
            chartFragment.selectBand(bandIndex);
            refreshEqLabel();
        }

        @Override
        public void onLimiterAttackChanged(int i) {
            callback.onSelect(LookupTables.stepIds85[selectedChannel], i);
            notifyLinked(selectedChannel, 9, 0, i);
        }

        @Override
        public void onFilterSelected(int i) {
            filterMode = i;
            chartFragment.deselectAllBands();
            chartFragment.selectFilter(filterMode);
            chartFragment.updateSelectedFilter();
            refreshEqLabel();
        }

        @Override
        public void onResetClick() {
            // Type 0 is the value messageListener treats as the reset confirmation.
            showMessageDialog(0, getResources().getString(R.string.eq_reset_title));
        }

        @Override
        public void onBandFreqChanged(int i) {
            // Band 3 of a channel is stepIds148[channel] + 12. paramType 1 with band 3 makes
            // resolveRegisterIndex compute the same offset on the mirrored channel.
            callback.onSelect(LookupTables.stepIds148[selectedChannel] + (bandIndex * 4), i);
            chartFragment.updateSelectedBand();
            notifyLinked(selectedChannel, 1, bandIndex, i);
        }

        @Override
        public void onHighFilterFreqChanged(int i) {
            callback.onSelect(LookupTables.stepIds140[selectedChannel], i);
            chartFragment.updateSelectedFilter();
            notifyLinked(selectedChannel, 6, 0, i);
        }

        @Override
        public void onLowFilterFreqChanged(int i) {
            callback.onSelect(LookupTables.stepIds144[selectedChannel], i);
            chartFragment.updateSelectedFilter();
            notifyLinked(selectedChannel, 4, 0, i);
        }

        @Override
        public void onLimiterGainChanged(int i) {
            callback.onSelect(LookupTables.stepIds87[selectedChannel], i);
            notifyLinked(selectedChannel, 8, 0, i);
        }

        @Override
        public void onBandQChanged(int i) {
            SystemPara.getInstance().bandQ[bandIndex] = i;
            DataDecoder.getInstance().sendPacket(MessageBuilder.buildSettingFrame(bandIndex, SystemPara.getInstance().bandQ[bandIndex]));
            chartFragment.updateSelectedBand();
        }

        @Override
        public void onBypassChanged(boolean bypass) {
            // A register value of 0 means bypassed and 1 means not bypassed. While it reads 0,
            // refreshBypassCover shows the cover and refreshEqLabel leaves the label as it is.
            // This write is not passed to notifyLinked.
            int register = LookupTables.rangeStart66[selectedChannel];
            if (bypass) {
                callback.onSelect(register, 0);
            } else {
                callback.onSelect(register, 1);
            }
            refreshAll();
        }
    };

    CrossoverListener crossoverListener = new CrossoverListener() {
        // The dialog value goes through freqToRaw, then follows the same filterMode routing
        // as onFrequencyChanged.
        @Override
        public void onValueSet(double value) {
            // The dialog's double is encoded once, and that same encoded level is both written and
            // mirrored.
            int level = AudioMath.freqToRaw(value);
            int key;
            if (filterMode == 0) {
                key = LookupTables.stepIds144[selectedChannel];
                callback.onSelect(key, level);
                setupFragment.refreshFilterParams();
                // Unlike the chart path, the chart is refreshed here as well because the value
                // came from the dialog.
                chartFragment.updateSelectedFilter();
                notifyLinked(selectedChannel, 4, 0, level);
            } else {
                key = LookupTables.stepIds140[selectedChannel];
                callback.onSelect(key, level);
                setupFragment.refreshFilterParams();
                chartFragment.updateSelectedFilter();
                notifyLinked(selectedChannel, 6, 0, level);
            }
        }
    };

    /**
     * Fills and answers the single RouterDialog. Both callbacks branch on dialogType, which
     * showFilterDialog sets before the dialog appears.
     */
    FilterDialogListener filterDialogListener = new FilterDialogListener() {
        @Override
        public void onPrepareItems() {
            if (dialogType == 0) {
                if (filterMode == 0) {
                    filterDialog.setTitle(getResources().getString(R.string.filter_l_type));
                } else {
                    filterDialog.setTitle(getResources().getString(R.string.filter_h_type));
                }
                // Items are set one per array index, so the index later given to onItemSelected is
                // the position in the same string array.
                for (int i = 0; i < getResources().getStringArray(R.array.filter_type).length; i++) {
                    filterDialog.setItem(i, getResources().getStringArray(R.array.filter_type)[i]);
                }
                return;
            }
            if (dialogType == 1) {
                if (filterMode == 0) {
                    filterDialog.setTitle(getResources().getString(R.string.filter_l_rate));
                } else {
                    filterDialog.setTitle(getResources().getString(R.string.filter_h_rate));
                }
                for (int i2 = 0; i2 < getResources().getStringArray(R.array.filter_rate).length; i2++) {
                    filterDialog.setItem(i2, getResources().getStringArray(R.array.filter_rate)[i2]);
                }
                return;
            }
            if (dialogType == 2) {
                filterDialog.setTitle(getResources().getString(R.string.limiter_release_time));
                for (int i3 = 0; i3 < getResources().getStringArray(R.array.limiter_releasetime).length; i3++) {
                    filterDialog.setItem(i3, getResources().getStringArray(R.array.limiter_releasetime)[i3]);
                }
            }
        }

        @Override
        public void onItemSelected(int i) {
            int i4;
            int i5;
            // Type and rate are stored together as one code. The half not being edited is read
            // back from the setup panel, and the picked index replaces the other half. For
            // example, with filterMode 0 and a type pick of i = 2, the code is
            // lowFilterCodes[filterTypeOffsets[2] + current rate index].
            if (dialogType == 0 || dialogType == 1) {
                if (filterMode == 0) {
                    int level = setupFragment.getLowFilterLevelIndex();
                    int freq = setupFragment.getLowFilterLevelValue();
                    if (dialogType == 0) {
                        level = i;
                    } else {
                        freq = i;
                    }
                    i4 = LookupTables.stepIds143[selectedChannel];
                    // The type's offset plus the rate index selects a single entry of the code
                    // table, and the write is mirrored as paramType 5, which matches stepIds143.
                    i5 = AudioMath.lowFilterCodes[AudioMath.filterTypeOffsets[level] + freq];
                    callback.onSelect(i4, i5);
                    notifyLinked(selectedChannel, 5, 0, i5);
                } else {
                    int level = setupFragment.getHighFilterLevelIndex();
                    int freq = setupFragment.getHighFilterLevelValue();
                    if (dialogType == 0) {
                        level = i;
                    } else {
                        freq = i;
                    }
                    // The high filter works the same way with highFilterCodes, stepIds139 and
                    // paramType 7.
                    i4 = LookupTables.stepIds139[selectedChannel];
                    i5 = AudioMath.highFilterCodes[AudioMath.filterTypeOffsets[level] + freq];
                    callback.onSelect(i4, i5);
                    notifyLinked(selectedChannel, 7, 0, i5);
                }
            } else if (dialogType == 2) {
                i4 = LookupTables.stepIds86[selectedChannel];
                // The picked index maps through releaseTimeCodes, so item 0 writes
                // releaseTimeCodes[0]. It is mirrored as paramType 10, which resolveRegisterIndex
                // routes to stepIds86 through its default branch.
                i5 = AudioMath.releaseTimeCodes[i];
                callback.onSelect(i4, i5);
                notifyLinked(selectedChannel, 10, 0, i5);
            }
            refreshAll();
            // dismissFilterDialog also drops the instance, so the next showFilterDialog builds a
            // new dialog and attaches the listener again.
            dismissFilterDialog();
        }
    };

    MessageListener messageListener = new MessageListener() {
        @Override
        public void onResult(int type, boolean positive) {
            // The dialog is dismissed for any answer, so a negative answer only closes it and the
            // next showMessageDialog builds a fresh one.
            dismissMessageDialog();
            // Only type 0 with positive true resets. showMessageDialog passes 0 for the reset
            // prompt. Every band gets level 18 and Q 5 locally, and a query frame follows.
            if (type == 0 && positive) {
                for (int i2 = 0; i2 < ParameterTables.defaultDepth; i2++) {
                    SystemPara.getInstance().bandLevels[i2] = 18;
                    SystemPara.getInstance().bandQ[i2] = 5;
                    refreshAll();
                }
                // The query frame is sent once, after every band has been set locally.
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildQueryFrame());
            }
        }
    };

    /**
     * Holds gains saved by cacheBandValues at channel * defaultDepth + band. With defaultDepth 40,
     * channel 7 band 39 lands in slot 319, the last of 320.
     */
    private int[] savedBandValues = new int[320];

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        // bindViews creates the child fragments, so chartFragment and setupFragment stay null
        // until onCreateView has run.
        this.bindViews(view);
        return view;
    }

    /**
     * callback is null from here until setListener is called again.
     */
    @Override
    public void onDestroy() {
        this.callback = null;
        super.onDestroy();
    }

    /**
     * Must follow onCreateView because it uses the child fragments. btService is stored before
     * selectChannel(0) because refreshChannelButtons may read it.
     */
    public void setService(BTService service) {
        this.btService = service;
        this.chartFragment.setService(service);
        this.setupFragment.setBtService(service);
        this.selectChannel(0);
    }

    private void bindViews(View root) {
        // Eight efx buttons take their labels from eq_efx in the same order as efxRadioIds.
        this.efxButtons = new RadioButton[8];
        for (int i = 0; i < 8; i++) {
            this.efxButtons[i] = (RadioButton) root.findViewById(efxRadioIds[i]);
            this.efxButtons[i].setText(getResources().getStringArray(R.array.eq_efx)[i]);
            this.efxButtons[i].setOnClickListener(eqClickListener);
        }

        this.backButton = (Button) root.findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(eqClickListener);
        LinearLayout popupRoot = (LinearLayout) root.findViewById(R.id.layout_eq_phl);
        this.setupLayout = (LinearLayout) root.findViewById(R.id.layout_eq_setup);
        this.eqNumberText = (TextView) root.findViewById(R.id.tv_eq_num);
        this.typePText = (TextView) root.findViewById(R.id.tv_eq_type_p);
        this.typePText.setOnClickListener(eqClickListener);
        this.typeHText = (TextView) root.findViewById(R.id.tv_eq_type_h);
        this.typeHText.setOnClickListener(eqClickListener);
        this.typeLText = (TextView) root.findViewById(R.id.tv_eq_type_l);
        this.typeLText.setOnClickListener(eqClickListener);
        this.bypassCover = (TextView) root.findViewById(R.id.tv_bypass_cover);
        this.bypassCover.setOnClickListener(eqClickListener);
        this.efxChartText = (TextView) root.findViewById(R.id.tv_chart_eq_efx);
        this.channelButtons = new RadioButton[8];
        for (int i = 0; i < 8; i++) {
            this.channelButtons[i] = (RadioButton) root.findViewById(channelRadioIds[i]);
            this.channelButtons[i].setText(getResources().getStringArray(R.array.track_title)[i]);
            this.channelButtons[i].setOnClickListener(eqClickListener);
        }
        // Hide the buttons of channels the device does not have
        for (int i = ParameterTables.defaultLevel; i < 8; i++) {
            this.channelButtons[i].setVisibility(View.GONE);
        }
        this.chartFragment = new ChartFragment();
        // Listeners are attached to the child fragments before the transaction commits.
        this.chartFragment.setControlListener(this.chartListener);
        this.setupFragment = new EqSetupFragment();
        this.setupFragment.setEqController(this.setupListener);
        FragmentTransaction tx = this.getChildFragmentManager().beginTransaction();
        tx.add(R.id.layout_eq_chart, this.chartFragment);
        tx.add(R.id.layout_eq_setup, this.setupFragment);
        tx.commit();
    }

    private void clearPendingUpdate() {}

    private void showCrossoverDialog() {
        // Built once and then kept: isAdded prevents a second show while the dialog is on screen.
        // Unlike the other two dialogs, this one is never set back to null.
        if (this.crossoverDialog == null) {
            this.crossoverDialog = new CrossoverDialog();
            this.crossoverDialog.setListener(this.crossoverListener);
        }
        if (!this.crossoverDialog.isAdded()) {
            this.crossoverDialog.show(this.getFragmentManager(), "dialog_style");
        }
    }

    private void updateCrossoverDialog(int filterType) {
        // filterType 0 uses the LPF title and reads stepIds144 and then stepIds140. Any other
        // value uses the HPF title and reads the two registers in the opposite order. The channel
        // name comes from track_title at selectedChannel.
        this.crossoverDialog.setMode(0);
        if (filterType == 0) {
            this.crossoverDialog.setTitles(this.getResources().getString(R.string.lpf_title), this.getResources().getStringArray(R.array.track_title)[this.selectedChannel]);
            final int retrievedType = this.btService.readParam(LookupTables.stepIds144[this.selectedChannel]);
            final int retrievedFreq = this.btService.readParam(LookupTables.stepIds140[this.selectedChannel]);
            this.crossoverDialog.setValues(filterType, retrievedType, retrievedFreq);
        } else {
            this.crossoverDialog.setTitles(this.getResources().getString(R.string.hpf_title), this.getResources().getStringArray(R.array.track_title)[this.selectedChannel]);
            final int retrievedType = this.btService.readParam(LookupTables.stepIds140[this.selectedChannel]);
            final int retrievedFreq = this.btService.readParam(LookupTables.stepIds144[this.selectedChannel]);
            this.crossoverDialog.setValues(filterType, retrievedType, retrievedFreq);
        }
    }

    // Register of a parameter of a channel; per-band parameters lie four registers apart
    private int resolveRegisterIndex(int channel, int paramType, int band) {
        // paramType 0 to 3 are per-band and offset by band; 4 to 9 are channel-wide and ignore
        // band; any other value falls through to stepIds86. For example, channel 2, paramType 0,
        // band 5 gives stepIds149[2] + 20.
        switch (paramType) {
            case 0:
                return LookupTables.stepIds149[channel] + band * 4;
            case 1:
                return LookupTables.stepIds148[channel] + band * 4;
            case 2:
                return LookupTables.stepIds150[channel] + band * 4;
            case 3:
                return LookupTables.stepIds147[channel] + band * 4;
            case 4:
                return LookupTables.stepIds144[channel];
            case 5:
                return LookupTables.stepIds143[channel];
            case 6:
                return LookupTables.stepIds140[channel];
            case 7:
                return LookupTables.stepIds139[channel];
            case 8:
                return LookupTables.stepIds87[channel];
            case 9:
                return LookupTables.stepIds85[channel];
            default:
                return LookupTables.stepIds86[channel];
        }
    }

    private void syncRemoteBand(int channel, int paramType, int band, int value) {
        // Repeats a write on the channel BTService maps this one to, but only while BtCommands
        // reports a link and the mapped channel is not -1.
        if (BtCommands.isLinked()) {
            int mapped = this.btService.getLinkedChannel(channel);
            if (mapped != -1) {
                int registerId = resolveRegisterIndex(mapped, paramType, band);
                this.callback.onSelect(registerId, value);
            }
        }
    }

    /**
     * dialogType must be set before showing, since onPrepareItems reads it to fill the title and
     * items.
     */
    private void showFilterDialog(int type) {
        this.dialogType = type;
        if (this.filterDialog == null) {
            this.filterDialog = new RouterDialog();
            this.filterDialog.setListener(this.filterDialogListener);
        }
        // A dialog that is already added is not shown again, and only dialogType changes.
        if (!this.filterDialog.isAdded()) {
            this.filterDialog.show(this.getFragmentManager(), "dialog_style");
        }
    }

    private void dismissFilterDialog() {
        // The field is cleared after dismiss, so showFilterDialog builds a new dialog next time.
        if (this.filterDialog != null) {
            this.filterDialog.dismiss();
            this.filterDialog = null;
        }
    }

    private void dismissMessageDialog() {
        if (this.messageDialog != null) {
            this.messageDialog.dismiss();
            this.messageDialog = null;
        }
    }

    private void showMessageDialog(int type, String message) {
        if (this.messageDialog == null) {
            this.messageDialog = new MessageDialog();
            this.messageDialog.setListener(this.messageListener);
            // Because it is not cancelable, back presses and outside touches leave it open until
            // an answer reaches messageListener.
            this.messageDialog.setCancelable(false);
        }
        if (!this.messageDialog.isAdded()) {
            this.messageDialog.show(this.getFragmentManager(), "message_dialog");
        }
        // Type and message are set on every call, including on a dialog that is already shown.
        this.messageDialog.setType(type);
        this.messageDialog.setMessage(message);
    }

    private void applyBypassOff(int index) {
        // Writes 1, the value refreshBypassCover treats as not bypassed. The write is not
        // mirrored.
        int registerId = LookupTables.rangeStart66[index];
        this.callback.onSelect(registerId, 1);
    }

    /**
     * Writes gainToRaw(0.0) and mirrors it, as type 0, only for bands whose register differs.
     */
    private void resetGainBands(int index) {
        for (int i = 0; i < ParameterTables.defaultDepth; i++) {
            int registerId = LookupTables.stepIds149[index] + i * 4;
            int encodedGain = AudioMath.gainToRaw(0.0);
            int currentValue = this.btService.readParam(registerId);
            if (currentValue != encodedGain) {
                this.callback.onSelect(registerId, encodedGain);
                // paramType 0 matches stepIds149 in resolveRegisterIndex, so the mirrored write
                // hits the same band's gain register.
                notifyLinked(index, 0, i, encodedGain);
            }
        }
    }

    /**
     * For each band, sets the frequency from a threshold table, the ratio, band type 7, and the
     * two channel-wide filter frequencies. Each value is written and mirrored only when its
     * register holds something else.
     */
    private void syncBandParameters(int index) {
        for (int i = 0; i < ParameterTables.defaultDepth; i++) {
            int freqRegister = LookupTables.stepIds148[index] + i * 4;
            int thresholdIndex;
            // The table depends on defaultDepth: 15 uses thresholdsA, 40 uses thresholdsC and any
            // other depth uses thresholdsB. The entry indexes peqFreqs, and freqToRaw encodes that
            // frequency.
            if (ParameterTables.defaultDepth == 15) {
                thresholdIndex = ParameterTables.thresholdsA[i];
            } else if (ParameterTables.defaultDepth == 40) {
                thresholdIndex = ParameterTables.thresholdsC[i];
            } else {
                thresholdIndex = ParameterTables.thresholdsB[i];
            }
            int encodedFreq = AudioMath.freqToRaw(AudioMath.peqFreqs[thresholdIndex]);
            if (this.btService.readParam(freqRegister) != encodedFreq) {
                this.callback.onSelect(freqRegister, encodedFreq);
                notifyLinked(index, 1, i, encodedFreq);
            }
            int ratioRegister = LookupTables.stepIds150[index] + i * 4;
            int encodedRatio;
            if (AudioMath.useFlagBit) {
                // Bit 15 (0x8000) is set when useFlagBit holds; a quotient of 100 is sent as
                // 32868.
                encodedRatio = (int) (AudioMath.qToRaw(ParameterTables.ratioHigh) / AudioMath.qScale) | 0x8000;
            } else {
                // Without the flag the quotient is sent as it is, so 100 stays 100.
                encodedRatio = (int) (AudioMath.qToRaw(ParameterTables.ratioLow) / AudioMath.qScale);
            }
            if (this.btService.readParam(ratioRegister) != encodedRatio) {
                this.callback.onSelect(ratioRegister, encodedRatio);
                notifyLinked(index, 2, i, encodedRatio);
            }
            int bandTypeRegister = LookupTables.stepIds147[index] + i * 4;
            // Type 7 is the code typePText writes, so refreshEqLabel highlights typePText after
            // this.
            if (this.btService.readParam(bandTypeRegister) != 7) {
                this.callback.onSelect(bandTypeRegister, 7);
                notifyLinked(index, 3, i, 7);
            }
            // The value in rangeStart51 indexes both lowPassDefaults and highPassDefaults, so
            // stepIds144 and stepIds140 follow that one setting. Both registers are channel-wide,
            // so they are compared again on every band iteration.
            int srcLimitIndex = this.btService.readParam(LookupTables.rangeStart51[index]);
            int excursionLimit = AudioMath.freqToRaw(AudioMath.lowPassDefaults[srcLimitIndex]);
            int excursionRegister = LookupTables.stepIds144[index];
            if (this.btService.readParam(excursionRegister) != excursionLimit) {
                this.callback.onSelect(excursionRegister, excursionLimit);
                notifyLinked(index, 4, 0, excursionLimit);
            }
            int peakPowerLimit = AudioMath.freqToRaw(AudioMath.highPassDefaults[srcLimitIndex]);
            int powerRegister = LookupTables.stepIds140[index];
            if (this.btService.readParam(powerRegister) != peakPowerLimit) {
                this.callback.onSelect(powerRegister, peakPowerLimit);
                notifyLinked(index, 6, 0, peakPowerLimit);
            }
        }
    }

    private void applyDefaultCrossover(int index) {
        // Writes 69 and 68 without reading the registers first and without mirroring them.
        int lpFreqRegister = LookupTables.stepIds143[index];
        this.callback.onSelect(lpFreqRegister, 69);
        int hpFreqRegister = LookupTables.stepIds139[index];
        this.callback.onSelect(hpFreqRegister, 68);
    }

    private void applyDefaultLimits(int index) {
        // Writes 200 and 3 into the registers the limiter gain and attack handlers use, without
        // comparing and without mirroring.
        int excursionLimitRegister = LookupTables.stepIds87[index];
        this.callback.onSelect(excursionLimitRegister, 200);
        int peakPowerLimitRegister = LookupTables.stepIds85[index];
        this.callback.onSelect(peakPowerLimitRegister, 3);
    }

    private void cacheBandValues(int index) {
        // Reads each band's gain register. For index 1 with defaultDepth 15, the gains fill slots
        // 15 to 29.
        for (int i = 0; i < ParameterTables.defaultDepth; i++) {
            int gainRegister = LookupTables.stepIds149[index] + i * 4;
            int gainValue = this.btService.readParam(gainRegister);
            this.savedBandValues[index * ParameterTables.defaultDepth + i] = gainValue;
        }
    }

    private void copyIfDifferent(int srcReg, int dstReg) {
        // Writes only when the two values differ and does not call notifyLinked, so copies are
        // never mirrored.
        int srcValue = this.btService.readParam(srcReg);
        int dstValue = this.btService.readParam(dstReg);
        if (srcValue != dstValue) {
            this.callback.onSelect(dstReg, srcValue);
        }
    }

    private void propagateToLinked(int source, int paramType, int band, int value) {
        // Does nothing unless linkAllEnabled is nonzero. Otherwise it writes to every channel
        // listed in ParameterTables.indexes except the source.
        if (this.linkAllEnabled == 0) {
            return;
        }
        for (int i = 0; i < ParameterTables.indexes.length; i++) {
            if (source != ParameterTables.indexes[i]) {
                int registerId = resolveRegisterIndex(ParameterTables.indexes[i], paramType, band);
                this.callback.onSelect(registerId, value);
            }
        }
    }

    // Mirrors a changed parameter to the paired channel, the linked channels and the remote link
    private void notifyLinked(int channel, int paramType, int band, int value) {
        int pairedChannel = -1;
        // Channels pair as 0-1, 2-3, 4-5 and 6-7, each pair enabled by its own flag. For example,
        // a write on channel 3 with link23Enabled set also goes to channel 2. Channels outside 0
        // to 7 get no pair.
        switch (channel) {
            case 0:
                if (this.link01Enabled != 0) pairedChannel = 1;
                break;
            case 1:
                if (this.link01Enabled != 0) pairedChannel = 0;
                break;
            case 2:
                if (this.link23Enabled != 0) pairedChannel = 3;
                break;
            case 3:
                if (this.link23Enabled != 0) pairedChannel = 2;
                break;
            case 4:
                if (this.link45Enabled != 0) pairedChannel = 5;
                break;
            case 5:
                if (this.link45Enabled != 0) pairedChannel = 4;
                break;
            case 6:
                if (this.link67Enabled != 0) pairedChannel = 7;
                break;
            case 7:
                if (this.link67Enabled != 0) pairedChannel = 6;
                break;
        }
        if (pairedChannel != -1) {
            int registerId = resolveRegisterIndex(pairedChannel, paramType, band);
            this.callback.onSelect(registerId, value);
        }
        // Channels 4 and 5 are left out of link-all mirroring, while every channel still reaches
        // syncRemoteBand.
        if (channel != 4 && channel != 5) {
            this.propagateToLinked(channel, paramType, band, value);
        }
        this.syncRemoteBand(channel, paramType, band, value);
    }

    private void refreshBandButtons() {
        // Checks only the button at sourceCount. With sourceCount 0 the efx label is hidden and
        // the setup layout shown; any other value shows that button's eq_efx label and hides the
        // setup layout with INVISIBLE, which keeps its space.
        for (int i = 0; i < 8; i++) {
            if (i == SystemPara.getInstance().sourceCount) {
                this.efxButtons[i].setChecked(true);
            } else {
                this.efxButtons[i].setChecked(false);
            }
        }
        if (SystemPara.getInstance().sourceCount == 0) {
            this.efxChartText.setVisibility(View.GONE);
            this.setupLayout.setVisibility(View.VISIBLE);
        } else {
            this.efxChartText.setText(this.getResources().getStringArray(R.array.eq_efx)[SystemPara.getInstance().sourceCount]);
            this.efxChartText.setVisibility(View.VISIBLE);
            this.setupLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshBypassCover() {
        // The cover is shown while the channel's bypass register reads 0 and hidden for any other
        // value.
        int bypassed = this.btService.readParam(LookupTables.rangeStart66[this.selectedChannel]);
        if (bypassed == 0) {
            this.bypassCover.setVisibility(View.VISIBLE);
        } else {
            this.bypassCover.setVisibility(View.GONE);
        }
    }

    private void refreshChannelButtons() {
        // Clears the visible buttons, checks the selected one, and also checks the remotely linked
        // one while BtCommands reports a link, so two buttons can be checked at once.
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            this.channelButtons[i].setChecked(false);
        }
        this.channelButtons[this.selectedChannel].setChecked(true);
        if (BtCommands.isLinked()) {
            int linkedChannel = this.btService.getLinkedChannel(this.selectedChannel);
            if (linkedChannel != -1) {
                this.channelButtons[linkedChannel].setChecked(true);
            }
        }
    }

    private void refreshEqLabel() {
        int bypass = this.btService.readParam(LookupTables.rangeStart66[this.selectedChannel]);
        // Leaves the label untouched when the setup panel is not showing the PEQ or the bypass
        // register reads 0.
        if (!this.setupFragment.isPeqShown() || bypass == 0) {
            return;
        }
        int i = this.bandIndex + 1;
        // Bands are numbered from 1 on screen, so bandIndex 0 shows EQ-1.
        this.eqNumberText.setText(String.format("EQ-%d", i));
        // This is the same band type register that setEqMode writes and syncBandParameters sets to
        // 7.
        int typeOffset = (this.bandIndex * 4) + LookupTables.stepIds147[this.selectedChannel];
        int current = this.btService.readParam(typeOffset);
        this.typePText.setSelected(false);
        this.typeHText.setSelected(false);
        this.typeLText.setSelected(false);
        TextView highlighted;
        if (current == 5) {
            highlighted = this.typeHText;
        } else if (current == 6) {
            highlighted = this.typeLText;
        } else {
            highlighted = this.typePText;
        }
        highlighted.setSelected(true);
    }

    public void initChannelDefaults() {
        // For each visible channel, in order: zero the gains, set band and filter parameters,
        // cache the gains, set the limits and crossover codes, then clear bypass. It needs both
        // btService and callback.
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            this.resetGainBands(i);
            this.syncBandParameters(i);
            this.cacheBandValues(i);
            this.applyDefaultLimits(i);
            this.applyDefaultCrossover(i);
            this.applyBypassOff(i);
        }
    }

    public void copyToOtherChannels(int sourceChannel) {
        // Copies the source channel's band and filter registers into every channel in
        // ParameterTables.indexes other than the source.
        for (int i = 0; i < ParameterTables.indexes.length; i++) {
            if (sourceChannel != ParameterTables.indexes[i]) {
                this.copyBandSettings(sourceChannel, ParameterTables.indexes[i]);
            }
        }
    }

    public void copyBandSettings(int src, int dst) {
        // For each band, copies four per-band registers at b * 4 and then the four channel-wide
        // filter registers, writing only those that differ. Limiter and bypass registers are not
        // copied.
        for (int b = 0; b < ParameterTables.defaultDepth; b++) {
            copyIfDifferent(LookupTables.stepIds149[src] + b * 4, LookupTables.stepIds149[dst] + b * 4);
            copyIfDifferent(LookupTables.stepIds148[src] + b * 4, LookupTables.stepIds148[dst] + b * 4);
            copyIfDifferent(LookupTables.stepIds150[src] + b * 4, LookupTables.stepIds150[dst] + b * 4);
            copyIfDifferent(LookupTables.stepIds147[src] + b * 4, LookupTables.stepIds147[dst] + b * 4);
        }
        copyIfDifferent(LookupTables.stepIds144[src], LookupTables.stepIds144[dst]);
        copyIfDifferent(LookupTables.stepIds143[src], LookupTables.stepIds143[dst]);
        copyIfDifferent(LookupTables.stepIds140[src], LookupTables.stepIds140[dst]);
        copyIfDifferent(LookupTables.stepIds139[src], LookupTables.stepIds139[dst]);
    }

    public void setLinkAllEnabled(int value) {
        this.linkAllEnabled = value;
    }
    public void setLink01Enabled(int value) {
        this.link01Enabled = value;
    }
    public void setLink23Enabled(int value) {
        this.link23Enabled = value;
    }
    public void setLink45Enabled(int value) {
        this.link45Enabled = value;
    }
    public void setLink67Enabled(int value) {
        this.link67Enabled = value;
    }

    /**
     * Does not call refreshAll itself. eqClickListener calls refreshAll right after, and
     * setService selects channel 0 through here.
     */
    public void selectChannel(int index) {
        this.selectedChannel = index;
        this.chartFragment.setPresetIndex(index);
        this.setupFragment.setPreset(this.selectedChannel);
        this.refreshChannelButtons();
    }

    public void refreshAll() {
        // With defaultDepth 40, bandDefaults is rebuilt from the volume level: 2, 20 and 23 use
        // thresholdsE; 4, 12, 14 and 16 use thresholdsD; any other level uses thresholdsC. Other
        // depths leave bandDefaults unchanged.
        for (int i = 0; i < ParameterTables.defaultDepth; i++) {
            if (ParameterTables.defaultDepth == 40) {
                int level = SystemPara.getInstance().getVolumeLevel();
                if (level == 2) {
                    SystemPara.getInstance().bandDefaults[i] = ParameterTables.thresholdsE[i];
                } else if (level != 4 && level != 12 && level != 14 && level != 16) {
                    if (level != 20 && level != 23) {
                        SystemPara.getInstance().bandDefaults[i] = ParameterTables.thresholdsC[i];
                    } else {
                        SystemPara.getInstance().bandDefaults[i] = ParameterTables.thresholdsE[i];
                    }
                } else {
                    SystemPara.getInstance().bandDefaults[i] = ParameterTables.thresholdsD[i];
                }
            }
        }
        // Refreshes the chart and the setup panel first, then the label, cover and button states,
        // which read btService.
        this.chartFragment.refreshAll();
        this.setupFragment.refreshPeqState();
        this.refreshEqLabel();
        this.refreshBypassCover();
        this.refreshChannelButtons();
        this.refreshBandButtons();
    }

    public void refreshEfxChecks() {
        // Updates only the efx checks and the chart and setup visibility, without touching channel
        // registers.
        this.refreshBandButtons();
    }

    public void resetChart() {
        this.chartFragment.onLayoutReady();
    }

    public void setListener(PanelListener listener) {
        this.callback = listener;
    }

    public void setBandIndex(int index) {
        // Has the same selection effect as onBandSelected, but it also scrolls the setup panel to
        // the band and does not call refreshEqLabel.
        this.bandIndex = index;
        this.setupFragment.scrollToBand(index);
        this.chartFragment.deselectAllFilters();
        this.chartFragment.selectBand(index);
    }

    public void setEqMode(int mode) {
        // Writes the type code for the selected band and refreshes so the highlight moves. It then
        // mirrors as paramType 3, which resolveRegisterIndex routes to stepIds147 + band * 4 on
        // the other channel.
        this.callback.onSelect(LookupTables.stepIds147[this.selectedChannel] + (this.bandIndex * 4), mode);
        this.refreshAll();
        this.notifyLinked(this.selectedChannel, 3, this.bandIndex, mode);
    }
}

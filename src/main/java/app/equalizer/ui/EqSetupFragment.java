/*
 * Runs an equalizer setup screen. It builds forty band panels, two filter panels and a limiter
 * panel as child fragments, and fills them from the service and from SystemPara. The user picks
 * one parameter and nudges it with hold-to-repeat buttons. selectedParam links the parts: 0 to 2
 * pick a band's frequency, gain or Q, 3 the active filter, and 4 and 5 the limiter's two values. A
 * press loads that parameter's range and current value into a VolumeRamp; each level the ramp
 * reports goes through repeatListener into applyParam, which sends it to the EqControlListener and
 * redraws the panel and readout. Set the service, controller and preset before refreshPeqState or
 * any input.
 */
package app.equalizer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.app.Fragment;
import android.app.FragmentTransaction;

import app.config.LookupTables;
import app.config.ParameterTables;
import app.eq.state.SystemPara;
import app.util.AudioMath;
import app.util.DebugLog;
import app.volume.VolumeListener;
import app.volume.VolumeRamp;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;

public class EqSetupFragment extends Fragment {

    /**
     * Container view ids for the forty band slots, in band order. initBands puts band fragment i
     * into peqLayoutIds[i], so this array needs at least as many entries as bandFragments.
     */
    private static final int[] peqLayoutIds = new int[]{
            R.id.layout_track_peq_1,
            R.id.layout_track_peq_2,
            R.id.layout_track_peq_3,
            R.id.layout_track_peq_4,
            R.id.layout_track_peq_5,
            R.id.layout_track_peq_6,
            R.id.layout_track_peq_7,
            R.id.layout_track_peq_8,
            R.id.layout_track_peq_9,
            R.id.layout_track_peq_10,
            R.id.layout_track_peq_11,
            R.id.layout_track_peq_12,
            R.id.layout_track_peq_13,
            R.id.layout_track_peq_14,
            R.id.layout_track_peq_15,
            R.id.layout_track_peq_16,
            R.id.layout_track_peq_17,
            R.id.layout_track_peq_18,
            R.id.layout_track_peq_19,
            R.id.layout_track_peq_20,
            R.id.layout_track_peq_21,
            R.id.layout_track_peq_22,
            R.id.layout_track_peq_23,
            R.id.layout_track_peq_24,
            R.id.layout_track_peq_25,
            R.id.layout_track_peq_26,
            R.id.layout_track_peq_27,
            R.id.layout_track_peq_28,
            R.id.layout_track_peq_29,
            R.id.layout_track_peq_30,
            R.id.layout_track_peq_31,
            R.id.layout_track_peq_32,
            R.id.layout_track_peq_33,
            R.id.layout_track_peq_34,
            R.id.layout_track_peq_35,
            R.id.layout_track_peq_36,
            R.id.layout_track_peq_37,
            R.id.layout_track_peq_38,
            R.id.layout_track_peq_39,
            R.id.layout_track_peq_40};

    private Button btnPeqAdd;
    private Button btnPeqDown;
    private Button btnPeqSub;
    private Button btnPeqUp;
    /**
     * Both covers are shown or hidden together by updateBypassState. Their clicks reach
     * clickListener but match no branch, so it returns without acting.
     */
    private TextView bypassCover;
    private TextView bypassCoverAlt;
    private ToggleButton eqPassToggle;
    private Button eqResetButton;
    private ToggleButton peqModeToggle;
    private TextView tvPeqParams;

    private BTService btService;
    /**
     * 1 shows the up/down buttons and allows frequency, gain or Q to be selected. 0 hides those
     * buttons and forces gain. isPeqShown reports mode 1.
     */
    private int eqMode = 1;
    /**
     * Row index used in every LookupTables array to find a service parameter number. It is read on
     * each load, so setPreset must come before refreshPeqState.
     */
    private int presetIndex = 0;
    private EqControlListener eqController;
    private FilterFragment filterHighFragment;
    private FilterFragment filterLowFragment;
    private PeqBandFragment[] bandFragments;
    /**
     * Band that gain, frequency and Q steps act on. Only setBand changes it, and it starts at 0.
     */
    private int currentBand;
    private LinearLayout[] bandLayouts;
    private LimiterFragment limiterFragment;
    private LinearLayout limiterLayout;
    private HorizontalScrollView scrollView;
    /**
     * Measured once after the first layout pass. Until then it is 0, so scrollToBand scrolls to
     * offset 0.
     */
    private int bandWidth;
    private int scrollWindowWidth;
    private int scrollMaxWidth;
    /**
     * Created in initBands. Its minimum, maximum and start level are reset on every press to match
     * selectedParam.
     */
    private VolumeRamp repeater;

    /**
     * Receives each level from the ramp as the new index or raw value of the selected parameter,
     * stores it in the matching field, then calls applyParam to push it out. Nothing happens while
     * SystemPara reports a nonzero sourceCount.
     */
    private VolumeListener repeatListener = new VolumeListener() {
        @Override
        public void onLevelChanged(int i) {
            if (SystemPara.getInstance().sourceCount != 0) {
                return;
            }
            if (selectedParam == 1) {
                int volumeLevel = SystemPara.getInstance().getVolumeLevel();
                // these levels only allow a gain index between 10 and 26
                if (volumeLevel == 2 || volumeLevel == 8 || volumeLevel == 15 || volumeLevel == 20 || volumeLevel == 23) {
                    // The ramp may run past the bound during one press, but each new press
                    // restarts it from the clamped gainIndex. For volume level 8, a ramp level of
                    // 30 is stored as 26; other levels keep the ramp value within the 0 to 36 set
                    // on touch.
                    if (i > 26) {
                        gainIndex = 26;
                    } else if (i < 10) {
                        gainIndex = 10;
                    } else {
                        gainIndex = i;
                    }
                } else {
                    gainIndex = i;
                }
            } else if (selectedParam == 0) {
                // freqHz is updated together with the index, so the readout and applyParam both
                // use the table frequency in Hz.
                freqIndex = i;
                freqHz = AudioMath.peqFreqs[freqIndex];
                DebugLog.log("EQSetupFragment", "freq_index: " + freqIndex);
            } else if (selectedParam == 2) {
                qIndex = i;
            } else if (selectedParam == 3) {
                // Both filter cutoffs are read back from the panels and converted to Hz, so the
                // candidate table entry can be checked against the other filter.
                double freqValue = AudioMath.rawToFreq(filterLowFragment.getFreqValue());
                double freqValue2 = AudioMath.rawToFreq(filterHighFragment.getFreqValue());
                // the low cut may not pass the high cut and vice versa
                if ((filterType == 0 && AudioMath.filterFreqs[i] < freqValue2) || (filterType == 1 && AudioMath.filterFreqs[i] > freqValue)) {
                    // On a crossing, the ramp is pushed back to the last accepted index, so
                    // filterIndex and filterFreq keep their values and the next step starts from
                    // there; applyParam still runs and resends the unchanged value. Example: with
                    // type 0 active and the type 1 panel at 200 Hz, a candidate entry of 150 Hz is
                    // refused.
                    repeater.setLevel(filterIndex);
                } else {
                    filterIndex = i;
                    filterFreq = AudioMath.filterFreqs[filterIndex];
                }
            } else if (selectedParam == 4) {
                // This is a raw value in the 200 to 560 range set on touch, not a table index.
                limiterGain = i;
            } else if (selectedParam == 5) {
                limiterAttack = i;
            }
            applyParam();
        }
    };

    /**
     * Handles the mode toggle, the bypass toggle, reset, and the up/down buttons. Up and down
     * cycle selectedParam within its group. Every branch except the final else and the early
     * filter returns ends by refreshing the readout.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == peqModeToggle) {
                if (peqModeToggle.isChecked()) {
                    eqMode = 0;
                } else {
                    eqMode = 1;

                }
                // The controller hears the new mode first. updateModeUi may then force gain
                // selection in mode 0, and refreshPeqState reloads every value and reselects the
                // current parameter.
                eqController.onEqModeChanged(eqMode);
                updateModeUi();
                refreshPeqState();
            } else if (v == eqPassToggle) {
                eqController.onBypassChanged(eqPassToggle.isChecked());
            } else if (v == eqResetButton) {
                eqController.onResetClick();
            } else if (v == btnPeqUp) {
                // The filter has one adjustable value, so up and down do nothing while it is
                // selected.
                if (selectedParam == 3) {
                    return;
                }
                // The limiter group cycles between 4 and 5: up from 4 gives 3, which wraps to 5.
                if (selectedParam == 4 || selectedParam == 5) {
                    selectedParam--;
                    if (selectedParam < 4) {
                        selectedParam = 5;
                    }
                    updateLimiterSelection();
                } else {
                    // Up from 1 gives 0, which the test below wraps to 2; up from 2 gives 1. So
                    // this button alternates between gain and Q, and frequency (0) can only be
                    // chosen by tapping a band panel.
                    selectedParam--;
                    if (selectedParam < 1) {
                        selectedParam = 2;
                    }
                    updateBandButtons(currentBand, true, selectedParam);
                }
            } else if (v == btnPeqDown) {
                if (selectedParam == 3) {
                    return;
                }
                if (selectedParam == 4 || selectedParam == 5) {
                    selectedParam++;
                    if (selectedParam > 5) {
                        selectedParam = 4;
                    }
                    updateLimiterSelection();
                } else {
                    // Down turns 0 into 1 and 1 into 2; from 2 it gives 3, which wraps to 1.
                    selectedParam++;
                    if (selectedParam > 2) {
                        selectedParam = 1;
                    }
                    updateBandButtons(currentBand, true, selectedParam);
                }
            } else {
                return;
            }
            updateParamText(selectedParam);
        }
    };

    /**
     * On press of minus or plus, sets the ramp's range and start value for the current parameter
     * and starts it. Release or cancel stops it. Returning false leaves the event unconsumed, so
     * the button's own touch handling still runs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == btnPeqSub || v == btnPeqAdd) {
                    if (selectedParam == 1) {
                        // Gain index range 0 to 36. updateParamText subtracts 18 from it, so the
                        // readout runs from -18dB to 18dB.
                        repeater.setMinLevel(0);
                        repeater.setMaxLevel(36);
                        repeater.setLevel(gainIndex);
                    } else if (selectedParam == 0) {
                        repeater.setMinLevel(0);
                        repeater.setMaxLevel(AudioMath.peqFreqs.length - 1);
                        repeater.setLevel(freqIndex);
                    } else if (selectedParam == 2) {
                        repeater.setMinLevel(1);
                        repeater.setMaxLevel(20);
                        repeater.setLevel(qIndex);
                    } else if (selectedParam == 3) {
                        repeater.setMinLevel(0);
                        repeater.setMaxLevel(AudioMath.filterFreqs.length - 1);
                        repeater.setLevel(filterIndex);
                    } else if (selectedParam == 4) {
                        // Limiter gain works on raw values from 200 to 560. updateParamText
                        // converts them to dB only for display.
                        repeater.setMinLevel(200);
                        repeater.setMaxLevel(560);
                        repeater.setLevel(limiterGain);
                    } else if (selectedParam == 5) {
                        repeater.setMinLevel(3);
                        repeater.setMaxLevel(100);
                        repeater.setLevel(limiterAttack);
                    }
                    // Minus starts the ramp with 1 and plus with 0. The level the ramp reports
                    // comes back through repeatListener.
                    if (v == btnPeqSub) {
                        repeater.ramp(1);
                    } else {
                        repeater.ramp(0);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == btnPeqSub || v == btnPeqAdd) {
                    repeater.stop();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL && (v == btnPeqSub || v == btnPeqAdd)) {
                repeater.stop();
            }
            return false;
        }
    };

    /**
     * Any tap on a filter panel selects parameter 3. It passes the int to setFilterType, so that
     * filter becomes active and highlighted before the controller hears which part was tapped.
     */
    MenuActionListener filterListener = new MenuActionListener() {
        @Override
        public void onRateClick(int i) {
            selectedParam = 3;
            setFilterType(i);
            eqController.onFilterRateClick(i);
        }

        @Override
        public void onFreqClick(int i) {
            selectedParam = 3;
            setFilterType(i);
            eqController.onFilterFreqClick(i);
        }

        @Override
        public void onTypeClick(int i) {
            selectedParam = 3;
            setFilterType(i);
            eqController.onFilterTypeClick(i);
        }
    };

    /**
     * Range and release taps select limiter gain (4); reply taps select attack (5). Only a release
     * tap sends onReleaseTimeClick, but all three reach onLimiterSelected through refreshLimiter.
     */
    LimiterListener limiterListener = new LimiterListener() {
        @Override
        public void onReleaseClick() {
            selectedParam = 4;
            refreshLimiter();
            eqController.onReleaseTimeClick();
        }

        @Override
        public void onReplyClick() {
            selectedParam = 5;
            refreshLimiter();
        }

        @Override
        public void onRangeClick() {
            selectedParam = 4;
            refreshLimiter();
        }
    };

    /**
     * In mode 0, frequency and Q taps fall back to gain (1). This matches updateModeUi, which
     * allows only gain in that mode.
     */
    BandListener bandListener = new BandListener() {
        @Override
        public void onFreqSelected(int i) {
            selectedParam = eqMode == 1 ? 0 : 1;
            setBand(i);
        }

        @Override
        public void onGainSelected(int i) {
            selectedParam = 1;
            setBand(i);
        }

        @Override
        public void onQSelected(int i) {
            selectedParam = eqMode == 1 ? 2 : 1;
            setBand(i);
        }
    };
    /**
     * 0 or 1. It chooses which filter panel is highlighted, which controller method applyParam
     * calls, and which side of the crossing check applies.
     */
    private int filterType = 1;
    /**
     * 0 is band frequency, 1 band gain, 2 band Q, 3 filter frequency, 4 limiter gain, 5 limiter
     * attack.
     */
    private int selectedParam = 1;
    /**
     * Index 18 reads as 0dB, because the readout and panel subtract 18.
     */
    private int gainIndex = 18;
    private int freqIndex = 0;
    /**
     * Java runs field initialisers in declaration order, so freqIndex is already 0 when this table
     * lookup runs.
     */
    private double freqHz = AudioMath.peqFreqs[freqIndex];
    private int filterIndex = 0;
    private double filterFreq = AudioMath.filterFreqs[filterIndex];
    private int unusedIndex = 0;
    /**
     * Q is kept as an index and printed with one decimal, so 1 shows as "1.0".
     */
    private int qIndex = 1;
    private int limiterGain = 200;
    private int limiterAttack = 3;

    public EqSetupFragment() {
        double[] table;
        if (AudioMath.useAltTable) {
            table = AudioMath.altTable;
        } else {
            table = AudioMath.defaultTable;
        }
        double firstValue = table[0];
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * bindViews must run first because updateModeUi uses the up/down buttons. initBands must run
     * before updateModeUi, which in mode 0 highlights gain on a band panel.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_eqsetup, viewGroup, false);
        bindViews(view);
        initBands(view);
        updateModeUi();
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the controller set by setEqController. It must be set again before any listener
        // fires on a new instance of this fragment's use.
        eqController = null;
        super.onDestroy();
    }

    /**
     * Looks up the controls and attaches listeners. Toggles, reset, up/down and the covers get
     * click handling; minus and plus get touch handling so that holding them can repeat.
     */
    public void bindViews(View view) {
        bypassCover = view.findViewById(R.id.tv_bypass_cover);
        bypassCover.setOnClickListener(clickListener);

        bypassCoverAlt = view.findViewById(R.id.tv_bypass_cover_1);
        bypassCoverAlt.setOnClickListener(clickListener);

        peqModeToggle = view.findViewById(R.id.btn_peq_mode);
        peqModeToggle.setOnClickListener(clickListener);

        eqPassToggle = view.findViewById(R.id.btn_eq_pass);
        eqPassToggle.setOnClickListener(clickListener);

        eqResetButton = view.findViewById(R.id.btn_eq_reset);
        eqResetButton.setOnClickListener(clickListener);

        btnPeqUp = view.findViewById(R.id.btn_peq_up);
        btnPeqUp.setOnClickListener(clickListener);

        btnPeqDown = view.findViewById(R.id.btn_peq_down);
        btnPeqDown.setOnClickListener(clickListener);

        btnPeqSub = view.findViewById(R.id.btn_peq_sub);
        btnPeqSub.setOnTouchListener(touchListener);

        btnPeqAdd = view.findViewById(R.id.btn_peq_add);
        btnPeqAdd.setOnTouchListener(touchListener);

        // The single readout that updateParamText rewrites for whichever parameter is selected.
        tvPeqParams = view.findViewById(R.id.tv_peq_params);
    }

    /**
     * Creates every child panel, gives each its listener, adds them all in one transaction, and
     * hides band slots beyond peqBandCount. The panels' views exist only after the transaction
     * runs, so widths are read in a layout callback.
     */
    public void initBands(View view) {
        scrollView = view.findViewById(R.id.peq_scrollview);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the widths are measured only once per created view.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // scrollMaxWidth is one band's width times peqBandCount. For example, 120 px per
                // band and 20 bands give 2400 px.
                bandWidth = bandFragments[0].getView().getWidth();
                scrollWindowWidth = scrollView.getWidth();
                scrollMaxWidth = bandWidth * ParameterTables.peqBandCount;
                DebugLog.log("EQSetupFragment", "widthPEQFragment: " + bandWidth);
                DebugLog.log("EQSetupFragment", "widthScrollViewWindow: " + scrollWindowWidth);
                DebugLog.log("EQSetupFragment", "widthScrollViewMax: " + scrollMaxWidth);
            }
        });
        // Both arrays are fixed at forty entries regardless of peqBandCount; the extra slots are
        // hidden below.
        bandLayouts = new LinearLayout[40];
        bandFragments = new PeqBandFragment[40];

        for (int i = 0; i < bandFragments.length; i++) {
            bandFragments[i] = new PeqBandFragment(i);
            bandFragments[i].setListener(bandListener);
            bandLayouts[i] = view.findViewById(peqLayoutIds[i]);
        }

        filterLowFragment = new FilterFragment(0);
        filterLowFragment.setListener(filterListener);

        filterHighFragment = new FilterFragment(1);
        filterHighFragment.setListener(filterListener);

        limiterFragment = new LimiterFragment();
        limiterFragment.setListener(limiterListener);

        limiterLayout = view.findViewById(R.id.layout_track_limiter);
        limiterLayout.setVisibility(View.GONE);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.add(R.id.layout_track_filter_l, filterLowFragment);
        transaction.add(R.id.layout_track_filter_h, filterHighFragment);
        transaction.add(R.id.layout_track_limiter, limiterFragment);

        for (int i = 0; i < bandFragments.length; i++) {
            transaction.add(peqLayoutIds[i], bandFragments[i]);
        }

        // hide the band slots beyond the supported band count
        for(int i = ParameterTables.peqBandCount; i < bandFragments.length; i++) {
            bandLayouts[i].setVisibility(View.GONE);
        }

        // FragmentTransaction.commit schedules the adds rather than running them at once, so the
        // child views are not ready when this method returns.
        transaction.commit();
        // The ramp is created last and wired to repeatListener.
        repeater = new VolumeRamp();
        repeater.setListener(repeatListener);
    }


    /**
     * Applies visibility rules from the volume level, then reloads every loaded band, both filters
     * and the limiter from stored values. It then reselects whatever selectedParam points to, so
     * the highlight and readout match. It reads the service at presetIndex, so setBtService and
     * setPreset must come first.
     */
    public void refreshPeqState() {
        int volumeLevel = SystemPara.getInstance().getVolumeLevel();
        // For these four levels, the band panels are disabled, slots from 32 upward are hidden,
        // and up/down are hidden too.
        if (volumeLevel == 4 || volumeLevel == 12 || volumeLevel == 14 || volumeLevel == 16) {
            btnPeqUp.setVisibility(View.INVISIBLE);
            btnPeqDown.setVisibility(View.INVISIBLE);
            for(int i = 32; i < bandLayouts.length; i++) {
                bandLayouts[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < 40; i++) {
                bandFragments[i].setEnabled(false);
            }
        } else {
            btnPeqUp.setVisibility(View.VISIBLE);
            btnPeqDown.setVisibility(View.VISIBLE);
            // All forty slots are made visible again, including those initBands hid beyond
            // peqBandCount. Levels 2, 20 and 23 then hide slots 30 and up.
            for (int i = 0; i < 40; i++) {
                bandLayouts[i].setVisibility(View.VISIBLE);
                bandFragments[i].setEnabled(true);
            }
            int volumeLevel2 = SystemPara.getInstance().getVolumeLevel();
            if (volumeLevel2 == 2 || volumeLevel2 == 20 || volumeLevel2 == 23) {
                for (int i = 30; i < 40; i++) {
                    bandLayouts[i].setVisibility(View.GONE);
                }
            }
        }
        // Only the first peqBandCount bands are loaded.
        for (int i = 0; i < ParameterTables.peqBandCount; i++) {
            loadBandGain(i);
            loadBandFreq(i);
            loadBandQ(i);
            loadBandType(i);
        }
        loadLowFilterFreq();
        loadHighFilterFreq();
        loadLowFilterLevel();
        loadHighFilterLevel();
        loadLimiterThreshold();
        loadLimiterValue();
        loadLimiterMode();
        // Selecting again copies the stored values back into the working fields. The next ramp
        // press then starts from what the panels show.
        if (selectedParam == 0 || selectedParam == 1 || selectedParam == 2) {
            setBand(currentBand);
        } else if (selectedParam == 3) {
            setFilterType(filterType);
        } else if (selectedParam == 4 || selectedParam == 5) {
            refreshLimiter();
        }
        updateBypassState();
    }

    /**
     * The scroll offset is bandWidth times the band. For example, a 120 px band width and band 5
     * give 600 px.
     */
    public void scrollToBand(int i) {
        setBand(i);
        scrollView.scrollTo(bandWidth * i, 0);
    }

    public void loadBandType(int band) {
        // each band occupies four consecutive parameters
        int i2 = LookupTables.stepIds147[presetIndex] + (band * 4);
        // For band 3, the type is read at stepIds147[presetIndex] + 12.
        int value = btService.readParam(i2);
        bandFragments[band].setBandType(value);
    }

    /**
     * Like the other filter and limiter loaders, it reads one service parameter whose number comes
     * from a LookupTables array indexed by presetIndex, and hands the raw value to the panel.
     */
    public void loadHighFilterFreq() {
        int i = LookupTables.stepIds140[presetIndex];
        int value = btService.readParam(i);
        filterHighFragment.setFreqIndex(value);
    }

    public void loadHighFilterLevel() {
        int i = LookupTables.stepIds139[presetIndex];
        int value = btService.readParam(i);
        filterHighFragment.setLevelValue(value);
    }

    public void loadLowFilterFreq() {
        int i = LookupTables.stepIds144[presetIndex];
        int value = btService.readParam(i);
        filterLowFragment.setFreqIndex(value);
    }

    public void loadLowFilterLevel() {
        int i = LookupTables.stepIds143[presetIndex];
        int value = btService.readParam(i);
        filterLowFragment.setLevelValue(value);
    }

    public void loadLimiterThreshold() {
        int i = LookupTables.stepIds87[presetIndex];
        int value = btService.readParam(i);
        limiterFragment.setRange(value);
    }

    public void loadLimiterMode() {
        // Position 0 is used when the stored code is not found in releaseTimeCodes.
        int i = 0;
        int value = btService.readParam(LookupTables.stepIds86[presetIndex]);

        // map the stored code to its position in the release table
        int i2 = 0;
        while (true) {
            if (i2 >= AudioMath.releaseTimeCodes.length) {
                break;
            } else if (value == AudioMath.releaseTimeCodes[i2]) {
                i = i2;
                break;
            } else {
                i2++;
            }
        }
        limiterFragment.setReleaseTime(i);
    }

    public void loadLimiterValue() {
        int i = LookupTables.stepIds85[presetIndex];
        int value = btService.readParam(i);
        limiterFragment.setReplyTime(value);
    }

    /**
     * The frequency comes from SystemPara's index into peqFreqs, not from the service. It is
     * converted to the raw form the panel stores.
     */
    public void loadBandFreq(int band) {
        int i = SystemPara.getInstance().bandDefaults[band];
        bandFragments[band].setFreqValue(AudioMath.freqToRaw(AudioMath.peqFreqs[i]));
    }

    /**
     * The panel receives a signed gain: stored index 18 becomes 0, and 24 becomes 6.
     */
    public void loadBandGain(int i) {
        bandFragments[i].setGainValue(SystemPara.getInstance().bandLevels[i] - 18);
    }

    public void loadBandQ(int i) {
        bandFragments[i].setQValue(SystemPara.getInstance().bandQ[i]);
    }

    /**
     * Reloads only the active filter from the service. It then rebuilds filterIndex and filterFreq
     * from that panel and refreshes the readout.
     */
    public void refreshFilterParams() {
        if (filterType == 0) {
            loadLowFilterFreq();
        } else {
            loadHighFilterFreq();
        }
        refreshFilterFreq();
    }

    /**
     * The band panel gets only its gain again. loadBandValues refreshes the working gain,
     * frequency and Q fields and the readout.
     */
    public void refreshBand() {
        loadBandGain(currentBand);
        loadBandValues(currentBand);
    }

    /**
     * These getters read the filter panels' current level, as index or value, for the controller's
     * use.
     */
    public int getHighFilterLevelIndex() {
        return filterHighFragment.getLevelIndex();
    }

    public int getHighFilterLevelValue() {
        return filterHighFragment.getLevelValue();
    }

    public int getLowFilterLevelIndex() {
        return filterLowFragment.getLevelIndex();
    }

    public int getLowFilterLevelValue() {
        return filterLowFragment.getLevelValue();
    }

    public boolean isPeqShown() {
        return eqMode == 1;
    }

    public boolean isBandParam() {
        return selectedParam == 0 || selectedParam == 1 || selectedParam == 2;
    }

    /**
     * Makes one filter active: highlights its panel, copies its frequency into filterIndex and
     * filterFreq, clears band and limiter highlights, and then notifies the controller. Callers
     * set selectedParam to 3 first, so the readout shows the cutoff.
     */
    private void setFilterType(int i) {
        this.filterType = i;
        selectFilterFragment();
        refreshFilterFreq();
        clearBandSelection();
        resetLimiterSelection();
        eqController.onFilterSelected(this.filterType);
    }

    private void resetFilterSelection() {
        filterLowFragment.setFreqSelected(false);
        filterLowFragment.setLevelSelected(false);
        filterHighFragment.setFreqSelected(false);
        filterHighFragment.setLevelSelected(false);
    }

    /**
     * Both panels are cleared first, so only the active filter stays highlighted.
     */
    private void selectFilterFragment() {
        resetFilterSelection();
        if (filterType == 0) {
            filterLowFragment.setFreqSelected(true);
            filterLowFragment.setLevelSelected(true);
        } else {
            filterHighFragment.setFreqSelected(true);
            filterHighFragment.setLevelSelected(true);
        }
    }

    /**
     * Reads the active panel's raw frequency. setFilterFreq turns it into Hz and a table index.
     */
    private void refreshFilterFreq() {
        setFilterFreq((filterType == 0 ? filterLowFragment : filterHighFragment).getFreqValue());
        updateParamText(selectedParam);
    }

    private void resetLimiterSelection() {
        limiterFragment.setLayoutSelected(false);
        limiterFragment.setRangeSelected(false);
        limiterFragment.setReplyTimeSelected(false);
    }

    /**
     * The whole panel is marked in every case. Only parameters 4 and 5 also pick which of its two
     * values is highlighted.
     */
    private void updateLimiterSelection() {
        limiterFragment.setLayoutSelected(true);
        if (selectedParam == 4) {
            limiterFragment.setRangeSelected(true);
            limiterFragment.setReplyTimeSelected(false);
            return;
        }
        if (selectedParam == 5) {
            limiterFragment.setRangeSelected(false);
            limiterFragment.setReplyTimeSelected(true);
        }
    }

    /**
     * Copies the panel's shown values into the working fields, so the next ramp press starts from
     * them.
     */
    private void loadLimiterValues() {
        setLimiterGain(limiterFragment.getRangeValue());
        setLimiterAttack(limiterFragment.getReplyTimeValue());
        updateParamText(selectedParam);
    }

    /**
     * Highlights the limiter, loads its values, clears band and filter highlights, and then tells
     * the controller the limiter is selected.
     */
    private void refreshLimiter() {
        updateLimiterSelection();
        loadLimiterValues();
        clearBandSelection();
        resetFilterSelection();
        eqController.onLimiterSelected();
    }

    /**
     * Covers all forty panels, including hidden ones, so no stale highlight remains.
     */
    private void clearBandSelection() {
        for (int i = 0; i < bandFragments.length; i++) {
            bandFragments[i].setSelected(false);
            updateBandButtons(i, false, selectedParam);
        }
    }

    private void selectBand(int i) {
        clearBandSelection();
        bandFragments[i].setSelected(true);
        updateBandButtons(i, true, selectedParam);
    }

    /**
     * currentBand is set before anything else, because the ramp and applyParam act on it. The
     * controller is told last, after the panel, fields and readout show the new band.
     */
    private void setBand(int i) {
        currentBand = i;
        selectBand(i);
        loadBandValues(i);
        resetFilterSelection();
        resetLimiterSelection();
        eqController.onBandSelected(i);
    }

    /**
     * All three highlights are cleared first. When z is true, params 0 to 2 each light one of
     * them, while params 3 to 5 leave all three off.
     */
    private void updateBandButtons(int index, boolean z, int param) {
        bandFragments[index].setGainSelected(false);
        bandFragments[index].setFreqSelected(false);
        bandFragments[index].setQSelected(false);
        if (z) {
            switch (param) {
                case 0:
                    bandFragments[index].setFreqSelected(true);
                    return;
                case 1:
                    bandFragments[index].setGainSelected(true);
                    return;
                case 2:
                    bandFragments[index].setQSelected(true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Copies the band's stored indexes from SystemPara into the working fields and refreshes the
     * readout.
     */
    private void loadBandValues(int band) {
        gainIndex = SystemPara.getInstance().bandLevels[band];
        freqIndex = SystemPara.getInstance().bandDefaults[band];
        freqHz = AudioMath.peqFreqs[freqIndex];
        qIndex = SystemPara.getInstance().bandQ[band];
        updateParamText(selectedParam);
    }

    /**
     * Writes the selected parameter's value into the readout. Gain shows the index minus 18 in dB,
     * so 21 reads "3dB". Q shows its index with one decimal.
     */
    private void updateParamText(int param) {
        String text;
        String format;
        TextView textView;
        String format2;
        if (param == 1) {
            textView = tvPeqParams;
            format2 = "%ddB";
            format = String.format(format2, Integer.valueOf(gainIndex - 18));
        } else if (param == 0) {
            // Below 1000 Hz the value is truncated to whole Hz, so 63.5 reads "63Hz". Below 10 kHz
            // it shows two decimals in kHz, so 2500 reads "2.50kHz". Higher values show one
            // decimal in kHz.
            if (freqHz < 100.0d) {
                textView = tvPeqParams;
                format2 = "%dHz";
                format = String.format(format2, Integer.valueOf((int) freqHz));
            } else if (freqHz < 1000.0d) {
                textView = tvPeqParams;
                format2 = "%dHz";
                format = String.format(format2, Integer.valueOf((int) freqHz));
            } else if (freqHz < 10000.0d) {
                textView = tvPeqParams;
                format2 = "%.2fkHz";
                format = String.format(format2, Double.valueOf(freqHz / 1000.0d));
            } else {
                // Capped at the last table entry, so the readout never shows more than the highest
                // band frequency.
                double contentLength = freqHz;
                if (contentLength > AudioMath.peqFreqs[AudioMath.peqFreqs.length - 1]) {
                    contentLength = AudioMath.peqFreqs[AudioMath.peqFreqs.length - 1];
                }
                textView = tvPeqParams;
                format2 = "%.1fkHz";
                format = String.format(format2, Double.valueOf(contentLength / 1000.0d));
            }
        } else if (param == 2) {
            textView = tvPeqParams;
            format2 = "%.1f";
            format = String.format(format2, Double.valueOf(qIndex));
        } else if (param != 3) {
            // Limiter values set the text here and return, since they skip the shared textView
            // path at the end.
            if (param == 4) {
                text = String.format("%.1fdB", Double.valueOf(AudioMath.rawToDb(limiterGain)));
                tvPeqParams.setText(text);
            } else if (param == 5) {
                text = String.format("%.1fms", Double.valueOf(AudioMath.rawToMs(limiterAttack)));
                tvPeqParams.setText(text);
            }
            return;
        } else {
            // The filter reads "OFF" for type 1 below the first table entry, or for type 0 above
            // the last one. Otherwise it is formatted like a band frequency. Any other type leaves
            // the text unchanged.
            double contentLength = filterFreq;
            if (filterType == 1) {
                if (contentLength < AudioMath.filterFreqs[0]) {
                    textView = tvPeqParams;
                    format = String.format("OFF", new Object[0]);
                } else if (contentLength < 100.0d) {
                    textView = tvPeqParams;
                    format2 = "%dHz";
                    format = String.format(format2, Integer.valueOf((int) contentLength));
                } else if (contentLength < 1000.0d) {
                    textView = tvPeqParams;
                    format2 = "%dHz";
                    format = String.format(format2, Integer.valueOf((int) contentLength));
                } else if (contentLength < 10000.0d) {
                    textView = tvPeqParams;
                    format2 = "%.2fkHz";
                    format = String.format(format2, Double.valueOf(contentLength / 1000.0d));
                } else {
                    textView = tvPeqParams;
                    format2 = "%.1fkHz";
                    format = String.format(format2, Double.valueOf(contentLength / 1000.0d));
                }
            } else if (filterType != 0) {
                return;
            } else {
                if (contentLength > AudioMath.filterFreqs[AudioMath.filterFreqs.length - 1]) {
                    textView = tvPeqParams;
                    format = String.format("OFF", new Object[0]);
                } else if (contentLength < 100.0d) {
                    textView = tvPeqParams;
                    format2 = "%dHz";
                    format = String.format(format2, Integer.valueOf((int) contentLength));
                } else if (contentLength < 1000.0d) {
                    textView = tvPeqParams;
                    format2 = "%dHz";
                    format = String.format(format2, Integer.valueOf((int) contentLength));
                } else if (contentLength < 10000.0d) {
                    textView = tvPeqParams;
                    format2 = "%.2fkHz";
                    format = String.format(format2, Double.valueOf(contentLength / 1000.0d));
                } else {
                    textView = tvPeqParams;
                    format2 = "%.1fkHz";
                    format = String.format(format2, Double.valueOf(contentLength / 1000.0d));
                }
            }
        }
        textView.setText(format);
    }

    /**
     * Sends the selected value to the controller, then updates the matching panel and readout. For
     * gain and Q, the panel is reloaded from SystemPara rather than from the working field.
     */
    private void applyParam() {
        FilterFragment filterFragment;
        int band;
        if (selectedParam == 1) {
            eqController.onBandGainChanged(gainIndex);
            loadBandGain(currentBand);
        } else if (selectedParam == 0) {
            // The frequency is converted to raw form once. The same value goes to the controller
            // and to the panel.
            int freqRaw = AudioMath.freqToRaw(freqHz);
            eqController.onBandFreqChanged(freqRaw);
            bandFragments[currentBand].setFreqValue(freqRaw);
        } else if (selectedParam == 2) {
            eqController.onBandQChanged(qIndex);
            loadBandQ(currentBand);
        } else if (selectedParam == 3) {
            // Despite its name, band here holds the filter cutoff in raw form.
            band = AudioMath.freqToRaw(filterFreq);
            if (filterType == 0) {
                eqController.onLowFilterFreqChanged(band);
                filterFragment = filterLowFragment;
            } else {
                eqController.onHighFilterFreqChanged(band);
                filterFragment = filterHighFragment;
            }
            filterFragment.setFreqIndex(band);
        } else if (this.selectedParam == 4) {
            this.eqController.onLimiterGainChanged(this.limiterGain);
            this.limiterFragment.setRange(this.limiterGain);
        } else if (this.selectedParam == 5) {
            this.eqController.onLimiterAttackChanged(this.limiterAttack);
            this.limiterFragment.setReplyTime(this.limiterAttack);
        }
        updateParamText(this.selectedParam);
    }

    /**
     * Reads the parameter at rangeStart66[presetIndex]. A value of zero shows both covers and
     * checks the bypass toggle; any other value hides them and unchecks it.
     */
    private void updateBypassState() {
        if (btService.readParam(LookupTables.rangeStart66[presetIndex]) == 0) {
            bypassCover.setVisibility(View.VISIBLE);
            bypassCoverAlt.setVisibility(View.VISIBLE);
            setBypassChecked(true);
            return;
        }
        bypassCover.setVisibility(View.GONE);
        bypassCoverAlt.setVisibility(View.GONE);
        setBypassChecked(false);
    }

    /**
     * Mode 0 forces gain selection and highlights it on the current band. Mode 1 only shows the
     * buttons again and leaves selectedParam as it was.
     */
    public void updateModeUi() {
        if (eqMode == 1) {
            btnPeqUp.setVisibility(View.VISIBLE);
            btnPeqDown.setVisibility(View.VISIBLE);
        } else if (eqMode == 0) {
            btnPeqUp.setVisibility(View.INVISIBLE);
            btnPeqDown.setVisibility(View.INVISIBLE);
            selectedParam = 1;
            updateBandButtons(currentBand, true, 1);
        }
    }

    public void setBtService(BTService btService) {
        this.btService = btService;
    }

    public void setBypassChecked(boolean z) {
        eqPassToggle.setChecked(z);
    }

    public void setEqController(EqControlListener eqControlListener) {
        this.eqController = eqControlListener;
    }

    /**
     * filterIndex becomes the first table entry at or above the frequency. For example, with
     * entries 80 and 100, 95 Hz gives the index of 100. Above every entry, it is the last one.
     * filterFreq keeps the exact converted value, not the table value.
     */
    public void setFilterFreq(int inFreq) {
        double freqHz = AudioMath.rawToFreq(inFreq);
        filterIndex = AudioMath.filterFreqs.length - 1;

        // first table entry at or above the frequency
        for (int i = 0; i < AudioMath.filterFreqs.length; i++) {
            if (freqHz <= AudioMath.filterFreqs[i]) {
                filterIndex = i;
                break;
            }
        }
        filterFreq = freqHz;
    }

    public void setLimiterGain(int i) {
        this.limiterGain = i;
    }

    public void setLimiterAttack(int i) {
        this.limiterAttack = i;
    }

    /**
     * Takes effect only on the next load, such as refreshPeqState; nothing is reloaded here.
     */
    public void setPreset(int i) {
        presetIndex = i;
    }
}

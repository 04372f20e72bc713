/*
 * Drives the main screen: bindViews looks up every button once in onCreateView and routes their
 * clicks to one listener. That listener turns clicks into 1-based DSP mode and page numbers or
 * 0-based entry indexes for the MainEntryListener. Entry availability and tab labels are read from
 * the SystemPara singleton and preset names from the BTService, so setService and setListener must
 * be called before refreshEntries or any click. layoutMainGrid places the entries flagged by
 * setEntryEnabled, and setSelectedEntry highlights one entry and starts a delayed, repeating shake
 * controlled by the shared shaking flag.
 */
package app.equalizer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;

import java.io.UnsupportedEncodingException;

import app.eq.state.SystemPara;
import app.util.DebugLog;

/**
 * Main screen: six DSP preset buttons, seven page tabs and nine entry tiles in a grid. Clicks are
 * forwarded to the MainEntryListener.
 */
public class MainFragment extends Fragment {

    private GridLayout mainGrid;

    private TextView[] dspModeTexts;
    private ImageView[] dspModeIcons;
    private LinearLayout[] dspModeLayouts;

    private static final int[] dspModeIds = new int[] {
            R.id.layout_dsp_mode_1,
            R.id.layout_dsp_mode_2,
            R.id.layout_dsp_mode_3,
            R.id.layout_dsp_mode_4,
            R.id.layout_dsp_mode_5,
            R.id.layout_dsp_mode_6,
            R.id.layout_dsp_mode_7,
            R.id.layout_dsp_mode_8,
    };

    private ImageView[] pageIcons;
    private TextView[] pageTexts;
    private LinearLayout[] pageLayouts;

    /**
     * Index i is reported to onPageSelected as page i + 1, and pageIconIds and pageTextIds follow
     * the same order.
     */
    private static final int[] pageIds = new int[] {
            R.id.layout_page_general,
            R.id.layout_page_eq,
            R.id.layout_page_xover,
            R.id.layout_page_efx,
            R.id.layout_page_volume,
            R.id.layout_page_setting,
            R.id.layout_page_mixer,
    };

    private static final int[] pageIconIds = new int[] {
            R.id.iv_page_general,
            R.id.iv_page_eq,
            R.id.iv_page_xover,
            R.id.iv_page_efx,
            R.id.iv_page_volume,
            R.id.iv_page_setting,
            R.id.iv_page_mixer,
    };

    private static final int[] pageTextIds = new int[] {
            R.id.tv_page_general,
            R.id.tv_page_eq,
            R.id.tv_page_xover,
            R.id.tv_page_efx,
            R.id.tv_page_volume,
            R.id.tv_page_setting,
            R.id.tv_page_mixer,
    };

    private TextView[] mainEntryTexts;
    /**
     * Decides only which tiles layoutMainGrid places; whether a placed tile responds to clicks is
     * decided separately by isEntryEnabled.
     */
    private boolean[] mainEntryEnabled;
    private ImageView[] mainEntryIcons;
    private LinearLayout[] mainEntryLayouts;
    private LinearLayout emptyEntryLayout;
    private LinearLayout emptyEntryLayout1;

    /**
     * The three entry arrays share one order, and index i names the same entry in isEntryEnabled
     * and onEntrySelected.
     */
    private static final int[] mainEntryIds = new int[] {
            R.id.layout_main_entry_radio,
            R.id.layout_main_entry_usb,
            R.id.layout_main_entry_sd,
            R.id.layout_main_entry_aux,
            R.id.layout_main_entry_bt,
            R.id.layout_main_entry_nav,
            R.id.layout_main_entry_setting,
            R.id.layout_main_entry_light,
            R.id.layout_main_entry_swi,
    };

    private static final int[] mainEntryIconIds = new int[] {
            R.id.iv_main_entry_radio,
            R.id.iv_main_entry_usb,
            R.id.iv_main_entry_sd,
            R.id.iv_main_entry_aux,
            R.id.iv_main_entry_bt,
            R.id.iv_main_entry_nav,
            R.id.iv_main_entry_setting,
            R.id.iv_main_entry_light,
            R.id.iv_main_entry_swi,
    };

    private static final int[] mainEntryTextIds = new int[] {
            R.id.tv_main_entry_radio,
            R.id.tv_main_entry_usb,
            R.id.tv_main_entry_sd,
            R.id.tv_main_entry_aux,
            R.id.tv_main_entry_bt,
            R.id.tv_main_entry_nav,
            R.id.tv_main_entry_setting,
            R.id.tv_main_entry_light,
            R.id.tv_main_entry_swi,
    };

    /**
     * 1-based; a value outside 1 to 6 leaves every preset button unselected.
     */
    private int dspMode = 1;
    /**
     * One flag for every running shake: each animation set reads it at the end of its cycle.
     */
    private boolean shaking = false;
    private BTService btService;
    private MainEntryListener callback;

    /**
     * -1 matches no entry index, so the first call to setSelectedEntry is never skipped.
     */
    private int selectedEntry = -1;

    /**
     * Clears all six before selecting one, so exactly one stays highlighted; for example, dspMode
     * 3 selects index 2.
     */
    private void updateDspModeSelection() {

        for (int i = 0; i < 6; i++) {

            dspModeLayouts[i].setSelected(false);
            dspModeIcons[i].setSelected(false);
            dspModeTexts[i].setSelected(false);
        }
        if (dspMode > 0 && dspMode <= 6) {
            dspModeLayouts[dspMode - 1].setSelected(true);
            dspModeIcons[dspMode - 1].setSelected(true);
            dspModeTexts[dspMode - 1].setSelected(true);
        }
    }

    // Entries 1, 2 and 7 depend on the device state; all others are always enabled.
    private boolean isEntryEnabled(int index) {

        boolean ret = true;

        // Read from SystemPara at call time, so the answer follows the current device state; for
        // example, entry 1 answers true only while sourceType is 2.
        switch (index) {
            case 1:
                if (SystemPara.getInstance().sourceType != 2) {
                    ret = false;
                }
                break;
            case 2:
                if (SystemPara.getInstance().eqMode != 2) {
                    ret = false;
                }
                break;
            case 7:
                if (!SystemPara.getInstance().powerOn) {
                    ret = false;
                }
                break;
            default:
        }

        return ret;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // DSP buttons match on their layout, icon or text; pages match only on their layout;
            // entries match only on their icon or text.
            for (int i = 0; i < 6; i++) {
                if (v == dspModeLayouts[i]
                        || v == dspModeIcons[i] || v == dspModeTexts[i]) {
                    dspMode = i + 1;
                    updateDspModeSelection();

                    callback.onDspModeSelected(dspMode);
                    break;
                }
            }
            for (int i = 0; i < 7; i++) {
                if (v == pageLayouts[i]) {

                    callback.onPageSelected(i + 1);
                    break;
                }
            }
            for (int i = 0; i < 9; i++) {
                if (v == mainEntryIcons[i]
                        || v == mainEntryTexts[i]) {

                    // A disabled entry swallows the click but still ends the search.
                    if (isEntryEnabled(i)) {
                        callback.onEntrySelected(i);
                    }
                    break;
                }
            }
        }
    };

    private String presetName;

    public void refreshEntries() {

        int level = SystemPara.getInstance().getVolumeLevel();
        // Volume levels 4, 12 and 16 relabel the first tab and hide the layout_page_xover tab;
        // level 14 only relabels the first tab.
        if (level == 4
                || level == 12
                || level == 16) {

            pageTexts[0].setText(getResources().getString(R.string.delay_fade));

            // GONE also frees the tab's space; it is disabled too, so it cannot be activated while
            // hidden.
            pageLayouts[2].setVisibility(View.GONE);

            pageLayouts[2].setEnabled(false);
            pageIcons[2].setEnabled(false);
            pageTexts[2].setEnabled(false);

        } else {

            if (SystemPara.getInstance().getVolumeLevel() == 14) {
                pageTexts[0].setText(getResources().getString(R.string.delay_fade));
            } else {
                pageTexts[0].setText(getResources().getString(R.string.page_delay));
            }

            pageLayouts[2].setVisibility(View.VISIBLE);

            pageLayouts[2].setEnabled(true);
            pageIcons[2].setEnabled(true);
            pageTexts[2].setEnabled(true);
        }

        updateDspModeSelection();
        // Reads the BTService, so setService must have been called before this.
        updatePresetNames();

        // Re-checks every entry so the enabled look matches what clicks will accept.
        for (int i = 0; i < 9; i++) {
            if (isEntryEnabled(i)) {

                mainEntryIcons[i].setEnabled(true);
                mainEntryTexts[i].setEnabled(true);
            } else {

                mainEntryIcons[i].setEnabled(false);
                mainEntryTexts[i].setEnabled(false);
            }
        }
    }

    public void updatePresetNames() {
        for (int i = 0; i < 6; i++) {

            try {

                int length = btService.getDspPreset(i).getNameLength();
                // The name is the first length bytes of the preset decoded as GBK; an empty name
                // becomes the resource label plus the 1-based index, so index 0 shows the label
                // followed by 1.
                if (length > 0) {
                    presetName = new String(btService.getDspPreset(i).getNameBytes(),
                            0, length, "GBK");
                } else {
                    presetName = String.format("%s%d",
                            getResources().getString(R.string.dsp_mode_name), i + 1);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            dspModeTexts[i].setText(presetName);
        }
    }

    /**
     * Places the enabled entries row by row, three per column row; for example, with entry 1
     * disabled, entry 2 takes position 1 at row 0, column 1.
     */
    public void layoutMainGrid() {

        // Clearing first is required because addView throws if a child still has a parent from an
        // earlier layout.
        mainGrid.removeAllViews();

        int pos = 0;
        GridLayout.LayoutParams params;

        for (int i = 0; i < 9; i++) {
            if (mainEntryEnabled[i]) {

                params = new GridLayout.LayoutParams();
                // Weight 1 lets every row and column share the grid's space evenly.
                params.rowSpec = GridLayout.spec(pos / 3, 1f);
                params.columnSpec = GridLayout.spec(pos % 3, 1f);
                mainGrid.addView(mainEntryLayouts[i], params);

                pos++;
            }
        }
        // With six or fewer tiles, rows 0 and 1 hold them all, and emptyEntryLayout1 takes row 2,
        // column 0.
        if (pos <= 6) {
            params = new GridLayout.LayoutParams();
            params.rowSpec = GridLayout.spec(2, 1f);
            params.columnSpec = GridLayout.spec(0, 1f);
            mainGrid.addView(emptyEntryLayout1, params);
        }
        // emptyEntryLayout always takes row 3, column 0.
        params = new GridLayout.LayoutParams();
        params.rowSpec = GridLayout.spec(3, 1f);
        params.columnSpec = GridLayout.spec(0, 1f);
        mainGrid.addView(emptyEntryLayout, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        bindViews(view);

        return view;
    }

    /**
     * Must run before any other method that touches views, since it fills every view array.
     */
    private void bindViews(View view) {

        dspModeLayouts = new LinearLayout[6];
        dspModeIcons = new ImageView[6];
        dspModeTexts = new TextView[6];
        for (int i = 0; i < 6; i++) {
            dspModeLayouts[i] = (LinearLayout) view.findViewById(dspModeIds[i]);
            dspModeLayouts[i].setOnClickListener(clickListener);

            // Each DSP button repeats the same child ids, so the icon and text are searched inside
            // that button's own layout.
            dspModeIcons[i] = (ImageView) dspModeLayouts[i].findViewById(R.id.iv_dsp_mode);
            dspModeIcons[i].setOnClickListener(clickListener);

            dspModeTexts[i] = (TextView) dspModeLayouts[i].findViewById(R.id.tv_dsp_mode);
            dspModeTexts[i].setOnClickListener(clickListener);
        }

        pageLayouts = new LinearLayout[7];
        pageIcons = new ImageView[7];
        pageTexts = new TextView[7];
        for (int i = 0; i < 7; i++) {
            pageLayouts[i] = (LinearLayout) view.findViewById(pageIds[i]);
            pageLayouts[i].setOnClickListener(clickListener);

            // Page icons and texts get no click listener; only the page layout answers clicks.
            pageIcons[i] = (ImageView) view.findViewById(pageIconIds[i]);
            pageTexts[i] = (TextView) view.findViewById(pageTextIds[i]);
        }

        mainGrid = (GridLayout) view.findViewById(R.id.layout_main_grid);
        emptyEntryLayout = (LinearLayout) view.findViewById(R.id.layout_main_entry_empty);
        emptyEntryLayout1 = (LinearLayout) view.findViewById(R.id.layout_main_entry_empty_1);

        mainEntryLayouts = new LinearLayout[9];
        mainEntryIcons = new ImageView[9];
        mainEntryTexts = new TextView[9];
        mainEntryEnabled = new boolean[9];
        for (int i = 0; i < 9; i++) {
            mainEntryLayouts[i] = (LinearLayout) view.findViewById(mainEntryIds[i]);

            mainEntryIcons[i] = (ImageView) view.findViewById(mainEntryIconIds[i]);
            mainEntryIcons[i].setOnClickListener(clickListener);

            mainEntryTexts[i] = (TextView) view.findViewById(mainEntryTextIds[i]);
            mainEntryTexts[i].setOnClickListener(clickListener);

            // Every entry starts placed until setEntryEnabled says otherwise.
            mainEntryEnabled[i] = true;
        }
    }

    @Override
    public void onDestroy() {

        // Clicks arriving after this would reach a null callback.
        callback = null;

        super.onDestroy();
    }

    /**
     * Also removes both filler views; layoutMainGrid adds everything back.
     */
    public void clearGrid() {
        mainGrid.removeAllViews();
    }

    public void setService(BTService service) {
        this.btService = service;
    }

    /**
     * Ignores 0 and negative modes and only stores the value; the buttons change at the next
     * updateDspModeSelection, for instance through refreshEntries.
     */
    public void setDspMode(int mode) {
        if (mode > 0) {
            dspMode = mode;
        }
    }

    public void setSelectedEntry(final int entry) {

        // Skipping a repeat keeps an already running shake from being restarted.
        if (entry == selectedEntry) {
            return;
        }

        selectedEntry = entry;

        for (int i = 0; i < 9; i++) {
            mainEntryLayouts[i].setSelected(false);
        }
        // entry must be 0 to 8, since it indexes the layout array directly.
        mainEntryLayouts[entry].setSelected(true);

        // Lowers the flag only; a running shake finishes its current cycle and then stops at
        // rotation 0.
        stopEntryShake();

        // Only entries 0 to 4 shake; entries 5 to 8 are just highlighted.
        if (entry == 0 || entry == 1 || entry == 2 || entry == 3 || entry == 4) {
            DebugLog.log("MainFragment", "stopMainEntryShake: " + entry);

            // 800 ms exceeds one full cycle of 4 × 120 = 480 ms, so the previous shake has ended
            // and stopped before startEntryShake raises the flag again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // An entry selected since takes the shake instead.
                    if (entry != selectedEntry) {
                        return;
                    }
                    startEntryShake(entry);

                    DebugLog.log("MainFragment", "startMainEntryShake: " + entry);
                }
            }, 800);
        }
    }

    /**
     * Takes effect only at the next layoutMainGrid.
     */
    public void setEntryEnabled(int entry, boolean enabled) {
        mainEntryEnabled[entry] = enabled;
    }

    public void setListener(MainEntryListener callback) {
        this.callback = callback;
    }

    // Rotates right, back, left and back again; repeats while shaking is set.
    private void startShake(final View view, final float shakeAngle, int shakeTimeMs) {

		// Rotation is in degrees and each step starts from an absolute value, so every cycle
		// begins and ends at 0.
		ValueAnimator rotateRight = ObjectAnimator.ofFloat(view, "rotation", 0f, shakeAngle);
		rotateRight.setDuration(shakeTimeMs);
		rotateRight.setInterpolator(new LinearInterpolator());

		ValueAnimator rotateRightBack = ObjectAnimator.ofFloat(view, "rotation", shakeAngle, 0f);
		rotateRightBack.setDuration(shakeTimeMs);
		rotateRightBack.setInterpolator(new LinearInterpolator());

		ValueAnimator rotateLeft = ObjectAnimator.ofFloat(view, "rotation", 0f, -shakeAngle);
		rotateLeft.setDuration(shakeTimeMs);
		rotateLeft.setInterpolator(new LinearInterpolator());

		ValueAnimator rotateLeftBack = ObjectAnimator.ofFloat(view, "rotation", -shakeAngle, 0f);
		rotateLeftBack.setDuration(shakeTimeMs);
		rotateLeftBack.setInterpolator(new LinearInterpolator());

		final AnimatorSet set = new AnimatorSet();
		// Chained in sequence, so one cycle lasts four times shakeTimeMs.
		set.play(rotateRight).before(rotateRightBack);
		set.play(rotateRightBack).before(rotateLeft);
		set.play(rotateLeft).before(rotateLeftBack);

		set.start();
		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restarts while the flag is set; otherwise the set stays stopped after its last
				// step, with the view back at 0.
				if (shaking)
					set.start();
				else
					set.cancel();
			}
		});
    }

    public void startEntryShake(final int entry) {

        shaking = true;

        // 16 degrees each way, 120 ms per step.
        startShake(mainEntryIcons[entry], 16, 120);
    }

    public void stopEntryShake() {

        // Does not cancel any animation directly; each running set stops at the end of its current
        // cycle.
        shaking = false;
    }

}

/*
 * Draws an equalizer chart of parametric bands and a low and a high filter, and reports user drags
 * back through a ChartControlListener. The chart view is wired and labelled on view creation, but
 * bands and filters are created only once the first layout pass gives the plot size, so select,
 * deselect and refreshAll do nothing before that. Values are read per preset from the BTService
 * and from SystemPara, so setService and setPresetIndex must be called before any update or
 * refresh. Edits arrive through chartViewListener, are converted to integers and forwarded to
 * controlListener.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.config.LookupTables;
import app.config.ParameterTables;
import app.eq.state.SystemPara;
import app.util.AudioMath;
import app.util.DebugLog;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.chart.AxisLabel;
import com.bravevel.nakamichi_application_nq.chart.BandCurve;
import com.bravevel.nakamichi_application_nq.chart.ChartConfig;
import com.bravevel.nakamichi_application_nq.chart.ChartListener;
import com.bravevel.nakamichi_application_nq.chart.ChartView;
import com.bravevel.nakamichi_application_nq.chart.FilterCurve;
import com.bravevel.nakamichi_application_nq.service.BTService;

import java.math.BigDecimal;

public class ChartFragment extends Fragment {

    /**
     * Each label pairs with the value at the same index, so each label array must stay as long as
     * its value array.
     */
    public static final float[] FREQUENCY_VALUES = new float[]{20, 30, 40, 50, 60, 70, 80, 90, 100, 200,
        300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 20000};
    public static final String[] FREQUENCY_LABELS = new String[]{"20Hz", "", "", "50Hz", "", "", "", "", "100Hz", "200Hz",
        "", "", "500Hz", "", "", "", "", "1KHz", "2KHz", "", "", "5KHz", "", "", "", "", "10KHz", "20KHz"};
    public static final float[] GAIN_VALUES = new float[]{-18, -15, -10, -5, 0, 5, 10, 15, 18};
    public static final String[] GAIN_LABELS = new String[]{"-18", "", "-10", "", "0", "", "10", "", "18"};
    private BTService service;
    private int presetIndex = 0;
    private ChartControlListener controlListener;
    private ChartView chartView;
    private BandCurve[] eqBands;
    private FilterCurve[] filters;
    /**
     * Index passed to the last selectFilter call: 0 for the low filter and 1 for the high filter.
     * It defaults to 0, so updateSelectedFilter refreshes the low filter before any selection.
     */
    private int selectedFilter;
    /**
     * Index passed to the last selectBand call; updateSelectedBand refreshes only this band.
     */
    private int selectedBand;
    private int viewWidth;
    private int viewHeight;
    private int plotWidth;
    private int plotHeight;
    private AxisLabel[] xAxisLabels;
    private AxisLabel[] yAxisLabels;
    /**
     * These four paddings are given to the chart view and subtracted from its size in
     * onLayoutReady to get the plot area.
     */
    private int leftPadding2 = 68;
    private int rightPadding2 = 68;
    private int topPadding2 = 32;
    private int bottomPadding2 = 32;
    /**
     * Needs controlListener to be set, because each callback calls it directly.
     */
    ChartListener chartViewListener = new ChartListener() {

        @Override
        public void onTracerChanged(float value) {
            DebugLog.log("ChartFragment", "onCharViewGainChange: " + value);
            // Rounds half away from zero, so a drag to 2.5 sends 3 and one to -2.5 sends -3.
            int intValue = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            controlListener.onGainChanged(intValue);
        }

        @Override
        public void onFilterChanged(float value) {
            int intValue = AudioMath.freqToRaw(value);
            controlListener.onFrequencyChanged(intValue);
        }
    };

    private void updateBandGain(int selectBand) {
        // stored levels carry a +18 offset relative to the dB scale
        eqBands[selectBand].setGain(SystemPara.getInstance().bandLevels[selectBand] - 18);
    }

    private void updateBandType(int selectBand) {
        // each band occupies four consecutive parameter ids
        int sid = LookupTables.stepIds147[presetIndex] + selectBand * 4;
        int currParaVal = service.readParam(sid);
        // Any raw value above 6 collapses to 7, the type every band starts with in initBands; for
        // example, 9 becomes 7 and 4 stays 4.
        int type = currParaVal > 6 ? 7 : currParaVal;
        eqBands[selectBand].setType(type);
    }

    private void updateBandQ(int selectBand) {
        float q = SystemPara.getInstance().bandQ[selectBand];
        eqBands[selectBand].setQ(q);
    }

    private void initXAxisLabels() {
        xAxisLabels = new AxisLabel[FREQUENCY_VALUES.length];
        for (int i = 0; i < xAxisLabels.length; i++) {
            xAxisLabels[i] = new AxisLabel();
            xAxisLabels[i].setValue(FREQUENCY_VALUES[i]);
            xAxisLabels[i].setLabel(FREQUENCY_LABELS[i]);
        }
        AxisLabel.clearDensity(20000);
        this.chartView.setXAxisLabel(xAxisLabels);
    }

    private void initYAxisLabels() {
        yAxisLabels = new AxisLabel[GAIN_VALUES.length];
        for (int i = 0; i < yAxisLabels.length; i++) {
            yAxisLabels[i] = new AxisLabel();
            yAxisLabels[i].setValue(GAIN_VALUES[i]);
            yAxisLabels[i].setLabel(GAIN_LABELS[i]);
        }
        AxisLabel.setDensity(36);
        this.chartView.setYAxisLabel(yAxisLabels);
    }

    private void setupChartView(View view) {
        chartView = view.findViewById(R.id.chartview);
        chartView.setChartViewListener(chartViewListener);
        ViewTreeObserver vto = chartView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes onLayoutReady run once; without it every later
                // layout pass would rebuild bands and filters and lose their selection.
                chartView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
        chartView.setLeftPadding(leftPadding2);
        chartView.setRightPadding(rightPadding2);
        chartView.setTopPadding(topPadding2);
        chartView.setBottomPadding(bottomPadding2);
        initXAxisLabels();
        initYAxisLabels();
    }

    private void initFilters() {
        filters = new FilterCurve[2];
        // Index 0 is the low filter and index 1 the high one; the update methods and
        // selectedFilter rely on this order.
        filters[0] = new FilterCurve(0, plotWidth);
        filters[0].setMinFrequency(20.0F);
        filters[0].setMaxFrequency(20000.0F);
        filters[0].setType(AudioMath.lowFilterTypes[0]);
        filters[1] = new FilterCurve(1, plotWidth);
        filters[1].setMinFrequency(20.0F);
        filters[1].setMaxFrequency(20000.0F);
        filters[1].setType(AudioMath.highFilterTypes[0]);
    }

    private void initBands() {
        // Each band curve needs plotWidth, which is why bands are built only after layout.
        eqBands = new BandCurve[ParameterTables.defaultDepth];
        for (int i = 0; i < eqBands.length; i++) {
            eqBands[i] = new BandCurve(plotWidth);
            eqBands[i].setType(7);
            eqBands[i].setMinFrequency(20.0F);
            eqBands[i].setMaxFrequency(20000.0F);
        }
    }

    private void updateHighFilter() {
        updateHighFilterFrequency();
        updateHighFilterType();
    }

    private void updateHighFilterFrequency() {
        int sid = LookupTables.stepIds140[presetIndex];
        int currParaVal = service.readParam(sid);
        double freq = AudioMath.rawToFreq(currParaVal);
        // The high filter takes its frequency from the raw parameter converted to Hz, then its
        // type from a second parameter.
        filters[1].setFrequency((float) freq);
        DebugLog.log("ChartFragment", "updateEQFilterLTracerFreq: "
                + freq);
    }

    private void updateHighFilterType() {
        int sid = LookupTables.stepIds139[presetIndex];
        int currParaVal = service.readParam(sid);
        // Unlike band types, the filter type is passed through without clamping.
        filters[1].setType(currParaVal);
        DebugLog.log("ChartFragment", "updateEQFilterHTracerType: "
                + currParaVal);
    }

    private void updateLowFilter() {
        updateLowFilterFrequency();
        updateLowFilterType();
    }

    private void updateLowFilterFrequency() {
        int sid = LookupTables.stepIds144[presetIndex];
        int currParaVal = service.readParam(sid);
        double freq = AudioMath.rawToFreq(currParaVal);
        filters[0].setFrequency((float) freq);
        DebugLog.log("ChartFragment", "updateEQFilterLTracerFreq: "
                + freq);
    }

    private void updateLowFilterType() {
        int sid = LookupTables.stepIds143[presetIndex];
        int currParaVal = service.readParam(sid);
        filters[0].setType(currParaVal);
        DebugLog.log("ChartFragment", "updateEQFilterLTracerType: "
                + currParaVal);
    }

    /**
     * Pulls every stored property of one band into its curve; callers redraw afterwards with
     * updateTracers.
     */
    private void updateBand(int selectBand) {
        updateBandQ(selectBand);
        updateBandGain(selectBand);
        updateBandShape(selectBand);
        updateBandType(selectBand);
    }

    private void updateBandShape(int selectBand) {
        int shapeType = SystemPara.getInstance().bandDefaults[selectBand];
        // The stored default is used as an index into peqFreqs and must be in range.
        eqBands[selectBand].setFrequency((float) AudioMath.peqFreqs[shapeType]);
    }

    /**
     * Needs the filters from onLayoutReady and a service, since it reads the selected filter's
     * parameters before redrawing.
     */
    public void updateSelectedFilter() {
        if (selectedFilter == 0) {
            updateLowFilter();
        } else {
            updateHighFilter();
        }
        this.chartView.updateTracers();
    }

    /**
     * Needs the bands from onLayoutReady; reads Q, gain and default shape from SystemPara and the
     * type from the service.
     */
    public void updateSelectedBand() {
        updateBand(selectedBand);
        this.chartView.updateTracers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_chart, container, false);
        setupChartView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the listener reference when the fragment is destroyed.
        this.controlListener = null;
        super.onDestroy();
    }

    public void setService(BTService service) {
        this.service = service;
    }

    public void setControlListener(ChartControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void onLayoutReady() {
        viewWidth = chartView.getWidth();
        viewHeight = chartView.getHeight();
        // For a 1080 by 600 view this gives a plot of 944 by 536, since 68 is removed from each
        // side and 32 from top and bottom.
        this.plotWidth = this.viewWidth - leftPadding2 - rightPadding2;
        this.plotHeight = this.viewHeight - topPadding2 - bottomPadding2;
        DebugLog.log("ChartFragment", "onGlobalLayout width: " + viewWidth
                + " height: " + viewHeight);
        DebugLog.log("ChartFragment", "xTotalLen: " + plotWidth + " yTotalLen: "
                + plotHeight);
        // The plot size is stored in ChartConfig before the curves are created with plotWidth.
        ChartConfig.setXTotalLength(plotWidth);
        ChartConfig.setYTotalLength(plotHeight);
        initBands();
        initFilters();
        // Hands the new curves to the view; from here on the null checks in the select methods
        // pass.
        chartView.setTracers(eqBands, filters);
    }

    public void deselectAllFilters() {
        if (null == filters) {
            return;
        }
        for (int i = 0; i < filters.length; i++) {
            filters[i].setSelected(false);
        }
        this.chartView.requestRender();
    }

    /**
     * The index must be 0 or 1, the only filter slots; others throw at the array access.
     */
    public void selectFilter(int index) {
        if (null == filters) {
            return;
        }
        selectedFilter = index;
        // Clearing every filter first leaves exactly one selected.
        for (int i = 0; i < filters.length; i++) {
            filters[i].setSelected(false);
        }
        filters[selectedFilter].setSelected(true);
        this.chartView.requestRender();
    }

    public void setEqMode(int val) {
        this.chartView.setEQMode(val);
    }

    public void deselectAllBands() {
        if (null == eqBands) {
            return;
        }
        for (int i = 0; i < eqBands.length; i++) {
            eqBands[i].setSelected(false);
        }
        this.chartView.requestRender();
    }

    /**
     * The index must be below ParameterTables.defaultDepth, the number of bands.
     */
    public void selectBand(int index) {
        if (null == eqBands) {
            return;
        }
        selectedBand = index;
        for (int i = 0; i < eqBands.length; i++) {
            eqBands[i].setSelected(false);
        }
        eqBands[selectedBand].setSelected(true);
        this.chartView.requestRender();
    }

    /**
     * Only changes which ids the next reads use; nothing is redrawn until refreshAll or an update
     * method runs.
     */
    public void setPresetIndex(int val) {
        this.presetIndex = val;
    }

    public void refreshAll() {
        // check if initialized
        if (eqBands == null || filters == null) {
            return;
        }
        // Updates every band and both filters, then redraws once at the end rather than per curve.
        for (int i = 0; i < eqBands.length; i++) {
            updateBand(i);
        }
        updateLowFilter();
        updateHighFilter();
        this.chartView.updateTracers();
    }
}

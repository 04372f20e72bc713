/*
 * RadioFragment shows a tuner's state, read from SystemPara, and turns button presses into command
 * packets sent through DataDecoder. onCreateView inflates the layout and bindViews looks up every
 * widget and attaches the listeners, so those fields must be bound before refreshDisplay or any
 * listener runs. Each listener maps a view id or channel tag to a MsgCode, builds a frame with
 * MessageBuilder and passes it to sendCommand; stereo and LOC also flip the local state first.
 * refreshDisplay reads RadioState and redraws the frequency, unit, RDS indicator visibility and,
 * through updateStatus, the band label, preset rows, selected channel and flags.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MsgCode;
import app.eq.state.SystemPara;
import com.bravevel.nakamichi_application_nq.R;

public class RadioFragment extends Fragment {

    /**
     * Both objects are fetched once, when the fragment is constructed. getStatus reads state
     * through radioModel and sendCommand writes through link; refreshDisplay fetches SystemPara
     * again with getInstance for its rds flag.
     */
    DataDecoder link = DataDecoder.getInstance();
    SystemPara radioModel = SystemPara.getInstance();

    private TextView bandText;
    private TextView freqText;
    private TextView unitText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton stereoButton;
    private ImageButton searchButton;
    private ImageButton bandButton;
    private ToggleButton locButton;

    /**
     * This array sets the channel count: the three arrays below are sized from it, and row i
     * stands for preset i + 1, which updateStatus relies on when it calls selectChannel(preset -
     * 1).
     */
    private int[] channelLayoutIds =
            new int[] {
                    R.id.layout_ch1,
                    R.id.layout_ch2,
                    R.id.layout_ch3,
                    R.id.layout_ch4,
                    R.id.layout_ch5,
                    R.id.layout_ch6
            };


    private RadioButton[] channelRadios = new RadioButton[channelLayoutIds.length];
    private TextView[] channelNumberTexts = new TextView[channelLayoutIds.length];
    private TextView[] channelFreqTexts = new TextView[channelLayoutIds.length];

    /**
     * This is placeholder text that bindViews puts in each row until updateStatus replaces it with
     * band.formatValue. It is indexed in step with channelLayoutIds, so it needs at least as many
     * entries or bindViews throws ArrayIndexOutOfBoundsException.
     */
    private final String[] channelPresetFreqs =
            new String[] { "87.00", "90.00", "98.00", "106.00", "108.00", "87.50" };

    /**
     * This resets every channel row to unchecked with the normal background. It needs bindViews to
     * have filled channelRadios, or it throws a NullPointerException.
     */
    private void clearChannelSelection() {
        for (int i = 0; i < channelRadios.length; i++) {
            channelRadios[i].setChecked(false);
            channelRadios[i].setBackgroundResource(R.drawable.tv_delay_n);
        }
    }

    private void selectChannel(int index) {
        clearChannelSelection();
        // An index outside 0..5 leaves every row cleared; for example preset 0 gives index -1, so
        // no channel is highlighted.
        if (index < 0 || index >= channelRadios.length) {
            return;
        }
        clearChannelSelection();
        channelRadios[index].setChecked(true);
        // The selected drawable marks the chosen row; clearChannelSelection restores tv_delay_n on
        // the others.
        channelRadios[index].setBackgroundResource(R.drawable.tv_delay_s);
    }

    private TextView stStatusText;
    private TextView afStatusText;
    private TextView taStatusText;
    private TextView tpStatusText;
    View rootView;

    /**
     * A short tap on a channel radio sends MSG_RADIO_M1..M6 with a null value. The channel comes
     * from the Integer tag set in bindViews, so a view without that tag would fail when the null
     * tag is unboxed.
     */
    View.OnClickListener channelClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MSG_DEFAULT means nothing to send; a tag that matches no channel leaves it
                    // set and no frame goes out.
                    MsgCode msgCode =
                            MsgCode.MSG_DEFAULT;
                    switch ((Integer) view.getTag()) {
                        case R.id.layout_ch1:
                            msgCode=
                                    MsgCode.MSG_RADIO_M1;
                            break;
                        case R.id.layout_ch2:
                            msgCode=
                                    MsgCode.MSG_RADIO_M2;
                            break;
                        case R.id.layout_ch3:
                            msgCode=
                                    MsgCode.MSG_RADIO_M3;
                            break;
                        case R.id.layout_ch4:
                            msgCode=
                                    MsgCode.MSG_RADIO_M4;
                            break;
                        case R.id.layout_ch5:
                            msgCode=
                                    MsgCode.MSG_RADIO_M5;
                            break;
                        case R.id.layout_ch6:
                            msgCode=
                                    MsgCode.MSG_RADIO_M6;
                            break;
                    }
                    if (msgCode !=
                            MsgCode.MSG_DEFAULT) {
                        sendCommand(
                                MessageBuilder.buildValueFrame(
                                        msgCode
                                        , null));
                    }
                }
            };

    /**
     * A long press on prev/next sends the *_DELAY codes, and on a channel radio sends
     * MSG_RADIO_S1..S6. Returning true marks the long press as consumed, so Android does not also
     * deliver the short click and send an M code.
     */
    private final View.OnLongClickListener channelLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MsgCode msgCode =
                            MsgCode.MSG_DEFAULT;
                    // Prev and next are matched by id first because they carry no tag; reaching
                    // the tag switch would unbox null and throw.
                    switch (view.getId()) {
                        case R.id.btn_radio_prev:
                            msgCode=
                                    MsgCode.MSG_RADIO_BACK_DELAY;
                            break;
                        case R.id.btn_radio_next:
                            msgCode=
                                    MsgCode.MSG_RADIO_NEXT_DELAY;
                            break;
                        default:
                            switch ((Integer) view.getTag()) {
                                case R.id.layout_ch1:
                                    msgCode=
                                            MsgCode.MSG_RADIO_S1;
                                    break;
                                case R.id.layout_ch2:
                                    msgCode=
                                            MsgCode.MSG_RADIO_S2;
                                    break;
                                case R.id.layout_ch3:
                                    msgCode=
                                            MsgCode.MSG_RADIO_S3;
                                    break;
                                case R.id.layout_ch4:
                                    msgCode=
                                            MsgCode.MSG_RADIO_S4;
                                    break;
                                case R.id.layout_ch5:
                                    msgCode=
                                            MsgCode.MSG_RADIO_S5;
                                    break;
                                case R.id.layout_ch6:
                                    msgCode=
                                            MsgCode.MSG_RADIO_S6;
                                    break;
                            }
                            break;
                    }

                    if (msgCode !=
                            MsgCode.MSG_DEFAULT) {
                        sendCommand(
                                MessageBuilder.buildValueFrame(
                                msgCode, null));
                    }
                    return true;
                }
            };

    /**
     * The six control buttons share this listener. Most cases only choose a code and let the
     * shared send at the end run, but stereo and LOC send their own frame with a 1/0 value and
     * return.
     */
    View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MsgCode msgCode =
                    MsgCode.MSG_DEFAULT;
            switch (view.getId()) {
                case R.id.btn_radio_prev:
                    msgCode =
                            MsgCode.MSG_RADIO_BACK;
                    break;
                case R.id.btn_radio_next:
                    msgCode =
                            MsgCode.MSG_RADIO_NEXT;
                    break;
                case R.id.btn_stereo:
                    // The stereo state is flipped and the button redrawn immediately, before the
                    // unit answers, and the frame carries 1 for on or 0 for off.
                    boolean newState = !getStatus().isStereo();
                    getStatus().setStereo(newState);
                    setStereoIndicator(newState);
                    msgCode =
                            MsgCode.MSG_RADIO_ST;
                    Integer stStatus = newState ? 1 : 0;
                    sendCommand(
                            MessageBuilder.buildValueFrame(msgCode,
                                    stStatus));
                    // Returning here skips the null-value send after the switch, which would
                    // otherwise send MSG_RADIO_ST a second time.
                    return;
                case R.id.btn_search:
                    msgCode =
                            MsgCode.MSG_RADIO_AS;
                    break;
                case R.id.btn_band:
                    // The band and its selected preset are read but not changed here, so the
                    // display shows the old band until the state changes elsewhere.
                    int currentBand = getStatus().getBandIndex();
                    int currentPreset = getStatus().getBands()[currentBand].getSelected();

                    // Cycle through the bands, wrapping back to the first one
                    int maxBand = getRadioModel().isAmEnabled() ? 4 : 2;
                    // isAmEnabled holds the unit's AM switch (MSG_RADIO_AM_EN). With AM off, band 2
                    // (FM3) wraps to 0, as an AM band does once AM is off. With AM on, 2 steps to 3
                    // (AM1) and 4 (AM2) wraps to 0.
                    int nextBand = currentBand >= maxBand ? 0 : currentBand + 1;

                    // For example band 1 with preset 3 sends buildFrame48(2, 3). msgCode is still
                    // MSG_DEFAULT, so the check after the switch sends nothing more.
                    sendCommand(MessageBuilder.buildFrame48(nextBand, currentPreset));
                    break;

                // LOC is toggled locally and sent as 1/0, and
                // returns early like stereo.
                case R.id.btn_loc:
                    // No redraw is needed here because a ToggleButton flips its own checked state
                    // when clicked; updateStatus later sets it again from loc.
                    boolean locEnabled = !getStatus().loc;
                    getStatus().loc = locEnabled;
                    Integer locParm = locEnabled ? 1 : 0;
                    msgCode =
                            MsgCode.MSG_RADIO_LOC;
                    sendCommand(
                            MessageBuilder.buildValueFrame(msgCode,
                                    locParm));
                    return;
                default:
                    break;
            }
            if (msgCode !=
                    MsgCode.MSG_DEFAULT) {
                sendCommand(
                        MessageBuilder.buildValueFrame(msgCode,
                        null));
            }
        }
    };

    /**
     * On an FM band the value is split into whole and hundredths parts, so 9001 becomes "90" + "."
     * + "0" + "1" = "90.01" and 10605 becomes "106.05". Splitting the hundredths into two digits
     * keeps a leading zero that value % 100 alone would drop.
     */
    public String formatFrequency(int value) {
        int band = getStatus().getBandIndex();
        // AM bands show the plain value, FM bands show it in hundredths
        boolean integerDisplay = band >= 3 && band <= 4;
        StringBuilder builder = new StringBuilder();
        if (integerDisplay) {
            builder.append(value);
        } else {
            builder.append(String.valueOf(value / 100)).append('.');
            value %= 100;
            builder.append(String.valueOf(value / 10))
                    .append(String.valueOf(value % 10));
        }
        return builder.toString();
    }

    /**
     * Only the band index decides the unit: bands 3 and 4, which updateStatus labels AM1 and AM2,
     * give "KHz", and every other band gives "MHz".
     */
    public String getFrequencyUnit(int value) {
        int band = getStatus().getBandIndex();
        return (band >= 3 && band <= 4) ? "KHz" : "MHz";
    }

    /**
     * The stereo button uses the same selected and normal drawables as the channel rows.
     */
    private void setStereoIndicator(boolean newState) {
        ImageButton stereoButton = this.stereoButton;
        int drawableRes;
        if (newState) {
            drawableRes = R.drawable.tv_delay_s;
        } else {
            drawableRes = R.drawable.tv_delay_n;
        }
        stereoButton.setBackgroundResource(drawableRes);
    }

    /**
     * The state is fetched from radioModel on every call rather than kept in a field.
     */
    public SystemPara.RadioState getStatus() {
        return radioModel.getRadioState();
    }

    /**
     * Band index 0..2 is labelled FM1..FM3 and 3..4 is labelled AM1..AM2, so index 4 shows "AM2".
     * An index of 5 or more leaves the label unchanged, but bands[bandIndex] is still read below.
     */
    private void updateStatus(SystemPara.RadioState state) {
        int bandIndex = state.getBandIndex();

        if (bandIndex <= 2) {
            this.bandText.setText("FM" + (bandIndex + 1));
        } else if (bandIndex > 2 && bandIndex <5 ) {
            this.bandText.setText("AM" + (bandIndex - 2));
        }
        SystemPara.BandValues[] bands = state.getBands();
        // The preset is 1-based, so preset 3 highlights the third row, and preset 0 highlights
        // none.
        int preset = bands[bandIndex].getSelected();
        SystemPara.BandValues band = bands[bandIndex];

        for (int i = 0; i < channelFreqTexts.length; i++) {
            // Each row shows the stored value for preset i of the current band, replacing the
            // placeholder text from bindViews.
            channelFreqTexts[i].setText(band.formatValue(bandIndex, i));
        }
        selectChannel(preset - 1);

        setStereoIndicator(state.isStereo());

        // The LOC toggle mirrors `loc`, so a state update can override a local toggle.
        if (state.loc == true){
            locButton.setChecked(true);

        }else {
            locButton.setChecked(false);
        }
        // Indicators are red when their flag is set and grey otherwise; sto drives ST.
        if (state.sto == true){
            stStatusText.setTextColor(Color.rgb(255, 0, 0));
        }
        else {
            stStatusText.setTextColor(Color.rgb(180, 180, 180));
        }

        if (state.af == true){
            afStatusText.setTextColor(Color.rgb(255, 0, 0));
        }
        else {
            afStatusText.setTextColor(Color.rgb(180, 180, 180));
        }

        if (state.ta == true){
            taStatusText.setTextColor(Color.rgb(255, 0, 0));
        }
        else {
            taStatusText.setTextColor(Color.rgb(180, 180, 180));
        }

        if (state.tp == true){
            tpStatusText.setTextColor(Color.rgb(255, 0, 0));
        }
        else {
            tpStatusText.setTextColor(Color.rgb(180, 180, 180));
        }

    }

    public SystemPara getRadioModel() {
        return radioModel;
    }


    /**
     * Passing false for attachToRoot means the container only supplies layout parameters, and the
     * fragment framework adds the view itself. bindViews runs before returning so every listener
     * is in place once the view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(
                        R.layout.fragment_radio
                        , container,
                        false);
        bindViews(rootView);
        return rootView;
    }
    /**
     * Each channel row reuses the same child ids, so the row lookups are scoped to that row's
     * layout view rather than to root.
     */
    public void bindViews(View root) {
        freqText = root.findViewById(R.id.tv_radio_freq);
        bandText = root.findViewById(R.id.tv_radio_brand);
        unitText =
                root.findViewById(R.id.tv_radio_unit);
        prevButton =
                root.findViewById(R.id.btn_radio_prev);
        nextButton =
                root.findViewById(R.id.btn_radio_next);
        stereoButton =
                root.findViewById(R.id.btn_stereo);
        searchButton =
                root.findViewById(R.id.btn_search);
        bandButton =
                root.findViewById(R.id.btn_band);
        locButton =
                root.findViewById(R.id.btn_loc);
        prevButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        stereoButton.setOnClickListener(controlClickListener);
        searchButton.setOnClickListener(controlClickListener);
        bandButton.setOnClickListener(controlClickListener);
        locButton.setOnClickListener(controlClickListener);
        // Only prev and next among the controls get the long-press listener; the other buttons
        // react to short clicks alone.
        prevButton.setOnLongClickListener(channelLongClickListener);
        nextButton.setOnLongClickListener(channelLongClickListener);
        for (int i = 0; i < channelLayoutIds.length; i++) {
            View layout = root.findViewById(channelLayoutIds[i]);
            channelNumberTexts[i] = layout.findViewById(R.id.tv_radio_ch);
            // Row labels run from 1 to 6, matching the preset numbers that updateStatus selects.
            channelNumberTexts[i].setText("" + (i + 1));
            channelFreqTexts[i] = layout.findViewById(R.id.tv_radio_freq);
            channelFreqTexts[i].setText(channelPresetFreqs[i]);
            channelRadios[i] = layout.findViewById(R.id.rb_radio_ch_freq);
            channelRadios[i].setOnClickListener(channelClickListener);
            channelRadios[i].setOnLongClickListener(channelLongClickListener);
            // The layout id identifies the channel in the click listeners
            channelRadios[i].setTag(channelLayoutIds[i]);
        }
        stStatusText =
                root.findViewById(R.id.tv_radio_status_st);
        afStatusText =
                root.findViewById(R.id.tv_radio_status_af);
        taStatusText =
                root.findViewById(R.id.tv_radio_status_ta);
        tpStatusText =
                root.findViewById(R.id.tv_radio_status_tp);
    }
    /**
     * getFrequency is the raw value that formatFrequency renders, for example 8750 shows as
     * "87.50" "MHz" on an FM band.
     */
    public void refreshDisplay() {
        SystemPara.RadioState state = getStatus();
        freqText.setText(formatFrequency(state.getFrequency()));
        unitText.setText(getFrequencyUnit(state.getFrequency()));
        // When rds is 0 the TA, TP and AF indicators are removed from the layout; the ST indicator
        // stays visible either way.
        int visibility =
                SystemPara.getInstance().rds == 0 ? View.GONE : View.VISIBLE;
        taStatusText.setVisibility(visibility);
        tpStatusText.setVisibility(visibility);
        afStatusText.setVisibility(visibility);
        // updateStatus runs last so the band label, rows and flags match the state read above.
        updateStatus(state);
    }
    /**
     * Every command from this fragment goes out through this method, which passes the packet
     * unchanged to link.sendPacket.
     */
    public void sendCommand(byte[] packet) {
        link.sendPacket(packet);
    }
}

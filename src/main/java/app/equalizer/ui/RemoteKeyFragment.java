/*
 * Shows ten remote key buttons plus mode, confirm and delete controls, and turns taps into frames
 * sent through DataDecoder. A key tap records its index and its code from keyCodes and sends
 * buildFrame0 with that code. onStudyResult then marks the key only if SystemPara.backupIndex
 * equals the recorded code. The mode text toggles SystemPara.currentMode between 0 and 1, and
 * updateMode enables or disables the controls to match. onKeysDeleted clears every highlight, and
 * onKeysDownloaded only sets the status text.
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
import app.eq.state.SystemPara;

import com.bravevel.nakamichi_application_nq.R;

public class RemoteKeyFragment extends Fragment
{
    // Remote key codes mapping
    public static final int[] keyCodes = {8, 7, 11, 1, 21, 3, 2, 0, 4, 5};

    // Resource ID arrays
    private static final int[] keyLayoutIds = {
        R.id.layout_swc_1, R.id.layout_swc_2, R.id.layout_swc_3, R.id.layout_swc_4,
        R.id.layout_swc_5, R.id.layout_swc_6, R.id.layout_swc_7, R.id.layout_swc_8,
        R.id.layout_swc_9, R.id.layout_swc_10
    };
    private static final int[] keyIconIds = {
        R.id.iv_swi_call_off, R.id.iv_swi_call_on, R.id.iv_swi_power, R.id.iv_swi_mute,
        R.id.iv_swi_play_pause, R.id.iv_swi_prev, R.id.iv_swi_next, R.id.iv_swi_src,
        R.id.iv_swi_vol_add, R.id.iv_swi_vol_sub
    };

    TextView statusText;
    TextView modeText;
    ImageView[] keyIcons;
    LinearLayout[] keyLayouts;
    ImageView confirmButton;
    ImageView deleteButton;

    /**
     * Both stay 0 until the first key tap; onStudyResult compares selectedCode and highlights
     * selectedIndex.
     */
    private int selectedCode;
    private int selectedIndex;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_swi, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        statusText = (TextView) view.findViewById(R.id.tv_swi_info);
        modeText = (TextView) view.findViewById(R.id.tv_swi_swc);
        modeText.setOnClickListener(keyClickListener);
        keyIcons = new ImageView[keyIconIds.length];
        for (int i = 0; i < keyIconIds.length; i++) {
            keyIcons[i] = (ImageView) view.findViewById(keyIconIds[i]);
            keyIcons[i].setOnClickListener(keyClickListener);
        }
        keyLayouts = new LinearLayout[keyLayoutIds.length];
        for (int i = 0; i < keyLayoutIds.length; i++) {
            keyLayouts[i] = (LinearLayout) view.findViewById(keyLayoutIds[i]);
        }
        confirmButton = (ImageView) view.findViewById(R.id.iv_swi_confirm);
        confirmButton.setOnClickListener(keyClickListener);
        deleteButton = (ImageView) view.findViewById(R.id.iv_swi_del);
        deleteButton.setOnClickListener(keyClickListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private View.OnClickListener keyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view)
        {
            // The loop first tests the ten key icons. Only when i reaches 10 does it test the
            // confirm, delete and mode views, and any other view returns with no effect. The bound
            // 10 equals keyIconIds.length, so both must change together.
            int i = 0;
            while(true) {
                if (i < 10) {
                    if (view == keyIcons[i]) {
                        selectedIndex = i;
                        selectedCode = keyCodes[selectedIndex];
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame0(selectedCode));
                        // The key's name comes from swi_key at the same index, so that array needs
                        // at least ten entries.
                        statusText.setText(getResources().getStringArray(R.array.swi_key)[selectedIndex] + " is studying ...");
                        break;
                    }
                    i++;
                } else {
                    if (view == confirmButton) {
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildStatusFrame());
                        statusText.setText("Download all key ...");
                        break;
                    } else if (view == deleteButton) {
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildResetFrame());
                        statusText.setText("Delete all key ...");
                        break;
                    } else if (view == modeText) {
                        // Any currentMode other than 0 flips to 0, so only 0 and 1 can result; the
                        // new mode is sent before updateMode redraws.
                        if (SystemPara.getInstance().currentMode == 0) {
                            SystemPara.getInstance().currentMode = 1;
                        } else {
                            SystemPara.getInstance().currentMode = 0;
                        }
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame4(SystemPara.getInstance().currentMode));
                        updateMode();
                        statusText.setText("");
                        break;
                    } else {
                        return;
                    }
                }
            }
        }
    };

    /**
     * Mode 0 disables every key, confirm and delete and clears the key highlights. Any other mode
     * enables them again but leaves the highlights as they are.
     */
    public void updateMode() {
        int i = 0;
        if (SystemPara.getInstance().currentMode == 0) {
            modeText.setText("SWI");
            for (int j = 0; j < keyIcons.length; j++) {
                keyIcons[j].setEnabled(false);
                keyLayouts[j].setSelected(false);
            }
            confirmButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            modeText.setText("SWC");
            while (i < keyIcons.length) {
                keyIcons[i].setEnabled(true);
                i++;
            }
            confirmButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    public void onStudyResult() {
        // backupIndex is compared with the key code, not the index: the key at index 2 is marked
        // only when backupIndex is 11.
        if (selectedCode == SystemPara.getInstance().backupIndex) {
            keyLayouts[selectedIndex].setSelected(true);
            statusText.setText(getResources().getStringArray(R.array.swi_key)[selectedIndex] + " is study OK");
        }
    }

    public void onKeysDeleted() {
        for (int i = 0; i < keyLayouts.length; i++) {
            keyLayouts[i].setSelected(false);
        }
        statusText.setText("Delete all key OK!");
    }

    public void onKeysDownloaded() {
        statusText.setText("Download all key OK!");
    }
}

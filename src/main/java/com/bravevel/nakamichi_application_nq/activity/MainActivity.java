/*
 * Runs the app's only screen. It creates every page fragment once and binds to BTService. It
 * relays the pages' address/value changes, preset saves, mode switches and resets to that service,
 * while device frames decoded by the DataDecoder singleton come back through onDataReceived to
 * switch modes and refresh pages. Navigation is a page number in uiPage that switchUi turns into
 * one show/hide transaction, with uiPageOld and uiPageSaved tracking the page in front and the one
 * before it. Connecting runs from the title bar through the adapter check, a scan or the bind
 * dialog, connectDevice and the btListener callbacks, and ends in onDeviceReady, which starts a
 * background timer that posts a tick every 200 ms so handleTimerTick can send whatever SystemPara
 * marks as pending. btService stays null until onServiceConnected, so the pages and listeners that
 * use it depend on the binding started in onCreate having completed.
 */
package com.bravevel.nakamichi_application_nq.activity;

import android.app.Activity;
import android.app.FragmentTransaction;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.equalizer.ui.AuxFragment;
import app.equalizer.ui.BtFragment;
import app.equalizer.ui.CrossoverFragment;
import app.equalizer.ui.DelayChangeListener;
import app.equalizer.ui.DelayChangeListenerV2;
import app.equalizer.ui.EfxFragment;
import app.equalizer.ui.EqualizerFragment;
import app.equalizer.ui.GeneralFragment;
import app.equalizer.ui.GeneralFragment2;
import app.equalizer.ui.MainEntryListener;
import app.equalizer.ui.MainFragment;
import app.equalizer.ui.MixerFragment;
import app.equalizer.ui.MixerListener;
import app.equalizer.ui.PanelListener;
import app.equalizer.ui.ParamChangeListener;
import app.equalizer.ui.RadioFragment;
import app.equalizer.ui.RemoteKeyFragment;
import app.equalizer.ui.RgbFragment;
import app.equalizer.ui.SettingListener;
import app.equalizer.ui.SettingPage;
import app.equalizer.ui.SettingsPage;
import app.equalizer.ui.TitleBarFragment;
import app.equalizer.ui.TitleBarListener;
import app.equalizer.ui.UsbPlayerFragment;
import app.equalizer.ui.VolumeFragment;
import app.equalizer.ui.XoverFragment;

import app.config.LookupTables;
import app.config.ParameterTables;

import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MessageKind;
import app.eq.state.MsgCode;
import app.eq.state.SystemPara;

import app.callback.TracerCallback;

import app.util.AudioMath;
import app.util.DebugLog;
import app.util.SharedPrefs;
import app.util.Startup;
import app.util.ToastHelper;

import app.audio.dsp.dialog.BindDialog;
import app.audio.dsp.dialog.BindDialogListener;
import app.audio.dsp.dialog.LoadingDialog;
import app.dialog.FilterDialogListener;
import app.dialog.MessageDialog;
import app.dialog.MessageListener;
import app.dialog.RouterDialog;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.service.BTService;
import com.bravevel.nakamichi_application_nq.service.BtCommands;
import com.bravevel.nakamichi_application_nq.service.BtListener;

/**
 * The listener fields below are handed to the pages, dialogs and service in onCreate and
 * onServiceConnected. Every callback that calls btService assumes the service binding has already
 * completed.
 */
public class MainActivity extends Activity {

    /**
     * One instance of each page is created in onCreate and kept for the activity's whole life;
     * switchUi only shows and hides these instances and never replaces them.
     */
    private MainFragment mainPage;
    private VolumeFragment volumePage;
    private EqualizerFragment eqPage;
    private GeneralFragment generalPage;
    /**
     * Receives every link and refresh update that generalPage gets, so whichever of the two pages
     * switchUi shows is current.
     */
    private GeneralFragment2 generalPage1;
    private MixerFragment mixerPage;
    private SettingPage settingPage;

    private EfxFragment efxPage;
    private XoverFragment xoverPage;
    /**
     * Alternative crossover page; switchUi picks it or xoverPage from the SystemPara volume level,
     * and both are refreshed together.
     */
    private CrossoverFragment xoverPage1;
    private RadioFragment radioPage;
    private UsbPlayerFragment usbPage;
    private SettingsPage settingsPage;
    private AuxFragment auxPage;
    private BtFragment btPage;
    private RgbFragment rgbPage;
    /**
     * Holds the RemoteKeyFragment shown as page 15; onDataReceived passes it the SWC results.
     */
    private RemoteKeyFragment switchPage;
    private TitleBarFragment titlebarPage;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every method that calls it
     * runs on the assumption that the binding is in place.
     */
    private BTService btService;
    /**
     * Owns the service binding and the Bluetooth adapter steps; created in onCreate before the
     * bind is requested.
     */
    private BtConnector btConnector;
    /**
     * Each dialog field is created lazily by its show method and set back to null by its dismiss
     * method, so the next show builds a fresh instance.
     */
    private MessageDialog messageDialog;
    private BindDialog bindDialog;
    private RouterDialog inputDialog;
    private LoadingDialog loadingDialog;
    private ToastHelper toaster;
    /**
     * Keeps the last listener registered in openLocation so a repeated request and
     * releaseResources can unregister it.
     */
    private LocationListener locationListener;

    /**
     * Read by the timer thread itself to decide whether it is still the current one; volatile so a
     * replacement assigned on the main thread is seen by an older thread's loop.
     */
    private volatile TimerReadThread timerThread;
    /**
     * Set by startTimerThread and cleared by stopTimerThread; startTimerThread only builds a new
     * thread while this is false, so repeated starts without a stop create no extra threads.
     */
    private volatile boolean timerRunning;

    /**
     * Counts timer ticks; every fifth tick resets it to 0 and, when page 13 is in front, refreshes
     * the BT page's connection state.
     */
    private int tickCount;
    /**
     * Flips on each tick, so a pending balance frame and a pending fade frame each get a chance
     * every second tick, that is every 400 ms.
     */
    private boolean flashToggle;
    /**
     * True from onStop until onResume; showLoadingDialog does nothing while it is set.
     */
    private boolean paused;

    /**
     * Page requested next. Callers set it and then call switchUi, whose comment lists the page
     * numbers.
     */
    private int uiPage = 0;
    /**
     * Page currently in front; only switchUi changes it, and only after a real page change.
     */
    private int uiPageOld = 0;
    /**
     * Page that was in front before the current one; read only by the back handling for the volume
     * page.
     */
    private int uiPageSaved = 0;

    /**
     * Set by switchMode for the BT, USB, SD, AUX and radio modes; onDataReceived checks it for 13
     * to send music messages to the BT page rather than the USB page.
     */
    private int lastPage;

    /**
     * One-based mode kept equal on the main and setting pages; the service receives callingMode -
     * 1, and onModeSaved turns the service's zero-based value back by adding one.
     */
    private int callingMode = 1;
    /**
     * Passed to the mixer page and the title bar input item; no method in this class assigns it,
     * so both always receive 2.
     */
    private int modeIndex = 2;

    /**
     * Set by switchMode when the device reports MSG_SYS_IDLE; while true, main entries, page
     * selection and the title bar volume button are ignored. Any other mode code and onReadStop
     * clear it.
     */
    private boolean sysIdle = false;
    /**
     * The same DataDecoder singleton that some listeners reach through DataDecoder.getInstance()
     * directly; frames sent either way go through the one instance.
     */
    private DataDecoder messageBus = DataDecoder.getInstance();

    /**
     * Posts message 0 to uiHandler every 200 ms until timerRunning is cleared or a newer timer
     * thread has started. The posting happens on this thread and the work runs in handleTimerTick.
     * An interrupt only cuts one sleep short; only the flag or a newer thread ends the loop.
     */
    private class TimerReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Both checks are needed because stopTimerThread only clears the flag: a thread still
            // sleeping when startTimerThread runs again would otherwise keep posting beside the
            // new one.
            while (timerRunning && timerThread == this) {
                // Posting happens here on the background thread; the handler then runs
                // handleTimerTick on the main thread where uiHandler was created.
                sendTimerMessage(0);
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DebugLog.log(TAG, "TimerReadThread Over!");
        }
    }

    /**
     * Built during activity construction on the main thread, so its messages and posted Runnables
     * run there. Besides timer message 0 it carries the delayed tasks for resets, reload success,
     * idle disconnect and chart refreshes, all dropped in releaseResources.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleTimerTick();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String TAG = "MainActivity";
    TitleBarListener titlebarListener = new TitleBarListener() {

        // actionCode 1 toggles the connection, 0 acts like back, 2 opens the input dialog, and 3
        // opens the volume page unless the device is idle. Both branches of 1 clear the connected
        // indicator; only onDeviceReady sets it again.
        public void onTitleBarAction(int actionCode, boolean isChecked) {
            if (actionCode == 1) {//连接按钮点击
                if (isChecked) {
                    // Starts the adapter check, which either asks the system to turn Bluetooth on,
                    // scans for the saved address or opens the bind dialog.
                    btConnector.checkBtAdapter();
                } else {
                    btService.disconnect();//断开连接
                    toaster.show(getResources().getString(R.string.dev_disconnected));
                }
                titlebarPage.setDevConnected(false);
            } else if (actionCode == 0) {
                onBackPressedAction();
            } else if (actionCode == 2) {
                showInputDialog();
            } else if (actionCode == 3) {
                if (!sysIdle) {
                    uiPage = 5;
                    switchUi();
                }
            }
        }
    };

    /**
     * Shared by the hardware back key, the title bar back action and the EQ page tap. From main
     * (0) it asks whether to exit, from volume (5) it returns to uiPageSaved, and from any other
     * listed page it goes to main; page 8 has no case, so back does nothing there. Example:
     * opening volume from settings (11) leaves uiPageSaved at 11, so back returns to 11.
     */
    private void onBackPressedAction() {
        switch (uiPage) {
            case 0:
                String content = getResources().getString(R.string.exit_warn);
                // Type 0 is the one messageListener checks; a positive answer finishes the
                // activity.
                showMessageDialog(0, content);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                uiPage = 0;
                switchUi();
                break;
            case 5:
                uiPage = uiPageSaved;
                switchUi();
                break;
        }
    }

    /**
     * Reuses the existing dialog when there is one. Type and message are set after show on every
     * call, so they apply both to a new dialog and to one already showing.
     */
    private void showMessageDialog(int action, String message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog();
            messageDialog.setListener(messageListener);
            messageDialog.setCancelable(false);
        }
        if (!messageDialog.isAdded()) {
            messageDialog.show(getFragmentManager(), "message_dialog");
        }
        messageDialog.setType(action);
        messageDialog.setMessage(message);
    }

    MessageListener messageListener = new MessageListener() {

        // The dialog is dismissed and dropped for every answer; only type 0 with a positive answer
        // ends the activity.
        public void onResult(int type, boolean posi) {
            dismissMessageDialog();
            if (type == 0) {
                if (posi) {
                    finish();
                }
            }
        }
    };

    /**
     * Clearing the field makes showMessageDialog build a new dialog next time.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    //***********************************************Settings_Actions****************************************************
    DelayChangeListener generalListener = new DelayChangeListener() {

        // Forwards the page's address/value pair straight to the service with a log line; no
        // conversion happens here.
        public void onDelayChanged(int addr, int val) {
            DebugLog.log(TAG, "General Control - Addr: " + addr + " Dat: " + val);
            btService.writeParam(addr, val);
        }

        // Walks the service's command slots 0 to 9 and, for each active slot, copies parameters
        // between its two channels. The global BtCommands mode chooses the direction: 1 copies
        // source onto target, 2 copies target onto source, any other mode copies nothing. Example:
        // an active slot with source 2 and target 3 under mode 2 calls applySoundPair(3, 2).
        public void onLinkConfirmed() {
            int source, target;
            for (int i = 0; i < 10; i++) {
                BtCommands cmd = btService.getCommand(i);
                if (cmd.isActive()) {
                    source = cmd.getSource();
                    target = cmd.getTarget();
                    switch (BtCommands.getMode()) {
                        case 1:
                            applySoundPair(source, target);
                            break;
                        case 2:
                            applySoundPair(target, source);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Listener for the second general page; both general pages reach the service through the same
     * calls.
     */
    DelayChangeListenerV2 generalListener1 = new DelayChangeListenerV2() {

        public void onDelayChanged(int addr, int val) {
            DebugLog.log(TAG, "General Control - Addr: " + addr + " Dat: " + val);
            btService.writeParam(addr, val);
        }

        // Same handling as onLinkConfirmed in generalListener.
        public void onLinkConfirmed() {
            int source, target;
            for (int i = 0; i < 10; i++) {
                BtCommands cmd = btService.getCommand(i);
                if (cmd.isActive()) {
                    source = cmd.getSource();
                    target = cmd.getTarget();
                    switch (BtCommands.getMode()) {
                        case 1:
                            applySoundPair(source, target);
                            break;
                        case 2:
                            applySoundPair(target, source);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Each volume page change becomes one service write of the given address and value.
     */
    ParamChangeListener volumeListener = new ParamChangeListener() {

        public void onParamChanged(int addr, int val) {
            DebugLog.log(TAG, "Volume Control - Addr: " + addr + " Dat: " + val);
            btService.writeParam(addr, val);
        }
    };

    /**
     * A tap on the EQ page behaves like back, which from page 2 returns to main and lets switchUi
     * restore portrait.
     */
    PanelListener eqListener = new PanelListener() {

        public void onTap() {
            onBackPressedAction();
        }


        public void onSelect(int addr, int val) {
            DebugLog.log(TAG, "EQ Control - Addr: " + addr + " Dat: " + val);
            btService.writeParam(addr, val);
        }
    };

    SettingListener settingListener = new SettingListener() {

        public void onSettingControl(int addr, int val) {
            DebugLog.log(TAG, "Setting Control - Addr: " + addr + " Dat: " + val);
            btService.writeParam(addr, val);
        }

        // The page numbers presets from 1 while the service takes a zero-based slot, so preset 1
        // is saved to slot 0. While disconnected nothing is sent and a toast says so.
        public void onPresetSave(int idx, byte[] data) {
            if (btService.isConnected()) {
                btService.savePreset(idx - 1, data);
            } else {
                toaster.show(getResources().getString(R.string.device_disconnected));
            }
        }

        // Channels 0 and 1: mode 1 copies 0 onto 1, mode 2 copies 1 onto 0, and any other value
        // such as 0 only updates the link indicators on both general pages and the EQ page. The
        // mode is stored under sync_front in app_data whatever its value.
        public void onSoundFrontChange(int mode) {
            DebugLog.log(TAG, "onSoundFrontChange: " + mode);
            generalPage.setLinkFrontPair(mode);
            generalPage1.setLinkFrontPair(mode);
            eqPage.setLink01Enabled(mode);
            if (mode == 1) {
                applySoundPair(0, 1);
            } else if (mode == 2) {
                applySoundPair(1, 0);
            }
            SharedPrefs.put(getApplicationContext(), "app_data", "sync_front", mode);
        }

        // Channels 2 and 3: mode 3 copies 2 onto 3 and mode 4 copies 3 onto 2; other values only
        // set the indicators. Stored under sync_rear.
        public void onSoundRearChange(int mode) {
            DebugLog.log(TAG, "onSoundRearChange: " + mode);
            generalPage.setLinkRearPair(mode);
            generalPage1.setLinkRearPair(mode);
            eqPage.setLink23Enabled(mode);
            if (mode == 3) {
                applySoundPair(2, 3);
            } else if (mode == 4) {
                applySoundPair(3, 2);
            }
            SharedPrefs.put(getApplicationContext(), "app_data", "sync_rear", mode);
        }

        // Channels 4 and 5: mode 5 copies 4 onto 5 and mode 6 copies 5 onto 4; other values only
        // set the indicators. Stored under sync_sw.
        public void onSoundSwChange(int mode) {
            DebugLog.log(TAG, "onSoundSWChange: " + mode);
            generalPage.setLinkMiddlePair(mode);
            generalPage1.setLinkMiddlePair(mode);
            eqPage.setLink45Enabled(mode);
            if (mode == 5) {
                applySoundPair(4, 5);
            } else if (mode == 6) {
                applySoundPair(5, 4);
            }
            SharedPrefs.put(getApplicationContext(), "app_data", "sync_sw", mode);
        }

        // Channels 6 and 7: mode 7 copies 6 onto 7 and mode 8 copies 7 onto 6; other values only
        // set the indicators. Stored under sync_b.
        public void onSoundBChange(int mode) {
            DebugLog.log(TAG, "onSoundBChange: " + mode);
            generalPage.setLinkBottomPair(mode);
            generalPage1.setLinkBottomPair(mode);
            eqPage.setLink67Enabled(mode);
            if (mode == 7) {
                applySoundPair(6, 7);
            } else if (mode == 8) {
                applySoundPair(7, 6);
            }
            SharedPrefs.put(getApplicationContext(), "app_data", "sync_b", mode);
        }

        // Modes 1 to 4 pick source channel mode - 1 (0 to 3) to copy onto the linked tracks and
        // the other EQ channels; other modes only update the indicators. Unlike the pair handlers,
        // the mode is not stored in SharedPrefs.
        public void onSoundAllChange(int mode) {
            DebugLog.log(TAG, "onSoundAllChange: " + mode);
            generalPage.setLinkAll(mode);
            generalPage1.setLinkAll(mode);
            eqPage.setLinkAllEnabled(mode);
            switch (mode) {
                case 1:
                    applySoundAll(0);
                    break;
                case 2:
                    applySoundAll(1);
                    break;
                case 3:
                    applySoundAll(2);
                    break;
                case 4:
                    applySoundAll(3);
                    break;
            }
        }

        // Example: with callingMode 1, a request for mode 2 stores 2, updates the main page, shows
        // the loading dialog and passes 1 to switchCallingMode.
        public void onCallingModeChange(int mode) {
            if (btService.isConnected()) {
                // Nothing is sent when the requested mode is already current. This handler and
                // onDspModeSelected each update the other page's copy of the mode, so both pages
                // keep the same value.
                if (callingMode != mode) {
                    callingMode = mode;
                    mainPage.setDspMode(callingMode);
                    showLoadingDialog(getResources().getString(R.string.calling_mode));
                    btService.switchCallingMode(callingMode - 1);
                }
            } else {
                toaster.show(getResources().getString(R.string.device_disconnected));
            }
        }

        // Sends a reset command, stops the timer so no pending level frames go out during the
        // reset, shows the loading dialog, and after 3 s reloads the DSP addresses with sync. The
        // timer starts again only when a later callback reaches onDeviceReady.
        public void onResetPreset(int mode) {
            if (btService.isConnected()) {
                // mode & 0xFF keeps only the low eight bits of the mode and combines them with the
                // fixed high byte; for mode 3 the value written is 0xB503.
                btService.writeParam(1567, 0xB500 | (mode & 0xFF));
                stopTimerThread();
                showLoadingDialog(getResources().getString(R.string.reset_preset_ing));
                uiHandler.postDelayed(new Runnable() {

                    public void run() {
                        dismissLoadingDialog();
                        // resetDspParams queues the fixed address set and asks for a reload;
                        // onReloadSuccess later decides between a download and onDeviceReady.
                        resetDspParams(true);
                    }
                }, 3000);
            } else {
                toaster.show(getResources().getString(R.string.device_disconnected));
            }
        }

        public void onResetFactory() {
            if (btService.isConnected()) {
                btService.writeParam(1567, 0xA5A6);
                stopTimerThread();
                // Same sequence as the preset reset, with the channels unlinked first and a 5 s wait.
                generalPage.unlinkChannels();
                showLoadingDialog(getResources().getString(R.string.reset_factory_ing));
                uiHandler.postDelayed(new Runnable() {

                    public void run() {
                        dismissLoadingDialog();
                        resetDspParams(true);
                    }
                }, 5000);
            } else {
                toaster.show(getResources().getString(R.string.device_disconnected));
            }
        }

        // Writes the chosen mode to address 65, then brings the effect parameters into line with
        // that mode's tables; a download follows only if some value differed.
        public void onLocalEfx(int mode) {
            DebugLog.log(TAG, "onLocalEFX: " + mode);
            btService.writeParam(65, mode);
            downloadLocalEfx(mode);
        }

        public void onSoundAllSelected() {
            toaster.show(getResources().getString(R.string.sound_all_selected));
        }
    };

    MixerListener mixerListener = new MixerListener() {

        public void onInputChanged(int addr, int val) {
            DebugLog.log(TAG, "Mixer Control - Addr: " + addr + " Dat: " + val);
            btService.writeParam(addr, val);
        }
    };

    MainEntryListener mainEntryListener = new MainEntryListener() {

        // Main page counterpart of onCallingModeChange: pos is one-based like callingMode, nothing
        // is sent when it is already current, and the setting page receives the new value.
        public void onDspModeSelected(int pos) {
            if (btService.isConnected()) {
                if (callingMode != pos) {
                    callingMode = pos;
                    settingPage.setCallingMode(callingMode);
                    showLoadingDialog(getResources().getString(R.string.calling_mode));
                    btService.switchCallingMode(callingMode - 1);
                }
            } else {
                toaster.show(getResources().getString(R.string.device_disconnected));
            }
        }

        // Entries 0 to 4 send a source-change packet before opening their page, and 1 and 2 both
        // open the USB/SD player page. Entry 5 only starts the location lookup and leaves uiPage
        // as it was; 6, 7 and 8 open settings, RGB and remote keys. Everything is ignored while
        // the device is idle.
        public void onEntrySelected(int pos) {
            DebugLog.log(TAG, "onMainEntrySwitch: " + pos);
            if (!sysIdle) {
                switch (pos) {
                    case 0:
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_RADIO, null));
                        uiPage = 9;
                        break;
                    case 1:
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_USB, null));
                        uiPage = 10;
                        break;
                    case 2:
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_SD, null));
                        uiPage = 10;
                        break;
                    case 3:
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_AUX_IN, null));
                        uiPage = 12;
                        break;
                    case 4:
                        DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_BT, null));
                        uiPage = 13;
                        break;
                    case 5:
                        openLocation();
                        break;
                    case 6:
                        uiPage = 11;
                        break;
                    case 7:
                        uiPage = 14;
                        break;
                    case 8:
                        uiPage = 15;
                        break;
                }
                // Runs for every entry, including 5 and values above 8; when uiPage still equals
                // uiPageOld and that page is main, switchUi reshows main with every other page
                // hidden.
                switchUi();
                mainPage.setSelectedEntry(pos);
            }
        }

        // Accepts any number; switchUi has cases for 0 to 7 and 9 to 15 only.
        public void onPageSelected(int page) {
            if (!sysIdle) {
                uiPage = page;
                switchUi();
            }
        }
    };

    BtListener btListener = new BtListener() {

        public void onCallingMode() {
            showLoadingDialog(getResources().getString(R.string.calling_mode));
        }

        // Once the mode switch is confirmed the service is asked to reload its parameters without
        // sync.
        public void onCallModeOk() {
            toaster.show(getResources().getString(R.string.call_mode_ok));
            btService.reloadParams(false);
        }

        public void onSettingSaved() {
            toaster.show(getResources().getString(R.string.save_ok));
            settingPage.refresh();
        }

        // Waits 500 ms, then checks the frequency and Q tables. If any value had to be rewritten
        // the service downloads with sync true, and onDspDownloadSuccess later calls
        // onDeviceReady; otherwise the device is marked ready at once.
        public void onReloadSuccess() {
            uiHandler.postDelayed(new Runnable() {

                public void run() {
                    DebugLog.log(TAG, "onReloadSuccess");
                    toaster.show(getResources().getString(R.string.reloading_ok));
                    if (needsDspUpdate()) {
                        DebugLog.log(TAG, "CheckFreqAndUpdate and CheckQFactorAndUpdate...");
                        // The download follows the corrective writes that needsDspUpdate has just
                        // made.
                        btService.downloadParams(true);
                    } else {
                        onDeviceReady();
                    }
                }
            }, 500);
        }

        public void onReloading() {
            toaster.show(getResources().getString(R.string.reloading));
            showLoadingDialog(getResources().getString(R.string.reloading));
        }

        public void onConnecting() {
            DebugLog.log(TAG, "设备连接中...");
            toaster.show(getResources().getString(R.string.dev_connecting));
        }

        // Sends the init packet first, then starts the timer and marks the title bar connected.
        public void onConnectSuccess() {
            DebugLog.log(TAG, "设备连接成功!");
            toaster.show(getResources().getString(R.string.dev_connect_ok));
            DataDecoder.getInstance().sendPacket(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_INIT, null));
            onDeviceReady();
        }

        // Clears the connected indicator and the loading dialog; the timer state is left
        // unchanged.
        public void onConnectFail() {
            DebugLog.log(TAG, "设备连接失败!");
            toaster.show(getResources().getString(R.string.dev_connect_fail));
            titlebarPage.setDevConnected(false);
            dismissLoadingDialog();
        }

        public void onDownloading() {
            showLoadingDialog(getResources().getString(R.string.downloading));
        }

        // The success toast appears for both results; only true starts the timer and sets the
        // connected indicator, while false just closes the loading dialog.
        public void onDspDownloadSuccess(boolean result) {
            DebugLog.log(TAG, "onDSPDownloadSuccess: " + result);
            toaster.show(getResources().getString(R.string.downloading_ok));
            if (result) {
                onDeviceReady();
            } else {
                dismissLoadingDialog();
            }
        }

        // Stops the timer and clears sysIdle, so page navigation works again although the device
        // is now shown as disconnected.
        public void onReadStop() {
            stopTimerThread();
            sysIdle = false;
            titlebarPage.setDevConnected(false);
            dismissLoadingDialog();
        }

        // The loading dialog closes here only once the service reports that preset names are
        // available; the main and setting pages then reload those names.
        public void onDataLoaded(byte[] data) {
            if (btService.hasPresetNames()) {
                mainPage.updatePresetNames();
                settingPage.updatePresetNames();
                dismissLoadingDialog();
            }
        }

        // Progress reaches the dialog only while one exists.
        public void onProgress(int progress) {
            updateLoadingProgress(progress);
        }

        // When the scan ends the bind dialog is opened so a device can be picked by hand.
        public void onBtScanOver() {
            DebugLog.log(TAG, "onBTScanOver");
            toaster.show(getResources().getString(R.string.no_match_device));
            dismissLoadingDialog();
            showBindDialog();
        }

        // Each found address is compared exactly with the saved one; on a match the scan is
        // stopped before connectDevice runs.
        public void onBtScanUpdate(String address) {
            DebugLog.log(TAG, "onBTScanUpdate: " + address);
            if (btConnector.getSavedBtAddress().equals(address)) {
                btService.stopScan();
                connectDevice(address);
            }
        }

        // The service reports a zero-based mode; adding one keeps callingMode one-based, so 0
        // becomes 1. Both pages get the value, so a later request for that same mode sends
        // nothing.
        public void onModeSaved(int mode) {
            toaster.show(getResources().getString(R.string.save_ok));
            callingMode = mode + 1;
            mainPage.setDspMode(callingMode);
            settingPage.setCallingMode(callingMode);
        }
    };

    BindDialogListener bindListener = new BindDialogListener() {

        // Connects first, then dismisses and clears the dialog.
        public void onDeviceSelected(String addr) {
            connectDevice(addr);
            dismissBindDialog();
        }
    };

    /**
     * The address range, parameter count and status address are set on the service before connect
     * is called, so the connection starts with them in place.
     */
    private void connectDevice(String address) {
        DebugLog.log(TAG, "startBTService: " + address);
        btConnector.onScanUpdate(address);
        btService.setAddressRange(1933, 1572);
        btService.setParamCount(ParameterTables.maxCount);
        btService.setStatusAddress(1565);
        btService.connect(address);
    }

    /**
     * Reaches the activity's fields (btService, pages, toaster) directly as an inner class; only
     * the context it is given is stored here.
     */
    private class BtConnector {

        private Context context;
        private ServiceConnection serviceConnection = new ServiceConnection() {

            // Runs once the bind completes. The service is given to the pages that take it before
            // initDeviceParams and the page refreshes read from it; switchUi then applies the
            // current page, and finally every link indicator on the general, EQ and setting pages
            // is set to mode 0.
            public void onServiceConnected(ComponentName name, IBinder service) {
                btService = ((BTService.LocalBinder) service).getService();
                btService.setListener(btListener);
                mainPage.setService(btService);
                generalPage.setService(btService);
                generalPage1.setService(btService);
                eqPage.setService(btService);
                volumePage.setService(btService);
                settingPage.setService(btService);
                mixerPage.setService(btService);
                DebugLog.log(TAG, "Service: " + btService.toString());
                initDeviceParams();
                updateMainEntries();
                mainPage.refreshEntries();
                generalPage.refreshAll();
                generalPage1.refreshAll();
                eqPage.refreshAll();
                volumePage.refresh();
                efxPage.updateView();
                xoverPage.refresh();
                xoverPage1.refreshAllValues();
                settingPage.refresh();
                mixerPage.onOutputChanged(modeIndex);
                titlebarPage.setInputItem(modeIndex);
                radioPage.refreshDisplay();
                usbPage.clearDisplay();
                settingsPage.refresh();

                // On the first bind uiPage and uiPageOld are both 0, so this reshows main and
                // hides every page that onCreate added visible.
                switchUi();

                generalPage.setLinkFrontPair(0);
                generalPage.setLinkRearPair(0);
                generalPage.setLinkMiddlePair(0);
                generalPage.setLinkBottomPair(0);
                generalPage1.setLinkFrontPair(0);
                generalPage1.setLinkRearPair(0);
                generalPage1.setLinkMiddlePair(0);
                generalPage1.setLinkBottomPair(0);
                eqPage.setLink01Enabled(0);
                eqPage.setLink23Enabled(0);
                eqPage.setLink45Enabled(0);
                eqPage.setLink67Enabled(0);
                settingPage.setFrontSync(0);
                settingPage.setRearSync(0);
                settingPage.setSwSync(0);
                settingPage.setBSync(0);
            }

            // btService is logged before it is cleared; a new binding sets it again in
            // onServiceConnected.
            public void onServiceDisconnected(ComponentName name) {
                DebugLog.log(TAG, "onServiceDisconnected Service: " + btService.toString());
                btService = null;
            }
        };

        public BtConnector(Context ctx) {
            context = ctx;
        }

        /**
         * No adapter shows a toast and stops. A disabled adapter triggers the system enable
         * request with request code 1, whose answer returns through onActivityResult to
         * onBtEnableResult. An enabled adapter starts the search at once.
         */
        private void checkBtAdapter() {
            BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter btAdapter = btManager.getAdapter();
            if (btAdapter == null) {
                toaster.show(getResources().getString(R.string.bt_useless));
            } else {
                if (!btAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1);
                } else {
                    startBtSearch();
                    toaster.show(getResources().getString(R.string.bt_opened));
                }
            }
        }

        /**
         * BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later, after
         * this call has returned.
         */
        public void bindBtService() {
            Intent startIntent = new Intent(context, BTService.class);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        /**
         * Called from releaseResources on destroy, pairing with the bind made in onCreate.
         */
        public void unbindBtService() {
            unbindService(serviceConnection);
        }

        /**
         * Only request code 1, the one checkBtAdapter uses, is handled; results other than OK and
         * CANCELED show nothing.
         */
        private void onBtEnableResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        startBtSearch();
                        toaster.show(getResources().getString(R.string.bt_open_successful));
                    }
                    if (resultCode == RESULT_CANCELED) {
                        toaster.show(getResources().getString(R.string.bt_open_fail));
                    }
                    break;
            }
        }

        /**
         * With no address saved the user picks a device in the bind dialog; with one saved, the
         * service scans and onBtScanUpdate connects when that address is seen.
         */
        private void startBtSearch() {
            if (getSavedBtAddress().equals("00:00:00:00:00:00")) {
                showBindDialog();
            } else {
                btService.startScan();
                showLoadingDialog(getResources().getString(R.string.device_searching));
            }
        }

        public void onScanUpdate(String address) {
        }

        /**
         * Reads bt_address from the app_data preferences. Its default is the same string
         * startBtSearch compares against, so a device that was never saved takes the bind dialog
         * path.
         */
        public String getSavedBtAddress() {
            return (String) SharedPrefs.get(context, "app_data", "bt_address", "00:00:00:00:00:00");
        }
    }

    //***********************************************UI_Functiones**************************************************
    private boolean needsDspUpdate() {
        // Both checks are called separately because each also writes its corrections; joining them
        // with a short-circuit operator would skip the Q check whenever the frequency check
        // failed.
        boolean freqMatched = checkFreqAndUpdate();
        boolean qMatched = checkQFactorAndUpdate();
        return !freqMatched || !qMatched;
    }

    /**
     * Forces every address in pointsD, pointsE and pointsF to the raw form of 6300.0, 630.0 and
     * 63.0 respectively, writing only addresses whose current value differs. Returns true only
     * when no write was needed; an empty table adds nothing and counts as matched.
     */
    private boolean checkFreqAndUpdate() {
        boolean allMatched = true;
        int valFreqD = AudioMath.freqToRaw(6300.0);
        for (int i = 0; i < LookupTables.pointsD.length; i++) {
            if (valFreqD != btService.readParam(LookupTables.pointsD[i])) {
                btService.writeParam(LookupTables.pointsD[i], valFreqD);
                allMatched = false;
            }
        }
        int valFreqE = AudioMath.freqToRaw(630.0);
        for (int i = 0; i < LookupTables.pointsE.length; i++) {
            if (valFreqE != btService.readParam(LookupTables.pointsE[i])) {
                btService.writeParam(LookupTables.pointsE[i], valFreqE);
                allMatched = false;
            }
        }
        int valFreqF = AudioMath.freqToRaw(63.0);
        for (int i = 0; i < LookupTables.pointsF.length; i++) {
            if (valFreqF != btService.readParam(LookupTables.pointsF[i])) {
                btService.writeParam(LookupTables.pointsF[i], valFreqF);
                allMatched = false;
            }
        }
        DebugLog.log(TAG, "checkFreqAndUpdate: " + allMatched);
        return allMatched;
    }

    /**
     * For every pointsAll address it reads the stored value, turns it into a Q value through
     * qScale, rawToQ and qIndex, and rewrites the address when the table entry is not the target.
     * With useFlagBit the target is 1.78 from qValuesFlagged, otherwise 1.2 from qValues. Returns
     * true only when nothing was rewritten.
     */
    private boolean checkQFactorAndUpdate() {
        boolean allMatched = true;
        for (int i = 0; i < LookupTables.pointsAll.length; i++) {
            int targetVal;
            if (AudioMath.useFlagBit) {
                targetVal = btService.readParam(LookupTables.pointsAll[i]);
                // Bit 15 is a flag in this mode, so it is masked off before conversion; for
                // example 0x8123 becomes 0x0123.
                targetVal &= 0x7FFF;
                double tagVal = targetVal * AudioMath.qScale;
                if (AudioMath.qValuesFlagged[AudioMath.qIndex(AudioMath.rawToQ((int) tagVal))] != 1.78) {
                    tagVal = AudioMath.qToRaw(1.78);
                    // The inverse of the read path: divide by qScale, then set the flag bit again
                    // so the written value keeps the same layout.
                    targetVal = (int) (tagVal / AudioMath.qScale) | 0x8000;
                    btService.writeParam(LookupTables.pointsAll[i], targetVal);
                    allMatched = false;
                }
            } else {
                targetVal = btService.readParam(LookupTables.pointsAll[i]);
                double tagVal = targetVal * AudioMath.qScale;
                if (AudioMath.qValues[AudioMath.qIndex(AudioMath.rawToQ((int) tagVal))] != 1.2) {
                    tagVal = AudioMath.qToRaw(1.2);
                    targetVal = (int) (tagVal / AudioMath.qScale);
                    btService.writeParam(LookupTables.pointsAll[i], targetVal);
                    allMatched = false;
                }
            }
        }
        DebugLog.log(TAG, "checkQFactorAndUpdate: " + allMatched);
        return allMatched;
    }

    private void releaseResources() {
        DebugLog.log(TAG, "onDestroy");
        // Stops the timer, then drops every pending delayed task before unbinding: timer ticks,
        // reset reloads, the idle disconnect and chart refreshes. None of them runs after destroy,
        // and no decoded frame, service report or location fix reaches this activity.
        stopTimerThread();
        uiHandler.removeCallbacksAndMessages(null);
        messageBus.setPacketReceiveListener(null);
        if (btService != null) {
            btService.setListener(null);
        }
        // Only a listener registered by openLocation has to be removed.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        btConnector.unbindBtService();
    }

    private void logPause() {
        DebugLog.log(TAG, "onPause");
    }

    /**
     * Clears paused so loading dialogs can show again; when the EQ page is in front its chart is
     * refreshed 100 ms later.
     */
    private void logResume() {
        DebugLog.log(TAG, "onResume");
        paused = false;
        if (uiPage == 2) {
            uiHandler.postDelayed(new Runnable() {

                public void run() {
                    eqPage.refreshAll();
                }
            }, 100);
        }
    }

    private void logStart() {
        DebugLog.log(TAG, "onStart");
    }

    /**
     * From here until onResume, showLoadingDialog shows nothing.
     */
    private void logStop() {
        DebugLog.log(TAG, "onStop");
        paused = true;
    }

    /**
     * Queues the first four addresses of each table pointsA to pointsF, every pointsAll address
     * and address 1909, then asks for one reload. Each of the six tables must hold at least four
     * entries; sync is passed through unchanged.
     */
    private void resetDspParams(boolean sync) {
        for (int i = 0; i < 4; i++) {
            btService.addReloadAddress(LookupTables.pointsA[i]);
            btService.addReloadAddress(LookupTables.pointsB[i]);
            btService.addReloadAddress(LookupTables.pointsC[i]);
            btService.addReloadAddress(LookupTables.pointsD[i]);
            btService.addReloadAddress(LookupTables.pointsE[i]);
            btService.addReloadAddress(LookupTables.pointsF[i]);
        }
        for (int i = 0; i < LookupTables.pointsAll.length; i++) {
            btService.addReloadAddress(LookupTables.pointsAll[i]);
        }
        btService.addReloadAddress(1909);
        btService.reloadParams(sync);
    }

    private void updateLoadingProgress(int val) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(val);
        }
    }

    /**
     * For each i from 0 to 3 and each depth step j, the three parameters sit at their table's base
     * address plus j * 4. Row val * 8 + i of the effect table gives the target, so mode 1 with i =
     * 2 reads row 10; the mixer value depends only on j. The Q value is forced to 1.2f at depth 15
     * and 7.6f otherwise, with the flag-bit handling used by checkQFactorAndUpdate. Each differing
     * value counts once, and a download without sync runs only if the count is above zero.
     */
    private void downloadLocalEfx(int val) {
        int downloadNum = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < ParameterTables.defaultDepth; j++) {
                int targetVal, Q = 1, valMixer;
                double compareVal;
                if (ParameterTables.defaultDepth == 15) {
                    targetVal = AudioMath.efxValues15[val * 8 + i][j];
                    valMixer = AudioMath.efxMixer15[j];
                    compareVal = 1.2f;
                } else {
                    targetVal = AudioMath.efxValues[val * 8 + i][j];
                    valMixer = AudioMath.efxMixer[j];
                    compareVal = 7.6f;
                }
                if (btService.readParam(LookupTables.stepIds149[i] + j * 4) != targetVal) {
                    btService.writeParam(LookupTables.stepIds149[i] + j * 4, targetVal);
                    downloadNum++;
                }
                if (btService.readParam(LookupTables.stepIds148[i] + j * 4) != valMixer) {
                    btService.writeParam(LookupTables.stepIds148[i] + j * 4, valMixer);
                    downloadNum++;
                }
                Q = btService.readParam(LookupTables.stepIds150[i] + j * 4);
                if (AudioMath.useFlagBit) {
                    Q &= 0x7FFF;
                }
                double val1 = Q * AudioMath.qScale;
                double qFactor;
                if (AudioMath.useFlagBit) {
                    qFactor = AudioMath.qValuesFlagged[AudioMath.qIndex(AudioMath.rawToQ((int) val1))];
                } else {
                    qFactor = AudioMath.qValues[AudioMath.qIndex(AudioMath.rawToQ((int) val1))];
                }
                if (qFactor != compareVal) {
                    val1 = AudioMath.qToRaw(compareVal);
                    targetVal = (int) (val1 / AudioMath.qScale);
                    if (AudioMath.useFlagBit) {
                        targetVal |= 0x8000;
                    }
                    btService.writeParam(LookupTables.stepIds150[i] + j * 4, targetVal);
                    downloadNum++;
                }
            }
        }
        DebugLog.log(TAG, "setLocalEFXDownload count:" + downloadNum);
        if (downloadNum > 0) {
            btService.downloadParams(false);
        }
    }

    /**
     * Called from the timer thread; Message.obtain takes a message from the shared pool and the
     * handler delivers it on the main thread.
     */
    private synchronized void sendTimerMessage(int msg_what) {
        Message message = Message.obtain();
        message.what = msg_what;
        uiHandler.sendMessage(message);
    }

    /**
     * Copies from one source channel to the linked tracks on the general page and to the other EQ
     * channels; no page refresh is requested here.
     */
    private void applySoundAll(int from) {
        generalPage.syncLinkedTracks(from);
        eqPage.copyToOtherChannels(from);
    }

    /**
     * Each page is refreshed straight after its copy, so the values shown match the copied
     * parameters.
     */
    private void applySoundPair(int from, int to) {
        generalPage.copyTrackParams(from, to);
        generalPage.refreshAll();
        eqPage.copyBandSettings(from, to);
        eqPage.refreshAll();
    }

    /**
     * Switches the visible page to the one numbered uiPage. The numbers are: 0 main, 1 general, 2
     * equalizer, 3 crossover, 4 effects, 5 volume, 6 setting, 7 mixer, 9 radio, 10 USB and SD
     * player, 11 settings, 12 AUX, 13 BT, 14 RGB and 15 remote keys. Page 8 has no case and only
     * updates the bookkeeping at the end. A new page needs a case here, an entry in
     * onBackPressedAction and a place in the hide lists of the other cases.
     */
    private void switchUi() {
        DebugLog.log(TAG, "switchUI uiPage: " + uiPage + " uiPageOld: " + uiPageOld);
        // One transaction is opened per call; each branch commits it once, and a repeat request
        // for a page other than main leaves it uncommitted.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Requesting the page already in front does nothing unless that page is main, so a page's
        // refresh call is not repeated.
        if (uiPage != uiPageOld) {
            switch (uiPage) {
                case 0:
                    transaction.show(mainPage);
                    // When returning to main, only the pages tied to uiPageOld are hidden.
                    // uiPageOld must therefore always name the page that is currently in front.
                    switch (uiPageOld) {
                        case 1:
                            transaction.hide(generalPage);
                            transaction.hide(generalPage1);
                            transaction.commit();
                            break;
                        case 2:
                            transaction.hide(eqPage);
                            transaction.commit();
                            // Leaving the EQ page for main restores the portrait orientation that
                            // page 2 replaced with landscape.
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case 3:
                            transaction.hide(xoverPage);
                            transaction.hide(xoverPage1);
                            transaction.commit();
                            break;
                        case 4:
                            transaction.hide(efxPage);
                            transaction.commit();
                            break;
                        case 5:
                            transaction.hide(volumePage);
                            transaction.commit();
                            break;
                        case 6:
                            transaction.hide(settingPage);
                            transaction.commit();
                            break;
                        case 7:
                            transaction.hide(mixerPage);
                            transaction.commit();
                            break;
                        case 9:
                            transaction.hide(radioPage);
                            // Pages from 9 up commit with commitAllowingStateLoss, which does not
                            // throw when the activity has already saved its state, for example
                            // when a device report switches pages while the screen is in the
                            // background.
                            transaction.commitAllowingStateLoss();
                            break;
                        case 10:
                            transaction.hide(usbPage);
                            transaction.commitAllowingStateLoss();
                            break;
                        case 11:
                            transaction.hide(settingsPage);
                            transaction.commitAllowingStateLoss();
                            break;
                        case 12:
                            transaction.hide(auxPage);
                            transaction.commitAllowingStateLoss();
                            break;
                        case 13:
                            transaction.hide(btPage);
                            transaction.commitAllowingStateLoss();
                            break;
                        case 14:
                            transaction.hide(rgbPage);
                            transaction.commitAllowingStateLoss();
                            break;
                        case 15:
                            transaction.hide(switchPage);
                            transaction.commitAllowingStateLoss();
                            break;
                    }
                    mainPage.refreshEntries();
                    // The title bar reappears on main; the EQ page is the one that hides it.
                    titlebarPage.setLayoutVisible(true);
                    break;
                case 1:
                    // Volume levels 2, 20 and 23 select the second general page; every other level
                    // shows the first.
                    switch (SystemPara.getInstance().getVolumeLevel()) {
                        case 2:
                        case 20:
                        case 23:
                            transaction.show(generalPage1);
                            transaction.hide(generalPage);
                            break;
                        default:
                            transaction.show(generalPage);
                            transaction.hide(generalPage1);
                            break;
                    }
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commit();

                    generalPage.refreshAll();
                    generalPage1.refreshAll();
                    break;
                case 2:
                    transaction.show(eqPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commit();

                    // The EQ page requests landscape and hides the title bar; switchUi restores
                    // both only when leaving it for main or for pages 9, 10, 12 and 13.
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    titlebarPage.setLayoutVisible(false);
                    break;
                case 3:
                    // Five levels (2, 8, 15, 20 and 23) select the second crossover page, and only
                    // 2, 20 and 23 of them also show its warning; level 8, for example, shows
                    // xoverPage1 without the warning.
                    switch (SystemPara.getInstance().getVolumeLevel()) {
                        case 2:
                        case 8:
                        case 15:
                        case 20:
                        case 23:
                            transaction.show(xoverPage1);
                            transaction.hide(xoverPage);
                            transaction.hide(mainPage);
                            transaction.hide(volumePage);
                            transaction.hide(generalPage);
                            transaction.hide(generalPage1);
                            transaction.hide(eqPage);
                            transaction.hide(efxPage);
                            transaction.hide(radioPage);
                            transaction.hide(usbPage);
                            transaction.hide(settingsPage);
                            transaction.hide(auxPage);
                            transaction.hide(btPage);
                            transaction.hide(rgbPage);
                            transaction.hide(switchPage);
                            transaction.commit();
                            int volLevel = SystemPara.getInstance().getVolumeLevel();
                            if (volLevel == 2 || volLevel == 20 || volLevel == 23) {
                                xoverPage1.setWarningVisible(true);
                            } else {
                                xoverPage1.setWarningVisible(false);
                            }
                            break;
                        default:
                            transaction.show(xoverPage);
                            transaction.hide(xoverPage1);
                            transaction.hide(mainPage);
                            transaction.hide(volumePage);
                            transaction.hide(generalPage);
                            transaction.hide(generalPage1);
                            transaction.hide(eqPage);
                            transaction.hide(efxPage);
                            transaction.hide(radioPage);
                            transaction.hide(usbPage);
                            transaction.hide(settingsPage);
                            transaction.hide(auxPage);
                            transaction.hide(btPage);
                            transaction.hide(rgbPage);
                            transaction.hide(switchPage);
                            transaction.commit();
                            break;
                    }
                    // Both crossover pages are refreshed, whichever one is visible.
                    xoverPage.refresh();
                    xoverPage1.refreshAllValues();
                    break;
                case 4:
                    transaction.show(efxPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commit();

                    efxPage.updateView();
                    break;
                case 5:
                    transaction.show(volumePage);
                    transaction.hide(mainPage);
                    transaction.hide(settingPage);
                    transaction.hide(mixerPage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commit();

                    volumePage.refresh();
                    break;
                // Pages 6 and 7 hide only the main and volume pages. Every other page keeps
                // whatever state it already had.
                case 6:
                    transaction.show(settingPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.commit();

                    // Pushes the current callingMode, which may have changed on the main page or
                    // through a service report while this page was hidden.
                    settingPage.setCallingMode(callingMode);
                    settingPage.refresh();
                    break;
                case 7:
                    transaction.show(mixerPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.commit();

                    mixerPage.onOutputChanged(modeIndex);
                    break;
                case 9:
                    transaction.show(radioPage);
                    transaction.hide(mainPage);
                    transaction.hide(settingPage);
                    transaction.hide(mixerPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commitAllowingStateLoss();

                    // The same restore as the return to main, needed because a device mode report
                    // in switchMode can open pages 9, 10, 12 and 13 straight from the EQ page.
                    if (uiPageOld == 2) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        titlebarPage.setLayoutVisible(true);
                    }

                    radioPage.refreshDisplay();
                    break;
                case 10:
                    transaction.show(usbPage);
                    transaction.hide(mainPage);
                    transaction.hide(settingPage);
                    transaction.hide(mixerPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commitAllowingStateLoss();

                    if (uiPageOld == 2) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        titlebarPage.setLayoutVisible(true);
                    }

                    usbPage.clearDisplay();
                    break;
                case 11:
                    transaction.show(settingsPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commitAllowingStateLoss();

                    settingsPage.refresh();
                    break;
                case 12:
                    transaction.show(auxPage);
                    transaction.hide(mainPage);
                    transaction.hide(settingPage);
                    transaction.hide(mixerPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commitAllowingStateLoss();

                    if (uiPageOld == 2) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        titlebarPage.setLayoutVisible(true);
                    }
                    break;
                case 13:
                    transaction.show(btPage);
                    transaction.hide(mainPage);
                    transaction.hide(settingPage);
                    transaction.hide(mixerPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(rgbPage);
                    transaction.hide(switchPage);
                    transaction.commitAllowingStateLoss();

                    if (uiPageOld == 2) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        titlebarPage.setLayoutVisible(true);
                    }

                    // Refreshes the connection status on entry; handleTimerTick repeats this every
                    // fifth tick while the page stays in front.
                    btPage.updateConnection();
                    break;
                case 14:
                    transaction.show(rgbPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(switchPage);
                    transaction.commitAllowingStateLoss();

                    rgbPage.updateView();
                    break;
                case 15:
                    transaction.show(switchPage);
                    transaction.hide(mainPage);
                    transaction.hide(volumePage);
                    transaction.hide(generalPage);
                    transaction.hide(generalPage1);
                    transaction.hide(eqPage);
                    transaction.hide(efxPage);
                    transaction.hide(xoverPage);
                    transaction.hide(xoverPage1);
                    transaction.hide(radioPage);
                    transaction.hide(usbPage);
                    transaction.hide(settingsPage);
                    transaction.hide(auxPage);
                    transaction.hide(btPage);
                    transaction.hide(rgbPage);
                    transaction.commitAllowingStateLoss();

                    switchPage.updateMode();
                    break;
            }
            // The title bar's volume button is hidden only while the volume page itself is
            // showing.
            if (uiPage == 5) {
                titlebarPage.setPageVolVisible(false);
            } else {
                titlebarPage.setPageVolVisible(true);
            }
            // This bookkeeping runs only after a real change: uiPageSaved takes the page being
            // left. Example: going from 11 to 5 leaves uiPageSaved at 11 and uiPageOld at 5.
            uiPageSaved = uiPageOld;
            uiPageOld = uiPage;
        } else {//uiPage == uiPageOld
            // Reached on first setup and whenever main is requested while already in front; it
            // shows main and hides every other page, settingPage and mixerPage included.
            if (uiPage == 0) {//Main
                transaction.show(mainPage);
                transaction.hide(generalPage);
                transaction.hide(generalPage1);
                transaction.hide(eqPage);
                transaction.hide(settingPage);
                transaction.hide(mixerPage);
                transaction.hide(volumePage);
                transaction.hide(efxPage);
                transaction.hide(xoverPage);
                transaction.hide(xoverPage1);
                transaction.hide(radioPage);
                transaction.hide(usbPage);
                transaction.hide(settingsPage);
                transaction.hide(auxPage);
                transaction.hide(btPage);
                transaction.hide(rgbPage);
                transaction.hide(switchPage);
                transaction.commit();
            }
        }
    }

    /**
     * Gives the service start values through initParam: one composed value at rangeStart13[0],
     * another at the first defaultLevel entries of rangeStart27, a 0.0 gain at the first address
     * of pointsA, pointsB and pointsC, and eight fixed values in rangeStart51. It then clears the
     * suspended flag of channels 0 to defaultLevel - 1 and lets the EQ page set its own channel
     * defaults.
     */
    private void initDeviceParams() {
        int targetVal = AudioMath.composeValue(false, 0x6a);
        btService.initParam(LookupTables.rangeStart13[0], targetVal);
        targetVal = AudioMath.composeValue(false, 0x64);
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            btService.initParam(LookupTables.rangeStart27[i], targetVal);
        }
        targetVal = AudioMath.gainToRaw(0.0);
        btService.initParam(LookupTables.pointsA[0], targetVal);
        btService.initParam(LookupTables.pointsB[0], targetVal);
        btService.initParam(LookupTables.pointsC[0], targetVal);
        btService.initParam(LookupTables.rangeStart51[0], 6);
        btService.initParam(LookupTables.rangeStart51[1], 12);
        btService.initParam(LookupTables.rangeStart51[2], 15);
        btService.initParam(LookupTables.rangeStart51[3], 18);
        btService.initParam(LookupTables.rangeStart51[4], 22);
        btService.initParam(LookupTables.rangeStart51[5], 23);
        btService.initParam(LookupTables.rangeStart51[6], 0);
        btService.initParam(LookupTables.rangeStart51[7], 0);
        for (int i = 0; i < ParameterTables.defaultLevel; i++) {
            btService.setSuspended(i, false);
        }
        eqPage.initChannelDefaults();
    }

    /**
     * Created once with inputListener and shown under the same tag as the bind and loading
     * dialogs.
     */
    private void showInputDialog() {
        if (inputDialog == null) {
            inputDialog = new RouterDialog();
            inputDialog.setListener(inputListener);
        }
        if (!inputDialog.isAdded()) {
            inputDialog.show(getFragmentManager(), "dialog_style");
        }
    }

    private void dismissInputDialog() {
        if (inputDialog != null) {
            inputDialog.dismiss();
            inputDialog = null;
        }
    }

    private FilterDialogListener inputListener = new FilterDialogListener() {
        // Fills defaultBand items, each labelled by entry weights[i] - 1 of input_item when
        // defaultLevel is above 6, or of input_item_1 otherwise. Example: weights[0] = 3 gives
        // item 0 the third string. Each weight must be at least 1 and within the chosen array.
        public void onPrepareItems() {
            inputDialog.setTitle(getResources().getString(R.string.input_title));
            for (int i = 0; i < ParameterTables.defaultBand; i++) {
                if (ParameterTables.defaultLevel > 6) {
                    inputDialog.setItem(i, getResources().getStringArray(R.array.input_item)[ParameterTables.weights[i] - 1]);
                } else {
                    inputDialog.setItem(i, getResources().getStringArray(R.array.input_item_1)[ParameterTables.weights[i] - 1]);
                }
            }
        }

        public void onItemSelected(int res) {
            dismissInputDialog();
        }
    };

    /**
     * Enables or disables main entries 2, 3, 7 and 8 by volume level, then lays out the grid.
     * Levels 2, 8, 14, 15 and 20 enable 2, 7 and 8; for 2 and 20 entry 3 follows isSystemReady,
     * while 8, 14 and 15 leave it as it was. Unlisted levels only relayout. Example: level 16
     * enables 3 and 7 and disables 2 and 8.
     */
    public void updateMainEntries() {
        switch (SystemPara.getInstance().getVolumeLevel()) {
            case 8:
            case 15:
            case 20:
            case 14:
            case 2:
                if (SystemPara.getInstance().getVolumeLevel() == 2 || SystemPara.getInstance().getVolumeLevel() == 20) {
                    if (SystemPara.getInstance().isSystemReady()) {
                        mainPage.setEntryEnabled(3, true);
                    } else {
                        mainPage.setEntryEnabled(3, false);
                    }
                }
                mainPage.setEntryEnabled(2, true);
                mainPage.setEntryEnabled(7, true);
                mainPage.setEntryEnabled(8, true);
                mainPage.layoutMainGrid();
                break;
            case 1:
                mainPage.setEntryEnabled(3, true);
                mainPage.setEntryEnabled(2, true);
                mainPage.setEntryEnabled(7, true);
                mainPage.setEntryEnabled(8, false);
                mainPage.layoutMainGrid();
                break;
            case 23:
                mainPage.setEntryEnabled(3, false);
                mainPage.setEntryEnabled(2, false);
                mainPage.setEntryEnabled(7, true);
                mainPage.setEntryEnabled(8, true);
                mainPage.layoutMainGrid();
                break;
            case 12:
                mainPage.setEntryEnabled(3, true);
                mainPage.setEntryEnabled(2, true);
                mainPage.setEntryEnabled(7, false);
                mainPage.setEntryEnabled(8, false);
                mainPage.layoutMainGrid();
                break;
            case 16:
                mainPage.setEntryEnabled(3, true);
                mainPage.setEntryEnabled(2, false);
                mainPage.setEntryEnabled(7, true);
                mainPage.setEntryEnabled(8, false);
                mainPage.layoutMainGrid();
                break;
            case 4:
                mainPage.setEntryEnabled(3, true);
                mainPage.setEntryEnabled(2, false);
                mainPage.setEntryEnabled(7, false);
                mainPage.setEntryEnabled(8, false);
                mainPage.layoutMainGrid();
                break;
            default:
                mainPage.layoutMainGrid();
                break;
        }
    }

    /**
     * Runs on the main thread through the receive listener set in onCreate. The frame holds the
     * kind code in entry 2, the payload length in entry 3 and the payload from entry 4, each
     * masked to 0 to 255; a frame whose kind differs from the keyword passed in is dropped.
     * msg_para[0] is the message code and msg_para[1] and [2] its arguments; the code may switch
     * modes before the matching page is refreshed.
     */
    public void onDataReceived(MessageKind keyword, int[] param) {
        MessageKind messageKind = MessageKind.fromCode(param[2] & 0xFF);
        DebugLog.log(TAG, "dataRecv keyword: " + keyword + " keyword_1: " + messageKind);
        if (messageKind != keyword) {
            DebugLog.log(TAG, "##################### dataRecv keyword != keyword_1 #############################");
            return;
        }

        int length = param[3] & 0xFF;
        // A fixed 256 entries cover any one-byte length; entries past the length stay 0, which
        // later reads of msg_para[1] or [2] see. param must hold length + 4 entries.
        int[] msg_para = new int[256];
        for (int i = 0; i < length; i++) {
            msg_para[i] = param[i + 4] & 0xff;
        }

        int msg_code_1 = msg_para[0];
        // An app-version message refreshes the main entries and answers with a time frame.
        if (msg_code_1 == MsgCode.MSG_APP_VER.getValue()) {
            updateMainEntries();
            messageBus.sendPacket(MessageBuilder.buildTimeFrame());
        }
        if (keyword == MessageKind.DISPLAY) {
            mainPage.refreshEntries();
        } else {
            // Codes from MSG_SYS_IDLE to MSG_SYS_DAB, except RGB, switch modes only in ORDER
            // messages; MSG_APP_ACC_1 switches in any message that is not DISPLAY.
            if (msg_code_1 >= MsgCode.MSG_SYS_IDLE.getValue()
                    && msg_code_1 <= MsgCode.MSG_SYS_DAB.getValue()
                    && msg_code_1 != MsgCode.MSG_SYS_RGB.getValue()
                    && keyword == MessageKind.ORDER) {
                switchMode(MsgCode.fromValue(msg_para[0]));
            } else if (msg_code_1 == MsgCode.MSG_APP_ACC_1.getValue()) {
                switchMode(MsgCode.fromValue(msg_para[0]));
            }
        }

        // The range tests depend on the MsgCode values being ordered as the comparisons assume.
        if (keyword == MessageKind.ORDER) {
            if ((msg_code_1 >= MsgCode.MSG_RADIO_M1.getValue()
                    && msg_code_1 <= MsgCode.MSG_RCSP_RADIO_TP.getValue())) {
                DebugLog.log(TAG, "Radio v1: " + msg_code_1);
                radioPage.refreshDisplay();
            } else if ((msg_code_1 == MsgCode.MSG_SYS_RGB.getValue()
                    || msg_code_1 == MsgCode.MSG_SETTING_ONE_LED.getValue())) {
                rgbPage.updateView();
            } else if ((msg_code_1 >= MsgCode.MSG_SETTING_EQ_OFF.getValue()
                    && msg_code_1 <= MsgCode.MSG_SETTING_EQ_USER.getValue()) ||
                    msg_code_1 == MsgCode.MSG_SETTING_EQ_BASS.getValue()) {
                eqPage.refreshEfxChecks();
                efxPage.refresh();
            } else if ((msg_code_1 >= MsgCode.MSG_MUSIC_0.getValue()
                    && msg_code_1 <= MsgCode.MSG_MUSIC_ID3_ALBUM.getValue())
                    || (msg_code_1 >= MsgCode.MSG_MUSIC_ID3_FILE_NAME_JL.getValue()
                        && msg_code_1 <= MsgCode.MSG_MUSIC_ID3_ALBUM_JL.getValue())) {
                // Music and tag messages go to the BT page when the last mode set by switchMode
                // was BT (13), and to the USB/SD player page otherwise, including before any mode
                // has been set.
                if (lastPage == 13) {
                    btPage.onMessage(keyword, MsgCode.fromValue(msg_para[0]));
                } else {
                    usbPage.onMessage(keyword, MsgCode.fromValue(msg_para[0]));
                }
            } else if ((msg_code_1 >= MsgCode.MSG_DAB_BAND.getValue()
                    && msg_code_1 <= MsgCode.MSG_DAB_CURR_ID.getValue())) {

            } else if (msg_code_1 == MsgCode.MSG_APP_DSP.getValue()) {
                // msg_para[1] selects which pages refresh. Sub-codes 9 and 28 refresh both the
                // effects and the crossover page, and 12 also passes msg_para[2] to the delay
                // dialog and the second general page; unlisted sub-codes refresh nothing.
                switch (msg_para[1]) {
                    case 0:
                    case 4:
                    case 5:
                    case 9:
                    case 10:
                    case 26:
                    case 28:
                        efxPage.updateView();
                        if (msg_para[1] == 9 || msg_para[1] == 28) {
                            xoverPage.refresh();
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 15:
                    case 18:
                    case 19:
                    case 20:
                    case 29:
                    case 30:
                        xoverPage.refresh();
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 25:
                        // Delay mode 0 is set before the refresh here, while balance and fade
                        // messages further down set mode 1.
                        generalPage.setDelayMode(0);
                        generalPage.refreshAll();
                        generalPage1.refreshAll();
                        if (msg_para[1] == 12) {
                            generalPage.refreshDelayDialog(msg_para[2]);
                            generalPage1.onTrackChanged(msg_para[2]);
                        }
                        break;
                    case 16:
                        volumePage.refresh();
                        xoverPage.refresh();
                        break;
                }
            } else if (msg_code_1 == MsgCode.MSG_APP_SETTING.getValue()) {
                // Sub-codes 0 to 9, 12 and 13 refresh the settings page and 14 the effects page;
                // 10, 11 and any others are ignored.
                switch (msg_para[1]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 12:
                    case 13:
                        settingsPage.refresh();
                        break;
                    case 14:
                        efxPage.updateView();
                        break;
                }
            } else if (msg_code_1 == MsgCode.MSG_APP_XOVER.getValue()) {
                xoverPage1.refreshAllValues();
            } else if ((msg_code_1 == MsgCode.MSG_SETTING_VOL.getValue()
                    || msg_code_1 == MsgCode.MSG_SETTING_TRE.getValue()
                    || msg_code_1 == MsgCode.MSG_SETTING_MID.getValue()
                    || msg_code_1 == MsgCode.MSG_SETTING_BASS.getValue())) {
                volumePage.refresh();
            } else if ((msg_code_1 == MsgCode.MSG_SETTING_BAL.getValue()
                    || msg_code_1 == MsgCode.MSG_SETTING_FAD.getValue())) {
                generalPage.setDelayMode(1);
                generalPage.refreshAll();
            } else if (msg_code_1 == MsgCode.MSG_APP_EQ_USER_40.getValue()) {
                // The band index from the message is set before the EQ page redraws.
                eqPage.setBandIndex(msg_para[1]);
                eqPage.refreshAll();
            } else if (msg_code_1 == MsgCode.MSG_RCSP_BT_CONNECT.getValue()) {
                DebugLog.log(TAG, "MSG_RCSP_BT_CONNECT: btFragment.updateUi");
                btPage.updateConnection();
            }
        } else if (keyword == MessageKind.SWC) {
            // Codes 1 to 4 each call one remote key page method; other codes are ignored.
            switch (msg_code_1) {
                case 1:
                    switchPage.onKeysDownloaded();
                    break;
                case 2:
                    switchPage.onKeysDeleted();
                    break;
                case 3:
                    switchPage.onStudyResult();
                    break;
                case 4:
                    switchPage.updateMode();
                    break;
            }
        }
    }

    /**
     * MSG_SYS_IDLE marks the device idle, jumps to main and, one second later, disconnects and
     * clears the connected indicator; any other code clears idle first. Source codes then select
     * the matching main entry and page and record lastPage. MSG_SYS_RGB only sets uiPage without
     * calling switchUi, so the RGB page appears on the next switchUi call. MSG_APP_ACC_1
     * disconnects at once.
     */
    public void switchMode(MsgCode status_code) {
        DebugLog.log(TAG, "MainActivity->switchMode->line577 order :" + status_code);
        if (status_code == MsgCode.MSG_SYS_IDLE) {
            sysIdle = true;
            uiPage = 0;
            switchUi();
            uiHandler.postDelayed(new Runnable() {

                public void run() {
                    btService.disconnect();
                    toaster.show(getResources().getString(R.string.dev_disconnected));
                    titlebarPage.setDevConnected(false);
                    dismissLoadingDialog();
                }
            }, 1000);
        } else {
            sysIdle = false;
        }

        switch (status_code) {
            case MSG_APP_ACC_1:
                btService.disconnect();
                toaster.show(getResources().getString(R.string.dev_disconnected));
                titlebarPage.setDevConnected(false);
                dismissLoadingDialog();
                break;
            case MSG_SYS_BT:
                mainPage.setSelectedEntry(4);
                uiPage = 13;
                switchUi();
                titlebarPage.setModeText(getResources().getString(R.string.main_entry_bt));
                lastPage = 13;
                break;
            case MSG_SYS_RGB:
                mainPage.setSelectedEntry(7);
                uiPage = 14;
                break;
            case MSG_SYS_USB:
                mainPage.setSelectedEntry(1);
                uiPage = 10;
                switchUi();
                titlebarPage.setModeText(getResources().getString(R.string.main_entry_usb));
                lastPage = 10;
                break;
            case MSG_SYS_AUX_IN:
                mainPage.setSelectedEntry(3);
                uiPage = 12;
                switchUi();
                titlebarPage.setModeText(getResources().getString(R.string.main_entry_aux));
                lastPage = 12;
                break;
            case MSG_SYS_RADIO:
                mainPage.setSelectedEntry(0);
                uiPage = 9;
                switchUi();
                titlebarPage.setModeText(getResources().getString(R.string.main_entry_radio));
                lastPage = 9;
                break;
            case MSG_SYS_SD:
                mainPage.setSelectedEntry(2);
                uiPage = 10;
                switchUi();
                titlebarPage.setModeText(getResources().getString(R.string.main_entry_sd));
                lastPage = 10;
                break;
            default:
        }

    }

    /**
     * Picks the best enabled provider for coarse, low-power fixes, then requires fine or coarse
     * location permission; without either it logs and returns without asking for it. A known last
     * location opens a geo map view at once, otherwise the first update does. Any exception in
     * between ends in a location-unavailable toast.
     */
    public void openLocation() {
        //1.获取位置管理器
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        final String provider = locationManager.getBestProvider(criteria, true);

        // Either permission is enough to continue.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.log(null, "没有权限");
            return;
        }

        try {
            //2.获取上次的位置，一般第一次运行，此值为null
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                // Asks for updates at most every 5 s or 10 m. The listener removes itself after
                // the first fix, so the map opens once; a later tap replaces it.
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationManager.requestLocationUpdates(provider, 5 * 1000, 10, locationListener = new LocationListener() {
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        // Builds a URI of the form geo:10.0,20.0 from the fix; any app that
                        // handles ACTION_VIEW for it may open.
                        Uri gmmIntentUri = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                        locationManager.removeUpdates(this);
                    }
                });
            } else {
                Uri gmmIntentUri = Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            toaster.show(getResources().getString(R.string.location_unavailable));
        }

    }

    /**
     * Runs every 200 ms on the main thread. Each SystemPara flag is cleared before its frame is
     * sent, so several changes between ticks go out once with the latest value, and a change after
     * the send sets the flag again for a later tick. High, mid, low, volume and key mode can all
     * go in one tick; balance and fade take alternate ticks.
     */
    private void handleTimerTick() {
        if (SystemPara.getInstance().highPending) {
            SystemPara.getInstance().highPending = false;
            messageBus.sendPacket(MessageBuilder.buildFrame100(SystemPara.getInstance().getLevelSet().getHigh()));
        }
        if (SystemPara.getInstance().midPending) {
            SystemPara.getInstance().midPending = false;
            messageBus.sendPacket(MessageBuilder.buildFrame115(SystemPara.getInstance().getLevelSet().getMid()));
        }
        if (SystemPara.getInstance().lowPending) {
            SystemPara.getInstance().lowPending = false;
            messageBus.sendPacket(MessageBuilder.buildFrame99(SystemPara.getInstance().getLevelSet().getLow()));
        }
        if (SystemPara.getInstance().volumePending) {
            SystemPara.getInstance().volumePending = false;
            messageBus.sendPacket(MessageBuilder.buildSourceFrame(MsgCode.MSG_SETTING_VOL, SystemPara.getInstance().volume));
        }
        if (SystemPara.getInstance().keyModePending) {
            SystemPara.getInstance().keyModePending = false;
            messageBus.sendPacket(MessageBuilder.buildFrame240(SystemPara.getInstance().keyMode));
        }
        // alternate between the two pending updates on every tick
        flashToggle ^= true;
        if (flashToggle) {
            if (SystemPara.getInstance().balancePending) {
                SystemPara.getInstance().balancePending = false;
                // Balance sends volumeMaxSteps and fade sends volumeMinSteps; a flag raised on the
                // other side's tick waits one more tick of 200 ms.
                messageBus.sendPacket(MessageBuilder.buildFrame101(SystemPara.getInstance().volumeMaxSteps));
            }
        } else {
            if (SystemPara.getInstance().fadePending) {
                SystemPara.getInstance().fadePending = false;
                messageBus.sendPacket(MessageBuilder.buildFrame102(SystemPara.getInstance().volumeMinSteps));
            }
        }

        tickCount++;
        // Five ticks of 200 ms give about one second between BT page refreshes.
        if (tickCount >= 5) {
            tickCount = 0;
            if (uiPage == 13) {
                btPage.updateConnection();
            }
        }
    }

    /**
     * A second call while running does nothing. A call after stopTimerThread starts a new thread
     * even if the old one is still asleep; the old one then finds it is no longer timerThread and
     * exits.
     */
    private void startTimerThread() {
        if (!timerRunning) {
            DebugLog.log(TAG, "timerReadThreadStart");
            timerRunning = true;
            timerThread = new TimerReadThread();
            timerThread.start();
        }
    }

    /**
     * Only clears the flag; the thread leaves its loop after its current sleep, and a tick already
     * queued on uiHandler still runs unless the handler is cleared.
     */
    private void stopTimerThread() {
        DebugLog.log(TAG, "timerReadThreadStop");
        timerRunning = false;
    }

    private void dismissBindDialog() {
        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }
    }

    /**
     * Created once with bindListener and made non-cancelable; a device selection closes it through
     * bindListener.
     */
    private void showBindDialog() {
        if (bindDialog == null) {
            bindDialog = new BindDialog(this);
            bindDialog.setListener(bindListener);
            bindDialog.setCancelable(false);
        }
        if (!bindDialog.isAdded()) {
            bindDialog.show(getFragmentManager(), "dialog_style");
        }
    }

    /**
     * Closes and clears loadingDialog. Does nothing when it is already null.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Common end of the connect, reload and download paths: it restarts the timer and sets the
     * connected indicator.
     */
    private void onDeviceReady() {
        startTimerThread();
        titlebarPage.setDevConnected(true);
    }

    /**
     * Skipped entirely while paused, so a callback arriving then shows nothing and later progress
     * updates find no dialog. Otherwise the dialog is reused, and its text is replaced and its
     * animation restarted on every call.
     */
    private void showLoadingDialog(String text) {
        if (!paused) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isAdded()) {
                loadingDialog.show(getFragmentManager(), "dialog_style");
            }
            loadingDialog.setText(text);
            loadingDialog.startLoading();
        }
    }

    //***********************************************Generic_Code**************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the connector, which handles only request code 1.
        btConnector.onBtEnableResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Landscape on the EQ page rebuilds its chart 200 ms later; portrait clears the main grid and
     * rebuilds the entries 600 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.log(TAG, "APP横屏处理");
            if (uiPage == 2) {
                uiHandler.postDelayed(new Runnable() {

                    public void run() {
                        eqPage.resetChart();
                        eqPage.refreshAll();
                    }
                }, 200);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DebugLog.log(TAG, "APP竖屏处理");
            mainPage.clearGrid();
            uiHandler.postDelayed(new Runnable() {

                public void run() {
                    updateMainEntries();
                }
            }, 600);
        }

        int i = newConfig.hardKeyboardHidden;
    }

    /**
     * Order matters: pages are built and given their listeners, added in one transaction, then the
     * toaster and connector are created and the service bind is requested, and only then are
     * incoming packets hooked up. onServiceConnected calls into these pages and the toaster, so
     * they must exist before bindBtService.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DebugLog.log(TAG, "onCreate");

        // A landscape request present at creation is turned back to portrait; the EQ page is the
        // only place that requests landscape later.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            DebugLog.log(TAG, "APP横屏!");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        titlebarPage = new TitleBarFragment();
        titlebarPage.setListener(titlebarListener);

        mainPage = new MainFragment();
        mainPage.setListener(mainEntryListener);

        generalPage = new GeneralFragment();
        generalPage.setListener(generalListener);
        generalPage1 = new GeneralFragment2();
        generalPage1.setListener(generalListener1);

        eqPage = new EqualizerFragment();
        eqPage.setListener(eqListener);

        settingPage = new SettingPage();
        settingPage.setListener(settingListener);

        mixerPage = new MixerFragment();
        mixerPage.setListener(mixerListener);

        volumePage = new VolumeFragment();
        volumePage.setListener(volumeListener);

        efxPage = new EfxFragment();
        xoverPage = new XoverFragment();
        xoverPage1 = new CrossoverFragment();
        radioPage = new RadioFragment();
        usbPage = new UsbPlayerFragment();
        settingsPage = new SettingsPage();
        auxPage = new AuxFragment();
        btPage = new BtFragment();
        rgbPage = new RgbFragment();
        switchPage = new RemoteKeyFragment();

        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // The title bar, main, both general pages and the EQ page are added as they are. Every
        // other page is added and then hidden in the same transaction.
        transaction.add(R.id.layout_titlebar, titlebarPage);
        transaction.add(R.id.layout_main, mainPage);
        // The general and EQ pages start visible; the first switchUi call from onServiceConnected
        // hides them behind main.
        transaction.add(R.id.layout_general, generalPage);
        transaction.add(R.id.layout_general_1, generalPage1);
        transaction.add(R.id.layout_eq, eqPage);

        transaction.add(R.id.layout_setting, settingPage).hide(settingPage);
        transaction.add(R.id.layout_mixer, mixerPage).hide(mixerPage);
        transaction.add(R.id.layout_vol_all, volumePage).hide(volumePage);
        transaction.add(R.id.layout_efx, efxPage).hide(efxPage);
        transaction.add(R.id.layout_xover, xoverPage).hide(xoverPage);
        transaction.add(R.id.layout_xover_1, xoverPage1).hide(xoverPage1);
        transaction.add(R.id.layout_radio, radioPage).hide(radioPage);
        transaction.add(R.id.layout_usb, usbPage).hide(usbPage);
        transaction.add(R.id.layout_settings, settingsPage).hide(settingsPage);
        transaction.add(R.id.layout_aux, auxPage).hide(auxPage);
        transaction.add(R.id.layout_bt, btPage).hide(btPage);
        transaction.add(R.id.layout_rgb, rgbPage).hide(rgbPage);
        transaction.add(R.id.layout_swi, switchPage).hide(switchPage);
        transaction.commit();

        toaster = new ToastHelper(this);
        btConnector = new BtConnector(this);
        btConnector.bindBtService();
        // Frames are moved to the main thread before onDataReceived runs, because it touches
        // fragments and dialogs.
        messageBus.setPacketReceiveListener(new TracerCallback() {
            public void onResult(MessageKind kind, int[] data) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        onDataReceived(kind, data);
                    }
                });
            }
        });
        Startup.init(this);
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Back is always consumed and never reaches the default handling, so the activity closes only
     * through the exit confirmation shown from main.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onPause() {
        logPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2560 is handled; each permission is logged with its grant result.
        if (requestCode == 2560 && grantResults != null && permissions != null) {
            for (int i = 0; i < grantResults.length; i++) {
                DebugLog.log(TAG, String.format("permissions[%d]: ", i) + permissions[i] + String.format(" grantResults: %d", grantResults[i]));
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    int grantResult = grantResults[i];
                }
            }
        }
    }

    protected void onResume() {
        super.onResume();
        logResume();
    }

    @SuppressWarnings("ConstantConditions")
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onStart() {
        super.onStart();
        logStart();
    }

    protected void onStop() {
        logStop();
        super.onStop();
    }
}

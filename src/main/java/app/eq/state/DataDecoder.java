/*
 * Reassembles framed packets from an incoming byte stream and writes what they carry into the
 * shared SystemPara state. receiveData appends bytes to a receive buffer. parseBuffer finds the
 * 0xff 0xfe header, waits until the length byte plus six bytes have arrived, checks a 16-bit sum
 * and hands each good frame to handlePacket. handlePacket copies the frame into the payload and
 * packet arrays and routes on the kind byte and the first data byte to decoder methods, which set
 * SystemPara fields and, for some settings, fire the registered callbacks; after decoding, the
 * receive listener gets the frame. The decoders all read the shared payload and size fields, so
 * they only give valid results while handlePacket is processing the current frame; outgoing bytes
 * go through sendPacket to the send listener.
 */
package app.eq.state;

import android.annotation.SuppressLint;

import app.callback.ByteCallback;
import app.callback.CancelCallback;
import app.callback.CompleteCallback;
import app.callback.DismissCallback;
import app.callback.TimeoutCallback;
import app.callback.TracerCallback;
import app.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/*
 * 数据解码类
 *
 * */
public class DataDecoder {

    /**
     * Log tag passed to DebugLog by the decoders and the SWC branch.
     */
    final static String TAG = "b";

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * object to another thread.
     */
    private static volatile DataDecoder instance = null;
    /**
     * The shared state object that every decoder writes into; it is fetched once when the
     * singleton is built.
     */
    SystemPara deviceState = SystemPara.getInstance();
    /**
     * Extensions that getChineseString2 searches for in a decoded name, tried in this array order
     * and not by position in the text; the first one found ends the name, and anything after it is
     * dropped.
     */
    private final String mediaExtensions[] = new String[]{".vqf", ".aiff", ".au", ".aac+", ".m4a", ".ogg", ".mid", ".ape", ".flac", ".vqf", ".mp3pro", ".aac", ".asf", ".md", ".cd", ".ra", ".mod", ".wav", ".wma", ".mp3", ".mp4", ".wmv", ".asf", ".asx", ".rm", ".rmvb", ".mpg", ".mpeg", ".mpe", ".3gp", ".mov", ".m4v", ".avi", ".dat", ".mkv", ".flv", ".vob", ".dat"};
    /**
     * These four callbacks are fired from decodeDspInfo and decodeEqUser after a setting changes;
     * no setter for them appears here, so they stay null unless assigned elsewhere, and each call
     * is guarded by a null check.
     */
    private DismissCallback eqListener;
    private CancelCallback soundListener;
    private CompleteCallback dspListener;
    private TimeoutCallback displayListener;

    /**
     * Private so that getInstance is the only way to obtain the decoder.
     */
    private DataDecoder() {
    }

    /**
     * Holds the frame's data section starting at byte 4, so payload[0] is the order code and
     * payload[1] onward are its arguments; entries past size keep values from earlier frames.
     */
    private int payload[] = new int[1024];    // 解码后的 data
    /**
     * Whole current frame as unsigned ints; this same array is handed to the receive listener for
     * every frame and is overwritten by the next one.
     */
    private int packet[] = new int[1024];    // 解码后的 packet

    /**
     * Length byte of the current frame, copied from byte 3; the text readers use it to know how
     * many payload entries are valid.
     */
    private int size = 0;            // 数据长度
    /**
     * Receive buffer for bytes that are not yet parsed; parseBuffer keeps an unfinished frame at
     * index 0 between calls.
     */
    byte buffer[] = new byte[10240];    // 接收缓存
    /**
     * Count of valid bytes at the start of buffer; receiveData appends at this offset.
     */
    int bufferSize = 0;                // 缓存中已有的字节数
    /**
     * Data length of the frame being assembled, or 0 while no header has been accepted; while it
     * is non-zero the header search is skipped.
     */
    int packetLength = 0;            // 当前数据包的数据长度
    private ByteCallback packetSendListener; // 发送包监听

    private TracerCallback packetReceiveListener; // 接收包监听

    /**
     * Formats bytes from offset up to, but not including, index size as two-digit hex values, each
     * followed by a space; used only to build log text.
     */
    private String toHexString(byte src[], int offset, int size) {
        String hexString = "";
        byte value;
        for (int i = offset; i < size; i++) {
            value = src[i];
            hexString += String.format("%02x", value) + " ";
        }
        return hexString;
    }

    // 校验checksum的正确性
    private boolean verifyChecksum(byte buf[], int len) {
        // The checksum is the sum of every byte from index 4 up to the two trailing bytes, kept to
        // 16 bits. It is compared with those two bytes read high byte first. For example, ff fe 01
        // 02 10 20 00 30 gives a sum of 0x10 + 0x20 = 0x30, which matches 0x0030.
        synchronized (this) {
            // The & 0x0ff makes each signed byte unsigned before the high byte is scaled by 256.
            int expect = (buf[len - 2] & 0x0ff) * 256 + (buf[len - 1] & 0x0ff);
            int checksum = 0;
            for (int i = 4; i < len - 2; i++) // 从第4字节累加到校验位之前
                checksum += (buf[i] & 0x0ff);

            // Masking drops any carry above 16 bits, so a sum of 0x1002A compares as 0x002A.
            checksum = (checksum & 0x0ffff);
            return (checksum == expect);
        }
    }


    // 过滤出一个完整的数据包
    // buffer 进来是时刻收到的字节
    // 出来是校验成功的单个 packet 数据
    private synchronized void parseBuffer() {
        // Called after each append and again by itself after each complete frame. Every pass moves
        // the first complete frame out of the buffer or clears the buffer, so a single receive can
        // yield several frames.
        int i = 0;
        int pos = -1;
        // 前两个字节 0xff 0xfe  是数据包的头
        for (i = 0; i < bufferSize - 1; i++) {
            // The header is only searched for while packetLength is 0; once a length is accepted,
            // the partial frame is already at index 0 and later bytes are just waited for.
            if (buffer[i] == (byte) 0xff && buffer[i + 1] == (byte) 0xfe
                    && packetLength == 0) {
                pos = i;// 找到 数据包头
                break; //说明新包的开始
            }
        }

    /*
     *完整的一个数据包不一定完整的出现在同一次接收中
     *可能分多次才填充完整，我们要获取这一个完整的数据包
     */

        // 移除数据包之前的垃圾数据
        if (pos >= 0) {
            // Shifts the frame to index 0 so that byte 3 and the checksum offsets line up. If no
            // header is found, the bytes stay where they are.
            bufferSize -= pos;
            System.arraycopy(buffer, pos, buffer, 0, bufferSize);
        }
        // 不足6字节时等待更多数据
        if (bufferSize < 6) return;

        // The length is read only once per frame, so later calls that carry the rest of it reuse
        // the stored value.
        if (packetLength == 0)
            packetLength = (buffer[3] & 0xff);    // 第3字节为数据长度
        // For example, a length byte of 2 needs 8 bytes in total: header, kind and length, then
        // the two data bytes, then the two checksum bytes.
        if (packetLength > 0 && bufferSize >= packetLength + 6)// 包含前面四位，后面两位，共6字节
        {
            // 直接检查整包数据的checkSum
            if (verifyChecksum(buffer, packetLength + 6)) {
                // A separate copy is passed on because the shift below reuses buffer for the bytes
                // that follow.
                byte tempBuf[] = new byte[packetLength + 6];
                System.arraycopy(buffer, 0, tempBuf, 0, packetLength + 6);
                handlePacket(tempBuf);    // 处理完整的数据包

                // Only the bytes of the handled frame are removed; any bytes already received for
                // the next frame move to index 0.
                bufferSize -= (packetLength + 6);
                System.arraycopy(buffer, packetLength + 6, buffer, 0,
                        bufferSize);
            } else
                bufferSize = 0; // checkSum is wrong, clear

            // Reset before the recursive call so that the header search runs again on the
            // remaining bytes.
            packetLength = 0;
            parseBuffer(); // the rest may hold the next packet
        }
    }

    /**
     * Byte 2 is the message kind, byte 3 the data length and byte 4 the order code. The kind
     * chooses the branch; for ORDER frames the order code is matched against ranges of MsgCode
     * values to pick a decoder, and any code not caught falls through to decodeSystemInfo2.
     */
    private synchronized void handlePacket(byte[] buf) {
            /*
            注意：把buffer中的packet数据提取出来
			先转换为unsignedByte格式
		 	*/

        String logString = "收到数据包： packet " + toHexString(buf, 0, buf.length);
        // MessageKind.fromCode and MsgCode.fromValue are computed for every frame, although only
        // the ORDER path uses the order code to choose a decoder.
        MessageKind keyword = MessageKind.fromCode(buf[2] & 0xff);
        MsgCode order = MsgCode.fromValue(buf[4] & 0xff);
        if (keyword == MessageKind.ORDER)
            logString = "收到数据包：" + "key:" + keyword.name() + String.format(" 0x%02x %d", keyword.getCode(), keyword.getCode()) + " order:" + order.name() + String.format(" 0x%02x %d", order.getValue(), order.getValue()) + " 数据:" + toHexString(buf, 5, buf.length - 2);
        // The length is copied into the size field here because the text readers and the display
        // bit decoder check size rather than the frame.
        size = (buf[3] & 0x0ff);

        // Copies exactly size data bytes, so payload[0] is frame byte 4, the same byte read as the
        // order code above.
        for (int i = 0; i < size; i++) {
            payload[i] = buf[i + 4] & 0x0ff;    // 跳过前4字节的包头、类型和长度
        }
        for (int i = 0; i < buf.length; i++) {
            packet[i] = buf[i] & 0x0ff;    // 整包转为无符号值
        }

        if (keyword == MessageKind.ORDER) {
            // The range checks depend on the numeric order of the MsgCode values, so adding or
            // renumbering a code can move it into a different decoder.
            if (payload[0] >= MsgCode.MSG_RADIO_M1.getValue() && payload[0] <= MsgCode.MSG_RCSP_RADIO_TP.getValue())
                decodeRadioInfo2();
            else if (payload[0] >= MsgCode.MSG_SETTING_BASS.getValue() && payload[0] <= MsgCode.MSG_SETTING_EQ_USER.getValue())
                decodeSettingInfo();
            else if (payload[0] == MsgCode.MSG_SETTING_MID.getValue()) {
                // The MID setting is kept in the same level set as bass and treble, which
                // decodeSettingInfo fills.
                this.deviceState.getLevelSet().setMid(this.payload[1]);
            } else if (payload[0] == MsgCode.MSG_SETTING_EQ_BASS.getValue()) {
                // The EQ_BASS code stores a fixed count of 7, in the same way that the other EQ
                // preset codes in decodeSettingInfo store fixed counts.
                this.deviceState.setSourceCount(7);
            } else if ((payload[0] >= MsgCode.MSG_MUSIC_0.getValue() && payload[0] <= MsgCode.MSG_MUSIC_ID3_ALBUM.getValue()) || (payload[0] >= MsgCode.MSG_MUSIC_ID3_FILE_NAME_JL.getValue() && payload[0] <= MsgCode.MSG_MUSIC_ID3_ALBUM_JL.getValue()))
                decodeMusicInfo2();
            else if (payload[0] >= MsgCode.MSG_DAB_BAND.getValue() && payload[0] <= MsgCode.MSG_DAB_CURR_ID.getValue())
                decodeDabInfo2();
            else if (payload[0] == MsgCode.MSG_APP_DSP.getValue()) {
                decodeDspInfo();
            } else if (payload[0] == MsgCode.MSG_APP_SETTING.getValue()) {
                decodeAppSetting();
            } else if (payload[0] == MsgCode.MSG_APP_XOVER.getValue()) {

                decodeAppXover();

            } else if (payload[0] == MsgCode.MSG_APP_EQ_USER_40.getValue()) {
                decodeEqUser();
            } else
                decodeSystemInfo2(keyword.getCode());

        } else if (keyword == MessageKind.STATUS || keyword == MessageKind.DISPLAY) {
            decodeSystemInfo2(keyword.getCode());
        } else if (keyword == MessageKind.SWC) {
            // SWC frames are decoded inline: payload[0] is a sub-command and the following bytes
            // are its arguments.
            DebugLog.log(TAG, String.format("keyword == DataSet.KEYWORD.SWC: %02x, %02x, %02x", payload[0], payload[1], payload[2], payload[3]));
            // Sub-command 4 stores payload[1] as the current mode; sub-command 3 stores index and
            // cursor only when payload[1] is 1, and any other sub-command changes no state.
            if (payload[0] == 0x04) {
                deviceState.currentMode = payload[1];
            } else if (payload[0] == 0x03) {
                if (payload[1] == 1) {
                    deviceState.backupIndex = payload[2];
                    deviceState.cursorPos = payload[3];
                }
            }
        }

        // Runs after the decoders, so a listener that reads SystemPara already sees the values
        // from this frame.
        if (packetReceiveListener != null) {
            packetReceiveListener.onResult(keyword, packet);
        }
    }

    /**
     * payload[1] selects which SystemPara field gets payload[2]; values with no case, such as 10
     * or anything above 14, are ignored.
     */
    private void decodeAppSetting() {
        String log;
        log = "decodeAPP data[1] = " + payload[1] + " data[2] = " + payload[2];
        // The log string built above is only assigned and never output.
        switch (payload[1]) {
            case 0:
                deviceState.selDelaySource = payload[2];
                break;
            case 1:
                deviceState.rds = payload[2];
                break;
            case 2:
                deviceState.loudMode = payload[2];
                break;
            case 3:
                deviceState.bassActive = payload[2];
                break;
            case 4:
                deviceState.toneGroup = payload[2];
                break;
            case 5:
                deviceState.midActive = payload[2];
                break;
            case 6:
                deviceState.trbActive = payload[2];
                break;
            case 7:
                deviceState.subActive = payload[2];
                break;
            case 8:
                deviceState.audioMode = payload[2];
                break;
            case 9:
                deviceState.peq = payload[2];
                break;
            case 11:
                deviceState.eqFilter = payload[2];
                break;
            case 12:
                deviceState.xlevel = payload[2];
                break;
            case 13:
                deviceState.inputMode = payload[2];
                break;
            case 14:
                deviceState.brightness = payload[2];
                break;
        }

    }

    /**
     * payload[1] is a slot number that maps into one of three tables, and payload[2] is the value.
     * Slot 0 is the error code, slots 1 to 16 fill timeTable, slots 17 to 31 and 53 to 56 fill
     * scaleTable, and slots 32 to 52 fill freqTable.
     */
    private void decodeAppXover() {
        String log;
        log = "decodeAPPXOver data[1] = " + payload[1] + " data[2] = " + payload[2];
        switch (payload[1]) {
            case 0:
                deviceState.errorCode = payload[2];
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // The offset makes the index zero-based: slot 5 goes to timeTable[4].
                deviceState.timeTable[payload[1] - 1] = payload[2];
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                // Slot 20 goes to scaleTable[3]. Slots 17 to 31 fill indices 0 to 14, and indices
                // 15 to 18 come from slots 53 to 56 below.
                deviceState.scaleTable[payload[1] - 17] = payload[2];
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
                // Slot 40 goes to freqTable[8]. Slots 32 to 52 cover indices 0 to 20.
                deviceState.freqTable[payload[1] - 32] = payload[2];
                break;
            case 53:
                // These four slots continue scaleTable after the index 14 filled by slot 31.
                deviceState.scaleTable[15] = payload[2];
                break;
            case 54:
                deviceState.scaleTable[16] = payload[2];
                break;
            case 55:
                deviceState.scaleTable[17] = payload[2];
                break;
            case 56:
                deviceState.scaleTable[18] = payload[2];
                break;
        }

    }

    /**
     * payload[1] chooses the field and payload[2] is usually its value. The callback fired depends
     * on the group: sound settings call soundListener.onCancel; EQ index, preset, cue and gain
     * call dspListener.onComplete; key mode, line volume, volume and the second EQ index call
     * displayListener.onTimeout; the band Q calls eqListener.onDismiss. Cases 26, 29 and 30 fire
     * nothing.
     */
    private void decodeDspInfo() {
        switch (payload[1]) {
            case 0:
                deviceState.localMode = payload[2];
                break;
            case 4:
                deviceState.scrollSpeed = payload[2];
                break;
            case 5:
                deviceState.dimLevel = payload[2];
                break;
            case 6:
                // Cases 6 to 10, 15, 18 to 20 and 28 all follow this pattern: store one byte in
                // soundSettings, then notify soundListener.
                deviceState.soundSettings.tweeterFreq = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 7:
                deviceState.soundSettings.tweeterGain = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 8:
                deviceState.soundSettings.tweeterHpfFreq = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 9:
                deviceState.soundSettings.drcSlope = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 28:
                deviceState.soundSettings.tweeterHpfSlope = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 10:
                deviceState.soundSettings.drcGain = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 11:
                // The state is written before the callback, so onComplete reads the new value.
                deviceState.eqIndex = payload[2];
                if (dspListener != null) {
                    dspListener.onComplete();
                }
                break;
            case 12: {
                if (payload[2] < deviceState.presetValues.length) {
                    // Here payload[2] is an index and payload[3] and payload[4] form a 16-bit
                    // value, high byte first: 0x01 and 0x2C give 300. An index beyond presetValues
                    // is dropped, but the callback still fires.
                    deviceState.presetValues[payload[2]] = ((payload[3] & 0xff) << 8) | (payload[4] & 0xff);
                    DebugLog.log(TAG, "Delay: " + payload[2] + " value: " + deviceState.presetValues[payload[2]]);
                }
                if (dspListener != null) {
                    dspListener.onComplete();
                }
                break;
            }
            case 14:
                deviceState.cueIndex = payload[2];
                if (dspListener != null) {
                    dspListener.onComplete();
                }
                break;
            case 15:
                deviceState.soundSettings.subLpfFreq = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 16:
                deviceState.keyMode = payload[2];
                if (displayListener != null) {
                    displayListener.onTimeout();
                }

                break;
            case 18:
                deviceState.soundSettings.subLpfSlope = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 19:
                deviceState.soundSettings.subLpfGain = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 20:
                deviceState.soundSettings.subPhase = payload[2];
                if (soundListener != null) {
                    soundListener.onCancel();
                }

                break;
            case 21:
                // payload[2] is the band index and payload[3] the Q value; an index out of range
                // is skipped, while the log line and the callback still run.
                if (payload[2] < deviceState.bandQ.length) {
                    deviceState.bandQ[payload[2]] = payload[3];
                }
                DebugLog.log(TAG, "EQ-Q: " + payload[2] + " value: " + payload[3]);
                if (eqListener != null) {
                    eqListener.onDismiss();
                }

                break;
            case 22:
                deviceState.linevol = payload[2];
                if (displayListener != null) {
                    displayListener.onTimeout();
                }

                break;
            case 23:
                deviceState.volval = payload[2];
                if (displayListener != null) {
                    displayListener.onTimeout();
                }

                break;
            case 24:
                deviceState.eqIndex2 = payload[2];
                if (displayListener != null) {
                    displayListener.onTimeout();
                }

                break;
            case 25:
                deviceState.gainLevel = payload[2];
                if (dspListener != null) {
                    dspListener.onComplete();
                }
                break;
            case 26:
                // Cases 26, 29 and 30 update state with no callback, so listeners learn of them
                // only through the receive listener.
                deviceState.holdTime = payload[2];
                break;
            case 29:
                deviceState.soundSettings.lpfFreq = payload[2];
                break;
            case 30:
                deviceState.soundSettings.lpfGain = payload[2];
                break;
        }

    }

    /**
     * The order code selects the field of the source state. Numeric values come from payload[1],
     * and text values are decoded from payload[1] to size by getChineseString2.
     */
    private void decodeDabInfo2() {
        MsgCode order = MsgCode.fromValue(payload[0]);
        SystemPara.SourceState dab = deviceState.getSourceState();
        String logString;
        switch (order) {
            case MSG_DAB_TOTAL_CH:
                dab.setSourceDelay(payload[1]);
                logString = "DataDecoder->decodeDabInfo()-line173 MSG_DAB_TOTAL_CH:" + payload[1];

                break;
            case MSG_DAB_CURR_CH:
                // A channel of 255 leaves the stored channel unchanged.
                if (payload[1] != 255)
                    dab.setChannel(payload[1]);
                logString = "DataDecoder->decodeDabInfo()-line176 MSG_DAB_CURR_CH:" + payload[1];
                break;

            case MSG_DAB_CURR_FREQ:
                // The frequency is four bytes, high byte first: 00 00 01 00 gives 256.
                int value = (((payload[1] & 0xff) << 24) | ((payload[2] & 0xff) << 16) | ((payload[3] & 0xff) << 8) | (payload[4] & 0xff));
                dab.setFrequency(value);
                logString = "DataDecoder->decodeDabInfo()-line179 MSG_DAB_CURR_FREQ:" + value;
                break;
            case MSG_DAB_CURR_ID:
                dab.setSourceBass(payload[1]);
                logString = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_CURR_ID:" + payload[1];
                break;
            case MSG_DAB_SCAN:
                dab.setSourceGain(payload[1]);
                logString = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_SCAN:" + payload[1];
                break;
            case MSG_DAB_DLS:
                // Each text case decodes the whole rest of the payload, so the frame must carry
                // only that one string.
                String label = getChineseString2();
                dab.setRadioText(label);
                logString = "DataDecoder->decodeDabInfo()-line158 MSG_DAB_DLS:" + label;
                break;
            case MSG_DAB_PTY:
                String name = getChineseString2();
                dab.setSourceName(name);
                logString = "DataDecoder->decodeDabInfo()-line155 MSG_DAB_PTY:" + name + "  dabPara:" + dab.getSourceName();
                break;
            case MSG_DAB_NAME:
                String alias = getChineseString2();
                dab.setStationName(alias);
                logString = "DataDecoder->decodeDabInfo()-line149 MSG_DAB_NAME:" + alias;
                break;
            case MSG_DAB_ENS_NAME:
                String icon = getChineseString2();
                dab.setSourceIcon(icon);
                logString = "DataDecoder->decodeDabInfo()-line152 MSG_DAB_ENS_NAME:" + icon;
                break;
            case MSG_DAB_CONNECT:
                // Only a value of exactly 1 counts as connected; any other value, such as 2, is
                // stored as false.
                dab.setSourceActive(payload[1] == 1);
                logString = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_CONNECT:" + dab.isSourceActive();
                break;
            case MSG_DAB_SIGNAL_SNR:
                dab.setSignalLevel(payload[1]);
                logString = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_SIGNAL_SNR:" + payload[1];
                break;
            case MSG_DAB_BAND:
                dab.setBand(payload[1]);
                logString = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_BAND:" + payload[1];
                break;

            default:
                break;
        }

    }

    /**
     * payload[1] is the band and payload[2] the level; the dismiss callback tells a listener that
     * the EQ data has changed.
     */
    private void decodeEqUser() {
        DebugLog.log(TAG, "decodeEQUser40: " + payload[1] + " " + payload[2]);
        SystemPara mState = this.deviceState;
        mState.setBandLevel(payload[1], payload[2]);
        if (eqListener != null) {
            eqListener.onDismiss();
        }
    }

    /**
     * The order code selects a track field. Play sets the playing flag to true; pause and stop
     * both set it to false. Times arrive as minutes and seconds, and text fields go through one of
     * three readers.
     */
    private void decodeMusicInfo2() {
        MsgCode order = MsgCode.fromValue(payload[0]);
        SystemPara.TrackInfo track = deviceState.getTrackInfo();
        String logString;
        switch (order) {
            case MSG_MUSIC_PLAY:
                track.setPlaying(true);
                break;
            case MSG_MUSIC_PAUSE:
            case MSG_MUSIC_STOP:
                track.setPlaying(false);
                break;
            case MSG_MUSIC_INT:
                logString = "DataDecoder.class->decodeMusicInfo() MSG_MUSIC_INT " + payload[1];
                break;
            case MSG_MUSIC_RDM:
                logString = "DataDecoder.class->decodeMusicInfo() MSG_MUSIC_RDM " + payload[1];
                break;
            case MSG_MUSIC_RPT:
                logString = "DataDecoder.class->decodeMusicInfo() MSG_MUSIC_RPT: " + payload[1];
                SystemPara.getInstance().repeatMode = payload[1];
                break;
            case MSG_MUSIC_CURR_TIME:
                // Minutes and seconds become a total in seconds: 3 and 25 give 205.
                track.setElapsedTime(payload[1] * 60 + payload[2]);
                break;
            case MSG_MUSIC_TOTAL_TIME:
                track.setTotalTime(payload[1] * 60 + payload[2]);
                break;
            case MSG_MUSIC_ID3_ALBUM:
                track.setAlbum(readTextAuto());
                break;
            case MSG_MUSIC_ID3_ARTIST:
                track.setArtist(readTextAuto());
                break;
            case MSG_MUSIC_ID3_FILE_NAME:
                track.setFileName(readTextAuto());
                break;
            case MSG_MUSIC_ID3_TITLE:
                track.setTitle(readTextAuto());
                break;
            case MSG_MUSIC_ID3_TITLE_JL:
                // For the _JL codes, payload[1] selects the text encoding: 3 means UTF-8 from
                // payload[2], 1 means byte-swapped UTF-16 from payload[4], 0 means auto-detection
                // by readTextAuto, and any other value gives an empty string. Both file name and
                // title get the same decoded text.
                if (payload[1] == 3) {
                    track.setFileName(readUtf8Text());
                    track.setTitle(readUtf8Text());
                } else if (payload[1] == 1) {
                    track.setFileName(readUnicodeText(2));
                    track.setTitle(readUnicodeText(2));
                } else if (payload[1] == 0) {
                    track.setFileName(readTextAuto());
                    track.setTitle(readTextAuto());
                } else {
                    track.setFileName("");
                    track.setTitle("");
                }
                break;
            case MSG_MUSIC_ID3_ARTIST_JL:
                if (payload[1] == 3) {
                    track.setArtist(readUtf8Text());
                } else if (payload[1] == 1) {
                    track.setArtist(readUnicodeText(2));
                } else if (payload[1] == 0) {
                    track.setArtist(readTextAuto());
                } else {
                    track.setArtist("");
                }
                break;
            case MSG_MUSIC_ID3_ALBUM_JL:
                if (payload[1] == 3) {
                    track.setAlbum(readUtf8Text());
                } else if (payload[1] == 1) {
                    track.setAlbum(readUnicodeText(2));
                } else if (payload[1] == 0) {
                    track.setAlbum(readTextAuto());
                } else {
                    track.setAlbum("");
                }
                break;
        }
    }


    /**
     * Handles the radio codes. value is computed before the switch from payload[2] and payload[3],
     * high byte first, and is used only for the frequency case.
     */
    private void decodeRadioInfo2() {

        MsgCode order = MsgCode.fromValue(payload[0]);
        SystemPara.RadioState mState = deviceState.getRadioState();
        SystemPara.BandValues[] bandValues = mState.getBands();
        // For example, 34 and 96 give 34 * 256 + 96 = 8800.
        int value = ((payload[2] * 256) + payload[3]);
        switch (order) {
            case MSG_RADIO_FREQ:
                mState.setFrequency(value);
                break;
            case MSG_RADIO_LIST:
                if (payload[1] < bandValues.length) {
                    // payload[1] is the band, payload[2] a one-based slot (slot 1 is stored at
                    // index 0), and payload[3] and payload[4] form the frequency. A band index out
                    // of range is skipped.
                    bandValues[payload[1]].setValue(payload[2] - 1, ((payload[3] * 256) + payload[4]));
                }
                String logString = "freq:" + ((payload[3] * 256) + payload[4]);
                break;
            case MSG_RADIO_BAND:
                // The band index is set first and then the band array is read again, so the
                // selected slot is written to the band state as it is after the change.
                mState.setBandIndex(payload[1]);
                bandValues = mState.getBands();
                if (payload[1] < bandValues.length) {
                    bandValues[payload[1]].setSelected(payload[2]);
                }
                logString = "DataDecoder.class->decodeRadioInfo() data[1] :" + payload[1] + "  data[2]: " + payload[2];
                break;
            case MSG_RADIO_AM_EN:
                if (payload[1] == 0) {
                    deviceState.setAmEnabled(false);
                } else {
                    deviceState.setAmEnabled(true);
                }
                break;
            case MSG_RADIO_ST:
                DebugLog.log(TAG, "MSG_RADIO_ST: " + payload[1]);
                if (payload[1] == 1) {
                    mState.setStereo(true);
                } else {
                    mState.setStereo(false);
                }
                break;
            case MSG_RADIO_LOC:
                DebugLog.log(TAG, "MSG_RADIO_LOC: " + payload[1]);
                if (payload[1] == 0) {
                    mState.loc = false;
                } else {
                    mState.loc = true;
                }
                break;
            case MSG_RCSP_RADIO_STO:
                DebugLog.log(TAG, "MSG_RCSP_RADIO_STO: " + payload[1]);
                if (payload[1] == 0) {
                    mState.sto = false;
                } else {
                    mState.sto = true;
                }
                break;
            case MSG_RCSP_RADIO_AF:
                DebugLog.log(TAG, "MSG_RCSP_RADIO_AF: " + payload[1]);
                if (payload[1] == 0) {
                    mState.af = false;
                } else {
                    mState.af = true;
                }
                break;
            case MSG_RCSP_RADIO_TA:
                DebugLog.log(TAG, "MSG_RCSP_RADIO_TA: " + payload[1]);
                if (payload[1] == 0) {
                    mState.ta = false;
                } else {
                    mState.ta = true;
                }
                break;
            case MSG_RCSP_RADIO_TP:
                DebugLog.log(TAG, "MSG_RCSP_RADIO_TP: " + payload[1]);
                if (payload[1] == 0) {
                    mState.tp = false;
                } else {
                    mState.tp = true;
                }
                break;

            default:
                break;

        }
    }

    /**
     * The keyword argument is the raw kind code. ORDER frames are handled by the order code in a
     * switch, STATUS frames change nothing, and DISPLAY frames unpack status bits from up to five
     * payload bytes.
     */
    private void decodeSystemInfo2(int keyword) {
        MsgCode order = MsgCode.fromValue(payload[0]);
        SystemPara sysState = deviceState;
        // Codes with no case in this switch, including any unmatched ORDER code passed on from
        // handlePacket, are ignored.
        if (keyword == MessageKind.ORDER.getCode()) {
            switch (order) {
                case MSG_APP_VER:
                    String logString = "DataDecoder->decodeSystemInfo->line242 data[2]:" + String.valueOf(payload[1]);
                    sysState.setVolumeLevel(payload[1]);
                    break;
                case MSG_APP_ACC:
                    sysState.setStereo(payload[1] == 1);
                    break;
                case MSG_APP_EQ_USER:
                    int[] eqUserBand = sysState.getPresetSteps();
                    if (payload[1] < eqUserBand.length) {
                        eqUserBand[payload[1]] = payload[2];
                    }
                    break;
                case MSG_APP_VOL_INIT:
                case MSG_SETTING_VOL:
                    sysState.setVolume(payload[1]);
                    break;
                case MSG_RCSP_BT_CONNECT:
                    sysState.btConnectState = payload[1];
                    logString = "MSG_RCSP_BT_CONNECT: " + sysState.btConnectState;
                    break;
                case MSG_SETTING_ONE_LED:
                    sysState.gainTrim = payload[1];
                    break;
                case MSG_SETTING_VOL_MAX:
                    sysState.setVolumeMax(payload[1]);
                    break;

                // For source codes the order code itself, not an argument byte, is what gets
                // stored.
                case MSG_SYS_RADIO:
                case MSG_SYS_BT:
                case MSG_SYS_USB:
                case MSG_SYS_DISC:
                case MSG_SYS_AUX_IN:
                case MSG_SYS_SD:
                case MSG_SYS_DAB:
                    // payload[0] is passed unchanged, so the stored value is the MsgCode value of
                    // the source.
                    sysState.setClockDisplay(payload[0]);
                    break;
                case MSG_SETTING_MUTE:
                    sysState.setRdsMode(payload[1]);
                    break;
                case MSG_SYS_RGB:
                    sysState.setSurroundMode(payload[1]);
                    break;


            }
        } else if (keyword == MessageKind.STATUS.getCode()) {
            // The STATUS branch only builds a message string; no state is changed.
            String msg = "DataDecoder->decodeSystemInfo()-line228 data[0]:" + payload[0] + "  data[1]:" + payload[1];
        } else if (keyword == MessageKind.DISPLAY.getCode()) {
            String msg = "DataDecoder->decodeSystemInfo()-line237 data[0]:" + payload[0] + "  data[1]:" + payload[1];
            msg = "data_len = " + size;
            // Byte 0 packs five fields. For example, 0x5E gives input 2 (bits 0 and 1), subwoofer
            // 3 (bits 2 and 3), display mode 1 (bits 4 and 5), power on (bit 6) and tuner off (bit
            // 7).
            sysState.setInputLevel(payload[0] & 0x03);
            sysState.setSubwooferLevel((payload[0] & 0x0c) >> 2);
            sysState.setDisplayMode((payload[0] & 0x30) >> 4);
            sysState.setPowerOn((payload[0] & 0x40) == 0x40);
            sysState.setTuner((payload[0] & 0x80) == 0x80);
            // The flags in byte 1 are read only when the frame carries that byte; otherwise the
            // three of them are cleared. The ready flag is left unchanged in that case.
            if (size >= 2) {
                sysState.setEqBypass((payload[1] & 0x01) == 0x01);
                sysState.setPresetLock((payload[1] & 0x02) == 0x02);
                sysState.setAfEnabled((payload[1] & 0x04) == 0x04);
                // Inverted: the system counts as ready when bit 0x40 is clear.
                sysState.setSystemReady((payload[1] & 0x40) != 0x40);
            } else {
                sysState.setEqBypass(false);
                sysState.setPresetLock(false);
                sysState.setAfEnabled(false);
            }
            // Bytes 2 to 4 are read only when present; if they are missing, their flags keep the
            // values from an earlier frame.
            if (size > 2) {
                sysState.setDisplayOn((payload[2] & 0x02) == 0x02);
                sysState.setScan((payload[2] & 0x04) == 0x04);
                sysState.setRepeat((payload[2] & 0x08) == 0x08);
                sysState.setTpEnabled((payload[2] & 0x10) == 0x10);
                sysState.setBeep((payload[2] & 0x20) == 0x20);
                sysState.setLoudnessEnabled((payload[2] & 0x40) == 0x40);
                sysState.setKeyLock((payload[2] & 0x80) == 0x80);
            }
            if (size > 3) {
                sysState.setRegional((payload[3] & 0x10) == 0x10);
                sysState.setTaEnabled((payload[3] & 0x04) == 0x04);
            }
            if (size > 4) {
                msg = "this.data[4]: " + payload[4];
                sysState.setAutoMode((payload[4] & 0x02) == 0x02);
                // Inverted: the source counts as locked when bit 0x04 is clear.
                sysState.setSourceLocked((payload[4] & 0x04) != 0x04);
                sysState.setShuffle((payload[4] & 0x08) == 0x08);
                sysState.setMuted((payload[4] & 0x10) == 0x10);
                sysState.setDspBypass((payload[4] & 0x20) == 0x20);
            }
            // Set after every DISPLAY frame, however short it is.
            sysState.setSystemInitialized(true);
        }

    }

    /**
     * Bass and treble set the level set from payload[1], balance and fade set step limits, and
     * each EQ preset code stores its own fixed number as the source count.
     */
    private void decodeSettingInfo() {
        int value = payload[1];
        SystemPara sysState;
        MsgCode keyword = MsgCode.fromValue(payload[0]);
        switch (keyword) {
            case MSG_SETTING_BASS:
                deviceState.getLevelSet().setLow(payload[1]);
                break;
            case MSG_SETTING_TRE:
                deviceState.getLevelSet().setHigh(payload[1]);
                break;
            case MSG_SETTING_BAL:
                sysState = this.deviceState;
                // Payload values are unsigned, so this only maps 0 to 0; any value from 1 to 255
                // is passed unchanged.
                if (payload[1] > 0) {
                    value = payload[1];
                } else {
                    value = 0;
                }
                sysState.setVolumeMaxSteps(value);
                break;
            case MSG_SETTING_FAD:
                sysState = this.deviceState;
                if (payload[1] > 0) {
                    value = payload[1];
                } else {
                    value = 0;
                }
                sysState.setVolumeMinSteps(value);
                break;
            // The EQ preset codes carry no argument; the stored number depends only on which code
            // arrived, for example ROCK stores 4 and FLAT stores 6.
            case MSG_SETTING_EQ_USER:
                sysState = this.deviceState;
                value = 0;
                sysState.setSourceCount(value);
                break;
            case MSG_SETTING_EQ_ROCK:
                sysState = this.deviceState;
                value = 4;
                sysState.setSourceCount(value);
                break;
            case MSG_SETTING_EQ_POP:
                sysState = this.deviceState;
                value = 2;
                sysState.setSourceCount(value);
                break;
            case MSG_SETTING_EQ_CLASSIC:
                sysState = this.deviceState;
                value = 3;
                sysState.setSourceCount(value);
                break;
            case MSG_SETTING_EQ_FLAT:
                sysState = this.deviceState;
                value = 6;
                sysState.setSourceCount(value);
                break;
            case MSG_SETTING_EQ_JAZZ:
                sysState = this.deviceState;
                value = 5;
                sysState.setSourceCount(value);
                break;
            case MSG_SETTING_EQ_OFF:
                sysState = this.deviceState;
                value = 1;
                sysState.setSourceCount(value);
                break;
        }
    }

    /** 当收到的是unicode字符串时转码
     *
     * @param str : 输入的unicode带'\'的字符串
     * @return String  : 转义后的汉字字符串
     */
    public static String unescapeUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        String[] tempString = str.split("\\\\u");
        for (int i = 1; i < tempString.length; i++) {
            char ch = (char) Integer.parseInt(tempString[i], 16);
            sb.append(ch);
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    private String getChineseString2() {
        // A size of 1 means that only the order byte arrived, with no text.
        if (size == 1) return "<unknown>";//如果返回为1，表示音频文件没有内嵌的文件信息
        String result = null;
        // Copies the text bytes, skipping payload[0], which is the order code.
        int data1[] = new int[size - 1];
        System.arraycopy(payload, 1, data1, 0, size - 1);

        byte[] buff = toBytes(data1);
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < (buff.length - 1); i += 2) {
            buffer.append("\\u" + String.format("%02X", buff[i + 1]) + String.format("%02X", buff[i]));
        }
        // This result is returned only if the UTF-8 step below throws first.
        result = unescapeUnicode(buffer.toString());
        String msg = "DataDecoder->getChineseString->line334 filename unicode: " + result;


        //=======获取utf-8格式===========
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String temp = null;
        try {
            data.write(toBytes(data1));
            result = new String(data.toByteArray(), "utf-8");
            // Removes backspace, carriage return, newline and tab characters; other characters,
            // including NUL, are kept.
            temp = result.replaceAll("[\b\r\n\t]*", "");
            msg = "DataDecoder->getChineseString->line309 filename utf-8  :" + temp;
            data.flush();
            data.reset();
            data.close();
            // 截掉媒体文件扩展名之后的多余内容
            for (String ex : mediaExtensions) {

                // The all-uppercase form is tried only when the lowercase form is absent;
                // mixed-case extensions are not matched.
                int index = temp.indexOf(ex);
                if (index == -1) {
                    index = temp.indexOf(ex.toUpperCase());
                }
                // For example, "song.mp3xyz" is cut to "song.mp3"; the trim removes any spaces
                // around the result.
                if (index != -1) {
                    return temp.substring(0, index + ex.length()).trim();
                }
            }
            // If no extension matches, the cleaned text is returned in full.
            return temp;
        } catch (Exception e) {
            msg = "DataDecoder.class->getChineseString() e: " + e.getMessage();
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads UTF-8 text from payload[2] up to size, skipping the order code and the encoding byte.
     * A size of 2 gives an empty string.
     */
    @SuppressLint("NewApi")
    private String readUtf8Text() {
        if (size == 1) return "<unknown>";
        // The int values are narrowed back to bytes; because they came from unsigned bytes, the
        // bit patterns are unchanged.
        final byte data5[] = new byte[size - 2];
        for (int i = 0; i < size - 2; i++) {
            data5[i] = (byte) payload[i + 2];
        }
        try {
            return new String(data5, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
            return "<unknown>";
        }
    }

    /**
     * Skips the order code, the encoding byte and code further bytes, then swaps each pair of
     * bytes before decoding. The number of bytes left must be even, because each loop pass writes
     * two bytes.
     */
    @SuppressLint("NewApi")
    private String readUnicodeText(int code) {
        if (size == 1) return "<unknown>";
        final byte data5[] = new byte[size - code - 2];
        // 每两个字节交换高低位
        for (int i = 0; i < size - code - 2; ) {
            // The first byte of each pair goes to the odd slot and the second to the even slot: 41
            // 00 becomes 00 41.
            data5[i + 1] = (byte) payload[i + 2 + code];
            i++;
            data5[i - 1] = (byte) payload[i + 2 + code];
            i++;
        }
        try {
            // The Java "Unicode" charset decodes UTF-16, reading big-endian when there is no
            // byte-order mark, which is the order the swap above produces.
            String str = new String(data5, "Unicode");
            return str;
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return "<unknown>";
    }

    /*识别GB2312/UTF-8,取得文字内容
     *
     * */

    private String readTextAuto() {
        // Scans payload[1] up to size to count the bytes to decode and to choose between GB2312
        // and UTF-8; the choice is GB2312 unless a byte pair fails the checks below.
        if (size == 1) return "<unknown>";
        int count = 0;
        boolean codeFormatUTF = false;

        // Bytes below 0x80 count as one character each. A higher byte in the last position ends
        // the scan and is not counted; any other high byte counts as a pair and skips one index.
        for (int i = 1; i < size; i++) {
            if (payload[i] < 0x80) {
                count++;
            } else if (i == size - 1) {
                break;
            } else {
                count += 2;
                i++;
                // Because i has already moved past the lead byte, the 16-bit value is taken from
                // payload[i] and payload[i + 1].
                int mask = ((payload[i] & 0xff) << 8) | (payload[i + 1] & 0x00ff);  // 不在GB2312双字节范围内时按UTF-8解码
                if (41377 <= mask && mask <= 65278) {
                    // A value inside the wider range whose two bytes fail these tighter limits
                    // switches the whole string to UTF-8; a single such pair is enough.
                    if (!(176 <= (payload[i] & 0x00ff) && (payload[i] & 0x00ff) <= 247 && 161 <= (payload[i + 1] & 0x00ff) && (payload[i + 1] & 0x00ff) <= 254)) {
                        codeFormatUTF = true;
                    }
                }
            }
        }
        // Copies count bytes from payload[1], so "A" and "B" with size 3 give count 2 and decode
        // to "AB".
        final byte data7[] = new byte[count];
        for (int i = 0; i < count; i++) {
            data7[i] = (byte) payload[i + 1];
        }
        try {
            // The detected encoding applies to the whole string; a string is never decoded in part
            // as GB2312 and in part as UTF-8.
            String str = codeFormatUTF ? new String(data7, "UTF-8") : new String(data7, "GB2312");
            return str;
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return "<unknown>";
    }


    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static DataDecoder getInstance() { // Double check locking
        if (instance == null) { // 减少非必要同步
            synchronized (DataDecoder.class) {
                if (instance == null) {
                    instance = new DataDecoder();
                }
            }
        }
        return instance;
    }

    /**
     * Narrows each int to a byte; zero entries are left at the array's default of zero, so the
     * result is the same as narrowing every entry.
     */
    private byte[] toBytes(int[] source) {
        byte[] result = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            if (source[i] != 0)
                result[i] = (byte) source[i];
        }
        return result;

    }

    // ===============数据处理部分=================

    public synchronized void receiveData(byte buf[], int len) {

        // Entry point for raw bytes. A null buffer is ignored. The appended length must fit in the
        // space left in the 10240-byte buffer, otherwise System.arraycopy throws.
        if (buf == null)
            return;

        if (len >= 20) {
            String msg = "收到数据包 len>=20：" + len;
        }

        String logString = "收到数据包 read：" + toHexString(buf, 0, len) + "bufLen: " + bufferSize + " packetLen: " + packetLength;
        // Bytes are appended after any unfinished frame so that a frame split across several
        // receives is joined back together.
        System.arraycopy(buf, 0, buffer, bufferSize, len);   //追加到接收缓存
        bufferSize += len;    //同时更新缓存中的字节数

        // Runs while the lock is held, so frames are decoded in the order their bytes arrived.
        parseBuffer(); //开始读取单个数据包

        //数据出错缓存区清零
        if (bufferSize > packetLength + 6 || packetLength >= 128) {
            // After parsing, leftover bytes beyond one frame, or a length of 128 or more, clear
            // everything. For example, with packetLength 0, more than 6 bytes still in the buffer
            // are treated as bad data and dropped.
            bufferSize = 0;
            packetLength = 0;
        }

    }

    /**
     * The listener receives every buffer passed to sendPacket; without one, sending does nothing.
     */
    public void setPacketSendListener(ByteCallback listener) {
        this.packetSendListener = listener;
    }

    /**
     * The listener is called from handlePacket with the kind and the shared packet array, under
     * the decoder's lock, after the state has been updated.
     */
    public void setPacketReceiveListener(TracerCallback listener) {
        this.packetReceiveListener = listener;
    }

    /**
     * Builds no frame and adds no checksum; the caller must pass complete bytes, which are handed
     * unchanged to the send listener.
     */
    public void sendPacket(byte[] buffer) {

        String logString = "发送数据包：" + toHexString(buffer, 0, buffer.length);
        if (packetSendListener != null) {
            packetSendListener.onData(buffer);
        }
    }

}

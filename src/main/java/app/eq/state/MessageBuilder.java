/*
 * Builds byte frames for a device link, one static method per command; each call returns a new
 * array and no state is kept between calls. Every frame starts with 0xFF 0xFE, then a kind byte
 * (0, 2 or 5 here), then the count of payload bytes, then the payload starting at index 4, then a
 * two-byte big-endian checksum. For arguments in 0..255 most methods make the checksum the sum of
 * the payload bytes read as unsigned, precomputed as a constant plus the arguments; that constant
 * is the command byte, or 224 plus the sub-code for 0xE0 commands, and many method names carry it.
 */
package app.eq.state;

import java.util.Calendar;

public class MessageBuilder {

    /**
     * Command 0xFC with two argument bytes; base 252 is byte 4 read unsigned, so i = 10, i2 = 20
     * gives 282 = 0x011A, written as 0x01 then 0x1A.
     */
    public static byte[] buildTimedFrame(int i, int i2) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -4;
        bArr[5] = (byte) i;
        bArr[6] = (byte) i2;
        long j = (long) (i + 252 + i2);
        // j / 256 and j % 256 split the sum into high and low byte; the outer cast keeps only the
        // low 8 bits, so the & 255 changes nothing.
        bArr[7] = (byte) ((byte) ((int) (j / 256))  & 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))  & 255);
        return bArr;
    }

    /**
     * Four payload bytes: 0xE0, sub-code 21 and two arguments; 245 is 224 + 21.
     */
    public static byte[] buildSettingFrame(int i, int i2) {
        byte[] bArr = new byte[10];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 4;
        bArr[4] = -32;
        bArr[5] = 21;
        bArr[6] = (byte) i;
        bArr[7] = (byte) i2;
        long j = (long) (i + 245 + i2);
        bArr[8] = (byte) ((byte) ((int) (j / 256))  & 255);
        bArr[9] = (byte) ((byte) ((int) (j % 256))  & 255);
        return bArr;
    }

    /**
     * Fixed payload 0xFC 0xFF sums to 252 + 255 = 507 = 0x01FB, so the trailer is 0x01 then 507 %
     * 256 = 0xFB.
     */
    public static byte[] buildQueryFrame() {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = -4;
        bArr[5] = -1;
        bArr[6] = (byte) 1;
        bArr[7] = (byte) ((byte) ((int) (507 % 256))  & 255);
        return bArr;
    }

    /**
     * Command 102 (0x66) with one argument; for i = 5 the sum is 107, giving 0x00 0x6B. The 115,
     * 114, 100, 101 and 99 builders use this same layout with their own command byte.
     */
    public static byte[] buildFrame102(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = 102;
        bArr[5] = (byte) i;
        int i2 = i + 102;
        // For a non-negative sum, >> 8 and & 0xFF give the same two bytes as / 256 and % 256 in
        // the other builders.
        bArr[6] = (byte) ((byte) ((i2 >> 8) & 0xFF) & 0xFF);
        bArr[7] = (byte) ((byte) (i2 & 0xFF) & 0xFF);
        return bArr;
    }

    public static byte[] buildFrame115(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = 115;
        bArr[5] = (byte) i;
        int i2 = i + 115;
        bArr[6] = (byte) ((byte) ((i2 >> 8) & 0xFF) & 0xFF);
        bArr[7] = (byte) ((byte) (i2 & 0xFF) & 0xFF);
        return bArr;
    }

    public static byte[] buildFrame114(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = 114;
        bArr[5] = (byte) i;
        int i2 = i + 114;
        bArr[6] = (byte) ((byte) ((i2 >> 8) & 0xFF) & 0xFF);
        bArr[7] = (byte) ((byte) (i2 & 0xFF) & 0xFF);
        return bArr;
    }

    /**
     * Command byte comes from MsgCode.MSG_SYS_RGB; byte 6 is always 0 and byte 7 holds only the
     * low 8 bits of the sum, so a total above 255 carries no high byte.
     */
    public static byte[] buildRgbFrame(int i) {
        byte b = (byte) i;
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        MsgCode code = MsgCode.MSG_SYS_RGB;
        bArr[4] = (byte) code.getValue();
        bArr[5] = b;
        bArr[6] = 0;
        // b is a signed byte, but its low 8 bits equal those of i, so this matches (i + code) mod
        // 256.
        bArr[7] = (byte) ((byte) (b + code.getValue()) & 255);
        return bArr;
    }

    /**
     * Reads the current local date and time from Calendar's default zone and sends six fields as a
     * kind-2 frame.
     */
    public static byte[] buildTimeFrame() {
        Calendar instance = Calendar.getInstance();
        // Year is reduced modulo 1000 before being cut to a byte.
        int i = instance.get(Calendar.YEAR) % 1000;
        // Calendar.MONTH is 0-based, hence the +1.
        int i2 = instance.get(Calendar.MONTH) + 1;
        int i3 = instance.get(Calendar.DAY_OF_MONTH);
        int i4 = instance.get(Calendar.HOUR_OF_DAY);
        int i5 = instance.get(Calendar.MINUTE);
        int i6 = instance.get(Calendar.SECOND);
        String message = "DataFactory->OrderSystemTimeProduce->line74 year:" + i + " month:" + i2 + " day:" + i3 + " hour:" + i4 + " minute:" + i5 + " second:" + i6;
        byte[] bytes = new byte[12];
        bytes[0] = -1;
        bytes[1] = -2;
        bytes[2] = 2;
        bytes[3] = 6;
        bytes[4] = (byte) i;
        bytes[5] = (byte) i2;
        bytes[6] = (byte) i3;
        bytes[7] = (byte) i4;
        bytes[8] = (byte) i5;
        bytes[9] = (byte) i6;
        // Fields are added as signed Java bytes, so a field of 128 or more contributes its value
        // minus 256; six fields summing to 300 give 0x01 then 0x2C.
        long checksum = 0;
        for (int i7 = 4; i7 < 10; i7++) {
            checksum += bytes[i7];
        }
        bytes[10] = (byte) ((byte) ((int) (checksum >> 8))  & 255);
        bytes[11] = (byte) ((byte) ((int) (checksum & 255))  & 255);
        return bytes;
    }

    public static byte[] buildFrame100(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = 100;
        bArr[5] = (byte) i;
        int i2 = i + 100;
        bArr[6] = (byte) ((byte) ((i2 >> 8) & 0xFF) & 0xFF);
        bArr[7] = (byte) ((byte) (i2 & 0xFF) & 0xFF);
        return bArr;
    }

    /**
     * Same layout as buildRgbFrame with the command taken from type; a null type throws
     * NullPointerException at getValue().
     */
    public static byte[] buildSourceFrame(MsgCode type, int i) {
        byte b = (byte) i;
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = (byte) type.getValue();
        bArr[5] = b;
        bArr[6] = 0;
        bArr[7] = (byte) ((byte) (b + type.getValue()) & 255);
        return bArr;
    }

    /**
     * Payload is 0xE2 plus two arguments, but the checksum base is
     * MsgCode.MSG_APP_XOVER.getValue() rather than the literal written to byte 4.
     */
    public static byte[] buildCrossoverFrame(int i, int i2) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -30;
        bArr[5] = (byte) i;
        bArr[6] = (byte) i2;
        long value = (long) (MsgCode.MSG_APP_XOVER.getValue() + i + i2);
        bArr[7] = (byte) ((byte) ((int) (value / 256))  & 255);
        bArr[8] = (byte) ((byte) ((int) (value % 256))  & 255);
        return bArr;
    }

    /**
     * Kind-5 frame whose single payload byte is 2, so the trailer is 0x00 0x02.
     */
    public static byte[] buildResetFrame() {
        byte[] bArr = new byte[7];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 5;
        bArr[3] = 1;
        bArr[4] = 2;
        bArr[5] = (byte) 0;
        bArr[6] = (byte) ((byte) ((int) (2 % 256))  & 255);
        return bArr;
    }

    /**
     * Kind-5 frame with command 0 and one argument, so the checksum is just i.
     */
    public static byte[] buildFrame0(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 5;
        bArr[3] = 2;
        bArr[4] = 0;
        bArr[5] = (byte) i;
        long j = (long) (i + 0);
        bArr[6] = (byte) ((byte) ((int) (j / 256)) & 255);
        bArr[7] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Kind-5, command 4; for i = 3 the trailer is 0x00 0x07.
     */
    public static byte[] buildFrame4(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 5;
        bArr[3] = 2;
        bArr[4] = 4;
        bArr[5] = (byte) i;
        long j = (long) (i + 4);
        bArr[6] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[7] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Kind-5 frame whose single payload byte is 1, trailer 0x00 0x01.
     */
    public static byte[] buildStatusFrame() {
        byte[] bArr = new byte[7];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 5;
        bArr[3] = 1;
        bArr[4] = 1;
        bArr[5] = (byte) 0;
        bArr[6] = (byte) ((byte) ((int) (1 % 256))& 255);
        return bArr;
    }

    /**
     * Byte 4 and the checksum base both come from MSG_APP_SETTING.getValue(); with non-negative
     * arguments value & 255 equals value % 256.
     */
    public static byte[] buildAppSettingFrame(int i, int i2) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        MsgCode code = MsgCode.MSG_APP_SETTING;
        bArr[4] = (byte) code.getValue();
        bArr[5] = (byte) i;
        bArr[6] = (byte) i2;
        long value = (long) (code.getValue() + i2 + i);
        bArr[7] = (byte) ((byte) ((int) (value / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (value & 255))& 255);
        return bArr;
    }

    public static byte[] buildFrame101(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = 101;
        bArr[5] = (byte) i;
        int i2 = i + 101;
        bArr[6] = (byte) ((byte) ((i2 >> 8) & 0xFF)& 0xFF);
        bArr[7] = (byte) ((byte) (i2 & 0xFF)& 0xFF);
        return bArr;
    }

    /**
     * Command 48 (0x30) with two arguments; i = 1, i2 = 2 gives 51, written 0x00 0x33.
     */
    public static byte[] buildFrame48(int i, int i2) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = 48;
        bArr[5] = (byte) i;
        bArr[6] = (byte) i2;
        int i3 = i + i2 + 48;
        bArr[7] = (byte) ((byte) ((i3 >> 8) & 0xFF)& 0xFF);
        bArr[8] = (byte) ((byte) (i3 & 0xFF)& 0xFF);
        return bArr;
    }

    public static byte[] buildFrame99(int i) {
        byte[] bArr = new byte[8];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 2;
        bArr[4] = 99;
        bArr[5] = (byte) i;
        int i2 = i + 99;
        bArr[6] = (byte) ((byte) ((i2 >> 8) & 0xFF)& 0xFF);
        bArr[7] = (byte) ((byte) (i2 & 0xFF)& 0xFF);
        return bArr;
    }

    /**
     * With obj null the frame is 7 bytes and the payload is only the command; otherwise obj's text
     * is parsed as a decimal int into an 8-byte frame, and Integer.parseInt throws
     * NumberFormatException for text that is not an integer.
     */
    public static byte[] buildValueFrame(MsgCode msgCode, Object obj) {
        byte[] bArr;
        if (obj == null) {
            bArr = new byte[7];
            // One-byte payload, so the trailer is 0x00 followed by the command byte itself.
            bArr[3] = 1;
            bArr[5] = 0;
            bArr[6] = (byte) msgCode.getValue();
        } else {
            int parseInt = Integer.parseInt(obj.toString());
            bArr = new byte[8];
            bArr[3] = 2;
            bArr[5] = (byte) parseInt;
            // + binds tighter than >>, which binds tighter than &, so this is ((code + value) >>
            // 8) & 0xFF; a sum of 300 gives 0x01 here and 0x2C below.
            bArr[6] = (byte) ((byte) (msgCode.getValue() + parseInt >> 8 & 0xFF)& 0xFF);
            bArr[7] = (byte) ((byte) ((parseInt + msgCode.getValue()) & 0xFF)& 0xFF);
        }
        // Header and command are written after the branch, since both array sizes leave the same
        // slots for them.
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[4] = (byte) msgCode.getValue();
        return bArr;
    }

    /**
     * 0xE0 family: payload is 0xE0, a sub-code and one argument, with base 224 + sub-code, here
     * 224 + 26 = 250; for i = 10 the sum 260 gives 0x01 0x04. The builders below repeat this with
     * other sub-codes.
     */
    public static byte[] buildFrame250(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 26;
        bArr[6] = (byte) i;
        long j = (long) (i + 250);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 14: base 224 + 14 = 238.
     */
    public static byte[] buildFrame238(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 14;
        bArr[6] = (byte) i;
        long j = (long) (i + 238);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Five payload bytes: 0xE0, sub-code 12, i, then i2 as two big-endian bytes added separately;
     * i = 1, i2 = 0x0203 gives 236 + 1 + 2 + 3 = 242 = 0x00 0xF2.
     */
    public static byte[] buildFrame236(int i, int i2) {
        byte[] bArr = new byte[11];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 5;
        bArr[4] = -32;
        bArr[5] = 12;
        bArr[6] = (byte) i;
        // Only bits 0 to 15 of i2 are sent, and the checksum uses the same two bytes, so higher
        // bits leave both untouched.
        bArr[7] = (byte) (i2 >> 8);
        bArr[8] = (byte) i2;
        long j = (long) ((i2 & 255) + ((i2 >> 8) & 255) + 236 + i);
        bArr[9] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[10] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 9: base 233.
     */
    public static byte[] buildFrame233(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 9;
        bArr[6] = (byte) i;
        long j = (long) (i + 233);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 11: base 235.
     */
    public static byte[] buildFrame235(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 11;
        bArr[6] = (byte) i;
        long j = (long) (i + 235);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 25: base 249.
     */
    public static byte[] buildFrame249(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 25;
        bArr[6] = (byte) i;
        long j = (long) (i + 249);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 0, so the base is 224 alone.
     */
    public static byte[] buildFrame224(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 0;
        bArr[6] = (byte) i;
        long j = (long) (i + 224);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 8: base 232.
     */
    public static byte[] buildFrame232(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 8;
        bArr[6] = (byte) i;
        long j = (long) (i + 232);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 10: base 234.
     */
    public static byte[] buildFrame234(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 10;
        bArr[6] = (byte) i;
        long j = (long) (i + 234);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 28: base 252.
     */
    public static byte[] buildFrame252(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 28;
        bArr[6] = (byte) i;
        long j = (long) (i + 252);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 29: base 253.
     */
    public static byte[] buildFrame253(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 29;
        bArr[6] = (byte) i;
        long j = (long) (i + 253);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 30: base 254, so any i of 2 or more carries into the high byte.
     */
    public static byte[] buildFrame254(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 30;
        bArr[6] = (byte) i;
        long j = (long) (i + 254);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 15: base 239.
     */
    public static byte[] buildFrame239(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 15;
        bArr[6] = (byte) i;
        long j = (long) (i + 239);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 19: base 243.
     */
    public static byte[] buildFrame243(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 19;
        bArr[6] = (byte) i;
        long j = (long) (i + 243);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 20: base 244.
     */
    public static byte[] buildFrame244(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 20;
        bArr[6] = (byte) i;
        long j = (long) (i + 244);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 18: base 242.
     */
    public static byte[] buildFrame242(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 18;
        bArr[6] = (byte) i;
        long j = (long) (i + 242);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }


    /**
     * Sub-code 16: base 240.
     */
    public static byte[] buildFrame240(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 16;
        bArr[6] = (byte) i;
        long j = (long) (i + 240);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 6: base 230.
     */
    public static byte[] buildFrame230(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 6;
        bArr[6] = (byte) i;
        long j = (long) (i + 230);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 7: base 231.
     */
    public static byte[] buildFrame231(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 7;
        bArr[6] = (byte) i;
        long j = (long) (i + 231);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 4: base 228.
     */
    public static byte[] buildFrame228(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 4;
        bArr[6] = (byte) i;
        long j = (long) (i + 228);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }

    /**
     * Sub-code 5: base 229; with i = 40 the sum 269 gives 0x01 0x0D.
     */
    public static byte[] buildFrame229(int i) {
        byte[] bArr = new byte[9];
        bArr[0] = -1;
        bArr[1] = -2;
        bArr[2] = 0;
        bArr[3] = 3;
        bArr[4] = -32;
        bArr[5] = 5;
        bArr[6] = (byte) i;
        long j = (long) (i + 229);
        bArr[7] = (byte) ((byte) ((int) (j / 256))& 255);
        bArr[8] = (byte) ((byte) ((int) (j % 256))& 255);
        return bArr;
    }
}

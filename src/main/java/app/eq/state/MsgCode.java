/*
 * Defines the integer message codes, each constant wrapping one int, and converts received ints
 * back to constants through fromValue. Values are grouped by prefix in ranges: system and light
 * codes from 0x00, radio from 0x20, music from 0x40, settings from 0x60, Bluetooth from 0x80, the
 * JL ID3 codes at 0x90, DAB from 0xA0 and app codes from 0xE0. MSG_SYS_TREBLE sits outside these
 * ranges at 0xFFFF. Every value appears once, so fromValue maps each declared value back to its
 * own constant and any other int to MSG_DEFAULT.
 */
package app.eq.state;

public enum MsgCode {

	/**
	 * Returned by fromValue for any int that no other constant holds. Its own value, -1, also maps
	 * back to it.
	 */
	MSG_DEFAULT				( -1),
	MSG_SYS_IDLE			(0x00),
	MSG_SYS_POWER			(0x01),
	MSG_SYS_RADIO			(0x02),
	MSG_SYS_DISC			(0x03),
	MSG_SYS_USB				(0x04),
	MSG_SYS_SD				(0x05),
	MSG_SYS_BT				(0x06),
	MSG_SYS_AUX_IN			(0x07),
	MSG_SYS_AUX_IN2  		(0x08),
	MSG_SYS_RGB				(0x09),
	MSG_SYS_DAB				(0x0A),
	MSG_RGB_RED				(0x0b),
	MSG_RGB_GREEN			(0x0c),
	MSG_RGB_BLUE			(0x0d),
	MSG_RGB_YELLOW			(0x0e),
	MSG_RGB_CYAN			(0x0f),
	MSG_RGB_FUCHSIA			(0x10),
	MSG_RGB_WHITE			(0x11),
	/**
	 * Declared among the system codes but valued 0xFFFF, so fromValue yields it only for 65535.
	 * 0xFF maps to MSG_APP_ACC_1 instead.
	 */
	MSG_SYS_TREBLE			(0xFFFF),
	
	MSG_RADIO_M1			(0x20),
	MSG_RADIO_M2			(0x21),
	MSG_RADIO_M3			(0x22),
	MSG_RADIO_M4			(0x23),
	MSG_RADIO_M5			(0x24),
	MSG_RADIO_M6			(0x25),
	MSG_RADIO_S1			(0x26),
	MSG_RADIO_S2			(0x27),
	MSG_RADIO_S3			(0x28),
	MSG_RADIO_S4			(0x29),
	MSG_RADIO_S5			(0x2A),
	MSG_RADIO_S6			(0x2B),
	MSG_RADIO_NEXT			(0x2C),
	MSG_RADIO_BACK			(0x2D),
	MSG_RADIO_NEXT_DELAY	(0x2E),
	MSG_RADIO_BACK_DELAY	(0x2F),
	MSG_RADIO_BAND			(0x30),
	MSG_RADIO_ST			(0x31),//立体声
	MSG_RADIO_LOC			(0x32),//本地
	/**
	 * 0x34 is declared before 0x33. Lookups by value are unaffected because values are unique, but
	 * ordinal() and the order of values() follow the declaration order.
	 */
	MSG_RADIO_LIST			(0x34),//显示列表
	MSG_RADIO_FREQ			(0x33),//显示频点
	MSG_RADIO_AM_EN			(0x35),//AM/EN区域
	MSG_RADIO_AS			(0x36),
	MSG_RADIO_PS			(0x37),//显示RDS信息
	MSG_RCSP_RADIO_STO	    (0x38),
	MSG_RCSP_RADIO_AF		(0x39),  //寻找替代频点
	MSG_RCSP_RADIO_TA		(0x3A),     //交通台信息
	MSG_RCSP_RADIO_TP		(0x3B),
	MSG_MUSIC_0             (0x40),
	MSG_MUSIC_1             (0x41),
	MSG_MUSIC_2             (0x42),
	MSG_MUSIC_3             (0x43),
	MSG_MUSIC_4             (0x44),
	MSG_MUSIC_5             (0x45),
	MSG_MUSIC_6             (0x46),
	MSG_MUSIC_7             (0x47),
	MSG_MUSIC_8             (0x48),
	MSG_MUSIC_9             (0x49),
	MSG_MUSIC_ADD_10        (0x4A),
	MSG_MUSIC_SUB_10        (0x4B),
	MSG_MUSIC_ADD_DIR       (0x4C),
	MSG_MUSIC_SUB_DIR       (0x4D),
	MSG_MUSIC_PP            (0x4E),  // PLAY PAUSE (switch)
	MSG_MUSIC_PLAY          (0x4F),  // PLAY ONLY
	MSG_MUSIC_PAUSE         (0x50),  // PAUSE ONLY
	MSG_MUSIC_STOP          (0x51),  // STOP
	MSG_MUSIC_INT           (0x52),  // INT
	MSG_MUSIC_RDM           (0x53),  // RDM
	MSG_MUSIC_RPT           (0x54),  // RPT
	MSG_MUSIC_NEXT_FILE     (0x55),  // NEXT FILE
	MSG_MUSIC_PREV_FILE     (0x56),  // PREV FILE
	MSG_MUSIC_FF            (0x57),  // FF
	MSG_MUSIC_FR            (0x58),  // FR
	MSG_MUSIC_CURR_TIME     (0x59),  // CURR FILE CURRENT TIME
	MSG_MUSIC_TOTAL_TIME    (0x5A),  // CURR FILE TOTAL TIME
	MSG_MUSIC_ID3_FILE_NAME (0x5B),
	MSG_MUSIC_ID3_TITLE     (0x5C),
	MSG_MUSIC_ID3_ARTIST    (0x5D),
	MSG_MUSIC_ID3_ALBUM     (0x5E),
	MSG_SETTING_MUTE        (0x60),
	MSG_SETTING_VOL         (0x61),
	MSG_SETTING_VOL_MAX     (0x62),
	MSG_SETTING_BASS        (0x63),
	MSG_SETTING_TRE         (0x64),
	MSG_SETTING_BAL         (0x65),
	MSG_SETTING_FAD         (0x66),
	MSG_SETTING_LOUD        (0x67),
	MSG_SETTING_EQ_OFF      (0x68),
	MSG_SETTING_EQ_CLASSIC  (0x69),
	MSG_SETTING_EQ_POP      (0x6A),
	MSG_SETTING_EQ_ROCK     (0x6B),
	MSG_SETTING_EQ_FLAT     (0x6C),
	MSG_SETTING_EQ_JAZZ     (0x6D),
	MSG_SETTING_EQ_USER     (0x6E),
	MSG_SETTING_EQ_BASS     (0x71),
	MSG_SETTING_ONE_LED     (0x72),
	MSG_SETTING_MID         (0x73),
	MSG_BT_NEXT_FILE        (0x80),
	MSG_BT_PREV_FILE        (0x81),
	MSG_BT_PLAY_PAUSE       (0x82),
	MSG_RCSP_BT_CONNECT     (0x83),
	MSG_MUSIC_ID3_FILE_NAME_JL (0x90),
	MSG_MUSIC_ID3_TITLE_JL     (0x91),
	MSG_MUSIC_ID3_ARTIST_JL    (0x92),
	MSG_MUSIC_ID3_ALBUM_JL     (0x93),
	MSG_DAB_BAND            (0xA0),
	MSG_DAB_NEXT            (0xA1),
	MSG_DAB_BACK            (0xA2),
	MSG_DAB_SCAN            (0xA3),
	MSG_DAB_SEL_ID          (0xA4),
	MSG_DAB_TOTAL_CH        (0xB0),
	MSG_DAB_CURR_CH         (0xB1),
	MSG_DAB_CURR_FREQ       (0xB2),
	MSG_DAB_NAME            (0xB3),
	MSG_DAB_ENS_NAME        (0xB4),
	MSG_DAB_PTY             (0xB5),
	MSG_DAB_DLS             (0xB6),
	MSG_DAB_CONNECT         (0xB7),
	MSG_DAB_SIGNAL_SNR      (0xB8),
	MSG_DAB_CURR_ID         (0xB9),
	MSG_APP_DSP             (0xE0),
	MSG_APP_SETTING         (0xE1),
	MSG_APP_XOVER           (0xE2),
	MSG_SYS_INIT            (0xF0),
	MSG_APP_VER             (0xF1),
	MSG_APP_ENABLE_EQ_JAZZ  (0xF2),
	MSG_APP_VOL_INIT        (0xF3),
	MSG_APP_ACC             (0xF4),
	MSG_APP_EQ_USER         (0xF5),
	MSG_APP_AREA            (0xFA),
	MSG_APP_12_24           (0xFB),
	MSG_APP_EQ_USER_40      (0xFC),
	MSG_APP_ACC_1           (0xFF);
	
	
	
	/**
	 * Scans values() linearly and returns the first constant whose value equals the argument, or
	 * MSG_DEFAULT if none does; it never returns null. For example, 0x4E yields MSG_MUSIC_PP,
	 * while 0x6F, in the gap between MSG_SETTING_EQ_USER and MSG_SETTING_EQ_BASS, yields
	 * MSG_DEFAULT. A new constant that reused an existing value would never be returned, because
	 * the earlier one matches first.
	 */
	public static MsgCode fromValue(int value) {
		for(MsgCode code : MsgCode.values()) {
			if(code.getValue() == value) {
				return code;
			}
		}
		return MSG_DEFAULT;
	}
    /**
     * Set from the constant's declaration; getValue returns it and fromValue compares against it.
     */
    private int value;

    MsgCode(int value) {
        this.value = value;
    }
    
    public int getValue() { 
    	return this.value;
    }
}

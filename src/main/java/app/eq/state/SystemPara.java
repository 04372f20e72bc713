/*
 * Holds the head unit's state as one shared, mutable object reached through getInstance, with most
 * settings in public int and boolean fields that callers read and write directly. The constructor
 * seeds the equalizer arrays with fixed defaults and copies default thresholds from
 * ParameterTables.thresholdsC. Nested non-static classes group radio band, level, track and source
 * data. Each is created once with the outer object and exposed through a Lombok-generated getter,
 * so callers change the shared copies in place. Only creation of the instance is guarded by a
 * lock; field access is not synchronized.
 */
package app.eq.state;

import lombok.Getter;
import lombok.Setter;

public class SystemPara {
	
	/**
	 * Set once by getInstance. It is volatile so that a thread which sees it non-null also sees
	 * the fully constructed object.
	 */
	public static volatile SystemPara instance;
	public int currentMode = 0;
	public int backupIndex = 0;
	/**
	 * Lombok generates setSourceType, but the field is also public and can be assigned directly;
	 * it starts at 2, as eqMode does.
	 */
	@Setter
	public int sourceType = 2;
	public int volume;
	@Setter
	public int eqMode = 2;

	public int muteMode;
	public int loudness;
	public int btConnectState;
	public int balance;
	@Getter
	private int volumeLevel = 1;
	public int repeatMode;
	public int bassLevel;
	/**
	 * Field initializers run before the constructor body, which sets this to 0, so a new instance
	 * starts with 0, not 1.
	 */
	public int surroundMode = 1;
	public int spare;
	public int surroundLevel;
	public int volumeLimit;
	public int eqPreset;
	public int eqBand;
	public int ledMode;
	public int timeFormat;
	public int clockMode;
	public int alarmMode;
	public int displayMode;
	public int backlight;
	public int cursorPos;
	public int contrast;
	public int brightness;
	public int scrollSpeed;
	public int volumeMaxSteps = 7;
	public int volumeMinSteps = 7;
	public int volumeMax = 63;
	private boolean amEnabled = false;
	public int dimLevel;
	public int cueIndex;
	public int eqIndex;
	/**
	 * Eight entries, each set to 0x0C by the constructor, the same value that every presetSteps
	 * entry starts with.
	 */
	public int[] bandGains = new int[8];
	/**
	 * Five groups of eight, 40 entries in all, each set to 0x12 by the constructor; setBandLevel
	 * writes here by flat index.
	 */
	public int[] bandLevels             = new int[5 * 8];
	public int[] bandQ                  = new int[5 * 8];      //Q
	public int[] bandDefaults           = new int[5 * 8];      //默认值
	public int[] presetValues           = new int[8];
	public int eqIndex2;
	public int cueIndex2;
	public int gainLevel;
	public int holdTime;
	public SettingsModel    soundSettings               = new SettingsModel();
	@Getter
	public boolean systemReady            = true;
	public boolean autoMode               = false;
	public boolean sourceLocked           = false;      // Source switching locked
	public boolean muted                  = false;
	public boolean powerOn;
	public boolean dspBypass              = false;
	public int sourceCount           = 0;
	public int gainTrim              = 0;
	public boolean highPending;
	public boolean midPending;
	public boolean lowPending;
	public boolean volumePending;
	/**
	 * The Lombok getter returns this array itself, so writes through it change the shared state.
	 */
	@Getter
	private int[] presetSteps = {0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C};
	public boolean keyModePending;
	public boolean balancePending;
	public boolean fadePending;
	/**
	 * Each nested object is created once per SystemPara and exposed only through a getter, so
	 * callers update it rather than replace it.
	 */
	@Getter
	private RadioState radioState            = new RadioState();
	@Getter
	private Levels levels              = new Levels(7, 7);
	@Getter
	private TrackInfo trackInfo        = new TrackInfo();
	@Getter
	private SourceState sourceState    = new SourceState();
	public int errorCode;
	public int[] timeTable       = new int[16];
	public int[] scaleTable      = new int[19];
	public int[] freqTable       = new int[21];
	public int localMode;
	public int keyMode;
	public int subwooferLevel;
	// RDS on/off (MSG_APP_SETTING sub-code 1)
	public int rds;
	// the head unit's other settings (MSG_APP_SETTING sub-codes) and line/volume echoes (MSG_APP_DSP)
	public int selDelaySource;
	public int loudMode;
	public int bassActive;
	public int toneGroup;
	public int midActive;
	public int trbActive;
	public int subActive;
	public int audioMode;
	public int peq;
	public int eqFilter;
	public int xlevel;
	public int inputMode;
	public int linevol;
	public int volval;
	
	
	public SystemPara() {
		MsgCode classicMode = MsgCode.MSG_SETTING_EQ_CLASSIC;
		surroundMode = 0;
		for (int i = 0; i < bandGains.length; i++) {
			bandGains[i] = 0x0C;
		}
		for (int i = 0; i < bandLevels.length; i++) {
			bandLevels[i] = 0x12;
		}
		for (int i = 0; i < bandQ.length; i++) {
			bandQ[i] = 0x01;
		}
        // Copies the first 40 entries of ParameterTables.thresholdsC. That table must hold at
        // least 40 entries, or the constructor throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bandDefaults.length; i++) {
            bandDefaults[i] = app.config.ParameterTables.thresholdsC[i];
        }
	}
	
	/**
	 * Double-checked locking: the unsynchronized first test keeps later calls lock-free. The
	 * second test, inside the lock, stops two threads that both saw null from building two
	 * instances.
	 */
	public static SystemPara getInstance() {
		if(instance == null) {
			synchronized(SystemPara.class) {
				if(instance == null) {
					instance = new SystemPara();
				}
			}
		}
		return instance;
	}
	
	public void setSystemInitialized(boolean initialized) {
		String str = "SystemPara->setSystemInitilized()-line42  " + initialized;
	}
	
	/**
	 * Holds the current track's ID3 strings, times and play flag, with Lombok getters and setters
	 * for each field; the strings start null.
	 */
	@Getter
	@Setter
	public class TrackInfo {
		private String album;
		private String artist;
		private String fileName;
		private int totalTime;
		private int elapsedTime;
		private String title;
		private boolean playing;
	}
	@Getter
	@Setter
	public class Levels {
		private int low;
		
		private int mid;
		
		private int high;
		
		public Levels(int low, int mid) {
			
		}
	}
	@Getter
	@Setter
	public class SourceState {
		private String sourceName="News";
		private boolean sourceActive;
		
		public void setFrequency(int frequency) {
			
		}
		public void setBand(int band) {
			
		}
		public void setChannel(int channel) {
			
		}
		public void setSignalLevel(int level) {
			
		}
		public void setStationName(String name) {
			
		}
		public void setRadioText(String text) {
			
		}
		public void setProgramType(String type) {
			
		}
		public void setPiCode(int code) {
			
		}
		public void setPtyCode(int code) {
			
		}
		public void setPresetIndex(int index) {
			
		}
		public void setSourceDelay(int totalChannels) {
			
		}
		public void setSourceBass(int currentId) {
			
		}
		public void setSourceGain(int scan) {
			
		}
		public void setSourceIcon(String ensembleName) {
			
		}
	}
	/**
	 * Holds five BandValues slots, all filled in the constructor so getBands never returns a null
	 * entry. It also holds the selected band index, the frequency, the stereo flag and the public
	 * loc, af, sto, tp and ta flags.
	 */
	public class RadioState {
		@Getter
		private BandValues[] bands = new BandValues[5];
		@Getter
		@Setter
		private int bandIndex;
		@Getter
		@Setter
		private int frequency;
		@Getter
		@Setter
		private boolean stereo;
		public RadioState() {
			for (int i = 0; i < 5; i++) {
                bands[i] = new BandValues();
            }
		}
		
		public boolean loc, af, sto, tp, ta;
	}
	/**
	 * Stores six ints per band plus a selected index; setValue stores one value and formatValue
	 * renders one.
	 */
	public class BandValues {
		private int[] values = new int[6];
		@Getter
		@Setter
        private int selected;
        /**
         * For reg up to 2 the value is shown in hundredths with two digits after the point, e.g.
         * 9005 gives "90.05". For reg 3 or 4 it is shown as is, and any other reg returns null.
         * index must be 0–5.
         */
        public String formatValue(int reg, int index) {

            if(reg <= 2){
                return String.valueOf(values[index] / 100)+ "."+ String.format("%02d", values[index] % 100);

            } else if(reg > 2 && reg <= 4) {
                return String.valueOf(values[index]);
            }
            return null;
        }

        /**
         * Indexes above 5 are dropped without error, which keeps writes inside the six-slot array;
         * index must not be negative.
         */
        public void setValue(int index, int value) {
            if (index <= 5) {
                values[index] = value;
            }
        }
	}
	
	
	/**
	 * amEnabled is private, with these explicit accessors instead of Lombok ones, and it starts
	 * false.
	 */
	public void setAmEnabled(boolean state) {
		this.amEnabled = state;
	}
	public boolean isAmEnabled() {
		return this.amEnabled;
	}


	

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
		
	}
	public void setTuner(boolean b) {

	}
	public void setBeep(boolean b) {

	}
	public void setStereo(boolean stereo) {
		
	}
	public void setRepeat(boolean stereo) {
		
	}
	public void setShuffle(boolean shuffle) {
		
	}
	public void setScan(boolean b) {
		
	}
	public void setDisplayOn(boolean b) {
		
	}
	public void setKeyLock(boolean b) {
		
	}
	public void setClockDisplay(int state) {
		
	}
	public void setSourceLocked(boolean flag) {
		this.sourceLocked = flag;
	}
	
	 public void setPowerOn(boolean powerOn) {
	        this.powerOn = powerOn;
	    }
	    public void setRdsMode(int mode) {
	       
	    }
	    public void setAfEnabled(boolean enabled) {
	       
	    }    
	    
	    public void setTaEnabled(boolean enabled) {
	    	
	    }
	    
	    public void setTpEnabled(boolean enabled) {
	    	
	    }
	
	
	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public void setSurroundMode(int mode) {
		this.surroundMode = mode;
	}
    public void setDspBypass(boolean bypass) {
    	this.dspBypass = bypass;
    }
    /**
     * Returns the same object as getLevels: the single Levels instance created with this
     * SystemPara.
     */
    public Levels getLevelSet() {
    	return getLevels();
    }
    
	public void setVolume(int source) {
	       this.volume = source;
	    }
    
    public void setRegional(boolean useMetric) {
     
    }
   
    public void setEqBypass(boolean bypass) {
       
    }
    public void setPresetLock(boolean lock) {
        
    }
   
    // 音量控制
    public void setVolumeLevel(int level) {
         this.volumeLevel = level;   
    }
    public void setInputLevel(int level) {
    	
    }
    public void setSubwooferLevel(int level) {
        this.subwooferLevel = level;
    }
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }
    
    /**
     * band is a flat index into the 40-entry bandLevels array and must be 0–39. No bounds check is
     * made, so any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setBandLevel(int band, int level) {
        bandLevels[band] = level;
    }
    
    public void setVolumeMax(int value) {
        volumeMax = value;
    }
    public void setSourceCount(int value) {
        sourceCount = value;
    }
    public void setVolumeMaxSteps(int value) {
        this.volumeMaxSteps = value;
    }
    public void setVolumeMinSteps(int value) {
        this.volumeMinSteps = value;
    }

    public void setLoudnessEnabled(boolean enable) {
        
    }
    /**
     * systemReady is public too and starts true, so it reads as ready until something sets it
     * false.
     */
    public void setSystemReady(boolean b) {
    	this.systemReady = b;
    }
}

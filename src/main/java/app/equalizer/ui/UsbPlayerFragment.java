/*
 * Runs the USB music page. It shows title, artist, file name, elapsed time and total time from
 * SystemPara's TrackInfo. Prev, next, play/pause and repeat taps go to the device as value frames
 * through DataDecoder. onMessage redraws the page as track messages arrive, and clearDisplay
 * redraws all of it. While TrackInfo reports playing, a disc image turns once every 20 seconds,
 * and its last angle is kept so a paused disc resumes from the same spot. bindViews must run,
 * through onCreateView, before any redraw, because every view and the animator are created there.
 */
package app.equalizer.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.app.Fragment;
import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MessageKind;
import app.eq.state.MsgCode;
import app.eq.state.SystemPara;
import com.bravevel.nakamichi_application_nq.R;

public class UsbPlayerFragment extends Fragment {
	DataDecoder deviceLink;
	SystemPara playerState;
	View rootView;
	private ImageView discImage;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton repeatButton;
	private ImageButton playButton;
	private TextView artistText;
	private TextView songText;
	private TextView albumText;
	private TextView currTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	private ObjectAnimator rotateAnimator;
	private float discAngle = 0.0F;
	View.OnClickListener controlListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Prev, next and play/pause send a frame with no value and redraw nothing. The play
			// icon changes only when updatePlayState runs, from a message or from clearDisplay.
			switch (view.getId()) {
				case R.id.btn_next:
					UsbPlayerFragment.this.sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_MUSIC_NEXT_FILE, null));

                    break;
                case R.id.btn_play:
                    UsbPlayerFragment.this.sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_MUSIC_PP, null));

                    break;
                case R.id.btn_prev:
                    UsbPlayerFragment.this.sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_MUSIC_PREV_FILE, null));

                    break;
                case R.id.btn_repeat:
                    // Repeat flips the shared repeatMode between 0 and 1, sends the new value and
                    // redraws the icon from it.
                    if (SystemPara.getInstance().repeatMode == 0) {
                        (SystemPara.getInstance()).repeatMode = 1;
                    } else {
                        (SystemPara.getInstance()).repeatMode = 0;
                    }

                    UsbPlayerFragment.this.sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_MUSIC_RPT, Integer.valueOf((SystemPara.getInstance()).repeatMode)));

                    UsbPlayerFragment.this.updateRepeatIcon();

                    break;
            }

        }
    };

    public UsbPlayerFragment() {
        // Both come from getInstance, the same accessor the repeat handling uses for SystemPara.
        this.playerState = SystemPara.getInstance();
        this.deviceLink = DataDecoder.getInstance();
    }

    private String formatTime(int seconds) {
        // Splits seconds into zero-padded minutes and seconds, so 125 gives "02:05". Minutes are
        // not carried into hours, so 6000 gives "100:00".
        return "" + String.format("%02d", new Object[]{Integer.valueOf(seconds / 60)}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(seconds % 60)});
    }

    private void updatePlayState() {
        if (this.playerState.getTrackInfo().isPlaying()) {
            this.playButton.setImageResource(R.drawable.player_puase);
            // The check stops a second start from restarting a running animation, which would make
            // the disc jump.
            if (!this.rotateAnimator.isRunning()) {
                // Resume the disc rotation from the angle where it stopped
                this.rotateAnimator.setFloatValues(new float[]{this.discAngle - 360.0F, this.discAngle});
                this.rotateAnimator.start();
            }
        } else {
            if (this.rotateAnimator.isRunning()) {
                this.rotateAnimator.cancel();
            }
            this.playButton.setImageResource(R.drawable.player_play);
        }
    }

    private void refreshTrackInfo() {
        SystemPara.TrackInfo trackInfo = this.playerState.getTrackInfo();
        this.artistText.setText(trackInfo.getArtist());
        this.albumText.setText(trackInfo.getFileName());
        this.songText.setText(trackInfo.getTitle());
        this.updatePlayState();
        this.updateRepeatIcon();
    }

    private void updateProgress(SystemPara.TrackInfo trackInfo) {
        this.currTimeText.setText(this.formatTime(trackInfo.getElapsedTime()));
        this.totalTimeText.setText(this.formatTime(trackInfo.getTotalTime()));
        // The max is set before the progress because SeekBar clamps progress to its current max;
        // against an older, shorter max the elapsed time would be cut.
        this.seekBar.setMax(trackInfo.getTotalTime());
        this.seekBar.setProgress(trackInfo.getElapsedTime());
    }

    private void updateRepeatIcon() {
        // Repeat mode 0 shows the repeat-all icon, and any other value shows repeat-one.
        if ((SystemPara.getInstance()).repeatMode == 0) {
            this.repeatButton.setImageResource(R.drawable.player_repeat_all);
        } else {
            this.repeatButton.setImageResource(R.drawable.player_repeat_one);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_usb, container, false);
        this.bindViews(this.rootView);
        return this.rootView;
    }

    /**
     * The disc's endless turn ends with the page, so it no longer holds the page's views.
     */
    public void onDestroy() {
        this.rotateAnimator.cancel();
        super.onDestroy();
    }

    public void bindViews(View target) {
        Context context = this.getActivity();
        this.discImage = (ImageView) target.findViewById(R.id.iv_disk);
        this.artistText = (TextView) target.findViewById(R.id.tv_artist);
        this.songText = (TextView) target.findViewById(R.id.tv_song);
        this.albumText = (TextView) target.findViewById(R.id.tv_album);
        this.currTimeText = (TextView) target.findViewById(R.id.tv_curr_time);
        this.totalTimeText = (TextView) target.findViewById(R.id.tv_all_time);
        this.seekBar = (SeekBar) target.findViewById(R.id.sb_time);
        // Disabled so the bar only displays the position and never sends a seek.
        this.seekBar.setEnabled(false);
        this.prevButton = (ImageButton) target.findViewById(R.id.btn_prev);
        this.nextButton = (ImageButton) target.findViewById(R.id.btn_next);
        this.playButton = (ImageButton) target.findViewById(R.id.btn_play);
        this.repeatButton = (ImageButton) target.findViewById(R.id.btn_repeat);
        this.prevButton.setOnClickListener(this.controlListener);
        this.nextButton.setOnClickListener(this.controlListener);
        this.playButton.setOnClickListener(this.controlListener);
        this.repeatButton.setOnClickListener(this.controlListener);
        // Uses a linear interpolator, a 20000 ms turn and a repeat count of -1, which
        // ValueAnimator treats as infinite.
        this.rotateAnimator = ObjectAnimator.ofFloat(this.discImage, "Rotation", new float[]{this.discAngle - 360.0F, this.discAngle});
        LinearInterpolator interpolator = new LinearInterpolator();
        this.rotateAnimator.setInterpolator(interpolator);
        this.rotateAnimator.setDuration(20000);
        this.rotateAnimator.setRepeatCount(-1);
        this.rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records each frame's angle so that, after a cancel, updatePlayState can start
                // the next run from it.
                UsbPlayerFragment.this.discAngle = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });
    }

    /**
     * Redraws the page from TrackInfo, dropping whatever it showed before: MainActivity calls this
     * when the service connects and each time the page comes to the front.
     */
    public void clearDisplay() {
        this.refreshTrackInfo();
        this.updateProgress(this.playerState.getTrackInfo());
    }

    public void onMessage(MessageKind messageKind, MsgCode msgCode) {
        int code = msgCode.getValue();
        // Only track messages are handled: codes from MSG_MUSIC_0 to MSG_MUSIC_ID3_ALBUM, or from
        // MSG_MUSIC_ID3_FILE_NAME_JL to MSG_MUSIC_ID3_ALBUM_JL, both ranges inclusive and compared
        // by numeric value. Time messages redraw only the times and the seek bar; any other code
        // in range redraws the text, play state and repeat icon.
        if (code >= MsgCode.MSG_MUSIC_0.getValue() && code <= MsgCode.MSG_MUSIC_ID3_ALBUM.getValue() || code >= MsgCode.MSG_MUSIC_ID3_FILE_NAME_JL.getValue() && code <= MsgCode.MSG_MUSIC_ID3_ALBUM_JL.getValue()) {
            SystemPara.TrackInfo trackInfo = this.playerState.getTrackInfo();
            switch (msgCode) {
                case MSG_MUSIC_CURR_TIME:
                case MSG_MUSIC_TOTAL_TIME:
                    this.updateProgress(trackInfo);
                    break;
                default:
                    this.refreshTrackInfo();
            }

        }
    }

    public void sendCommand(byte[] data) {
        // Hands the already framed bytes to DataDecoder unchanged.
        this.deviceLink.sendPacket(data);
    }
}

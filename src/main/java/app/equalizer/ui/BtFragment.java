/*
 * Shows the Bluetooth playback page: artist, album and title, elapsed and total time on a
 * display-only seek bar, a disc image that spins while playing, and previous, play/pause and next
 * buttons. The buttons build frames with MessageBuilder and pass them to the DataDecoder
 * singleton. Track data is read from the SystemPara singleton whenever updateConnection or
 * onMessage is called from outside. onCreateView must run first, because bindViews creates every
 * view and the animator that the other methods use.
 */
package app.equalizer.ui;

import android.app.Fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MessageKind;
import app.eq.state.MsgCode;
import app.eq.state.SystemPara;

import com.bravevel.nakamichi_application_nq.R;

public class BtFragment extends Fragment {

    View view;
    private ImageView discImage;
    private TextView artistText;
    private TextView songText;
    private TextView albumText;
    private TextView currTimeText;
    private TextView totalTimeText;

    private SeekBar seekBar;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    private TextView statusText;

    private ObjectAnimator rotateAnimator;

    private boolean playing = false;
    /**
     * Shared singletons: sender carries outgoing frames, and btStatus holds the track info and
     * connection state read here.
     */
    DataDecoder sender =DataDecoder.getInstance();
    SystemPara btStatus = SystemPara.getInstance();

    /**
     * Last rotation the disc reached, kept by the animator's update listener so that a restart
     * continues from where the disc stopped.
     */
    private float discAngle = 0.0f;

    /**
     * Turns seconds into zero-padded minutes and seconds, so 125 gives 2 and 5, shown as "02:05";
     * minutes above 99 just widen, so 6000 gives "100:00".
     */
    private String formatTime(int time) {
        int min = time / 60;
        int sec = time % 60;

        String minText = String.format("%02d", min);
        String secText = String.format("%02d", sec);

        return minText + ":" + secText;
    }

    private void updatePlayState(boolean playing) {

        if (playing) {
            playButton.setImageResource(R.drawable.player_puase);
            if (rotateAnimator.isRunning() == false) {
                // Animating from discAngle minus 360 to discAngle turns one full circle ending at
                // the current angle, so a disc paused at 90 runs from -270 to 90 with no visible
                // jump.
                rotateAnimator.setFloatValues(discAngle - 360.0f, discAngle);
                rotateAnimator.start();
            }
        } else {

            // Cancelling leaves the image at its last angle, which the update listener has already
            // stored in discAngle.
            if (rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }

            playButton.setImageResource(R.drawable.player_play);

        }
    }

    private void updateTrackInfo() {

        SystemPara.TrackInfo info = btStatus.getTrackInfo();

        artistText.setText(info.getArtist());
        albumText.setText(info.getAlbum());
        songText.setText(info.getTitle());

        // Reapplies the current playing flag, which only updateConnection changes.
        updatePlayState(playing);

    }

    private void updateProgress(SystemPara.TrackInfo info ) {

        currTimeText.setText(formatTime(info.getElapsedTime()));
        totalTimeText.setText(formatTime(info.getTotalTime()));

        // Max is set before progress so that an older, shorter total cannot clip the elapsed time.
        seekBar.setMax(info.getTotalTime());
        seekBar.setProgress(info.getElapsedTime());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bt, container, false);
        bindViews(view);

        return view;
    }

    /**
     * The disc's endless turn ends with the page, so it no longer holds the page's views.
     */
    @Override
    public void onDestroy() {
        rotateAnimator.cancel();
        super.onDestroy();
    }

    public void bindViews(View view) {

        discImage = view.findViewById(R.id.iv_disk);
        artistText = view.findViewById(R.id.tv_artist);
        songText = view.findViewById(R.id.tv_song);
        albumText = view.findViewById(R.id.tv_album);
        currTimeText = view.findViewById(R.id.tv_curr_time);
        totalTimeText = view.findViewById(R.id.tv_all_time);
        seekBar = view.findViewById(R.id.sb_time);
        // The bar only displays progress; dragging by the user is turned off.
        seekBar.setEnabled(false);

        prevButton = view.findViewById(R.id.btn_prev);
        nextButton = view.findViewById(R.id.btn_next);
        playButton = view.findViewById(R.id.btn_play);

        prevButton.setOnClickListener(buttonListener);
        nextButton.setOnClickListener(buttonListener);
        playButton.setOnClickListener(buttonListener);


        statusText = view.findViewById(R.id.tv_bt_status);
        // "Rotation" resolves to the view's setRotation; one turn takes 20 seconds at constant
        // speed and repeats without end, so it runs until cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(discImage, "Rotation", discAngle - 360.0f, discAngle);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(20 * 1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Keeping each frame's angle lets updatePlayState resume the turn from this point
                // after a cancel.
                discAngle = (float) animator.getAnimatedValue();
            }
        });
    }

    /**
     * btConnectState 0 means disconnected with the controls off, 1 connected and paused, 2 connected and
     * playing. Any other value changes nothing.
     */
    public void updateConnection() {
        // Each branch reads the singleton again; only states 1 and 2 touch playing and the disc,
        // so state 0 leaves both as they were.
        if (SystemPara.getInstance().btConnectState == 0) {
            playButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            statusText.setText(getResources().getString(R.string.bt_audio_disconnected));
        } else if (SystemPara.getInstance().btConnectState == 1) {
            playing = false;
            playButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            updatePlayState(playing);
            statusText.setText(getResources().getString(R.string.bt_audio_connected));
        } else if (SystemPara.getInstance().btConnectState == 2) {
            playing = true;
            playButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            updatePlayState(playing);
            statusText.setText(getResources().getString(R.string.bt_audio_connected));
        }
    }

    public void onMessage(MessageKind id, MsgCode code) {

        int msg = code.getValue();

        // Codes are compared by their numeric values: anything from MSG_MUSIC_0 to
        // MSG_MUSIC_ID3_ALBUM, or from MSG_MUSIC_ID3_FILE_NAME_JL to MSG_MUSIC_ID3_ALBUM_JL,
        // inclusive, counts as track data, and all other codes are ignored.
        if (msg >= MsgCode.MSG_MUSIC_0.getValue() && msg <= MsgCode.MSG_MUSIC_ID3_ALBUM.getValue()
                ||
                msg >= MsgCode.MSG_MUSIC_ID3_FILE_NAME_JL.getValue() && msg <= MsgCode.MSG_MUSIC_ID3_ALBUM_JL.getValue()
                ) {
            SystemPara.TrackInfo info = btStatus.getTrackInfo();

            switch (code) {

                // The two time codes only redraw the times and the bar; every other track code
                // redraws the text fields and the play state.
                case MSG_MUSIC_CURR_TIME:
                case MSG_MUSIC_TOTAL_TIME:
                    updateProgress(info);
                    break;

                default:
                    updateTrackInfo();
                    return;
            }

        }

    }

    public void sendCommand(byte[] cmd)
    {
        sender.sendPacket(cmd);
    }

    /**
     * Each button sends a frame with no payload; the play state shown is not changed here and only
     * follows later calls to updateConnection.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_next:
                    sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_BT_NEXT_FILE, null));
                    break;

                case R.id.btn_play:
                    sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_BT_PLAY_PAUSE, null));
                    break;

                case R.id.btn_prev:
                    sendCommand(MessageBuilder.buildValueFrame(MsgCode.MSG_BT_PREV_FILE, null));
                    break;

                default:
                    break;
            }

        }
    };

}

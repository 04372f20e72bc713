/*
 * Changes a level in growing steps while a control is held. ramp applies one step at once, then
 * after 500 ms a Timer posts a message every 50 ms and the Handler runs tick for each one. Each
 * tick moves the level by 1, 3 or 10 depending on how many ticks have passed, clamps it to the min
 * and max, and reports it to the listener. Set the listener, limits and starting level before
 * ramp, and call stop to end the repeat.
 */
package app.volume;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeRamp {

    private int tickCount;
    private int direction;
    Timer timer;
    TimerTask task;
    private int maxLevel;
    private int minLevel;
    private boolean running;
    private int step;
    private int level;
    private VolumeListener listener;

    /**
     * Created without a Looper, it binds to the thread that builds the VolumeRamp, so ticks and
     * listener calls run there instead of on the Timer thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            // A tick the timer posted while stop ran is dropped too.
            if (msg.what == 0 && running) {
                tick();
            }

            super.handleMessage(msg);
        }

    };

    private void tick()
    {
        tickCount++;

        // Counting from 1, ticks 1 to 19 move by 1, ticks 20 to 39 by 3, and later ones by 10;
        // tick 20 lands about 1400 ms after ramp.
        if (tickCount < 20) {
            step = 1;
        } else if (tickCount < 40) {
            step = 3;
        } else {
            step = 10;
        }

        // Direction 0 raises and 1 lowers; any other value leaves the level as it is but still
        // reports it.
        if (direction == 0 ) {
            level += step;
            if (level >= maxLevel) level = maxLevel;
        } else if (direction == 1 ) {
            level -= step;
            if (level < minLevel) level = minLevel;
        }

        listener.onLevelChanged(level);
    }

    private void startTimer(){

        // A ramp call while running keeps the timer and the tick count, so the steps stay large
        // when the direction changes.
        if (running == false)
        {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);

                }
            };

            timer.schedule(task, 500, 50);
            running = true;
            tickCount = 0;

        }
    }

    private void stopTimer(){
        if (running)
        {
            // Removing queued ticks means none of them runs after stop returns.
            handler.removeMessages(0);
            timer.cancel();
            timer = null;

            task.cancel();
            task = null;
            running = false;
        }
    }

    public void ramp(int direction)
    {
        this.direction = direction;

        startTimer();
        tick();
    }

    public void stop() {
        stopTimer();
    }

    public VolumeRamp() {
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

/*
 * Receives each level a VolumeRamp tick computes, after clamping.
 */
package app.volume;

public interface VolumeListener {

    void onLevelChanged(int level);

}

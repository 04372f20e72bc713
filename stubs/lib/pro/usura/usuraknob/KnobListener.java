// Stand-in for the knob library's angle callback: the user turned the knob to this angle in
// degrees.
package pro.usura.usuraknob;

public interface KnobListener {
    void onAngleChanged(float angle);
}

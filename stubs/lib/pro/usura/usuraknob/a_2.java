// Stand-in for the knob library's angle callback (its obfuscated name kept): the user turned the
// knob to this angle in degrees.
package pro.usura.usuraknob;

public interface a_2 {
    void a(float angle);
}

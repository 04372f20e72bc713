// Stand-in for the support library's FragmentActivity (obfuscated name): android.app.Activity
// with the fragment manager under the name the code calls.
package a.b.c.a;

public class h extends android.app.Activity {

    public final m e() {
        return new m(getFragmentManager());
    }
}

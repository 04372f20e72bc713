// Stand-in for the support library's DialogFragment (its obfuscated name is not in the code):
// android.app.DialogFragment with the members the dialogs' callers use.
package a.b.c.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class f extends android.app.DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Y(inflater, container, savedInstanceState);
    }

    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void i1(boolean cancelable) {
        setCancelable(cancelable);
    }

    public final void k1(m manager, String tag) {
        show(manager.platform(), tag);
    }

    public final void d1() {
        dismiss();
    }

    public final boolean F() {
        return isAdded();
    }

    public final boolean M() {
        return isVisible();
    }
}

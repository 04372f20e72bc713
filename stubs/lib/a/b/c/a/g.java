// Stand-in for the support library's Fragment, which the code knows only under its obfuscated
// name: a thin layer over android.app.Fragment whose lifecycle reaches the pages' hooks.
package a.b.c.a;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends android.app.Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        U(savedInstanceState);
    }

    public void U(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Y(inflater, container, savedInstanceState);
    }

    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        b0();
    }

    public void b0() {
        super.onDestroy();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        e0(hidden);
    }

    public void e0(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public final Resources w() {
        return getResources();
    }

    public final Activity g() {
        return getActivity();
    }

    public final m l() {
        return new m(getChildFragmentManager());
    }

    public final m q() {
        return new m(getFragmentManager());
    }

    public final View B() {
        return getView();
    }

    public final boolean F() {
        return isAdded();
    }

    public final boolean M() {
        return isVisible();
    }
}

package app.equalizer.ui;

import a.b.c.a.g;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravevel.nakamichi_application_nq.R;

/**
 * Only shows the aux layout; it keeps no state and sets no listeners.
 */
public class AuxFragment extends g {

    @Override
    public void U(Bundle savedInstanceState) {
        super.U(savedInstanceState);
    }

    @Override
    public View Y(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the returned view is added by the caller.
        View view = inflater.inflate(R.layout.fragment_aux, container, false);
        return view;
    }
}

package app.audio.dsp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.app.DialogFragment;

import com.bravevel.nakamichi_application_nq.R;

/**
 * A text over a progress bar, shown while the app waits for the device. The bar runs without an
 * end from startLoading until a progress (0..100) comes. Text and progress may be set after show.
 */
public class LoadingDialog extends DialogFragment {

    private String text;
    private int progress = -1;
    private TextView messageText;
    private ProgressBar progressBar;

    /**
     * The dialog needs nothing from the activity that creates it.
     */
    public LoadingDialog(Context context) {
    }

    public void setText(String text) {
        this.text = text;
        showState();
    }

    public void startLoading() {
        progress = -1;
        showState();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        showState();
    }

    private void showState() {
        if (progressBar == null) {
            return;
        }
        messageText.setText(text);
        progressBar.setIndeterminate(progress < 0);
        if (progress >= 0) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        messageText = (TextView) view.findViewById(R.id.tv_dialog_message);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_dialog);
        showState();
        return view;
    }
}

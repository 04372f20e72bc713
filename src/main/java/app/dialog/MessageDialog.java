package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import android.app.DialogFragment;

import com.bravevel.nakamichi_application_nq.R;

/**
 * A message with OK and Cancel. The caller closes it from onResult. Type and message may be set
 * after k1: the message shows once the view exists.
 */
public class MessageDialog extends DialogFragment {

    private MessageListener listener;
    private int type;
    private String message;
    private TextView messageText;

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Passed back with the answer, so the caller knows what was asked.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        messageText = (TextView) view.findViewById(R.id.tv_dialog_message);
        messageText.setText(message);
        view.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(type, true);
            }
        });
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(type, false);
            }
        });
        return view;
    }
}

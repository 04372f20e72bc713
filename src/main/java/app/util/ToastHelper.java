/*
 * Keeps one Toast whose view is taken from a makeText toast, so every show call updates the text
 * of that same toast and displays it again rather than building a new one.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastHelper {

    Toast toast;
    View view;

    public ToastHelper(Context context) {
        view = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show(CharSequence text) {
        toast.setText(text);
        toast.show();
    }

}

package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.DialogFragment;

import com.bravevel.nakamichi_application_nq.R;

/**
 * A titled list to pick one item from. The title and items are set from the listener's
 * onPrepareItems, which runs once the views exist; the caller closes the dialog after a pick.
 */
public class RouterDialog extends DialogFragment {

    private FilterDialogListener listener;
    private TextView titleText;
    private LinearLayout itemLayout;

    public void setListener(FilterDialogListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setItem(int index, String item) {
        addItem(index, item, null, true);
    }

    /**
     * A disabled item is shown dimmed and cannot be picked.
     */
    public void setItemChecked(int index, String item, boolean enabled) {
        addItem(index, item, null, enabled);
    }

    /**
     * The item comes under a header that starts its group.
     */
    public void setItemDetailed(int index, String item, String group, boolean enabled) {
        addItem(index, item, group, enabled);
    }

    private void addItem(final int index, String item, String group, boolean enabled) {
        LayoutInflater inflater = LayoutInflater.from(itemLayout.getContext());
        if (group != null) {
            TextView groupText = (TextView) inflater.inflate(R.layout.dialog_group, itemLayout, false);
            groupText.setText(group);
            itemLayout.addView(groupText);
        }
        TextView itemText = (TextView) inflater.inflate(R.layout.dialog_item, itemLayout, false);
        itemText.setText(item);
        itemText.setEnabled(enabled);
        itemText.setAlpha(enabled ? 1.0f : 0.4f);
        itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(index);
            }
        });
        itemLayout.addView(itemText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_router, container, false);
        titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
        itemLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_items);
        listener.onPrepareItems();
        return view;
    }
}

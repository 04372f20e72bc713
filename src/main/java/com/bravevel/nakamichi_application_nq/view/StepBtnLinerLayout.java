/*
 * Builds a row in code of title, minus button, item text and plus button, with the title and item
 * list read from XML attributes. The value is an index into the items that moves by one per step
 * and never past either end. Each move a button causes goes to onValueChanged, and the end of a
 * press goes to onStepFinished. setValue, setMax and setItemNames clamp the index and redraw the
 * text without calling the listener.
 */
package com.bravevel.nakamichi_application_nq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevel.nakamichi_application_nq.R;

/**
 * A captioned step control: caption, step-down button, current item, step-up button. The value is
 * an index into the items. Holding a button repeats the step.
 */
public class StepBtnLinerLayout extends LinearLayout {

    /**
     * Milliseconds between repeated steps while a button is held, as postDelayed counts them.
     */
    private static final long REPEAT_INTERVAL = 100;

    public interface OnValueChangeListener {
        void onValueChanged(int value, String text, String[] items, StepBtnLinerLayout src);

        void onStepFinished(StepBtnLinerLayout src);
    }

    private TextView titleText;
    private TextView valueText;
    private Button downButton;
    private Button upButton;
    private String[] items = new String[0];
    private int value;
    /**
     * The direction of the running repeat, or 0 when none runs; the touch listener reads it to
     * tell a held press from a plain click.
     */
    private int repeatStep;
    private OnValueChangeListener listener;

    /**
     * Each run steps once and reposts itself, so the repeat goes on until removeCallbacks. At an
     * end of the items the step does nothing, but the reposting continues.
     */
    private Runnable repeater = new Runnable() {
        @Override
        public void run() {
            step(repeatStep);
            postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public StepBtnLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StepBtnLinerLayout);
        String title = array.getString(R.styleable.StepBtnLinerLayout_stepTitle);
        String itemList = array.getString(R.styleable.StepBtnLinerLayout_stepItems);
        array.recycle();
        // The items come from one comma-separated attribute with each entry trimmed, so "Off, On"
        // gives "Off" and "On"; without the attribute the list stays empty.
        if (itemList != null) {
            items = itemList.split(",");
            for (int i = 0; i < items.length; i++) {
                items[i] = items[i].trim();
            }
        }

        titleText = new TextView(context);
        titleText.setText(title);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        downButton = new Button(context);
        downButton.setText("-");
        addView(downButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setMinEms(4);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        upButton = new Button(context);
        upButton.setText("+");
        addView(upButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setupButton(downButton, -1);
        setupButton(upButton, 1);
        showValue();
    }

    /**
     * A click is one step. A long press steps, then repeats until the finger lifts; the press
     * ending reports onStepFinished either way.
     */
    private void setupButton(Button button, final int direction) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(direction);
                if (listener != null) {
                    listener.onStepFinished(StepBtnLinerLayout.this);
                }
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                repeatStep = direction;
                repeater.run();
                return true;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only a press that started a repeat ends here; a plain click leaves repeatStep at
                // 0 and reports from onClick. Returning false lets the button still handle the
                // touch, which its click and long-click listeners need.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && repeatStep != 0) {
                    removeCallbacks(repeater);
                    repeatStep = 0;
                    if (listener != null) {
                        listener.onStepFinished(StepBtnLinerLayout.this);
                    }
                }
                return false;
            }
        });
    }

    /**
     * A step past either end is dropped without a callback, so holding + on the last item changes
     * nothing.
     */
    private void step(int direction) {
        int next = value + direction;
        if (next < 0 || next >= items.length) {
            return;
        }
        value = next;
        showValue();
        if (listener != null) {
            listener.onValueChanged(value, items[value], items, this);
        }
    }

    private void showValue() {
        // With no items, min(value, -1) is -1 and the max brings it back to 0, so the index stays
        // 0 and the text is blank.
        value = Math.max(0, Math.min(value, items.length - 1));
        valueText.setText(items.length > 0 ? items[value] : "");
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps into the items and never calls the listener.
     */
    public void setValue(int value) {
        this.value = value;
        showValue();
    }

    /**
     * The items become "0".."max".
     */
    public void setMax(int max) {
        // A max of 3 gives "0", "1", "2", "3"; a max of -1 gives no items.
        String[] names = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            names[i] = String.valueOf(i);
        }
        setItemNames(names);
    }

    public void setItemNames(String[] names) {
        // The array is kept as passed in, not copied, and the index is clamped to its new length
        // without a callback.
        items = names;
        showValue();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}

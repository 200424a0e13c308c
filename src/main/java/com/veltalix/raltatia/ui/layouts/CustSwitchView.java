/*
 * A two-state switch made of two buttons. The attribute constructor picks and inflates a layout,
 * labels the buttons, and installs one touch listener that flips state on each press. Both that
 * listener and setState go through updateVisibility, which shows only the button for the current
 * state. Any outside listener in touchListener is told after each flip.
 */
package com.veltalix.raltatia.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;

public class CustSwitchView extends RelativeLayout {
    private static final String logTag = CustSwitchView.class
            .getSimpleName();

    /**
     * Starts true, but the constructor never applies it, so the layout's own visibility shows
     * until the first flip or setState; assigning the field directly skips updateVisibility.
     */
    public Boolean state = true;
    public OnTouchListener touchListener = null;

    private Button onButton;
    private Button offButton;
    private int measuredWidth;
    private int measuredHeight;

    private String onText;
    private String offText;

    public CustSwitchView(Context context) {
        super(context);
    }

    public CustSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int type = 0;
        try {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustSwitchView);

            // Index 0 selects the layout and 1 and 2 give the labels; if reading fails, type stays
            // 0 and both labels stay null.
            type = a.getInt(0, 0);

            onText = a.getString(1);
            offText = a.getString(2);
            a.recycle();

        } catch (Exception e) {
            // styled attributes are optional; keep the defaults
        }
        int layoutId = R.layout.cust_switch_wide;
        // Any value other than 0 or 1 keeps cust_switch_wide.
        switch (type) {
            case 0:
                layoutId = R.layout.cust_switch;
                break;
            case 1:
                layoutId = R.layout.cust_switch_med;
                break;
        }

        // Inflating with this as root attaches the layout and returns this view itself.
        RelativeLayout custSwitch = (RelativeLayout) LayoutInflater.from(context)
                .inflate(layoutId, this);

        onButton = (Button) custSwitch.findViewById(R.id.on);
        offButton = (Button) custSwitch.findViewById(R.id.off);

        onButton.setText(onText);
        offButton.setText(offText);
        // Label views are looked up only for the med and wide layouts.
        if (type > 0) {
            TextView onView = (TextView) custSwitch.findViewById(R.id.onText);
            TextView offView = (TextView) custSwitch.findViewById(R.id.offText);
            onView.setText(onText);
            offView.setText(offText);
        }
        // then set it as defined in the xml
        if (onText != null)
            onButton.setText(onText);
        if (offText != null)
            offButton.setText(offText);

        // This local shadows the public field, hence the qualified
        // CustSwitchView.this.touchListener below.
        OnTouchListener touchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN flips, so one press toggles once; returning true there claims
                // the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    state = !state;
                    updateVisibility();

                    if (CustSwitchView.this.touchListener != null)
                        CustSwitchView.this.touchListener.onTouch(CustSwitchView.this, event);

                    return true;
                }
                return false;
            }
        };

        custSwitch.setOnTouchListener(touchListener);
        onButton.setOnTouchListener(touchListener);
        offButton.setOnTouchListener(touchListener);
    }

    private void updateVisibility() {
        // INVISIBLE keeps each button's space, so nothing shifts; with state true, on shows and
        // off hides.
        onButton.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        offButton.setVisibility(!state ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    // Calculates the width and height and sets
    // the dimension of the view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        measuredWidth = widthSize;
        measuredHeight = heightSize;
        // super still runs so the children get measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setState(boolean newState) {
        this.state = newState;
        updateVisibility();
    }
}

/*
 * Two-state switch built from one of three layouts, chosen by a styled attribute. Shared texts
 * fill the on and off buttons and, in the medium and wide layouts, two labels. One
 * SwitchClickListener is attached to the container and both buttons, and setClickListener stores
 * the listener that notifyClickListener calls. setOn stores the state and shows only the matching
 * button.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.Styleable;

public class CustSwitchView extends RelativeLayout {
    private Button onButton, offButton;
    private String onText, offText;
    int measuredWidth, measuredHeight;
    /**
     * Boxed Boolean; isOn unboxes it.
     */
    Boolean on = true;
    private TextView onLabel;
    private TextView offLabel;
    OnClickListener clickListener = null;

    public CustSwitchView(Context context) {
        // Passes null attributes; the styled lookup is wrapped in the try below.
        this(context, null);
    }

    public CustSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a;
        int layoutType = 0;
        // Any exception while reading attributes is swallowed, leaving layout type 0 and null
        // texts.
        try {
            a = this.getContext().obtainStyledAttributes(attrs, Styleable.CustSwitchView);
            layoutType = a.getInt(0, 0);
            onText = a.getString(1);
            offText = a.getString(2);
            a.recycle();
        } catch (Exception e) {

        }

        int layout;
        // Type 0 uses the plain layout and 1 the medium one; every other value, including
        // negatives, uses the wide one.
        switch (layoutType) {
            case 0:
                layout = R.layout.cust_switch;
                break;
            case 1:
                layout = R.layout.cust_switch_med;
                break;
            default:
                layout = R.layout.cust_switch_wide;
                break;
        }

        RelativeLayout myLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layout, this);
        onButton = (Button) myLayout.findViewById(R.id.on);
        offButton = (Button) myLayout.findViewById(R.id.off);
        onButton.setText(onText);
        offButton.setText(offText);

        // Labels are looked up only for positive types, so a negative type gets the wide layout
        // with its labels left untouched.
        if (layoutType > 0) {
            onLabel = (TextView)myLayout.findViewById(R.id.onText);
            offLabel = (TextView)myLayout.findViewById(R.id.offText);
            onLabel.setText(onText);
            offLabel.setText(offText);
        }

        if (onText != null) {
            onButton.setText(onText);
        }
        if (offText != null) {
            offButton.setText(offText);
        }

        // One listener instance serves all three views.
        SwitchClickListener listener = new SwitchClickListener(CustSwitchView.this);
        myLayout.setOnClickListener(listener);
        onButton.setOnClickListener(listener);
        offButton.setOnClickListener(listener);
    }

    /**
     * Exactly one button is visible at a time. INVISIBLE keeps the hidden button's space, so the
     * layout does not shift.
     */
    final void updateVisibility() {
        onButton.setVisibility(on ? Button.VISIBLE : Button.INVISIBLE);
        offButton.setVisibility(on ? Button.INVISIBLE : Button.VISIBLE);
        invalidate();
    }

    /**
     * Does nothing when no listener has been set.
     */
    static void notifyClickListener(CustSwitchView view) {
        if (view.clickListener != null) {
            view.clickListener.onClick(view);
        }
    }

    public final void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        measuredWidth = w;
        measuredHeight = h;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final boolean isOn() {
        return on;
    }

    /**
     * Changing the state here does not call the click listener.
     */
    public final void setOn(boolean on) {
        this.on = on;
        updateVisibility();
    }
}

/*
 * Compound radio control: it inflates radio_button into itself, shows a label taken from the first
 * styled attribute, and switches the ring view's background between on and off drawables when
 * setChecked runs.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.Styleable;

public class CustRadioButton extends RelativeLayout {
    private View ring;
    private boolean checked = false;
    /**
     * Kept only when the view is built in code; readAttributes replaces it, possibly with null
     * when the attribute is absent.
     */
    String label = "wahtevs";

    public CustRadioButton(Context context) {
        super(context);
        initView(context);
    }

    public CustRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
        initView(context);
    }

    /**
     * Must run before initView, because initView copies label into the text view.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, Styleable.CustRadioButton);
        label = a.getString(0);
        a.recycle();
    }

    private void initView(Context c) {
        LayoutInflater inflater = LayoutInflater.from(c);
        inflater.inflate(R.layout.radio_button, this, true);
        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(label);
        ring = findViewById(R.id.rb);
    }

    public CustRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(attrs);
        initView(context);
    }

    /**
     * Stores the state and swaps the drawable only; no listener is notified.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        ring.setBackgroundResource(this.checked ? R.drawable.ring_on : R.drawable.ring_off);
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }
}

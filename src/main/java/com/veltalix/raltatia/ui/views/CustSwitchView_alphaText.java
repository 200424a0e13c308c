/*
 * Two-button on/off switch in which only the button for the current checked state is visible. The
 * constructor reads a style index and two labels from XML and inflates one of three layouts by
 * that style. It writes the labels into the buttons, and for positive styles into extra text views
 * as well. One TextSwitchTouchListener is attached to the layout and both buttons, and setState
 * stores the value and updates visibility.
 */
package com.veltalix.raltatia.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;

public class CustSwitchView_alphaText extends RelativeLayout implements ToggleSwitch {

    private Button onButton;
    private Button offButton;
    private String onText;
    private String offText;

    Boolean checked = true;
    int measuredWidth;
    int measuredHeight;

    OnTouchListener touchListener = null;

    public CustSwitchView_alphaText(Context context) {
        super(context);
    }

    public CustSwitchView_alphaText(Context context, AttributeSet attrs) {
        super(context, attrs);

        int mainStyle = 0;
        // If reading the attributes throws, mainStyle stays 0 and both labels stay null, so the
        // plain layout is used and the buttons get empty text.
        try{
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.veltalix.raltatia.attrs.Styleable.CustSwitchView);
            mainStyle = typedArray.getInt(0, 0);
            onText = typedArray.getString(1);
            offText = typedArray.getString(2);
            typedArray.recycle();
        }catch(Exception e){

        }

        int theView;
        // Style 0 picks the plain layout and 1 the medium one; any other value, including a
        // negative one, picks the wide one.
        switch(mainStyle){
            case 0:
                theView = R.layout.cust_switch;
                break;
            case 1:
                theView = R.layout.cust_switch_med_alpha;
                break;
            default:
                theView = R.layout.cust_switch_wide_alpha;
                break;
        }

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(theView, this);

        onButton = (Button) layout.findViewById(R.id.on);
        offButton = (Button) layout.findViewById(R.id.off);
        onButton.setText(onText);
        offButton.setText(offText);

        // A negative style inflates the wide layout but skips this block, leaving its text views
        // as the layout defines them.
        if (mainStyle > 0) {
            TextView onTextView = (TextView) layout.findViewById(R.id.onText);
            TextView offTextView = (TextView) layout.findViewById(R.id.offText);
            onTextView.setText(onText);
            offTextView.setText(offText);
        }

        if (onText != null) {
            onButton.setText(onText);
        }
        if (offText != null) {
            offButton.setText(offText);
        }

        // One listener instance serves the layout and both buttons. It is kept only in a local
        // variable, so the touchListener field stays null unless setTouchListener is called.
        OnTouchListener touchListener = new TextSwitchTouchListener(this);
        layout.setOnTouchListener(touchListener);
        onButton.setOnTouchListener(touchListener);
        offButton.setOnTouchListener(touchListener);
    }

    /**
     * Exactly one button is visible, and INVISIBLE keeps the hidden one's space so the layout does
     * not shift. The constructor never calls this, so until then both buttons show as the layout
     * defines.
     */
    final void updateVisibility() {
        onButton.setVisibility(checked ? VISIBLE : INVISIBLE);
        offButton.setVisibility(checked ? INVISIBLE : VISIBLE);
        invalidate();
    }

    @Override
    public final void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
        measuredWidth = widthSize;
        measuredHeight = heightSize;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    /**
     * Always refreshes visibility, even when v equals the current state.
     */
    public void setState(boolean v) {
        checked = v;
        updateVisibility();
    }
}

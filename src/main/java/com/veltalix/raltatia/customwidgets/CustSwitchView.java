/*
 * Two-state switch built from an inflated layout that holds an on button and an off button; only
 * the button matching the state is shown. The constructor picks one of three layouts from an XML
 * attribute, fills in the labels, and attaches one SwitchTouchListener to the layout and both
 * buttons. setState stores the state and updates which button shows. dispatchTouch forwards an
 * event to a listener registered through setTouchListener.
 */
package com.veltalix.raltatia.customwidgets;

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
import com.veltalix.raltatia.attrs.CustomViewAttrs;

public class CustSwitchView extends RelativeLayout implements Switchable{

    int measuredWidth;
    int measuredHeight;
    public Boolean state=true;
    private Button onButton;
    private Button offButton;
    private String onLabel;
    private String offLabel;
    public OnTouchListener touchListener=null;

    /**
     * Passes the event with the switch itself as its source and drops the listener's return value.
     * Does nothing when no listener is set.
     */
    static void dispatchTouch(CustSwitchView view, MotionEvent event) {
        if (view.touchListener != null) {
            view.touchListener.onTouch(view, event);
        }
    }
    
    public CustSwitchView(Context context) {
        // With null attributes every value keeps its default: labels is 0 and both labels are
        // null.
        this(context, null);
    }

    public CustSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int labels = 0;
        // Any failure while reading attributes is ignored, leaving the defaults.
        try {
            TypedArray array = getContext().obtainStyledAttributes(attrs,CustomViewAttrs.CustSwitchView);
            labels=array.getInt(0, 0);
            onLabel=array.getString(1);
            offLabel=array.getString(2);
            array.recycle();
        } catch (Exception e) {
        }
        // labels 0 selects the plain layout, 1 the medium layout, and any other value, negative
        // included, the wide layout.
        int id=R.layout.cust_switch;
        if (labels==1) id=R.layout.cust_switch_med;
        else if (labels!=0) id=R.layout.cust_switch_wide;
        RelativeLayout layout=(RelativeLayout) LayoutInflater.from(context).inflate(id, this);
        onButton=(Button) layout.findViewById(R.id.on);
        offButton=(Button) layout.findViewById(R.id.off);
        onButton.setText(onLabel);
        offButton.setText(offLabel);
        
        // Only positive values look up onText and offText, so a negative value picks the wide
        // layout but skips them.
        if (labels>0) {
            TextView onLabelView=(TextView)layout.findViewById(R.id.onText);
            TextView offLabelView = (TextView) layout.findViewById(R.id.offText);
            onLabelView.setText(onLabel);
            offLabelView.setText(offLabel);
        }
        if (onLabel!=null) onButton.setText(onLabel);
        if (offLabel!=null) offButton.setText(offLabel);
       
        // One listener instance is shared by the container and both buttons, so touches on any of
        // them reach the same object.
        SwitchTouchListener switchListener=new SwitchTouchListener(this);
        layout.setOnTouchListener(switchListener);
        onButton.setOnTouchListener(switchListener);
        offButton.setOnTouchListener(switchListener);
    }

   

    /**
     * Exactly one button is visible. INVISIBLE keeps the hidden button's space, so toggling never
     * changes the layout size.
     */
    final void updateState() {
        onButton.setVisibility(state?VISIBLE:INVISIBLE);
        offButton.setVisibility(state?INVISIBLE:VISIBLE);
        invalidate();
    }

    @Override
    public final void setTouchListener(OnTouchListener listener){
        touchListener=listener;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            measuredWidth=width;
            measuredHeight=height;
            super.onMeasure( widthMeasureSpec,heightMeasureSpec);
    }
    @Override
    public final boolean getState() {
        return state;
    }

    /**
     * Changes only the appearance; no registered listener is called.
     */
    public void setState(boolean state) {
        this.state = state;
        updateState();
    }
}

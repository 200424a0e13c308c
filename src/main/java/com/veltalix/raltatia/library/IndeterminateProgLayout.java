/*
 * A centred RelativeLayout that inflates five dot views from a layout resource and fades itself in
 * or out around a fixed-rate timer. show() cancels any running timer, schedules a DotTimerTask for
 * this layout at once and then every 150 ms, and fades in. hide() cancels the timer and fades out.
 * The timer and handler fields are static, so every instance shares them.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.veltalix.raltatia.R;

import java.util.Timer;

public class IndeterminateProgLayout extends RelativeLayout {

	/**
	 * Package-private dot state; this class only assigns dots, in the order r1 to r5.
	 */
	View[] dots;	
	private View dot1,dot2,dot3,dot4,dot5;		
	int dotCount = 4;
	int dotStep = 1;
	int currentDot;
	static Handler handler;	
	
	private static Timer timer;
	
	public IndeterminateProgLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.indeterminate_prog, this, true);		
		dot1 = findViewById(R.id.r1);
		dot2 = findViewById(R.id.r2);
		dot3 = findViewById(R.id.r3);		
		dot4 = findViewById(R.id.r4);
		dot5 = findViewById(R.id.r5);
		
		dots = new View[] {dot1, dot2, dot3, dot4, dot5};
		
		// Each constructed layout replaces the shared static handler.
		handler = new DotHandler(this);
	}
	
	public final void show(){
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();		
		timer.schedule(new DotTimerTask(this), 0, 150);
		Animation pulse = AnimationUtils.loadAnimation(this.getContext(),R.anim.mainfadein);
		this.startAnimation(pulse);
		setVisibility(VISIBLE);
	}
	
	public final void hide(){
		if(timer!=null){
			timer.cancel();
			// Fades out only while visible, and only if some show() has created a timer; calling
			// hide() before any show() does nothing.
			if(getVisibility()==VISIBLE){
				Animation fade = AnimationUtils.loadAnimation(this.getContext(),R.anim.mainfadeout);
				this.startAnimation(fade);
				setVisibility(INVISIBLE);
			}
		}
		
	}

}

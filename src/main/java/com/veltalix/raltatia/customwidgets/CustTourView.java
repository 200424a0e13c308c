/*
 * Draws a translucent light overlay with a round transparent hole that can sit at one of several
 * preset screen positions. init sizes the hole, fills the position table through setUpPoints,
 * places the hole on the first entry and starts a ten-to-one animator whose updates go to
 * TourScaleListener. moveToPoint cancels the running animator and starts one counting from 0 to
 * stepCount, fed to TourMoveListener. onDraw paints only from origin, scale and circleRect, so
 * changing those fields changes the next frame.
 */
package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import android.animation.ValueAnimator;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.Main;

public class CustTourView extends View {
	/**
	 * origin is the hole's top-left corner in unscaled pixels, lastOrigin is a copy taken before
	 * each move, and step is the per-step x and y offset.
	 */
	Float origin[],lastOrigin[], step[];
	int overlayColor;
	/**
	 * Starts at 10, the animator's first value, so frames drawn before its first update already
	 * use the tenfold scale.
	 */
	float scale = 10.0f;
	private Paint paint;
	private int defaultIndex = -1;
	private int pointCount = 8;
	private float circleDiameter;
	private Point points[];
	private int screenWidth;
	private float tabBarHeight;
	private RectF circleRect;
	private int stepCount;
	private float extraRadius;
	ValueAnimator animator;
	
	public CustTourView(Context context, int defStyle, int defStyleRes){
		super(context);
		init();
	}
	
	public CustTourView(Context context){
		super(context);
		init();
	}
	
	
	public CustTourView(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	
	
	/**
	 * Order matters: extraRadius feeds circleDiameter, both feed the points, and setUpPoints must
	 * run before the clone below because it is what creates origin.
	 */
	private void init() {
		extraRadius = Main.getAppResources(getContext()).getDimension(R.dimen.extraRadius);
		
		// Widens the base circle by extraRadius on each side; a 100 px circle with 10 px extra
		// gives a 120 px hole.
		circleDiameter =Main.appResources.getDimension(R.dimen.wifiCircleDiam)
				+2f*extraRadius;
		
		circleRect = new RectF(0,0,circleDiameter,circleDiameter);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR makes the oval erase the overlay rather than paint over it, so the red colour
		// never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setColor(Color.RED);
		overlayColor = Color.argb(120,240,240,240);
		step = new Float[] {1f,1f};
		points = new Point[8];
		screenWidth = Main.screenWidth;
		tabBarHeight =Main.appResources.getDimension(R.dimen.tabBarHeights);
		setUpPoints("dash");
		lastOrigin = origin.clone();
		// zoom the highlight in from 10x down to normal size
		animator = ValueAnimator.ofFloat(10f, 1f);
	        animator.addUpdateListener(new TourScaleListener(this));
		animator.setDuration(600);
		animator.start();
		
	}
	
	/**
	 * Each point is the hole's top-left corner; with a 1080 px screen and a 120 px hole,
	 * (screenWidth-circleDiameter)/2 gives x 480, centring the hole on 540. Portrait with dash
	 * fills slots 0 to 3, other portrait types fill 0 to 2, and landscape fills all eight whatever
	 * tourType is; tourType must be non-null in portrait.
	 */
	public void setUpPoints(String tourType){
		if(Main.portraitPhone){
			if(tourType.equalsIgnoreCase("dash")){
				points[0] = new Point((int)((screenWidth-circleDiameter)/2f),(int)(Main.appResources.getDimension(R.dimen.small_margin)
						+Main.appResources.getDimension(R.dimen.marginTop)+tabBarHeight));
				points[1] = new Point((int)(screenWidth
						-Main.appResources.getDimension(R.dimen.dialMarginLeft)
						-circleDiameter),
						(int)(Main.appResources.getDimension(R.dimen.dialOverlay)
								+tabBarHeight-extraRadius));
				points[2] = new Point((int)Main.appResources.getDimension(R.dimen.dialMarginLeft),(int)(Main.appResources.getDimension(R.dimen.dialOverlay)
						+tabBarHeight-extraRadius));
				points[3] = new Point((int)Main.appResources.getDimension(R.dimen.margin),(int)(Main.appResources.getDimension(R.dimen.wifiBoxTop)
						+tabBarHeight));
			}else{
				points[0] = new Point((int)((screenWidth-circleDiameter)/2f),(int)(Main.appResources.getDimension(R.dimen.small_margin)
						+Main.appResources.getDimension(R.dimen.marginTop)+1.5*tabBarHeight));
				points[1] = new Point((int)((screenWidth-circleDiameter)/2f),(int)(tabBarHeight/2f));
				points[2] = new Point((int)((screenWidth-circleDiameter)/2f),(int)(Main.appResources.getDimension(R.dimen.wifiCircleMarginTop)
						+Main.appResources.getDimension(R.dimen.wifiBoxTop)+tabBarHeight) + (int)(circleDiameter/2f));
			}
		}else{//landscape
			points[0] = new Point((int)((Main.appResources.getDimension(R.dimen.speedDialWidth)-circleDiameter)/2f),(int)(Main.appResources.getDimension(R.dimen.small_margin)
					+Main.appResources.getDimension(R.dimen.marginTop)+tabBarHeight));
			points[1] = new Point((int)(Main.appResources.getDimension(R.dimen.speedDialWidth)
					+(Main.appResources.getDimension(R.dimen.dialMarginLeft)-circleDiameter)),
					(int)(tabBarHeight+Main.appResources.getDimension(R.dimen.dialOverlay) - extraRadius));
			points[2] = new Point((int)(Main.appResources.getDimension(R.dimen.dialMarginLeft)),
					(int)(tabBarHeight+Main.appResources.getDimension(R.dimen.dialOverlay) - extraRadius));
			points[3] = new Point((int)(Main.appResources.getDimension(R.dimen.wifiCirclebarsMargin)),
					(int)(Main.appResources.getDimension(R.dimen.wifiCircleMarginTop)+Main.appResources.getDimension(R.dimen.wifiBoxTop)+tabBarHeight));
			points[4] = new Point((int)(Main.appResources.getDimension(R.dimen.speedDialWidth)*1.2  -(circleDiameter/2f)),
					(int)(2f*Main.appResources.getDimension(R.dimen.dialOverlay)+tabBarHeight - extraRadius));
			points[5] = new Point((int)(Main.appResources.getDimension(R.dimen.speedDialWidth)*2.3  -(circleDiameter/2f)),
					(int)(5f*Main.appResources.getDimension(R.dimen.marginTop)));
			points[6] = new Point((int)(Main.appResources.getDimension(R.dimen.speedDialWidth)*2.1  -(circleDiameter/2f)),
					(int)(0));
			points[7] = new Point((int)(Main.appResources.getDimension(R.dimen.speedDialWidth)*2.5  -(circleDiameter/2f)),
					(int) (Main.appResources.getDimension(R.dimen.wifiCircleMarginTop)+Main.appResources.getDimension(R.dimen.wifiBoxTop)+tabBarHeight)
					+ (int)(circleDiameter));
		}
		origin = new Float[]{ ((float)points[0].x),((float) points[0].y)};
	}
	
	
	public final void moveToPoint(int index){
		// Indexes outside 0 to 7, or slots the current layout left unset, return before the
		// running animator is touched.
		if(index>=pointCount||index<0||points[index]==null)
			return;
		animator.cancel();
		Point p = points[index];
		float x = p.x - origin[0];
		float y = p.y - origin[1];
		// Example: a target 30 px right and 40 px down gives distance 50, direction (0.6, 0.8),
		// step (1.8, 2.4) and stepCount 16 after truncating 16.67.
		double modSum = Math.sqrt(x*x+y*y);
		float xInc =(float) (x/modSum);
		float yInc = (float) (y/modSum);
		// clone gives a separate array, so later writes to origin leave this start point
		// unchanged.
		lastOrigin = origin.clone();
		// move in steps of 3 pixels along the direction to the target point
		step[0] = 3f*xInc;
		step[1] = 3f*yInc;
		stepCount = (int)(modSum/3);
		
		animator = ValueAnimator.ofInt(0,stepCount);
	    animator.addUpdateListener(new TourMoveListener(this));
	    animator.setDuration(600);
	    animator.start();
	    
	}
	
	
	@Override
	protected void onDraw(Canvas canvas){
		// dim the whole view and clear a circle at the current origin
		canvas.save();
		// Scaling before translating multiplies origin and circle alike: at scale 10 a 120 px hole
		// at (50, 80) is drawn 1200 px wide from (500, 800).
		canvas.scale(scale, scale);
		canvas.translate(origin[0], origin[1]);
		canvas.drawColor(overlayColor);
		canvas.drawOval(circleRect, paint);
		canvas.restore();
		super.onDraw(canvas);
	}
}

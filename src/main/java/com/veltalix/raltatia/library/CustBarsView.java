/*
 * Draws an indicator in one of two layouts. The first is a fan of four concentric arcs opening
 * upward, with the innermost filledArcs painted green. The second, compact, layout is six vertical
 * lines of rising height, with the first activeCount painted green. configure derives every size,
 * paint and arc rectangle from the view size, then sets initialized. It runs from the sized
 * constructor and from onMeasure, and onDraw draws nothing before then. toBitmap renders the
 * current state into a bitmap.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.Styleables;

public class CustBarsView extends View {
	private int viewHeight	= 170;
	private int viewWidth	= 170;
	private int activeCount = 0;
	private int filledArcs = 0;
	
	/**
	 * onDraw unboxes this. The Context-only constructor leaves it at its default of false.
	 */
	private Boolean compactMode	= false;
	private Boolean showIcon	= false;
	private Boolean useAltGradient = true;
		
	private float sweepAngle;
	private float startAngle;
	private float lineSpacing;
	private Paint primaryPaint;
    private Paint highlightPaint;
    private Paint dimmedPaint;
    private Paint barLinePaint;
    private Paint trackFillPaint;
    private Paint fillPaint;
    private Paint activeArcPaint;
    private Paint trackPaint;
    private Paint outerArcPaint;
    private Paint shinePaint;
    
    private boolean highlighted = false;
    
    private Bitmap lockIcon;
    private int iconWidth, iconHeight, iconSpacing;
    
	/**
	 * Square bounds for the four arcs, with index 0 innermost and index 3 outermost.
	 */
	private RectF[] arcBounds;
	private float arcStep;
	private float strokeWidth;
   
   public final void setIconVisible(boolean isVisible){
	   this.showIcon = isVisible;
   }
   
   public final void setCompactMode(boolean b){
	   this.compactMode = b;
   }
   
   /**
    * b is inverted: true gives the arc fan and false the compact lines. configure runs at once, so
    * this view can draw before it is measured.
    */
   public CustBarsView(Context context, int widthDp, int heightDp, boolean b, boolean altGradient) {
	      super(context);
	      useAltGradient = altGradient;
	      setLayoutParams(new ViewGroup.LayoutParams(widthDp, heightDp));
	      this.compactMode = !b;
	      configure(widthDp, heightDp);
	}
   
   @Override
   protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		int w = MeasureSpec.getSize(widthMeasureSpec);
	    int h = MeasureSpec.getSize(heightMeasureSpec);
	    setMeasuredDimension(w, h);
	    configure(w, h);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * configure does not run here, so initialized stays false and onDraw draws nothing until
	 * onMeasure calls configure.
	 */
	public CustBarsView(Context context) {
		super(context);
	}
	
	public CustBarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	public CustBarsView(Context context, AttributeSet attrs, int defStyle) {
	      super(context, attrs, defStyle);
	      readAttributes(attrs);  
	}
	private void readAttributes(AttributeSet attrs) {
      // Only index 0 of Styleables.custBarsView is read, as compactMode with a default of false;
      // the TypedArray must be recycled afterwards.
      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.custBarsView);
      this.compactMode = typedArray.getBoolean(0, false);
      typedArray.recycle();
	}
	
	/**
	 * Unlike the count setters, this calls invalidate, so the change shows immediately.
	 */
	public final void setHighlighted(boolean b){
		this.highlighted = b;
		this.invalidate();
	}
   
	boolean sizeSet = false;
	
	private void configure(int widthDp, int heightDp){
	      
		this.viewHeight 	= heightDp;
		this.viewWidth	= Math.max(widthDp, 10);
		//set up the constants
		this.arcStep = Math.min(widthDp,viewHeight)/4f;
		lineSpacing = viewWidth/7f;
		primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //ANTI_ALIAS_FLAG
	    primaryPaint.setStyle(Paint.Style.STROKE); //STROKE
	    primaryPaint.setStrokeWidth(viewWidth/11);
	    primaryPaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight, 0xff3cb1ef, 0xff36a1ea, Shader.TileMode.CLAMP));
	    
	    
	    barLinePaint = new Paint(primaryPaint);
	    barLinePaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight, 0xff8ed800, 0xff6fba19, Shader.TileMode.CLAMP));
	    
	    activeArcPaint = new Paint(barLinePaint);
	    // Integer division happens before widening, so a 170-pixel square gives 28, not 28.33.
	    strokeWidth = Math.min(viewHeight, viewWidth)/6;
	    activeArcPaint.setStrokeWidth(strokeWidth);
	    
	    fillPaint = new Paint(barLinePaint);
	    fillPaint.setStyle(Paint.Style.FILL);
	    
		shinePaint = new Paint(primaryPaint);
		shinePaint.setShader(new RadialGradient((float) 140, (float) 8, 180, 0xffdddddd, 0xffaaaaaa, Shader.TileMode.CLAMP));
		
	    highlightPaint = new Paint(shinePaint);
		highlightPaint.setShader(new RadialGradient((float) 8, (float) 8, 180, 0x77c7c7c7, 0x77a7a8a8, Shader.TileMode.CLAMP));
	    
	    outerArcPaint = new Paint(highlightPaint);
	    
	    outerArcPaint.setStrokeWidth(viewWidth/11);

    	if(useAltGradient){
    		outerArcPaint.setShader(new RadialGradient((float) 140, (float) 8, 180, 0x77c7c7c7, 0x77a7a8a8, Shader.TileMode.CLAMP));
	    }
	    else{
	    	outerArcPaint.setShader(new RadialGradient((float) 140, (float) 8, 180, 0x77c7c7c7, 0x77a7a8a8, Shader.TileMode.CLAMP));
	    }
	    
	    dimmedPaint = new Paint(outerArcPaint);
	    dimmedPaint.setColor(0xBBc7c7c7);
	     
		trackPaint = new Paint(outerArcPaint);
		trackPaint.setStrokeWidth(strokeWidth);
	    trackPaint.setColor(0xFF359ed1);
	    
	    trackFillPaint = new Paint(trackPaint);
	    trackFillPaint.setStyle(Paint.Style.FILL);
	    
	    Bitmap orig		= BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_lock_lock);
	    // The icon is a third of the width, clamped to 18–38 pixels, and 1.2 times as tall; at
	    // width 170 that is 38 by 45. iconSpacing doubles when four icons fit across, so the
	    // icon's left edge sits at 170 − 76 = 94.
	    int width		= Math.min(Math.max(viewWidth/3,18),38);
	    iconWidth		= width;
	    iconHeight		= (int) (width*1.2f);
	    lockIcon		= Bitmap.createScaledBitmap(orig, iconWidth, iconHeight, true);
	    
	    iconSpacing		= viewWidth > iconWidth * 4 ? iconWidth*2 : iconWidth;
	    
	    computeArcs();
	    
	    // initialized is set last, so onDraw runs only once the paints and arcBounds exist.
	    initialized = true;
	}

	boolean initialized = false;
	
	private void computeArcs(){
		float s = this.arcStep;
	    // 2*viewHeight/viewWidth is floating-point division. For a square view: atan(2) is 63.43°, so the
	    // sweep is 126.9° and the start is 206.6°, centring the fan on 270° (straight up).
	    sweepAngle = (float) (2*Math.atan(2f*viewHeight/viewWidth)*180.0/Math.PI);

	    startAngle = (float) (270-sweepAngle/2f);

	    // Insetting by 0.7 of the stroke width keeps the thick outer stroke inside the view. The
	    // bounds use the larger side, so every rect is square.
	    float offset = 0.7f*strokeWidth;
	    float right = Math.max(viewHeight, viewWidth);
	    float bottom = right;
	    arcBounds = new RectF[4];
	    for(int i=0;i<4;++i){
	    	arcBounds[3-i] = new RectF(0+i*s+offset, 0+i*s+offset, right-i*s-offset, bottom-i*s-offset);
	    }
	}

	
	  @Override
	  protected void onDraw(Canvas canvas) {
		if(!initialized) return;
		
		if(!this.compactMode){
			canvas.translate(0, 0);
			int i = 0;
			//draw the background for each element
			for(;i<4;++i){
				RectF current = arcBounds[i];	
				canvas.drawArc(current, startAngle, sweepAngle, false, trackPaint);
				// Only the innermost arc is also drawn as a filled wedge (useCenter true), giving
				// a solid centre.
				if(i==0) canvas.drawArc(current, startAngle, sweepAngle, true, trackFillPaint);
			}
			
			// filledArcs is clamped to 4 and written back. Arcs fill from the innermost outward,
			// so a value of 2 colours the two smallest.
			filledArcs = Math.min(4, filledArcs);
			if(filledArcs > 0){
			   for(i=0;i<filledArcs;++i){
				   RectF current = arcBounds[i];
				   canvas.drawArc(current, startAngle, sweepAngle, false, activeArcPaint);
				   if(i==0) canvas.drawArc(current, startAngle, sweepAngle, true, fillPaint);
			   }
			   
			}
	
		}else{
			canvas.translate(-(int)(viewWidth/30f), 0);
			
			//draw the outer lines
			int left = 0;
			float rowHeight 	= viewHeight/8f;
			
			// At 170 pixels, the two translations shift the lines −5 then +30 across and 4 up.
			canvas.translate((int)(30*viewWidth/170f), -(int)(4*viewHeight/170f));
			
				for(int i=0;i<6;++i){
					
					// Line i spans from (6 − i)/8 of the height down to the bottom, so the lines
					// grow taller left to right. Highlighting swaps in the dimmed grey.
					canvas.drawLine(left+i*lineSpacing, (6-i)*rowHeight + 2f, left+i*lineSpacing, viewHeight-2, highlighted ? dimmedPaint : highlightPaint);
				}
				
				//draw active lines
				int i = 0;
				// activeCount is not clamped here, unlike filledArcs.
				for(;i<activeCount;++i){
					canvas.drawLine(left+i*lineSpacing, (6-i)*rowHeight + 2f, left+i*lineSpacing, viewHeight-2, barLinePaint);
				}
				
				
		}
		
		//Lock icon
		if(showIcon) canvas.drawBitmap(lockIcon, viewWidth - iconSpacing, viewHeight - iconHeight, null);
		
		super.onDraw(canvas);
		
		
	  }
	  /**
	   * Neither count setter calls invalidate, so the change appears at the next redraw.
	   */
	  public final void setActiveCount(int i){
		  this.activeCount = i;
	  }
	  
	  public final void setFilledArcs(int i){
		  this.filledArcs = i;
	  }
	  
	/**
	 * Draws through View.draw, so the background is included. Before configure runs, the size is
	 * the 170 default and onDraw adds nothing.
	 */
	public final Bitmap toBitmap(){
		Bitmap result =  Bitmap.createBitmap(Math.round(viewWidth), Math.round(viewHeight), Bitmap.Config.ARGB_8888);
		Canvas bitmapBuffer = new Canvas(result);
		this.draw(bitmapBuffer);
		return result;
	}
}

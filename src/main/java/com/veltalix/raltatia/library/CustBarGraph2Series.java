/*
 * Draws a stacked two-series bar chart in which each slot is a vertical stroke: the dark lower
 * part is the first series and the light upper part is the second. The scale is set so the largest
 * sum reaches the top. Data enters through setSeries, which aligns timestamped lists onto 30 daily
 * slots, or through setSeriesData, which uses the arrays as given. Each setter sets valueCount,
 * the y range, bar spacing and stroke width. updateLayout recomputes the same geometry whenever
 * the view is measured, and spacingByCount tells it which layout to keep. onDraw draws nothing
 * until a setter has supplied firstValues.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.veltalix.raltatia.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustBarGraph2Series extends View{
	private float viewHeight;
	private float viewWidth;
	
	private float graphHeight	= 130;
	private float graphWidth	= 200;
	private float padding		= 18;

	private int highlightIndex	= 0;
	private int selectedIndex	= 0;
	private float offset = 0;
	
	private DecimalFormat  valueFormat;  //Format for show data
	private Paint basePaint, lightBarPaint, axisPaint, gridPaint, textPaint, barPaint, glowPaint, headerTextPaint;
	
	private boolean withBackground = false;
	private boolean flagT = false;
	private boolean visibleFlag = true;
	private boolean usePadding = true;
	
	private BarEntry[] bars = new BarEntry[24];
	
	private float unitHeight, unitWidth, halfUnit;
	
	//geometry of the bars
	private float barSpacing,tickSpacing;
	private Integer[] firstValues;
	private Integer[] secondValues;
	/**
	 * setSeries resets this to 30 and setSeriesData to the array length; bar spacing and bar width
	 * are both divided by it.
	 */
	private int valueCount	= 20;	//Number of values to show
	private int barCount	= 4;
	
	private long startMillis = 0;
	

    private int[] histogramBounds = {0, 500};
    private int[] signalBounds = {950, 1050};
    private int[] scaleBounds = {0, 1500};
    
    long dayMillis;
    /**
     * Stroke width of every bar: graphWidth/31 after setSeries, graphWidth/(valueCount+2) after
     * setSeriesData.
     */
    private float dayWidth = 1f;
	private float yScale, yOffset;
	/**
	 * Data values mapped to the bottom and top of the graph; both setters set the lower bound to
	 * 0.
	 */
	private float[] yRange			= {0, 1};
	private boolean useFixedSpacing = true;
	private boolean spacingByCount = false;	//true when setSeriesData chose the geometry
	private List entries = new ArrayList();
	private int seriesMode = 1;	//0: calls, 1: messages, 2: data
	
	public CustBarGraph2Series(Context context, int w, int h, boolean background, boolean visible) {
		super(context);
		this.dayMillis = 24L * 60L * 60L * 1000L;
		withBackground = background;
		this.visibleFlag = visible;

		updateLayout(w, h);
	}
	
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		int w = MeasureSpec.getSize(widthMeasureSpec);
	    int h = MeasureSpec.getSize(heightMeasureSpec);
	    setMeasuredDimension(w, h);
	    updateLayout(w, h);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public CustBarGraph2Series(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dayMillis = 24L * 60L * 60L * 1000L;
		withBackground = false;
		initPaints(10f);
	}
	
	/**
	 * Padding is 25 density-scaled pixels per side, so a 400-pixel view at density 1 gives a
	 * 350-pixel graph. Spacing and width follow the branch that spacingByCount records, so
	 * re-measuring keeps the mode a setter chose. For 7 values on a 300-pixel graph, width is
	 * 300/9 ≈ 33.3 and spacing is 300/8 = 37.5.
	 */
	private void updateLayout(int w, int h){
		this.valueFormat	= new DecimalFormat("#.#");
		this.viewWidth  	= w;
		this.viewHeight 	= h;
		this.padding		= usePadding ? Main.density * 25f : 0f;
		this.graphHeight	= viewHeight - padding * 2;
		this.graphWidth		= viewWidth - padding * 2;
		unitWidth			= graphHeight / 32;
		unitHeight			= graphHeight / 100;
		halfUnit			= graphHeight / 40;
		tickSpacing			= graphWidth / 25f;
		dayWidth = spacingByCount ? graphWidth/(valueCount+2f) : graphWidth/31f;
		
		initPaints(dayWidth);
		if(useFixedSpacing){
			this.barSpacing		= spacingByCount ? graphWidth / (valueCount+1) : graphWidth / valueCount;
	
		}
		yScale = graphHeight / (yRange[1] - yRange[0]);
		
		this.invalidate();
	}
	
	/**
	 * Maps timestamped values onto 30 daily slots. Slot i stands for base + i days, where base is
	 * BillingCycleUtil.startOfDay applied to the instant 28 days before now. A slot takes the yv
	 * entry at the index of the first xv timestamp exactly equal to it, or 0 if none matches. For
	 * example, xv = [base + 28 days] with yv = [5] puts 5 in slot 28. xv and yv must be
	 * index-aligned and must hold Long and Integer values.
	 */
	private Integer[] alignValues(ArrayList xv, ArrayList yv){
		Integer[] yvA 	= new Integer[30];
		
		//start 28 days before today
		
		long firstMillisOfFirstDay = BillingCycleUtil.startOfDay(System.currentTimeMillis() - 28*dayMillis);
		
		for(int i = 0; i < 30; i++){

			long thisMillisOfLastThirtyDays = firstMillisOfFirstDay + dayMillis*i;
			boolean present = false;
			int j = 0;

			for(Long l : (ArrayList<Long>)xv){
				if(thisMillisOfLastThirtyDays == l)
				{present = true;
				break;}
				++j;
			}
			
			if(present)
				yvA[i] = (Integer)yv.get(j);
			else
				yvA[i] = 0;
						
		}
		
		return yvA;
		
	}

	/**
	 * Both series are aligned onto the same 30 slots, so bars at one index refer to the same day.
	 * The top of the scale is the largest per-slot sum. If every sum is 0, the range is zero and
	 * float division makes yScale infinite.
	 */
	public final void setSeries(ArrayList xv1, ArrayList xv2, ArrayList yv1, ArrayList yv2){
		this.seriesMode = 2;
		
		Log.e("CBG","xv1 vs yv1 "+xv2.size()+" "+yv2.size());
		this.valueCount = 30;
		this.firstValues = new Integer[valueCount];
		this.secondValues 	= new Integer[valueCount];
		
		firstValues = alignValues(xv1, yv1);
		secondValues = alignValues(xv2, yv2);
		
		int ymin = secondValues[0] + firstValues[0];
		int ymax = ymin;
		
		for(int i=0;i<valueCount;++i){
			
			int sum = (int)firstValues[i]+ (int)secondValues[i];
			
			ymin = Math.min(ymin, sum);
			ymax = Math.max(ymax, sum);
		}
		Log.e("CBG","ymax "+ymax);
		this.useFixedSpacing = true;
		this.spacingByCount = false;
		// Spacing is graphWidth/30 while bar width is graphWidth/31, so bars are slightly narrower
		// than the gap between their centres.
		this.barSpacing = graphWidth / valueCount;

		float[] yr = {0f, ymax};
		
		Log.e("GV","ymax "+ymax);
		dayWidth = graphWidth/(31f);
		initPaints(dayWidth);

		yRange = yr;

		yScale = graphHeight / (yRange[1] - yRange[0]);
		yOffset = yRange[0] < 0 ? -1 * yRange[0] * yScale : 0;	//offset by amount below 0 if negative values exist

		
		invalidate();
	}
	
	/**
	 * valueCount becomes xv.length. yv and yv2 are stored by reference and their negatives are
	 * clamped to 0 in place, so the caller's arrays change. yv[0] and yv2[0] are read before the
	 * loop, so both arrays must be non-empty and at least xv.length long.
	 */
	public final void setSeriesData(Long[] xv, Integer[] yv, Integer[] yv2, int seriesMode){
		
		this.seriesMode = seriesMode;
		
		this.valueCount 	= xv.length;
		
		//get min/max values
		
		int ymin = (int)yv[0]+(int)yv2[0];
		int ymax = ymin;
		
		this.firstValues = yv;
		this.secondValues 	= yv2;
		
		for(int i=0;i<xv.length;++i){
			
			yv[i] = Math.max(0, (int)yv[i]);  //limit negetive value to 0
			yv2[i] = Math.max(0, (int)yv2[i]);
			
			int sum = (int)yv[i]+ (int)yv2[i];
			
			ymin = Math.min(ymin, sum);
			ymax = Math.max(ymax, sum);
		}
		this.useFixedSpacing = true;
		this.spacingByCount = true;
		this.barSpacing = graphWidth / (valueCount+1);

		float[] yr = {0f, ymax};

		dayWidth = graphWidth/(valueCount+2f);
		initPaints(dayWidth);

		yRange = yr;

		yScale = graphHeight / (yRange[1] - yRange[0]);
		yOffset = yRange[0] < 0 ? -1 * yRange[0] * yScale : 0;	//offset by amount below 0 if negative values exist

		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

			int i;
			canvas.translate(padding, padding);	//move over
			float top = 0;
			if(useFixedSpacing){
				if(firstValues == null)return;
				// Each bar is a stroke at x = i*barSpacing. It is dark from the baseline up to the
				// first value, then light above that by the second value. Example: with ymax 10
				// and graphHeight 100, yScale is 10; a first value of 4 and a second of 3 draw
				// dark from y 60 to 100 and light from 30 to 60. secondValues must be at least as
				// long as firstValues.
				for(i=0;i<firstValues.length;++i){
					canvas.drawLine(i*barSpacing, yScale * (yRange[1]-firstValues[i]), i*barSpacing, this.graphHeight, barPaint);
					
					canvas.drawLine(i*barSpacing, yScale * (yRange[1]-firstValues[i]-secondValues[i]), i*barSpacing, yScale * (yRange[1]-firstValues[i]), lightBarPaint);
				}
			}

			if(this.withBackground)
	    		this.setBackgroundResource(R.drawable.white_bg); 
	        
	        // The baseline starts one dayWidth left of the origin so it runs under the first bar,
	        // whose stroke is centred on x = 0.
	        canvas.drawLine(-1f*dayWidth,graphHeight,graphWidth, graphHeight, axisPaint);
	        
	        canvas.drawLine((graphWidth-tickSpacing/3), 0, (graphWidth-tickSpacing/3), graphHeight+tickSpacing, axisPaint );
	        canvas.drawText(Main.appResources.getString(R.string.thirty_days_ago), 0, graphHeight+3f+tickSpacing, textPaint);
	        float w1 = textPaint.measureText(Main.appResources.getString(R.string.now));
	        canvas.drawText(Main.appResources.getString(R.string.now), (graphWidth-w1-tickSpacing*2)+0f, graphHeight+3f+tickSpacing, textPaint);

	        
	        //legend
			float legendLength = 20f*Main.density;
			
			// The legend sits half a padding above the graph, in the top padding band. Labels
			// follow seriesMode: 0 gives made/received, 1 gives sent/received, any other value
			// gives cell/wifi.
			top = -1*padding/2;
			//first series
			canvas.drawLine(0, top, legendLength, top, barPaint);
	        canvas.drawText(Main.appResources.getString(seriesMode == 0 ? R.string.made : (seriesMode == 1 ? R.string.sent : R.string.cell)), padding, (textPaint.getTextSize() - padding)/2, textPaint);

			//second series
			canvas.drawLine(3*legendLength, top, 4*legendLength, top, lightBarPaint);
	        canvas.drawText(Main.appResources.getString(seriesMode == 0 ? R.string.recieved : (seriesMode == 1 ? R.string.recieved : R.string.wifi)),                       
	        		(4*legendLength+tickSpacing/2), (textPaint.getTextSize() - padding)/2, textPaint);
	        
	        DecimalFormat df = new DecimalFormat("#.#");
	        
	         // The scale label divides yRange[1] by 60 in mode 0, shows it unchanged in mode 1 and
	         // divides it by 1048576 otherwise, keeping at most one decimal. For example, ymax 90
	         // in mode 0 prints 1.5.
	         canvas.drawText(df.format(
	        		 seriesMode == 0 ? (yRange[1]/60f) : (seriesMode == 1 ? yRange[1] : yRange[1]/1048576f)
	        		 )+"", 
	        		graphWidth+Main.density, 10f, textPaint);

	        
			super.onDraw(canvas);
	}

	

	
	/**
	 * Each paint copies an earlier one, so all inherit STROKE style and anti-aliasing from
	 * basePaint. The bar paints stroke at barWidth, which is how wide each vertical bar appears.
	 */
	private void initPaints(float barWidth){
		basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		basePaint.setStyle(Paint.Style.STROKE);
		basePaint.setStrokeWidth(barWidth);
		
		basePaint.setColor(Main.appResources.getColor(R.color.white));

		lightBarPaint = new Paint(basePaint);
		lightBarPaint.setColor(Main.appResources.getColor(R.color.osm_lightgrey)); 
		
		axisPaint = new Paint(lightBarPaint);
		axisPaint.setStrokeWidth(3f);
		axisPaint.setColor(Main.appResources.getColor(R.color.black)); 
		
		gridPaint = new Paint(axisPaint);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setColor(Main.appResources.getColor(R.color.osm_darkergrey_trans));

		textPaint = new Paint(axisPaint);
		textPaint.setStrokeWidth(0f);
		textPaint.setTextSize(10f*Main.density);
		textPaint.setSubpixelText(true);
		textPaint.setColor(Main.appResources.getColor(R.color.black));

		headerTextPaint = new Paint(textPaint);
		headerTextPaint.setTextSize(18f*Main.density);


		barPaint = new Paint(basePaint);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setColor(Main.appResources.getColor(R.color.osm_darkerblue));

		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint.setShader(new RadialGradient((float) 8, (float) 8, 10, 0x77ffffff, 0x7705379b, Shader.TileMode.CLAMP));
	}
}

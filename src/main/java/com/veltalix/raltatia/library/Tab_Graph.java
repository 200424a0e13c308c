/*
 * Draws a live line graph. onCreate builds a main chart and a key chart, wires the settings panel,
 * the graph and detail checkboxes and the time-axis toggle, then starts a GraphWorker thread and
 * stamps startTime. Most graph state lives in static fields, so the worker, GraphHandler and other
 * screens can read and write it without an instance. Each restartWorker call starts a new worker
 * with a doubled interval and a wider time axis, and the axis labels take their text from
 * counterScaling and startTime. While the activity is resumed, a phone-state listener feeds signal
 * strength into Tab_Overview.signalData and a Tracker session stays open.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tab_Graph extends Activity {

	static Context appContext;
	public static List valueList = new ArrayList();
	public static List timeList = new ArrayList();
	public static List signalList = new ArrayList();
	public static HashMap valueMap = new HashMap();
	public static HashMap countMap = new HashMap();
	public static HashMap sumMap = new HashMap();
	public static HashMap maxMap = new HashMap();
	public static HashMap minMap = new HashMap();
	public static long startTime;
	static int interval = 125;
	static int counter = 0;
	/**
	 * counterIndex and counterScaling move together: the axis spans counterScaling minutes, which
	 * is 2 to the power counterIndex, starting at -1 and 0.5 (half a minute).
	 */
	static int counterIndex = -1;
	static float counterScaling = 0.5f;
	static boolean stopFlag = false;
	public static Thread gThread = null;
	static Button startStop;
	static String endTimeDef;
	static boolean timeMinDef = true;
	public static boolean graphState = false;
	public static boolean detailState = true;
	public static ArrayList hashList = new ArrayList();
	private static int locIndexDef = 100;
	private static TextView endLabel;
	private static TextView startLabel;
	private static Button timeToggle;
	private static LinearLayout settingsButton;
	private static LinearLayout graphSettings;
	private static LinearLayout graphView;
	private boolean flagRanDef = false;
	/**
	 * Static and replaced by the one-argument constructor and by each onCreate, so whichever chart
	 * was assigned last is the one other code sees.
	 */
	public static LineGraphView mainChart = null;
	public static LineGraphView keyChart = null;
	public boolean restartThread = false;
	/**
	 * GraphHandler receives this activity; the start/stop button sends it message 12345 when
	 * gThread is null.
	 */
	public Handler uiHandler = new GraphHandler(this);
	/** While the graph is shown (and the overview is not), it takes the phone's signal into Tab_Overview.signalData. */
	private final PhoneStateListener signalListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Tab_Overview.signalData.update(signalStrength);
		}
	};

	public Tab_Graph() {
	}

	/**
	 * Only assigns the shared static chart; no views, listeners or worker are set up until
	 * onCreate runs.
	 */
	public Tab_Graph(LineGraphView mainForGraph) {
		mainChart = mainForGraph;
	}

	@SuppressWarnings("deprecation")
	static void toggleGraphSettings() {
		settingsButton.setVisibility(settingsButton.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		// View.VISIBLE is 0 and View.INVISIBLE is 4, so INVISIBLE minus the button's visibility
		// gives the opposite state: button 0 makes the panel 4, and button 4 makes it 0. As a
		// result exactly one of the two is shown.
		graphSettings.setVisibility(View.INVISIBLE - settingsButton.getVisibility());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph);
		// Static; onOptionsItemSelected later passes it to AppState.handleMenuAction.
		appContext = this;
		graphView = (LinearLayout) findViewById(R.id.graph_view);

		endLabel = (TextView) findViewById(R.id.time_axis_end_label);
		startLabel = (TextView) findViewById(R.id.time_axis_start_label);
		mainChart = new LineGraphView(graphView.getContext(), 200, 200, false, true, false);
		((LinearLayout) findViewById(R.id.graph_view)).addView(mainChart);
		LinearLayout keyView = (LinearLayout) findViewById(R.id.graph_view_key);
		keyChart = new LineGraphView(keyView.getContext(), 250, 700, true, true, false);
		keyView.addView(keyChart);
		mainChart.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
			}

		});

		graphSettings = (LinearLayout) findViewById(R.id.graph_settings);
		settingsButton = (LinearLayout) findViewById(R.id.graph_settings_view);
		settingsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				Tab_Graph.toggleGraphSettings();
			}

		});
		
		graphSettings.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				Tab_Graph.toggleGraphSettings();
			}

		});

		CheckBox showGraph = (CheckBox) findViewById(R.id.cbox_graph);
		// graphState is static, so the checkbox shows the last choice made while the process
		// lives, whereas detailState is read again from the "graph_show_detail" preference
		// (default false) on each onCreate.
		showGraph.setChecked(graphState);
		showGraph.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				graphState = isChecked;
			}

		});
		SharedPreferences settings = getSharedPreferences("default", MODE_PRIVATE);
		detailState = settings.getBoolean("graph_show_detail", false);
		CheckBox showDetail = (CheckBox) findViewById(R.id.cbox_detail);
		showDetail.setChecked(detailState);
		showDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				detailState = isChecked;
			}

		});
		
		ImageView graphButton = (ImageView) findViewById(R.id.i_graph);
		graphButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				CheckBox showGraph = (CheckBox) findViewById(R.id.cbox_graph);

				// Flips the static flag and the checkbox together; the checkbox listener then
				// stores the same value again.
				showGraph.setChecked(graphState = !graphState);
			}

		});

		ImageView detailButton = (ImageView) findViewById(R.id.i_detail);
		detailButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				CheckBox showDetail = (CheckBox) findViewById(R.id.cbox_detail);

				showDetail.setChecked(detailState = !detailState);
			}

		});


		
		// restartThread is an instance field that starts false, so each new activity instance
		// interrupts any earlier worker and starts a fresh one with a new startTime.
		if (!restartThread) {
			if (gThread != null)
				gThread.interrupt();
			startTime = System.currentTimeMillis();
			gThread = new Thread(new GraphWorker(this));
			gThread.start();
			restartThread = true;
		}
		// ---button for start and stop thread.
		
			startStop = (Button) findViewById(R.id.start_stop);
			startStop.setOnClickListener(new OnClickListener() {
	
				public void onClick(View arg0) {
					if ( gThread != null){
						// While gThread exists, the button only clears restartThread and raises
						// stopFlag, without interrupting the thread as stopWorker does.
						restartThread = false;
						stopFlag =true;
					}else{
						Tab_Graph.this.uiHandler.sendEmptyMessage(12345);
					}
				}
			});
	
			timeToggle = (Button) findViewById(R.id.toggle_time);
			updateAxisLabels();
	
			// / set axis toggle type (mins/value)
			timeToggle.setOnClickListener(new OnClickListener() {
	
				public void onClick(View arg0) {
					timeMinDef = !timeMinDef;
					updateAxisLabels();
				}
	
			});
		
		
	}

	/**
	 * Refreshes both axis labels and the toggle's text from the static timeMinDef, so it must run
	 * after every change to that flag.
	 */
	final void updateAxisLabels() {
		updateEndLabel();
		updateStartLabel();

		timeToggle.setText(timeMinDef ? getResources().getString(R.string.time).concat("") : getResources().getString(R.string.elapsed));

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The Tracker session and the signal listener started here are both undone in onPause, so
		// they stay active only while the screen is in the foreground.
		Tracker.startSession("graph", true, this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// allow changing orientation
		if (!DeviceFlags.allowRotation)
			this.setRequestedOrientation(2);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with Tracker.startSession in onResume.
		Tracker.stopSession(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Besides setting the flags, this interrupts gThread; a null gThread throws inside the try,
	 * and the exception is ignored.
	 */
	public final void stopWorker() {
		restartThread = false;
		stopFlag = true;
		try {
			gThread.interrupt();
		} catch (Exception e) {
		}
	}

	public final void restartWorker() {
		// Interrupts whichever thread calls this method, not gThread.
		Thread.currentThread().interrupt();

		// Each call advances the scale: counterIndex goes -1, 0, 1, 2; interval goes 125, 250,
		// 500, 1000; and counterScaling becomes 1, 2, 4 from the first call on. startTime is not
		// reset, so the axis keeps its origin.
		counterIndex++;
		interval *= 2;
		counter = 0;
		gThread = new Thread(new GraphWorker(this));
		gThread.start();
		restartThread = true;
		// The int cast loses nothing, because counterIndex is at least 0 after the increment
		// above.
		counterScaling = (int) Math.pow(2, counterIndex);
	}

	public static void updateEndLabel() {
		// DecimalFormat("#") rounds to a whole number, so 0.5 would print as 0 under its default
		// half-even rounding; the half-minute case is therefore overwritten below.
		double result = counterScaling;
		String textDropShort = new DecimalFormat("#").format(result);
		// Tab_Overview.context must be set before this runs. In clock mode the end is startTime
		// plus counterScaling minutes; scaling 4 gives startTime + 240000 ms.
		endLabel.setText(timeMinDef ? textDropShort + Tab_Overview.context.getResources().getString(R.string.minute)
				: TimeFormat.format(new Timestamp(startTime + (long) (60000 * counterScaling))));
		// half a minute is shown in seconds
		if (counterScaling == 0.5 && timeMinDef == true) {
			endLabel.setText("30 s");
		}

	}

	public static void updateStartLabel() {
		// In elapsed mode the axis always starts at 0 minutes, otherwise at startTime as a clock
		// time; like the end label, this needs Tab_Overview.context to be set.
		startLabel.setText(timeMinDef == true ? "0" + Tab_Overview.context.getResources().getString(R.string.minute)
				: TimeFormat.format(new Timestamp(startTime)));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.tab_overview_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(R.id.info);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (settingsButton.getVisibility() == View.VISIBLE) {
				Tab_Graph.toggleGraphSettings();
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The sharing item is reused to toggle the graph settings. Other items go to
		// AppState.handleMenuAction and fall back to the default handling only when it reports
		// them as not handled.
		if (item.getItemId() == R.id.sharing) {
			Tab_Graph.toggleGraphSettings();
		} else {
			if (!AppState.handleMenuAction(appContext, item.getItemId(), this, "graph"))
				return super.onOptionsItemSelected(item);
		}

		return true;

	}
}

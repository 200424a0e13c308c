/*
 * Runs a network speed test screen: it builds the view once and keeps it across recreations, and
 * on a button tap startTest resets state and launches the background tasks that measure ping,
 * download and upload. Results and progress live in static fields shared with those tasks, so
 * every call works on the one current test. When a test ends, updateResults trims and saves to
 * SpeedTestDatabase, redraws the dial and texts, and turns the figures into three-star ratings.
 * The options menu can share a screenshot of the screen through ShareHelper.
 */
package com.veltalix.raltatia.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Tab_SpeedTest extends BaseTabFragment{

	public static Context context;
	/**
	 * Opened and closed around each use in saveResults and updateResults; onCreateView closes it
	 * right after creating it.
	 */
	public static SpeedTestDatabase database;
	/** database, under the names other screens read it by. */
	public static SpeedTestDatabase speedTestDb, speedTestDatabase;

	static int signalLevel;
	static float signalQuality;
	static int networkType;
	private static int overviewStatus;
	private static SignalConverter signalInfo;
	private static DeviceInfo deviceInfo;
	public static int testState = 0;
	/**
	 * -1 marks a ping or upload speed not measured yet; dataLimit stays unlimited unless startTest
	 * takes a cap from the data plan.
	 */
	static long pingMs = -1, downloadBytes ,uploadBytes ,uploadSpeed = -1, lastTestTime, dataLimit = Long.MAX_VALUE;
	public static long downloadSpeed = -1;
	static IndeterminateProgLayout progressRings;
	static TextView readyText, pingText, uploadText, downloadText;
	private static ImageView downloadStar1,downloadStar2, downloadStar3, uploadStar1, uploadStar2, uploadStar3
	, pingStar1, pingStar2, pingStar3;

	private static LinearLayout resultLayout;
	private static Button accurateTestButton, histButton, historyButton;
	public static CustCompassView compassView;
	static ProgressBar progressBar;
	
	static boolean isNewTest;
	/**
	 * Set to 1 by checkNetworkChange and stored with each result.
	 */
	static int networkChanged = 0;
	private static boolean firstTestPending = true;
	private View rootView;
	static List taskList;
	
	private static int uploadRating, downloadRating, pingRating, overallRating;
	
	/**
	 * testPhase stays -1 until startTestPhase sets it to 1.
	 */
	static int testPhase = -1, progressStep = 0, resultIndex = 0;
	
	static boolean isPaused = false;
	public static boolean hasResult = false;

	static ShareHelper resultUploader = null;
	
	private static long resultId;
	static long sampleCount;
	
	static URL testUrl = null;
	static String lastTestInfo = "";
	private static int testMode = 0;
	
	/**
	 * Time of the last saveResults attempt, used to skip a second call within 1000 ms.
	 */
	private static long lastRunTime=0;;
	
	public static void setUploadSpeed(int up)
	{
		uploadSpeed = up;
	}
	
	static void resetUploadSpeed(){
		uploadSpeed = -1;
	}
	
	static void startTestPhase(){
		testPhase = 1;
	}
	
	static void resetResultIndex(){
		resultIndex = 0;
	}
	
	static Timer timer;
	Integer cachedNetworkType = null;
	
	/**
	 * Needs rootView laid out, because Bitmap.createBitmap throws on a zero width or height. Each
	 * call overwrites the same JPEG (quality 70), and the File is returned even if writing it
	 * failed.
	 */
	final File saveScreenshot(){
		Bitmap b = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		rootView.draw(c); // Draw the screen content into a bitmap
		File file = new File(Environment.getExternalStorageDirectory() + "/RaltaTia");
		file.mkdirs();
		file = new File(file, "RaltaTia_SpeedTest" + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null)
				try { fos.close(); } catch (IOException ce) { }
		}
		return file;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Static, so background tasks and static methods use whichever container was seen last.
		context = container.getContext();

		// The view is built only once per fragment instance; on recreation it is detached from any
		// other parent and reused, and the ready text stays hidden if the ping text already shows
		// a result.
		if (!(rootView == null)) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null && parent != container)
				parent.removeView(rootView);
			if(!pingText.getText().toString().equals("-"))
				readyText.setVisibility(View.INVISIBLE);
			
		} else {
			rootView = inflater.inflate(R.layout.tab_speed_test, null, false);
			database = new SpeedTestDatabase(context);
			speedTestDb = speedTestDatabase = database;
			// Later code reopens the database for each operation, so it is closed here at once.
			database.close();
			
			// Static, so the test address is set only for the first instance in the process.
			if(testUrl == null){
				try {
					testUrl = new URL("http://d11qof99tjkti7.cloudfront.net/frog6.png");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			progressRings = (IndeterminateProgLayout) rootView.findViewById(R.id.indet_rings);
			
			progressBar = (ProgressBar)rootView.findViewById(R.id.load_progress);
			pingText = (TextView)rootView.findViewById(R.id.ping_text);
			uploadText = (TextView)rootView.findViewById(R.id.ul_text);
			downloadText = (TextView)rootView.findViewById(R.id.dl_text);
			histButton = (Button)rootView.findViewById(R.id.hist);
			shareImage = (ImageView)rootView.findViewById (R.id.share);
			shareClickView = (View)rootView.findViewById(R.id.share_click);
			
			resultLayout = (LinearLayout)rootView.findViewById (R.id.ll);
			readyText = (TextView)rootView.findViewById(R.id.ready);

			downloadStar1 = (ImageView)rootView.findViewById(R.id.r21);
			downloadStar2 = (ImageView)rootView.findViewById(R.id.r22);
			downloadStar3 = (ImageView)rootView.findViewById(R.id.r23);
			uploadStar1 = (ImageView)rootView.findViewById(R.id.r31);
			uploadStar2 = (ImageView)rootView.findViewById(R.id.r32);
			uploadStar3 = (ImageView)rootView.findViewById(R.id.r33);
			pingStar1 = (ImageView)rootView.findViewById(R.id.r41);
			pingStar2 = (ImageView)rootView.findViewById(R.id.r42);
			pingStar3 = (ImageView)rootView.findViewById(R.id.r43);
			
			// Sharing is offered only after a result or share helper exists.
			if (resultUploader == null){
				shareImage.setVisibility(View.INVISIBLE);
				shareClickView.setVisibility(View.INVISIBLE);
			}
			shareClickView.setOnClickListener(new ShareClickListener(this));
			
			RelativeLayout compLayout = (RelativeLayout)rootView.findViewById(R.id.comp);
			// The dial is created in code at the size given by the speedWidth and speedHeight
			// dimensions, not inflated.
			compassView = new CustCompassView(context, (int)Main.appResources.getDimension(R.dimen.speedWidth),
					(int)Main.appResources.getDimension(R.dimen.speedHeight), false);
			compassView.setTargetAngle(UpdateDefaults.getTargetAngle());
			compLayout.addView(compassView);

			accurateTestButton = (Button)rootView.findViewById (R.id.do_test_accurate);
			accurateTestButton.setOnClickListener(new StartTestClickListener(this));
			historyButton = (Button)rootView.findViewById (R.id.hist);
			historyButton.setOnClickListener(new HistoryClickListener(this));
		}

		return rootView;
	}
	
	static ImageView shareImage;
	static View shareClickView;

	/**
	 * Its only lasting effect is re-aiming the compass; any exception, such as context still null
	 * before a view exists, is ignored.
	 */
	public static void checkFirstUse(){
		try
		{
			context.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean("speed_test_first_use", true);
			
			if (compassView != null)
				compassView.setTargetAngle(UpdateDefaults.getTargetAngle());
		} catch (Exception e){ }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);
	}
	
	/**
	 * testMode is 0 for a new test and 1 otherwise, and is stored with the result.
	 */
	public final void startTest(boolean newTest, Context context){
		firstTestPending = false;
		
		isNewTest = newTest;
		testMode = newTest ? 0 : 1;
		lastTestInfo = "";

		new StartupTask(context).start();
		
		if (newTest)
			compassView.setTargetAngle(UpdateDefaults.getTargetAngle());
		
		if (isNewTest){
			int colorId = DisplayState.colorId;
			shareImage.setVisibility(View.INVISIBLE);
		}
		
		new TestPreparationTask(this).execute();
		overviewStatus = Tab_Overview.signalData.getConnectionType();
		
		// Connection type 1 or a new test gives no cap. Otherwise the cap is a sixth of the plan
		// limit, for example 6,000,000 gives 1,000,000, and a negative limit gives 512 KiB, that
		// is 524288.
		if(overviewStatus == 1 || newTest){
			dataLimit = Long.MAX_VALUE;
		}
		else{
			PlanStats.load(context);
			long limit = PlanStats.planLimit;
			if (limit < 0)
				dataLimit = 512L*1024L;
			else
				dataLimit = limit/6L;
		}
		
		signalInfo = Tab_Overview.signalData;
		// Falls back to a new DeviceInfo when checkNetworkChange has cleared the shared one.
		deviceInfo = UpdateDefaults.deviceInfo == null ? new DeviceInfo(): UpdateDefaults.deviceInfo;		
				
		if (isNewTest){
			readyText.setVisibility(View.VISIBLE);
			pingText.setText("-");
			uploadText.setText("-");
			downloadText.setText("-");
		}

		// Four empty slots for the background tasks; just after this fill each slot is null, so
		// the loop below cancels nothing at this point and only the previous testTask gets
		// stopped.
		taskList = new ArrayList<BackgroundTask>();
		for (int i = 0; i < 4; i++)
			taskList.add(null);
		
		if (testTask != null)
			testTask.cancel();
		for (int i = 0; i < 4; i++){
			BackgroundTask temp = (BackgroundTask) taskList.get(i);
			if (temp!= null)
				temp.cancel();
		}

		if (newTest){
			if (progressRings != null)
				progressRings.hide();
			progressBar.setProgress(0);
		}
		
		// The old progress timer is stopped before the new run so it cannot update the bar.
		if (timer != null)
			timer.cancel();
		
			testTask = new SpeedTestTask(this).start();

			progressStep = 0;
	}
	
	private static BackgroundTask testTask;
	
	//checks if it's been a second between test requests for the same action
	static boolean saveResults(){
		Long tsLong = System.currentTimeMillis();
		if (tsLong < lastRunTime+1000)
			return false;
		lastRunTime = tsLong;
		
		Boolean result = false;
		try{
			database.open();
			result = true;
			// Every field goes in as a string except testMode and the cell details.
			resultId = database.insertResult(networkType + "", pingMs + "", downloadSpeed+"", uploadSpeed+"", signalLevel+"", signalInfo.getGsmStrength()+""
					, signalInfo.getConnectionType()+"", signalInfo.getCdmaStrength()+"", DisplayState.getSignalReading()+"", signalInfo.getEvdoStrength()+"", signalInfo.getEvdoBer()+""
					, signalInfo.getEvdoSnr()+"", deviceInfo.getDeviceId()+"", deviceInfo.getSimId()+"", deviceInfo.getSubscriberId()+"", deviceInfo.getAndroidVersion()+""
					, (deviceInfo.isWifiEnabled() ? "1" : "0"), deviceInfo.isGpsEnabled()+"", deviceInfo.getGpsSet()+"", deviceInfo.getGpsProviders()+"", deviceInfo.getWifiInfo()+"", deviceInfo.getNetworkProviders()+"",
					signalInfo.getGsmLac()+"", signalInfo.getGsmCid()+"", signalInfo.getGsmNeighbors()+"", signalInfo.getCdmaNid()+"", signalInfo.getCdmaSid()+"", signalInfo.getCdmaBsid()+"",
					signalInfo.getEvdoArea()+"", signalInfo.getLteStrength()+"", signalInfo.getLteCqi()+"", signalInfo.getLteRsrpSnr()+"", signalInfo.getNeighbors()+"",
					tsLong + "", sampleCount + "", signalQuality + "", networkChanged + "", lastTestInfo, testMode, signalInfo.getCellDetails());
			
			// A new test replaces any share helper with one tied to the new row id.
			if (isNewTest)
				resultUploader = new ShareHelper(resultId, "opensignaltab3");
			
			database.close();
			result = true;
		}
		catch (Exception x){
			result = false;
			database.close();
		}
	
		return result;
	}
	
	/**
	 * Maps a speed to a dial angle in bands: below 10 scales by 3.6, 10 to 100 runs 36 to 78, 100
	 * to 1024 runs 78 to 108, then two slower bands, and 51200 or more pins at 355. The 90
	 * subtracted turns this into a view rotation; for example 50 gives 36 + 40 × 42/90 ≈ 54.67,
	 * returned as about -35.33.
	 */
	public static float speedToAngle(int speed){
		float sp = speed < 10 ? speed*3.6f : speed < 100 ? 36+(speed-10) * ((78-36)/(100-10f)) :
					speed < 1024 ? 78+(speed-100) * ((108-78)/(1024-100f)) : speed < 10240 ?
							108+(speed-1024) * 0.0035978619f : speed < 51200 ? 
									143+(speed-10240) * 0.0009033203f : 355*1f;
			
		return sp - 90f;
	}
	
	/**
	 * With compareMax the bar can only move forward (old 40, new 30 keeps 40); without it the bar
	 * can only move back.
	 */
	public static void updateProgress(int newValue, boolean compareMax, ProgressBar barToUpdate){
		int oldValue = barToUpdate.getProgress();
		barToUpdate.setProgress(compareMax ? Math.max(oldValue, newValue) : Math.min(oldValue, newValue));
	}
	
	//polls the test progress every 50 ms
	static void startProgressTimer(Tab_SpeedTest test, boolean compareMax){
		timer = new Timer();
		test.updateTask = new ProgressUpdater(test, compareMax);
		timer.schedule(new ProgressTimerTask(test), 0L, 50L);
	}
	
	/**
	 * Only a new test resets the bar, shows the bad-test notice and saves; a repeat run does none
	 * of this here.
	 */
	static void finishTest(boolean showLastBadTest){
		if(isNewTest){
			progressBar.setProgress(0);
			if(showLastBadTest)
				Toast.makeText(context, Main.appResources.getString(R.string.last_test_bad_1) + ": " + Main.appResources.getString(R.string.last_test_bad_2), Toast.LENGTH_LONG).show();
			saveResults();
			
		}
	}
	
	static void checkNetworkChange(){
		// A change counts when networkType is 0 and the connection type differs from the one read
		// in startTest, or when the active network type differs from networkType.
		if(networkType == 0 && overviewStatus != Tab_Overview.signalData.getConnectionType()) 
			networkChanged = 1;
			
		try{
			UpdateDefaults.activeNetworkType = Main.connectivityManager.getActiveNetworkInfo().getType();
		}
		catch (Exception e){
			// With no readable active network the type falls back to 0 and the device info is
			// dropped, so the next startTest builds a fresh one.
			UpdateDefaults.activeNetworkType = 0;
			UpdateDefaults.deviceInfo = null;
			e.printStackTrace();
		}
		if(networkType != UpdateDefaults.activeNetworkType)
			networkChanged = 1;
	}
	
	@SuppressLint("NewApi")
	public static void updateResults(){
		checkNetworkChange();
		
		//delete old results
		database.open();
		// The number of rows above 25 is passed to deleteOldest before this result is saved.
		long resultNum = database.getResultCount();
		if (resultNum > 25)
			database.deleteOldest((int) (resultNum - 25));
		database.close();
		
		saveResults();
		
		compassView.setRotation(speedToAngle((int)uploadSpeed));
		compassView.invalidate();
		uploadText.setText(FormatUtil.formatSpeed(uploadSpeed));
		
		new ResultsTask().execute();
		if(isNewTest)
			uploadText.setText(FormatUtil.formatSpeed(uploadSpeed));
		
		// Each rating takes the first tier whose thresholds all pass. With quality 0.5, ping 800,
		// download 600 and upload 60: overall 3, download 3, upload 2 (download is not above
		// 1000), ping 0 (quality is not above 0.5 and ping is not below 300). A ping of -1 passes
		// the upper-bound checks; only the lowest tiers' pingMs > -1 and the ping rating's pingMs
		// < 0 test exclude it.
		if (signalQuality > 0 && pingMs < 1500
				&& downloadSpeed > 50 && uploadSpeed > 50) overallRating = 3; else
				if (signalQuality > 0 && pingMs < 2000
				&& downloadSpeed > 20 && uploadSpeed > 20) overallRating = 2; else
					if (signalQuality > 0 && pingMs > -1
							&& downloadSpeed > 5 && uploadSpeed > 5)
								overallRating = 1; else
									overallRating = 0;
		
		if (signalQuality > 0.3 && pingMs < 1000
				&& downloadSpeed > 500 && uploadSpeed > 50) downloadRating = 3; else
				if (signalQuality > 0 && pingMs < 1500
				&& downloadSpeed > 100 && uploadSpeed > 10) downloadRating = 2; else
					if (signalQuality > 0 && pingMs > -1
							&& downloadSpeed > 15 && uploadSpeed > 2)
								downloadRating = 1; else
									downloadRating = 0;
		
		if (signalQuality > 0.3 && pingMs < 1000
				&& downloadSpeed > 1000 && uploadSpeed > 100) uploadRating = 3; else
				if (signalQuality > 0 && pingMs < 1500
				&& downloadSpeed > 200 && uploadSpeed > 20) uploadRating = 2; else
					if (signalQuality > 0 && pingMs > -1
							&& downloadSpeed > 75 && uploadSpeed > 10)
								uploadRating = 1; else
									uploadRating = 0;
		
		if (pingMs < 0) pingRating = 0; else if (signalQuality > 0.7 && pingMs < 50
				&& downloadSpeed > 1000 && uploadSpeed > 100) pingRating = 3; else
				if (signalQuality > 0.5 && pingMs < 150
				&& downloadSpeed > 200 && uploadSpeed > 20) pingRating = 2; else
					if (signalQuality > 0 && pingMs < 300
							&& downloadSpeed > 75 && uploadSpeed > 10)
								pingRating = 1; else
									pingRating = 0;
		
		//SETTING THE STAR RATINGS
		
		setStar(downloadRating > 0, downloadStar1);
		// A rating of n fills the first n stars of its row and shows the rest as outlines.
		setStar(downloadRating > 1, downloadStar2);
		setStar(downloadRating > 2, downloadStar3);
		
		setStar(uploadRating > 0, uploadStar1);
		setStar(uploadRating > 1, uploadStar2);
		setStar(uploadRating > 2, uploadStar3);
		
		setStar(pingRating > 0, pingStar1);
		setStar(pingRating > 1, pingStar2);
		setStar(pingRating > 2, pingStar3);
	}
	
	/**
	 * Times only connect() for a HEAD request, with a 2 s connect and 1 s read timeout, and
	 * returns -1 unless the response code is 200. A timeout returns -1 and leaves pingMs alone,
	 * while other I/O errors also set the shared pingMs to -1.
	 */
	public static long measurePing(){
		long result = -1;HttpURLConnection urlc = null;
		try
		{
		    URL url;
			url = new URL("http://www.google.com");
			urlc = (HttpURLConnection)
		            url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android Application:");
			urlc.setRequestMethod("HEAD");
			
			urlc.setRequestProperty("Connection", "close");
			
			urlc.setConnectTimeout(2 * 1000);
			urlc.setReadTimeout(1 * 1000); // shouldn't block for long if we use a HEAD request
	        long msStart = System.currentTimeMillis();
	        urlc.connect();
	        long msReceived = System.currentTimeMillis();
	        long responseTime = msReceived-msStart;
	        result = responseTime;
	        try{
	        	int resp = urlc.getResponseCode();
				
				if (resp != 200)
					result = -1;
			}
			catch (IOException x){
				// an unreadable response code keeps the measured time
			}
		}
		catch (SocketTimeoutException x){
		}
		catch (MalformedURLException x)
		{
			pingMs = -1;
		}
		catch (IOException x){
			pingMs = -1;
		}
		return result;
	}

	@Override
	public void onResume(){
		try{
			// A stored share helper means a result exists, so the last figures are written back
			// into the texts.
			if(resultUploader != null){
				readyText.setVisibility(View.INVISIBLE);
						uploadText.setText(FormatUtil.formatSpeed(uploadSpeed));
						downloadText.setText(FormatUtil.formatSpeed(downloadSpeed));
						pingText.setText(pingMs + Main.getAppResources(getActivity()).getString(R.string.ms));
			}
			if(resultUploader != null)
				                        resultUploader.onResume();
		}
		catch (Exception x){
			x.printStackTrace();
		}
		
				super.onResume();
			}
	
	/**
	 * Switches between the filled and the outline star drawable.
	 */
	private static void setStar(boolean full, ImageView star){
		star.setImageResource(full ? R.drawable.star : R.drawable.ic_action_star);
	}
	

	@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        inflater.inflate(R.menu.tab_overview_menu, menu);
			
			// The help entries of the shared overview menu are removed from this screen.
			int[] hidden = {
					R.id.help, R.id.help_map, R.id.help_mysig
			};
			
			for (int id: hidden)
			{
				menu.removeItem(id);
			}
			
			// On small screens share and help are moved into the overflow menu.
			if (Main.getDefaultResources().getBoolean(R.bool.small_screen)) {
		
				final int sz = menu.size();
		
				for (int i = 0; i < sz; i++) {
					MenuItem it = menu.getItem(i);
					if (it.getItemId() == R.id.share || it.getItemId() == R.id.help)
						it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
		
			}


	    }

	@Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	       context = Tab_Overview.getAppContext();
		   if (item.getItemId() == R.id.share){
			   // The helper is built and the screenshot taken only the first time; after that,
			   // share reuses the helper already set, including one made by saveResults.
			   if (resultUploader == null)
					resultUploader = new ShareHelper(Main.appResources.getString(R.string.coverage_share_twitter) + Main.appResources.getString(R.string.app_URL),
							                                             Main.appResources.getString(R.string.coverage_share_fb) + Main.appResources.getString(R.string.app_URL),
						                                                                         Main.appResources.getString(R.string.coverage_share_img),
						                                                                         Main.appResources.getString(R.string.coverage_share_subject),
				 			                            context, saveScreenshot(), "opensignaltab1");
				resultUploader.share();
		   }
		   AppState.handleMenuAction(context, item.getItemId(), getActivity(), "speed");
	       
	       // Returning false lets the item go on to other handlers after the share and
	       // AppState.handleMenuAction here.
	       return false;
	   }
	
	/**
	 * Default updater that startProgressTimer replaces at the start of each timed phase.
	 */
	ProgressUpdater updateTask = new ProgressUpdater(this, true);
	
}

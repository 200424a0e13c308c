package com.veltalix.raltatia.viewcontrollers;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AppState;
import com.veltalix.raltatia.library.BaseTabFragment;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.MyApplication;
import com.veltalix.raltatia.library.OverviewLayout;
import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.ui.views.CustBarsView;

import java.util.Locale;

/**
 * Main's first tab: the live signal (dBm, percent, bars), the network type and generation, the
 * operator and the location. Its statics hold that state for the other screens; the phone's
 * signal and network reach it through a PhoneStateListener, the location through Main.
 */
public class Tab_Overview extends BaseTabFragment {

	public static Activity mainActivity;
	/** The activity showing the overview. */
	public static Context context;
	public static Context appContext;
	/** Set when the network state should be read again from the phone; the next redraw does it. */
	public static boolean refreshPending = true;
	/** Set once a signal reading has arrived. */
	public static boolean dataReady = false;
	public static boolean tourShown = false;
	public static boolean compassShown = false;
	public static SensorManager sensorManager;
	public static SensorEventListener sensorListener;

	/** The live signal, network and location. The other names are those older screens read it under. */
	public static final SignalConverter signalData = new SignalConverter();
	public static final SignalConverter info = signalData;
	public static final SignalConverter signalSource = signalData;
	public static final SignalConverter locationState = signalData;
	public static final SignalConverter locationSource = signalData;
	public static final SignalConverter instance = signalData;
	public static final SignalConverter state = signalData;

	private final Handler handler = new Handler();
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			showState();
			handler.postDelayed(this, 1000L);
		}
	};

	private TextView dbmText;
	private TextView percentText;
	private CustBarsView barsView;
	private TextView networkTypeText;
	private TextView generationText;
	private TextView operatorText;
	private TextView locationText;
	private TelephonyManager telephony;
	private SignalListener signalListener;

	public static Context getMainContext() {
		return mainActivity != null ? mainActivity : getAppContext();
	}

	public static Context getAppContext() {
		return appContext != null ? appContext : MyApplication.getAppContext();
	}

	public static Context getCurrentContext() {
		return context != null ? context : getMainContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		appContext = context.getApplicationContext();
		View view = new OverviewLayout(context, null);
		dbmText = (TextView) view.findViewById(R.id.overview_dbm);
		percentText = (TextView) view.findViewById(R.id.overview_percent);
		barsView = (CustBarsView) view.findViewById(R.id.overview_bars);
		networkTypeText = (TextView) view.findViewById(R.id.overview_network_type);
		generationText = (TextView) view.findViewById(R.id.overview_generation);
		operatorText = (TextView) view.findViewById(R.id.overview_operator);
		locationText = (TextView) view.findViewById(R.id.overview_location);
		telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * The shared menu, as the other tabs have it, with the general help. On a large screen the
	 * pane beside it (Speed or Stats) has the menu, as for the Report tab.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!Main.portraitPhone)
			return;
		inflater.inflate(R.menu.tab_overview_menu, menu);
		for (int id : new int[] { R.id.help_map, R.id.help_mysig, R.id.help_speed })
			menu.removeItem(id);
		// On small screens share and help go to the overflow menu.
		if (Main.getDefaultResources().getBoolean(R.bool.small_screen)) {
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getItemId() == R.id.share || menu.getItem(i).getItemId() == R.id.help)
					menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (Main.portraitPhone)
			AppState.handleMenuAction(getActivity(), item.getItemId(), getActivity(), "overview");
		return false;
	}

	/** While shown, the overview takes the phone's signal and network changes and redraws each second. */
	@Override
	public void onResume() {
		super.onResume();
		signalListener = new SignalListener();
		telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
				| PhoneStateListener.LISTEN_SERVICE_STATE
				| PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		ticker.run();
	}

	@Override
	public void onPause() {
		telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		handler.removeCallbacks(ticker);
		super.onPause();
	}

	/** Reads operator, network type, cells and the active connection from the phone. */
	private void readNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		signalData.setConnectionType(active != null && active.isConnected() ? active.getType() : -1);
		try {
			signalData.setNetwork(telephony.getNetworkOperatorName(), telephony.getNetworkType());
			signalData.networkId = telephony.getNetworkOperator();
			CellLocation cell = telephony.getCellLocation();
			signalData.setCellLocation(cell);
			signalData.setCells(telephony.getAllCellInfo());
		} catch (SecurityException e) {
			// without the phone or location permission these stay as they were
		}
	}

	/** Redraws the views from the statics, reading the network again first when a refresh is pending. */
	void showState() {
		if (refreshPending) {
			refreshPending = false;
			readNetwork();
		}
		if (signalData.hasSignal()) {
			dbmText.setText(signalData.getDbm() + " dBm");
			percentText.setText(signalData.getPercent() + "%");
		} else {
			dbmText.setText(R.string.overview_no_signal);
			percentText.setText("");
		}
		barsView.setNrCellSignalBars(signalData.getBars());
		networkTypeText.setText(signalData.getNetworkType());
		generationText.setText(signalData.getNetworkGeneration());
		operatorText.setText(signalData.getNetworkName());
		if (signalData.getLocation() == null) {
			locationText.setText(R.string.overview_no_location);
		} else {
			locationText.setText(String.format(Locale.US, "%.5f, %.5f",
					signalData.getLatitude(), signalData.getLongitude()));
		}
	}

	/** Takes the phone's signal and network changes into signalData and shows them. */
	final class SignalListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			signalData.update(signalStrength);
			dataReady = true;
			showState();
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			refreshPending = true;
			showState();
		}

		@Override
		public void onDataConnectionStateChanged(int connectionState, int networkType) {
			refreshPending = true;
			showState();
		}
	}
}

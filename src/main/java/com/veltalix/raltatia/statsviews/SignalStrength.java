/*
 * Shows the average signal from the primary database as a rounded dBm figure, with a matching cell
 * bar count.
 */
package com.veltalix.raltatia.statsviews;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.ui.views.CustBarsView;

import java.text.DecimalFormat;

public class SignalStrength extends Activity {

	private static CustBarsView barsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signal_strength);

		barsView = (CustBarsView) findViewById(R.id.bars);
		// Both bar counts start at 3. The cell count is replaced once the average is read; the
		// wifi count stays 3.
		barsView.setNrCellSignalBars(3);
		barsView.setNrWifiSignalBars(3);

		TextView signalName = (TextView) findViewById(R.id.rssi_avg_two);

		synchronized (Main.signalDb) {
			Main.signalDb.openReadableDb();

			float mysig = Main.signalDb.getAverageSignal(1);
			String mystr = "";
			// convert to rssi
			DecimalFormat df = new DecimalFormat("#");
			// The average is treated as ASU: 20 gives 2*20 - 113 = -73 dBm, and the "#" format
			// drops the decimals.
			float rssi = (float) 2 * mysig - 113;
			mystr = "" + df.format(rssi);

			signalName.setText(mystr + " ");

			int xxx = SignalConverter.toBarCount(Math.round(mysig));
			barsView.setNrCellSignalBars(xxx);

			Main.signalDb.finishQuery();

			Main.signalDb.closeDb();
		}

	}

}

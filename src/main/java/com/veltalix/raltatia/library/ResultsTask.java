package com.veltalix.raltatia.library;

import android.os.AsyncTask;
import android.view.View;

import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * After a test: sends its result to the server (Main.saveSpeedUrl) when the user shares data,
 * then shows the test as done, with the share button.
 */
final class ResultsTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... none) {
		if (!Main.sendData)
			return null;
		HttpURLConnection connection = null;
		try {
			String form = "ping_time=" + Tab_SpeedTest.pingMs + "&dl_speed=" + Tab_SpeedTest.downloadSpeed
					+ "&ul_speed=" + Tab_SpeedTest.uploadSpeed + "&file_size=" + Tab_SpeedTest.downloadBytes
					+ "&upload_file_size=" + Tab_SpeedTest.uploadBytes + "&network_connection_type="
					+ Tab_SpeedTest.networkType + "&signal_strength=" + Tab_SpeedTest.signalLevel
					+ "&network_name=" + URLEncoder.encode(Tab_Overview.signalData.getNetworkName(), "UTF-8")
					+ "&network_type=" + URLEncoder.encode(Tab_Overview.signalData.getNetworkType(), "UTF-8")
					+ "&my_lat=" + Tab_Overview.signalData.getLatitude() + "&my_lon="
					+ Tab_Overview.signalData.getLongitude() + "&timestamp=" + Tab_SpeedTest.lastTestTime;
			connection = (HttpURLConnection) new URL(Main.saveSpeedUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
		} catch (Exception e) {
			// not sent: the result stays stored on the phone
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void none) {
		Tab_SpeedTest.hasResult = true;
		Tab_SpeedTest.progressRings.hide();
		Tab_SpeedTest.readyText.setVisibility(View.INVISIBLE);
		if (Tab_SpeedTest.resultUploader != null) {
			Tab_SpeedTest.shareImage.setVisibility(View.VISIBLE);
			Tab_SpeedTest.shareClickView.setVisibility(View.VISIBLE);
		}
	}
}

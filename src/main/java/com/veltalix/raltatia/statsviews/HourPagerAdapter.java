package com.veltalix.raltatia.statsviews;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.TimeFormat;
import com.veltalix.raltatia.library.signal.SignalConverter;
import com.veltalix.raltatia.ui.views.CustBarsView;

/**
 * FragmentPagerSupport's pages: one hour or day each (FragmentPagerSupport.hourDay12Mode 1 for
 * hours), the last page being the current one, with its mean signal from the stored statistics.
 */
final class HourPagerAdapter extends FragmentStatePagerAdapter {

	private final int numItems;

	HourPagerAdapter(FragmentManager fragmentManager, int numItems) {
		super(fragmentManager);
		this.numItems = numItems;
	}

	@Override
	public int getCount() {
		return numItems;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		args.putInt("offset", numItems - position - 1);
		Page page = new Page();
		page.setArguments(args);
		return page;
	}

	/** One period, offset periods before the current one. */
	public static class Page extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			View view = inflater.inflate(R.layout.hour_detail_stat_mod, container, false);
			int offset = getArguments().getInt("offset");
			boolean hours = FragmentPagerSupport.hourDay12Mode == 1;
			TextView signal = (TextView) view.findViewById(R.id.rssi_avg_two);
			CustBarsView bars = (CustBarsView) view.findViewById(R.id.bars);
			boolean data;
			synchronized (Main.signalDb) {
				Main.signalDb.openDb();
				Cursor c = Main.signalDb.queryPeriod(FragmentPagerSupport.hourDay12Mode, offset);
				data = c.moveToFirst() && c.getInt(4) == 1;
				if (data) {
					int asu = Math.round(c.getLong(0) / 1000f);
					signal.setText(SignalConverter.toPercentText(asu) + "%  " + (2 * asu - 113) + " "
							+ getString(R.string.dbm) + "  " + asu + getString(R.string.asu));
					bars.setNrCellSignalBars(SignalConverter.toBarCount(asu));
				} else {
					signal.setText(R.string.no_data);
				}
				c.close();
				Main.signalDb.closeDb();
			}
			view.findViewById(R.id.reading_na).setVisibility(data ? View.INVISIBLE : View.VISIBLE);
			bars.setTrans(!data);
			long length = hours ? 3600000L : 86400000L;
			long start = (System.currentTimeMillis() / length - offset) * length;
			((TextView) view.findViewById(R.id.time)).setText(hours ? TimeFormat.format(start) : TimeFormat.formatDate(start));
			((TextView) view.findViewById(R.id.time2)).setText(hours ? TimeFormat.formatDate(start) : "");
			return view;
		}
	}
}

package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;

import com.veltalix.raltatia.ui.views.CustBarsView;

import java.util.List;
import java.util.Map;

/**
 * The map screen's list rows: a SimpleAdapter whose "bars" value (a count) goes to a signal-bars
 * view, which draws it as cell or Wi-Fi bars as its layout says.
 */
public class recyclerListAdapter extends SimpleAdapter {

	public recyclerListAdapter(Context context, int resource, List<? extends Map<String, ?>> data, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object value, String text) {
				if (!(view instanceof CustBarsView))
					return false;
				((CustBarsView) view).setNrCellSignalBars((Integer) value);
				((CustBarsView) view).setNrWifiSignalBars((Integer) value);
				return true;
			}
		});
	}
}

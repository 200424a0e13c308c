package com.veltalix.raltatia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltalix.raltatia.model.WifiHotspot;

import java.util.List;

/** The downloaded hotspots, one row each: SSID, then BSSID and mean signal; none while not downloaded. */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.Row> {

	static final class Row extends RecyclerView.ViewHolder {
		final TextView name, details;

		Row(View view) {
			super(view);
			name = (TextView) view.findViewById(android.R.id.text1);
			details = (TextView) view.findViewById(android.R.id.text2);
		}
	}

	private final List<WifiHotspot> hotspots;

	public WifiListAdapter(List<WifiHotspot> hotspots) {
		this.hotspots = hotspots;
	}

	@Override
	public Row onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
	}

	@Override
	public void onBindViewHolder(Row row, int position) {
		WifiHotspot hotspot = hotspots.get(position);
		row.name.setText(hotspot.ssid);
		row.details.setText(hotspot.bssid + "  " + hotspot.dbm + " dBm");
	}

	@Override
	public int getItemCount() {
		return hotspots == null ? 0 : hotspots.size();
	}
}

/*
 * Builds a vertical list of past speed-test results. The constructor inflates the
 * speed_test_history layout and copies every row of the cursor from
 * Tab_SpeedTest.speedTestDb.fetchResults(true) into one map per row. It then binds those maps to
 * the list_p ListView through a SimpleAdapter that uses the single_speed row layout. The maps live
 * in the static historyRows list, which each new instance replaces, and item clicks go to a
 * SpeedTestItemClickListener built from this layout and the context.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltalix.raltatia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeedTestHistoryLayout extends LinearLayout{
	
	/**
	 * Static, so every instance shares it and each construction replaces the rows seen through it.
	 */
	static List historyRows;
	
	
	public SpeedTestHistoryLayout(final Context context , AttributeSet attrs){
		super(context, attrs);
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.speed_test_history,this, true);
		ListView speedTestHistoryList=(ListView) findViewById(R.id.list_p);
		// A transparent cache hint stops the list from painting a solid colour behind rows while
		// scrolling over the layout's background.
		speedTestHistoryList.setCacheColorHint(Color.TRANSPARENT);
		
		
		historyRows = new ArrayList();
		
		// The database is opened only for this read and closed once all rows are copied, so the
		// adapter works from the copied maps, not from the cursor.
		Tab_SpeedTest.speedTestDb.open();
		Cursor unsentCursor = Tab_SpeedTest.speedTestDb.fetchResults(true);
		
		// moveToFirst is false for an empty result, so the loop is skipped and the list shows no
		// rows.
		if (unsentCursor.moveToFirst()) {

			// Column indexes are looked up once by name before the loop rather than on each row.
			int ping_colindex = unsentCursor.getColumnIndex("ping_time");
			int dl_colindex = unsentCursor.getColumnIndex("dl_speed");
			int ul_colindex = unsentCursor.getColumnIndex("ul_speed");
			int connection_type_colindex = unsentCursor.getColumnIndex("network_connection_type");
			int timestamp_index = unsentCursor.getColumnIndex("timestamp");
			
			
			do {
				HashMap<String, Object> speedTestMap=new HashMap<String, Object>();
				
				speedTestMap.put("ping_r", unsentCursor.getString(ping_colindex));
				speedTestMap.put("dl_r", unsentCursor.getString(dl_colindex));
				speedTestMap.put("ul_r", unsentCursor.getString(ul_colindex));
				// The connection type is compared as a string, ignoring case: "1" picks the wifi
				// icon, and any other value, for example "0", picks the tower icon.
				int resultId = (unsentCursor.getString(connection_type_colindex).equalsIgnoreCase("1")) ? R.drawable.wifi_active_4 : R.drawable.tower_mauve;
				speedTestMap.put("img", resultId);
				// the first column holds the row id
				speedTestMap.put("id", unsentCursor.getString(0));
				// The stored timestamp string must parse as a long, or NumberFormatException ends
				// the constructor.
				speedTestMap.put("time", TimeFormat.format(Long.parseLong(unsentCursor.getString(timestamp_index))));

				historyRows.add(speedTestMap);

			} while (unsentCursor.moveToNext());
		}
		Tab_SpeedTest.speedTestDb.close();
		unsentCursor.close();
		
		// Only img, time, dl_r and ul_r are bound, with time shown in the R.id.ping_r view; the
		// ping_r and id entries stay in each map but this adapter does not display them.
		SimpleAdapter listAdapter = new SimpleAdapter(context, historyRows, R.layout.single_speed, new String[] {"img", "time", "dl_r", "ul_r"}, new int[] {R.id.img, R.id.ping_r, R.id.dl_r, R.id.ul_r});
		speedTestHistoryList.setAdapter(listAdapter);
		speedTestHistoryList.setOnItemClickListener(new SpeedTestItemClickListener(this, context));
	}

}

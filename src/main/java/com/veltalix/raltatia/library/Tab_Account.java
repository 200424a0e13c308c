/*
 * Shows two score lists, today and all time, for either cells or wifis, as either the full list or
 * a top ten. loadScores empties eight static lists and streams XML from a fixed URL through a
 * namespace-aware SAX reader into a ScoresXmlHandler; parseScore turns one element's attributes
 * into a row map. showScores reads the showCells and showTopTen flags, picks two lists and two
 * rank maps, writes both headers and binds both ListViews. onCreate sets the static view fields
 * that showScores writes to, then starts a ScoresLoadTask and wires the buttons. onPause and
 * onResume stop and start a Tracker session.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltalix.raltatia.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Tab_Account extends Activity {
	

	
	/**
	 * Header sources: showScores reads keys "rank" and "nr" from the two maps that match
	 * showCells, so those maps must be assigned before it runs.
	 */
	static HashMap cellsAllTimeRank, wifisAllTimeRank, cellsTodayRank, wifisTodayRank;
	
	static TextView overallHeader, todayHeader;
	static ListView todayList, overallList;
	
	/**
	 * Eight row lists, one for each mix of cells or wifis, today or all time, and full or top ten;
	 * loadScores empties all of them before each fetch.
	 */
	static List wifiTodayList = new ArrayList(), cellTodayList = new ArrayList(), wifiTodayTopTenList = new ArrayList(), cellTodayTopTenList = new ArrayList(), cellAllTimeTopTenList = new ArrayList(), wifiAllTimeTopTenList = new ArrayList(),
			cellAllTimeList = new ArrayList(), wifiAllTimeList = new ArrayList();
	
	/**
	 * Compared case-insensitively in parseScore to mark the user's own entry; the one-space
	 * default matches only a name that is exactly one space.
	 */
	static String currentUserName = " ";
	
	/**
	 * These pick which pair of lists showScores binds; the defaults show the full cell lists.
	 */
	static boolean showCells = true, showTopTen = false;
	
	
	/**
	 * The lists are cleared before the request, so if opening or parsing throws, they stay empty
	 * rather than keeping old rows; the finally block closes the stream in both cases.
	 */
	static void loadScores() throws IOException, ParserConfigurationException, SAXException {
		wifiTodayList.clear();
		cellTodayList.clear();
		wifiTodayTopTenList.clear();
		cellTodayTopTenList.clear();
		cellAllTimeTopTenList.clear();
		wifiAllTimeTopTenList.clear();
		cellAllTimeList.clear();
		wifiAllTimeList.clear();
		
		URL url = new URL("http://scores.example/app/scores-for-app.php?name=sample");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader xmlReader = factory.newSAXParser().getXMLReader();
		xmlReader.setContentHandler(new ScoresXmlHandler());
		InputStream in = url.openStream();
		try {
			xmlReader.parse(new InputSource(in));
		} finally {
			in.close();
		}
	}
	
	
	/**
	 * The four branches differ only in the header prefix and in which two lists they bind. With
	 * showCells false and showTopTen true, and wifisTodayRank holding rank "5" and nr "40", the
	 * today header reads "Wifis today: rank 5, nr 40", and the top-ten wifi lists are shown.
	 */
	static void showScores(Tab_Account account) {
		if (showCells) {
			if (showTopTen) {
				todayHeader.setText("Cells today: rank " + cellsTodayRank.get("rank") + ", nr " + cellsTodayRank.get("nr"));
				// A new adapter is made on each call, so after a flag changes, calling showScores
				// again rebinds both lists from the current static data.
				SimpleAdapter todayAdapter = new SimpleAdapter(account, cellTodayTopTenList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
				todayList.setAdapter(todayAdapter);
				overallHeader.setText("Cells all time: rank " + cellsAllTimeRank.get("rank") + ", nr " + cellsAllTimeRank.get("nr"));
				SimpleAdapter overallAdapter = new SimpleAdapter(account, cellAllTimeTopTenList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
				overallList.setAdapter(overallAdapter);
			} else {
				todayHeader.setText("Cells today: rank " + cellsTodayRank.get("rank") + ", nr " + cellsTodayRank.get("nr"));
				SimpleAdapter todayAdapter = new SimpleAdapter(account, cellTodayList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
				todayList.setAdapter(todayAdapter);
				overallHeader.setText("Cells all time: rank " + cellsAllTimeRank.get("rank") + ", nr " + cellsAllTimeRank.get("nr"));
				SimpleAdapter overallAdapter = new SimpleAdapter(account, cellAllTimeList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
				overallList.setAdapter(overallAdapter);
			}
		} else if (showTopTen) {
			todayHeader.setText("Wifis today: rank " + wifisTodayRank.get("rank") + ", nr " + wifisTodayRank.get("nr"));
			SimpleAdapter todayAdapter = new SimpleAdapter(account, wifiTodayTopTenList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
			todayList.setAdapter(todayAdapter);
			overallHeader.setText("Wifis all time: rank " + wifisAllTimeRank.get("rank") + ", nr " + wifisAllTimeRank.get("nr"));
			SimpleAdapter overallAdapter = new SimpleAdapter(account, wifiAllTimeTopTenList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
			overallList.setAdapter(overallAdapter);
		} else {
			todayHeader.setText("Wifis today: rank " + wifisTodayRank.get("rank") + ", nr " + wifisTodayRank.get("nr"));
			SimpleAdapter todayAdapter = new SimpleAdapter(account, wifiTodayList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
			todayList.setAdapter(todayAdapter);
			overallHeader.setText("Wifis all time: rank " + wifisAllTimeRank.get("rank") + ", nr " + wifisAllTimeRank.get("nr"));
			SimpleAdapter overallAdapter = new SimpleAdapter(account, wifiAllTimeList, R.layout.single_score, new String[] {"rank", "name", "nr"}, new int[] {R.id.rank, R.id.name, R.id.nr});
			overallList.setAdapter(overallAdapter);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_account);
		
		
		overallHeader = (TextView) findViewById(R.id.overall_header);
		todayHeader=(TextView) findViewById(R.id.today_header);
		todayList= (ListView) findViewById(R.id.today_list);
		overallList = (ListView) findViewById(R.id.overall_list);
		
		// The four view fields above are assigned before this task starts, since showScores writes
		// to them.
		new ScoresLoadTask(this, (byte) 0).execute();
		
		ImageView toggleWifiCellButton = (ImageView) findViewById(R.id.toggle_wifi_cells);
		
		// The listener receives both the activity and the button it is attached to.
		toggleWifiCellButton.setOnClickListener(new ToggleWifiClickListener(this, toggleWifiCellButton));
		
		ImageView toggleTopTenButton = (ImageView) findViewById(R.id.toggle_u_ten);
		
		toggleTopTenButton.setOnClickListener(new ToggleTopTenClickListener(this,toggleTopTenButton));
		
		Button advancedButton = (Button) findViewById(R.id.advanced);
		advancedButton.setOnClickListener(new AdvancedClickListener(this));
		
		Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new LoginClickListener(this));
		
	}
	
	
    @Override
    protected void onPause(){
     super.onPause();
   	  Tracker.stopSession(this);
     }
    
    @Override
    protected void onResume(){
     super.onResume();
   	  Tracker.startSession("MyAccount", true, this);
     }
	
	
	
	 /**
	  * Builds one adapter row from a score element's name, rank and nr attributes. For example,
	  * name "Alexandrina99", rank "7" and nr "12" give name "Alexandrin", rank "#7" and nr "12";
	  * if the name equals currentUserName, ignoring case, the shown name gets a ">>> " prefix.
	  */
	 static HashMap parseScore(Attributes attr){
		 HashMap itemMap = new HashMap();
		 
		 String rawName = attr.getValue("name");
		 // A missing name becomes empty, so charCount becomes 0 and the name column is blank.
		 if (rawName == null) rawName = "";
		 int charCount = 3;
		 try{
			 // Names are cut to at most 10 characters: a 13-character name keeps its first 10,
			 // while "Bo" stays "Bo".
			 charCount = Math.min(10, rawName.length());
		 }catch(Exception e){
			 
		 }
		 
		 // the current user's own entry is marked
		 String displayName = (rawName.equalsIgnoreCase(currentUserName)) ? ">>> " : "";
		 itemMap.put("name", displayName + rawName.substring(0,  charCount));
		 // A missing rank attribute gives "#null", since Java string concatenation turns null into
		 // "null".
		 itemMap.put("rank", "#"+attr.getValue("rank"));
		 itemMap.put("nr", attr.getValue("nr"));
		 
		 return itemMap;
		 
		 
	 }
	
	
	
}

package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.Xml;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the ranking of the networks in a map area from the coverage server and hands it to its
 * listeners; marks the selected network in the simple and the advanced rank lists.
 */
public class NetworkRanker {

    public interface Listener {
        /** networks: one map per network (netid, netname, progress, star, bars, pi, dl_r, ul_r, reliability, ...); dataCount: the measurements the ranking rests on. */
        void onRankingLoaded(List networks, int dataCount);
    }

    public final List<Listener> listeners = new ArrayList<Listener>();

    private final ListView simpleList;
    private final ListView advancedList;

    public NetworkRanker(ListView simpleList, ListView advancedList, Context context) {
        this.simpleList = simpleList;
        this.advancedList = advancedList;
    }

    /** Checks the row of the network with this id in both lists, and no other. */
    public void updateSelection(String networkName, String networkId) {
        for (ListView list : new ListView[] { simpleList, advancedList }) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.clearChoices();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (networkId.equalsIgnoreCase((String) ((Map) adapter.getItem(i)).get("netid")))
                    list.setItemChecked(i, true);
            }
        }
    }

    /** The ranking inside the box north/east/south/west at a zoom, for the network types of typeQuery. */
    public class Task extends LoadTask<Object[]> {
        private final String url;

        public Task(double north, double east, double south, double west, int zoom,
                String typeQuery, String networkName, String filterName) {
            String url = Main.statsComparisonUrl + "?n=" + north + "&e=" + east + "&s=" + south
                    + "&w=" + west + "&zoom=" + zoom + "&" + typeQuery;
            try {
                url += "&netwkName=" + URLEncoder.encode(String.valueOf(networkName), "UTF-8")
                        + "&filter=" + URLEncoder.encode(String.valueOf(filterName), "UTF-8");
            } catch (Exception e) {
            }
            this.url = url;
        }

        // The answer is <ranking count="N"> with one <network .../> per network, whose attributes
        // become the keys of its map. Returns null when the server can't be read.
        @Override
        protected Object[] load() {
            try {
                Response response = AnalyticsTracker.getHttpClient()
                        .newCall(new Request.Builder().url(url).build()).execute();
                try {
                    if (!response.isSuccessful())
                        return null;
                    InputStream in = response.body().byteStream();
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    List<HashMap> networks = new ArrayList<HashMap>();
                    int count = 0;
                    for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                        if (e != XmlPullParser.START_TAG)
                            continue;
                        if (parser.getName().equals("ranking")) {
                            count = Integer.parseInt(parser.getAttributeValue(null, "count"));
                        } else if (parser.getName().equals("network")) {
                            HashMap<String, String> net = new HashMap<String, String>();
                            for (int i = 0; i < parser.getAttributeCount(); i++)
                                net.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                            networks.add(net);
                        }
                    }
                    return new Object[] { networks, count };
                } finally {
                    response.close();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void loaded(Object[] result) {
            if (result == null)
                return;
            for (Listener listener : new ArrayList<Listener>(listeners))
                listener.onRankingLoaded((List) result[0], (Integer) result[1]);
        }
    }
}

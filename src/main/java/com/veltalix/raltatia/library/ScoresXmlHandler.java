package com.veltalix.raltatia.library;

import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the scores answer: for cells and wifis, today and all time, the user's rank and number
 * (the ranking element's rank and nr) and the ranking's scores, in order; the first ten also make
 * the top-ten list.
 */
final class ScoresXmlHandler extends DefaultHandler {

	private List list, topTen;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.isEmpty() ? qName : localName;
		if (name.equals("cells") || name.equals("wifis")) {
			boolean cells = name.equals("cells");
			boolean today = "today".equals(attributes.getValue("period"));
			HashMap rank = new HashMap();
			rank.put("rank", attributes.getValue("rank"));
			rank.put("nr", attributes.getValue("nr"));
			if (cells && today) {
				Tab_Account.cellsTodayRank = rank;
				list = Tab_Account.cellTodayList;
				topTen = Tab_Account.cellTodayTopTenList;
			} else if (cells) {
				Tab_Account.cellsAllTimeRank = rank;
				list = Tab_Account.cellAllTimeList;
				topTen = Tab_Account.cellAllTimeTopTenList;
			} else if (today) {
				Tab_Account.wifisTodayRank = rank;
				list = Tab_Account.wifiTodayList;
				topTen = Tab_Account.wifiTodayTopTenList;
			} else {
				Tab_Account.wifisAllTimeRank = rank;
				list = Tab_Account.wifiAllTimeList;
				topTen = Tab_Account.wifiAllTimeTopTenList;
			}
		} else if (name.equals("score") && list != null) {
			HashMap score = Tab_Account.parseScore(attributes);
			list.add(score);
			if (topTen.size() < 10)
				topTen.add(score);
		}
	}
}

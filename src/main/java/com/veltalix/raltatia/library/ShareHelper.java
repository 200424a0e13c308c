package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.CustomSharingList;

import java.io.File;

/**
 * Shares a text, or a screenshot with its text, through the app's sharing list
 * (CustomSharingList), which gives each app the text that suits it: the short text to Twitter
 * and text messages, the Facebook text to Facebook, the image text to the others. The share is
 * counted (category, action, tag) once the user is back (onResume).
 */
public class ShareHelper {

	private final String twitterText;
	private final String fbText;
	private final String imageText;
	private final String subject;
	private final Context context;
	private final File image;
	private final String tag;
	private String sharedCategory, sharedAction;

	public ShareHelper(String twitterText, String fbText, String imageText, String subject, Context context,
			File image, String tag) {
		this.twitterText = twitterText;
		this.fbText = fbText;
		this.imageText = imageText;
		this.subject = subject;
		this.context = context;
		this.image = image;
		this.tag = tag;
	}

	public ShareHelper(String twitterText, String fbText, String imageText, String subject, Context context,
			File image) {
		this(twitterText, fbText, imageText, subject, context, image, null);
	}

	/** Shares the stored speed test resultId: its download, upload and ping, the same text to every app. */
	public ShareHelper(long resultId, String tag) {
		this(resultText(resultId), tag);
	}

	private ShareHelper(String text, String tag) {
		this(text, text, text, Main.appResources.getString(R.string.speed_share_subject), Tab_SpeedTest.context,
				null, tag);
	}

	private static String resultText(long resultId) {
		SpeedTestDatabase database = Tab_SpeedTest.database;
		database.open();
		Cursor c = database.queryTest(String.valueOf(resultId));
		String result = "";
		if (c.moveToFirst())
			result = Main.appResources.getString(R.string.speed_share_text,
					FormatUtil.formatSpeed(c.getLong(c.getColumnIndex("dl_speed"))),
					FormatUtil.formatSpeed(c.getLong(c.getColumnIndex("ul_speed"))),
					c.getString(c.getColumnIndex("ping_time"))) + Main.appResources.getString(R.string.app_URL);
		c.close();
		database.close();
		return result;
	}

	public void share() {
		share(tag, "share");
	}

	public void share(String category, String action) {
		CustomSharingList.setImageFile(image);
		CustomSharingList.setSubject(subject);
		CustomSharingList.setTweetText(twitterText);
		CustomSharingList.setMmsText(twitterText);
		CustomSharingList.setShareText(fbText);
		CustomSharingList.setDefaultText(imageText);
		Intent list = new Intent(context, CustomSharingList.class);
		if (!(context instanceof Activity))
			list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(list);
		sharedCategory = category;
		sharedAction = action;
	}

	/** Called as the screen comes back after a share: counts the share made from it. */
	public void onResume() {
		if (sharedAction == null)
			return;
		AnalyticsTracker.trackEvent(sharedCategory, sharedAction, tag, 0);
		sharedAction = null;
	}
}

package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.FileProvider;

import com.veltalix.raltatia.R;

import java.io.File;

/**
 * Shares a text, or a screenshot with its text, through the apps that take a share. A share
 * intent carries one text: the short (Twitter) text goes alone, the image text with an image;
 * Facebook takes no text from a share intent, so its text is not sent. The share is counted
 * (category, action, tag) once the user is back (onResume).
 */
public class ShareHelper {

	private final String text;
	private final String imageText;
	private final String subject;
	private final Context context;
	private final File image;
	private final String tag;
	private String sharedCategory, sharedAction;

	public ShareHelper(String twitterText, String fbText, String imageText, String subject, Context context,
			File image, String tag) {
		this.text = twitterText;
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

	/** Shares the stored speed test resultId: its download, upload and ping. */
	public ShareHelper(long resultId, String tag) {
		this(resultText(resultId), null, null, Main.appResources.getString(R.string.speed_share_subject),
				Tab_SpeedTest.context, null, tag);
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
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (image != null && image.exists()) {
			send.setType("image/jpeg");
			send.putExtra(Intent.EXTRA_TEXT, imageText);
			send.putExtra(Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(context, context.getPackageName() + ".shared", image));
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text);
		}
		Intent chooser = Intent.createChooser(send, subject);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		sharedCategory = category;
		sharedAction = action;
	}

	/** Called as the sharing screen comes back: counts the share made from it. */
	public void onResume() {
		if (sharedAction == null)
			return;
		AnalyticsTracker.trackEvent(sharedCategory, sharedAction, tag, 0);
		sharedAction = null;
	}
}

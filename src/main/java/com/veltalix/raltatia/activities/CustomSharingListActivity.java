/*
 * Shows a list of apps that accept a plain-text ACTION_SEND, sorted by display label, and on a tap
 * launches the chosen app directly with a share intent built from static text and image fields.
 * Those fields are filled from outside through the static setters and read only at tap time, so
 * callers must set them before an item is tapped. They stay set across instances until
 * overwritten. The tapped activity's class name selects which stored text becomes EXTRA_TEXT, and
 * the activity finishes right after launching.
 */
package com.veltalix.raltatia.activities;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltalix.raltatia.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class CustomSharingListActivity extends ListActivity
{
	/**
	 * Shared by all instances; when non-null the share is sent as an image with this file as
	 * EXTRA_STREAM, otherwise as plain text.
	 */
	private static File imageFile;
	private static String defaultText;
	private static String subject;
	private static String facebookText;
	private static String twitterText;
	private static String mmsText;

	ShareTargetAdapter adapter = null;

	/**
	 * Binds each resolved share target to a row layout, showing its label and icon loaded through
	 * the PackageManager given at construction.
	 */
	final class ShareTargetAdapter extends ArrayAdapter<ResolveInfo>
	{
		private PackageManager packageManager = null;

		ShareTargetAdapter(PackageManager pm, List<ResolveInfo> apps)
		{
			super(CustomSharingListActivity.this, R.layout.row, apps);
			packageManager = pm;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when the list supplies one and inflates a new row only when
			// convertView is null.
			View row = convertView;
			if (row == null)
			{
				final LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.row, parent, false);
			}
			((TextView) row.findViewById(R.id.label)).setText(getItem(position).loadLabel(packageManager));
			((ImageView) row.findViewById(R.id.icon)).setImageDrawable(getItem(position).loadIcon(packageManager));
			
			return row;
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.share_view);

		final PackageManager mPm = getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_SEND, null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mainIntent.setType("text/plain");

		// Only activities that match CATEGORY_DEFAULT with text/plain are listed, and the returned
		// list is sorted in place by each app's visible label.
		List<ResolveInfo> apps = mPm.queryIntentActivities(mainIntent, 0);

		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(mPm));

		adapter = new ShareTargetAdapter(mPm, apps);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		ResolveInfo r = adapter.getItem(position);
		ActivityInfo ri = r.activityInfo;

		// An explicit component lets the share bypass the system chooser and go straight to the
		// tapped activity.
		ComponentName launchName = new ComponentName(ri.applicationInfo.packageName, ri.name);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (imageFile != null)
		{
			intent.setType("image/jpg");
			Uri shareImageUri = Uri.fromFile(imageFile);
			intent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
		} else
			intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, facebookText);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// Matches the exact activity class name to pick the per-target text; any class not listed
		// falls back to defaultText, replacing the EXTRA_TEXT put above.
		if (ri.name.equals("com.facebook.katana.ShareLinkActivity"))
			intent.putExtra(android.content.Intent.EXTRA_TEXT, facebookText);
		else if (ri.name.equals("com.android.mms.ui.ComposeMessageActivity"))
			intent.putExtra(android.content.Intent.EXTRA_TEXT, mmsText);
		else if (ri.name.equals("com.twidroid.SendTweet") || ri.name.equals("com.twitter.android.PostActivity"))
			intent.putExtra(android.content.Intent.EXTRA_TEXT, twitterText);
		else
			intent.putExtra(android.content.Intent.EXTRA_TEXT, defaultText);

		// NEW_TASK starts the target in its own task, and finish() then removes this picker once
		// the target is launched.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setComponent(launchName);
		startActivity(intent);
		finish();
	}

	public static void setImageFile(File sf)
	{
		imageFile = sf;
	}

	public static void setDefaultText(String t)
	{
		defaultText = t;
	}

	public static void setSubject(String s)
	{
		subject = s;
	}

	public static void setFacebookText(String fbt)
	{
		facebookText = fbt;
	}

	public static void setMmsText(String mmst)
	{
		mmsText = mmst;
	}

	public static void setTwitterText(String twitt)
	{
		twitterText = twitt;
	}
}

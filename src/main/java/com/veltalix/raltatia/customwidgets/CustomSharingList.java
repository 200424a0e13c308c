/*
 * Shows a picker of every activity that accepts a plain-text ACTION_SEND, sorted by display label,
 * and forwards the share to the one the user taps. The content comes from static fields that
 * callers fill through the static setters before starting the activity; they stay set for later
 * launches until replaced. A tap builds an explicit intent with an optional image stream and
 * app-specific text, launches it and closes the picker.
 */
package com.veltalix.raltatia.customwidgets;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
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

public class CustomSharingList extends ListActivity {


	SharingAppAdapter adapter = null;
	private static File imageFile;
	private static String defaultText;
	private static String subject;
	private static String shareText;
	private static String mmsText;
	private static String tweetText;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_view);
		PackageManager pm=getPackageManager();
		Intent main=new Intent(Intent.ACTION_SEND, null);
		main.addCategory(Intent.CATEGORY_DEFAULT);
		main.setType("text/plain");

		List<ResolveInfo> launchables=pm.queryIntentActivities(main, 0);

		Collections.sort(launchables,
				new ResolveInfo.DisplayNameComparator(pm));

		adapter=new SharingAppAdapter(pm, launchables);

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ResolveInfo launchable=adapter.getItem(position);
		ActivityInfo activity=launchable.activityInfo;
		ComponentName name=new ComponentName(activity.applicationInfo.packageName,
				activity.name);
		Intent i=new Intent(android.content.Intent.ACTION_SEND);
		i.addCategory(Intent.CATEGORY_DEFAULT);

		// Apps were listed for text/plain, but with an image file set the intent switches to
		// image/jpg and attaches the file's URI as the stream.
		if(imageFile!= null){
			i.setType("image/jpg");
			i.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imageFile));

		}else{
			i.setType("text/plain");
		}
		i.putExtra(Intent.EXTRA_TEXT,  shareText);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);

		// pick the text that suits the chosen app
		if(activity.name.equals("com.facebook.katana.ShareLinkActivity")){
			i.putExtra(Intent.EXTRA_TEXT, shareText);

		}else if(activity.name.equals("com.android.mms.ui.ComposeMessageActivity")){
			i.putExtra(Intent.EXTRA_TEXT, mmsText);
		}else if(activity.name.equals("com.twidroid.SendTweet")||activity.name.equals("com.twitter.android.PostActivity")){
			i.putExtra(Intent.EXTRA_TEXT, tweetText);
		}else{
			i.putExtra(Intent.EXTRA_TEXT, defaultText);
		} 
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		i.setComponent(name);
		startActivity(i);
		// Closes the picker so that returning from the chosen app does not land on the list again.
		finish();
	}
	final class SharingAppAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm=null;

		SharingAppAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(CustomSharingList.this, R.layout.row, apps);
			this.pm=pm;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates the row layout only when
			// it does not; label and icon are loaded from the package manager on every bind.
			if (convertView==null) {
				convertView=getLayoutInflater().inflate(R.layout.row, parent, false);
			}
			TextView label=(TextView)convertView.findViewById(R.id.label);

			label.setText(getItem(position).loadLabel(pm));

			ImageView icon=(ImageView)convertView.findViewById(R.id.icon);

			icon.setImageDrawable(getItem(position).loadIcon(pm));

			return(convertView);
		}
	}
	public static void setImageFile(File file) {
		imageFile = file;
	}

	public static void setDefaultText(String string) {
		defaultText = string;
	}

	public static void setSubject(String string) {
		subject = string;
	}

	public static void setShareText(String string) {
		shareText = string;
	}

	public static void setMmsText(String string) {
		mmsText = string;
	}

	public static void setTweetText(String string) {
		tweetText = string;
	}
}

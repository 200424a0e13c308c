/*
 * Lists activities that accept plain-text ACTION_SEND, sorted by label, and on a tap sends a share
 * intent directly to the chosen component. Per-target texts, the subject and an optional
 * attachment file come from static fields filled by the static setters. They must be set before an
 * item is tapped, and they persist across instances until overwritten.
 */
package com.veltalix.raltatia.library;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.veltalix.raltatia.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class CustomSharingList extends ListActivity {
    SharingAdapter adapter = null;
    private static String defaultText;
    private static String smsText;
    private static String tweetText;
    private static String facebookText;
    private static File attachment;
    private static String subject;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_view);

        PackageManager pm = getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_SEND, null);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mainIntent.setType("text/plain");
        // Flags 0: every activity matching the plain-text send intent is listed.
        List apps = pm.queryIntentActivities(mainIntent, 0);

        Collections.sort(apps,
                new ResolveInfo.DisplayNameComparator(pm));

        adapter=new SharingAdapter(this, pm, apps);

        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        ResolveInfo launchable=(ResolveInfo)adapter.getItem(position);
        ActivityInfo activity=launchable.activityInfo;

        ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);

        Intent i=new Intent(Intent.ACTION_SEND);

        i.addCategory(Intent.CATEGORY_DEFAULT);
        // With an attachment, the intent is typed image/jpg and carries the file Uri as the
        // stream; without one, it is plain text.
        if (attachment != null) {
            i.setType("image/jpg");
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        } else {
            i.setType("text/plain");
        }
        // putExtra replaces an existing key, so the branch below decides the final text; this
        // first value stays only for the Facebook case, which sets the same text again.
        i.putExtra(Intent.EXTRA_TEXT, facebookText);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Chooses the text by the exact class name of the target activity.
        if (activity.name.equals("com.facebook.katana.ShareLinkActivity")) {
            // facebook
            i.putExtra(android.content.Intent.EXTRA_TEXT, facebookText);
        } else if (activity.name.equals("com.android.mms.ui.ComposeMessageActivity")) {
            i.putExtra(android.content.Intent.EXTRA_TEXT, smsText);
        } else if (activity.name.equals("com.twidroid.SendTweet") || activity.name.equals("com.twitter.android.PostActivity")) {
            i.putExtra(android.content.Intent.EXTRA_TEXT, tweetText);
        } else {
            i.putExtra(android.content.Intent.EXTRA_TEXT, defaultText);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // An explicit component sends the intent straight to the chosen activity, with no chooser.
        i.setComponent(name);
        startActivity(i);
    }

    public static void setAttachment(File file) {
        attachment = file;
    }

    public static void setDefaultText(String text) {
        defaultText = text;
    }

    public static void setSubject(String text) {
        subject = text;
    }

    public static void setFacebookText(String text) {
        facebookText = text;
    }

    public static void setSmsText(String text) {
        smsText = text;
    }

    public static void setTweetText(String text) {
        tweetText = text;
    }
}

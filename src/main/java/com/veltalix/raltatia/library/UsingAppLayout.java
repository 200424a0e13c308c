/*
 * Inflates using_app into a vertical, centred panel, tints its root, and fills a ListView with
 * five help options whose labels come from string resources. Each option is a map holding its
 * label under the key option, which a SimpleAdapter binds into single_option rows. Taps on a row
 * go to a UsingAppItemClickListener given this panel and the context, so the order of the options
 * here sets the position each row reports.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsingAppLayout extends LinearLayout {

    private ListView optionListView;
    /**
     * Static, so the list built by the latest panel replaces any earlier one; it is a raw List of
     * HashMaps.
     */
    private static List optionItems;

    public UsingAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.using_app, this, true);
        if (!AndroidVersion.translucentBackground)
            ((LinearLayout) findViewById(R.id.root))
                    .setBackgroundColor(0xFF000000);
        else
            ((LinearLayout) findViewById(R.id.root))
                    .setBackgroundColor(0xCC000000);
        optionListView = (ListView) findViewById(R.id.list_p);
        // Order matters: positions 0 to 4 are improve signal, troubleshooting, about measures, why
        // so many towers and app web.
        optionItems = new ArrayList();
        HashMap item = new HashMap();
        item.put("option", Main.appResources.getString(R.string.improve_signal));
        optionItems.add(item);
        item = new HashMap();
        item.put("option", Main.appResources.getString(R.string.troubleshooting));
        optionItems.add(item);
        item = new HashMap();
        item.put("option", Main.appResources.getString(R.string.about_measures));
        optionItems.add(item);
        item = new HashMap();
        item.put("option", Main.appResources.getString(R.string.why_so_many_towers));
        optionItems.add(item);
        item = new HashMap();
        item.put("option", Main.appResources.getString(R.string.app_web));
        optionItems.add(item);
        // Built with Tab_Overview.appContext rather than the constructor's context; the from and
        // to arrays pair the keys image and option with R.id.image and R.id.option.
        SimpleAdapter adapter = new SimpleAdapter(Tab_Overview.appContext, optionItems,
                R.layout.single_option, new String[] { "image", "option" },
                new int[] { R.id.image, R.id.option });
        optionListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        optionListView.setOnItemClickListener(new UsingAppItemClickListener(
                this, context));
    }
}

package com.veltalix.raltatia.customwidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of ranked networks: the value under each key of from is shown in the view with the id at
 * the same place in to. A ProgressBar shows it as its progress, an ImageView is shown only when it
 * is "1", a TextView shows it as text.
 */
public class NetworkRankAdapter extends ArrayAdapter<Map> {
    private final int resource;
    private final String[] from;
    private final int[] to;

    public NetworkRankAdapter(Context context, int resource, List<Map> objects, String[] from, int[] to) {
        super(context, resource, objects);
        this.resource = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Map net = getItem(position);
        for (int i = 0; i < from.length; i++) {
            View view = row.findViewById(to[i]);
            Object value = net.get(from[i]);
            if (view instanceof ProgressBar) {
                try {
                    ((ProgressBar) view).setProgress(Integer.parseInt(String.valueOf(value)));
                } catch (NumberFormatException e) {
                    ((ProgressBar) view).setProgress(0);
                }
            } else if (view instanceof ImageView) {
                view.setVisibility("1".equals(value) ? View.VISIBLE : View.INVISIBLE);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? "" : value.toString());
            }
        }
        return row;
    }
}

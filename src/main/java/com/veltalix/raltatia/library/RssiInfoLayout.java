/*
 * Inflates rssi_info into a vertical, centred panel and tints its root black or translucent black
 * according to AndroidVersion.translucentBackground. The improve-signal button is wired to an
 * ImproveSignalClickListener given this panel and the context.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veltalix.raltatia.R;

public class RssiInfoLayout extends LinearLayout {

    private Button improveSignalButton;

    public RssiInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1);
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.rssi_info, this, true);
        // The root found here is a ScrollView inside this LinearLayout, so the cast must match
        // what the rssi_info layout declares.
        if (!AndroidVersion.translucentBackground)
            ((ScrollView) findViewById(R.id.root))
                    .setBackgroundColor(0xFF000000);
        else
            ((ScrollView) findViewById(R.id.root))
                    .setBackgroundColor(0xCC000000);
        // Each instance keeps its own button.
        improveSignalButton = (Button) this.findViewById(R.id.improve_signal);
        improveSignalButton
                .setOnClickListener(new ImproveSignalClickListener(this,
                        context));
    }
}

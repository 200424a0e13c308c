/*
 * Inflates the improve_signal layout into a vertical, centred panel and tints its root black or
 * translucent black according to AndroidVersion.translucentBackground. Its single button goes to a
 * VisitRepeaterStoreClickListener built with this panel and the context.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veltalix.raltatia.R;

/**
 * Panel inflated from improve_signal. Each instance keeps its own context and button.
 */
public class ImproveSignalLayout extends LinearLayout {

    /**
     * Kept per instance from the constructor argument and passed on to the button's listener.
     */
    Context context;
    private Button visitRepeaterStoreButton;

    public ImproveSignalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1);
        this.context = context;
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.improve_signal, this, true);
        // Opaque black by default; alpha 0xCC when the translucent setting is on.
        if (!AndroidVersion.translucentBackground)
            ((LinearLayout) findViewById(R.id.root))
                    .setBackgroundColor(0xFF000000);
        else
            ((LinearLayout) findViewById(R.id.root))
                    .setBackgroundColor(0xCC000000);
        visitRepeaterStoreButton = (Button) findViewById(R.id.visit_repeaterstore);
        visitRepeaterStoreButton
                .setOnClickListener(new VisitRepeaterStoreClickListener(this,
                        context));
    }
}

/*
 * Compound view that inflates its layout into itself and exposes the status text view so callers
 * can set its text.
 */
package com.veltalix.raltatia.goldstar.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import res.Ids
import res.Layouts

class TestStatusView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    var testStatusTextView: TextView

    init {
        LayoutInflater.from(context).inflate(Layouts.widget_test_status, this, true)

        // Found only because inflate attached the layout's children to this view just before.
        testStatusTextView = findViewById(Ids.testStatusTextView)

    }

}

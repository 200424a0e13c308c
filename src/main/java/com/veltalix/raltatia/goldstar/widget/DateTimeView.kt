/*
 * Compound view that inflates its layout into itself and writes the date and time, taken once when
 * the view is built, into a text view.
 */
package com.veltalix.raltatia.goldstar.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date

import res.Ids
import res.Layouts

class DateTimeView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(Layouts.layout_date_time_view, this, true)

        val tv_dateTextView = findViewById<TextView>(Ids.tv_dateTextView)

        // Default-locale pattern: day, full month name and year on one line, then 24-hour time on
        // the next.
        val sdf = SimpleDateFormat("d MMMM y\nHH:mm")
        val dateTime = sdf.format(Date())
        tv_dateTextView.text = dateTime

    }

}

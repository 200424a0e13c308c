/*
 * Hosts an inflated RecyclerView wheel of strings with a snap helper and scroll listener attached.
 * setupView must run first, since setWheelData and setNewValue do nothing while wheelAdapter is
 * null. setNewValue maps a string to its position and stores it in selectedIndex.
 */
package com.talsano.surveys.presentation.date.micro

import adapter.MicroWheelAdapter

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talsano.surveys.entities.survey.theme.MicroColorScheme

import recycler.WheelScrollListener
import recycler.WheelSnapHelper

import res.R

class MicroWheelPickerView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0) {

    val recyclerView: RecyclerView =
        inflate(context, R.layout.view_micro_wheel_picker, this)
            .findViewById(R.id.view_micro_wheel_picker_recycler)

    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
    val snapHelper: WheelSnapHelper = WheelSnapHelper(0).apply { attach(recyclerView) }

    var selectedIndex = 0

    var wheelAdapter: MicroWheelAdapter? = null

    var onValueChanged: ((String) -> Unit)? = null

    init {
        recyclerView.j(WheelScrollListener(1, this))
    }

    fun setWheelData(data: List<String>) {
        // Gives the adapter its own mutable copy, so later edits to the caller's list don't reach
        // the wheel.
        wheelAdapter?.items = data.toMutableList()
        wheelAdapter?.notifyDataSetChanged()
    }

    fun setNewValue(newValue: String) {
        // A missing value gives -1, which takeIf drops, leaving selectedIndex unchanged; with
        // duplicates the first match wins.
        wheelAdapter?.items?.indexOf(newValue)?.takeIf { it >= 0 }?.let { index ->
            selectedIndex = index
            layoutManager.q0(index)
        }
    }

    fun setupView(colorScheme: MicroColorScheme) {
        wheelAdapter = MicroWheelAdapter(colorScheme)
        recyclerView.adapter = wheelAdapter
    }
}

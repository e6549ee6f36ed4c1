/*
 * A row of TAB_NUM TextView tabs where one is selected at a time. Init reads the styled attributes
 * first, because addTabViews bakes the width, text colours and ellipsizing into each tab when it
 * is created. It then builds the tabs and selects index 0. A click selects the tapped tab and
 * reports its index to the listener. setTabText applies the stored text size to one tab and the
 * fixed height and horizontal padding to all tabs.
 */
package com.vivo.scanner.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.scanner.R
import com.vivo.scanner.util.ScreenUtils

internal class TabSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Starting at -1 keeps the setSelectorTab(0) call in init from being skipped as a repeat.
     */
    private var selectedIndex: Int = -1
    private var selectedBackground: Drawable? = resources.getDrawable(R.drawable.vigour_btn_title_tab_internet,
            null)
    private var textColors: ColorStateList? = resources.getColorStateList(
            R.color.vigour_tabselector_text_color_internet, null)
    private var tabPadding = resources.getDimensionPixelOffset(R.dimen.word_space_to_edge)
    private var tabWidth = LayoutParams.WRAP_CONTENT
    private val tabHeight = LayoutParams.WRAP_CONTENT
    private var fixedTabHeight = resources.getDimension(R.dimen.window_title_height)
    private var ellipsizeMode = 0   //0不用省略号 1起始省略 2中间 3末尾 4跑马灯
    private var tabTextSize = 15

    companion object {
        private const val TAB_NUM = 2
    }

    private val tabViews: ArrayList<TextView> = ArrayList()
    private var listener: OnTabSelectedListener? = null
    /**
     * The index is found by matching the clicked view. A click on the already selected tab still
     * notifies the listener, although setSelectorTab returns early.
     */
    val mOnClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(view: View?) {
            var i = 0
            for (v in tabViews) {
                if (view == v) {
                    setSelectorTab(i)
                    listener?.onTabSelected(i)
                }
                i++
            }
        }
    }

    init {
        isBaselineAligned = false
        loadAttributes(attrs, context)
        addTabViews(context)
        setSelectorTab(0)
    }


    fun loadAttributes(attrs: AttributeSet?, context: Context) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabSelector)
        // Indices follow R.styleable.TabSelector, and index 5 is not read. Unset drawable or color
        // attributes keep the resource defaults.
        selectedBackground = typedArray.getDrawable(0) ?: selectedBackground
        tabWidth = typedArray.getDimensionPixelSize(1, tabWidth)
        textColors = typedArray.getColorStateList(2) ?: textColors
        tabPadding = typedArray.getDimensionPixelOffset(3, tabPadding)
        fixedTabHeight = typedArray.getDimension(4, fixedTabHeight)
        ellipsizeMode = typedArray.getInt(6, 0)
        typedArray.recycle()
    }

    fun addTabViews(context: Context) {
        var i = 0
        while (i < TAB_NUM) {
            val tab = TextView(context)
            tab.gravity = Gravity.CENTER
            tab.layoutParams = LayoutParams(tabWidth, tabHeight)
            tab.setOnClickListener(mOnClickListener)
            addView(tab)
            tab.setTextColor(textColors)
            tab.setSingleLine()
            // Each tab is capped at 130dp, so the ellipsize setting applies to longer text.
            tab.maxWidth = ScreenUtils.dp2px(context, 130f)
            when (ellipsizeMode) {
                1 -> tab.ellipsize = TextUtils.TruncateAt.START
                2 -> tab.ellipsize = TextUtils.TruncateAt.MIDDLE
                3 -> tab.ellipsize = TextUtils.TruncateAt.END
                4 -> {
                    // A marquee scrolls only in a selected or focused TextView, which
                    // setSelectorTab provides for the chosen tab. A limit of -1 repeats without
                    // end.
                    tab.ellipsize = TextUtils.TruncateAt.MARQUEE
                    tab.marqueeRepeatLimit = -1
                }
                else -> {
                }
            }
            tabViews.add(tab)
            i++
        }
    }

    /**
     * Only the stored size changes here. It reaches a tab on the next setTabText for that tab.
     */
    fun setTabTextSize(textSize: Int) {
        tabTextSize = textSize
    }

    /**
     * An id outside the tab range deselects every tab but is still stored as selectedIndex.
     */
    fun setSelectorTab(id: Int) {
        if (id == selectedIndex) {
            return
        }
        var i = 0
        for (v in tabViews) {
            if (i == id) {
                v.isSelected = true
                v.background = selectedBackground
            } else {
                v.isSelected = false
                v.background = null
            }
            i++
        }
        selectedIndex = id
    }

    fun setTabText(id: Int, text: String) {
        // An id outside 0 until TAB_NUM throws from the list lookup.
        tabViews[id].text = text
        tabViews[id].setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize.toFloat())
        for (tab in tabViews) {
            // The height is written into the existing layout params, so the requestLayout below is
            // needed to apply it. The float dimension is truncated by toInt.
            tab.layoutParams.height = fixedTabHeight.toInt()
            tab.setPadding(tabPadding, tab.paddingTop, tabPadding, tab.paddingBottom)
        }
        requestLayout()
    }

    fun setTabSelectorListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    internal interface OnTabSelectedListener {
        fun onTabSelected(index: Int)
    }
}

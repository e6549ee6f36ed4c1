/*
 * Shows a full-screen question type screen whose back image closes it with a custom exit
 * animation. Views are looked up through a per-activity cache that is created lazily on first use.
 */
package com.vivo.scanner.question

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.widget.ImageView
import com.vivo.scanner.R
import java.util.HashMap

class QuestionTypeActivity : Activity() {
    private var viewCache: HashMap<Int, View?>? = null

    lateinit var mBack : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_cal_type_layout)
        initViews()
    }

    private fun initViews(){
        // Lays the content out behind the system bars while keeping insets stable; the two flags
        // are combined with a bitwise or.
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.or(SYSTEM_UI_FLAG_LAYOUT_STABLE)
        mBack = findCachedView(R.id.back_image) as ImageView
        mBack.setOnClickListener {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the exit animation replaces the default transition, with no
        // enter animation (0).
        overridePendingTransition(0, R.anim.question_type_activity_exit)
    }

    /**
     * Looks each id up once and memoizes the view; a null lookup is also stored, but because it
     * reads back as null, the next call searches again.
     */
    fun findCachedView(resid: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![resid]
        if (v == null) {
            v = findViewById(resid)
            viewCache!![resid] = v
        }
        return v
    }
}

package com.zoho.livechat.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager that ignores the pointer errors a zoomed page's multi-touch can raise in ViewPager. */
class ImagePager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(event)
    } catch (e: IllegalArgumentException) {
        false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = try {
        super.onTouchEvent(event)
    } catch (e: IllegalArgumentException) {
        false
    }
}

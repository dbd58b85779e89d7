package com.zoho.livechat.android.ui

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The image viewer's pager. */
class ImagePager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)

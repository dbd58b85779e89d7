/*
 * Resolves theme colour attributes against a context, with the primary colour as the common case.
 */
package com.zoho.livechat.android.utils

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.AttrRes
import com.zoho.livechat.android.R

object ColorUtil {
    /** The theme's primary colour. */
    fun getThemeColor(context: Context?): Int = getAttributeColor(context, R.attr.colorPrimary)

    /** The colour the context's theme gives the attribute (black when it gives none). */
    fun getAttributeColor(context: Context?, @AttrRes attribute: Int): Int {
        val value = TypedValue()
        // The true flag follows references, so an attribute that points at a colour resource
        // yields that colour's value.
        return if (context != null && context.theme.resolveAttribute(attribute, value, true)) value.data else Color.BLACK
    }
}

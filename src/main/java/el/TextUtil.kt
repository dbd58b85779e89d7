/*
 * Turns HTML into plain text through one shared instance.
 */
package el

import androidx.core.text.HtmlCompat

/**
 * The private constructor makes getInstance the only way to reach an instance.
 */
class TextUtil private constructor() {
    /** The text with its HTML entities and tags turned into plain text ("" for none). */
    fun sanitize(text: String?): CharSequence =
        text?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() } ?: ""

    companion object {
        private val instance = TextUtil()

        fun getInstance(): TextUtil = instance
    }
}

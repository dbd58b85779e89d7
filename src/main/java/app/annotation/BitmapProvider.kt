/*
 * Implements BitmapProcessor.process by returning a new bitmap of the input's size, built from two
 * scaled copies.
 */
package app.annotation

import android.content.Context
import android.graphics.Bitmap
import drawing.BitmapProcessor

/** Blurs by pixelating: the image scaled down 16 times, then back up to its size. */
class BitmapProvider : BitmapProcessor {
    override fun process(context: Context, bitmap: Bitmap): Bitmap {
        // maxOf(1, …) keeps sides under 16 px from becoming 0; for example, a 10×100 image shrinks
        // to 1×6.
        val small = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 16), maxOf(1, bitmap.height / 16), true)
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, false)
    }
}

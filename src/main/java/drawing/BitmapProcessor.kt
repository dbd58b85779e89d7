/*
 * A single operation that derives a new bitmap from a source bitmap.
 */
package drawing

import android.content.Context
import android.graphics.Bitmap

/** Makes the annotator's mask: a blurred copy of the image, of the same size. */
interface BitmapProcessor {
    fun process(context: Context, bitmap: Bitmap): Bitmap
}

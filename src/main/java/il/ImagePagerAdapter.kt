/*
 * A view pager adapter that builds each page as a full-size ImageView showing its item's file, and
 * removes that view again when the pager drops the page. The page object the pager tracks is the
 * view itself.
 */
package il

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.PagerAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ImageItem

/** One page per image; a tap on a page tells the viewer (broadcast "201") to toggle its bars. */
class ImagePagerAdapter(
    private val activity: FragmentActivity,
    private var items: List<ImageItem>
) : PagerAdapter() {

    /**
     * Does not notify the pager. The caller must call notifyDataSetChanged, after which
     * POSITION_NONE makes every page rebuild.
     */
    fun setItems(items: List<ImageItem>) {
        this.items = items
    }

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // An item without a file gives an empty page, and the bitmap is decoded on the calling
        // thread.
        items[position].file?.let { imageView.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath)) }
        imageView.setOnClickListener {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("201"))
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    /** Pages are rebuilt whenever the items change. */
    override fun getItemPosition(page: Any): Int = POSITION_NONE
}

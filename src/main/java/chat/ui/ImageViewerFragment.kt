/*
 * Shows a chat's images full screen in a swipeable pager whose toolbar offers share and download
 * for the page on screen. setupViews reads the fragment arguments, asks the activity-scoped view
 * model to load images for the chat, and then collects its image list: each emission refills the
 * adapter and jumps to the image whose id matches the opened message. Page changes copy the
 * selected image's fields back into the fragment state that the title, subtitle and menu actions
 * read. A local broadcast receiver toggles the toolbar and system bars; it is created in
 * onViewCreated, registered from onResume and unregistered in onPause, while shareInProgress keeps
 * the chat toolbar hidden across share and permission round trips.
 */
package chat.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.zoho.livechat.android.ColorIds
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.MenuIds
import com.zoho.livechat.android.StringIds
import com.zoho.livechat.android.ThemeColorIds
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.WindowUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ImageViewerViewModel
import com.zoho.livechat.android.ui.ImagePager
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import el.TextUtil
import il.ImagePagerAdapter
import jh.DeviceUtil
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ll.BaseFragment
import oh.FileShareUtil
import ol.DateUtil
import ol.SystemBarUtil
import ol.ToolbarUtil

class ImageViewerFragment : BaseFragment() {

    private lateinit var imagePager: ImagePager
    private lateinit var toolbar: Toolbar
    private lateinit var adapter: ImagePagerAdapter

    private var displayName: CharSequence = ""
    private var fileName = ""
    private var mimeType = ""
    private var messageTime = 0L
    private var messageId = ""
    /**
     * File of the image being viewed; the permission callback saves this file once access is
     * granted.
     */
    private var downloadedFile: File? = null

    private var chatId = ""
    /**
     * Set before leaving for a share or save, so that onPause leaves the chat toolbar hidden;
     * cleared again in onResume.
     */
    private var shareInProgress = false
    /**
     * Hook run at the end of onStop after the system bars are restored; a no-op unless a caller
     * replaces it.
     */
    var onStopAction: () -> Unit = {}
    /**
     * Created once and reused across pause and resume; onPause and registerToolbarReceiver
     * dereference it with !!, so it must exist before either runs.
     */
    private var toolbarToggleReceiver: BroadcastReceiver? = null
    private lateinit var viewModel: ImageViewerViewModel

    /**
     * Must be registered at construction time, before the fragment is started; on denial only a
     * toast is shown and nothing is saved.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
        if (granted) {
            FileShareUtil.saveFile(requireContext(), null, fileName, downloadedFile)
        } else {
            MobilistenUtil.showToast(StringIds.permissionDeniedMessage)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(ImageViewerViewModel::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.run {
                // Lets the image draw into the display cutout area while the viewer is shown;
                // onDestroyView puts the default mode back.
                attributes?.let { WindowUtil.setCutoutMode(it, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) }
                // Assigning the attributes back is what makes the window apply the changed cutout
                // mode.
                attributes = attributes
            }
        }
        if (toolbarToggleReceiver == null) {
            toolbarToggleReceiver = createToolbarReceiver()
        }
        imagePager = view.findViewById(ViewIds.imagePager)
        imagePager.setBackgroundColor(Color.BLACK)

        (activity as? ChatActivity)?.setToolbarVisibility(View.GONE)

        toolbar =
            view
                .findViewById<Toolbar>(ViewIds.toolbar)
                .apply {
                    (layoutParams as ConstraintLayout.LayoutParams).run {
                        // Pushes the toolbar below the status bar; reassigning layoutParams below
                        // requests a new layout with the margin.
                        topMargin = DeviceUtil.getStatusBarHeight()
                        layoutParams = this
                    }
                }

        // Posted so the menu, listeners and arguments are set up after the toolbar has been
        // attached and laid out.
        toolbar.post {
            setupViews()
        }
    }

    override fun onBackPressed(): Boolean = activity?.supportFragmentManager?.popBackStackImmediate() ?: false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.imageViewer, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.run {
                attributes?.let { WindowUtil.setCutoutMode(it, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT) }
                attributes = attributes
            }
        }
    }

    override fun onStop() {
        super.onStop()
        SystemBarUtil.setBarsVisible(activity, true)
        SystemBarUtil.setBarsDim(activity, false)
        activity?.window?.statusBarColor = ColorUtil.getAttributeColor(requireContext(), ColorIds.statusBar)
        activity?.window?.navigationBarColor = Color.BLACK
        onStopAction()
    }

    // Toggles the toolbar and the system bars each time the broadcast arrives
    private fun createToolbarReceiver(): BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                // Each broadcast flips visibility: a visible toolbar becomes INVISIBLE and the
                // system bars are hidden, otherwise both return and the bar colors are reapplied.
                toolbar.visibility =
                    if (toolbar.visibility == View.VISIBLE) {
                        SystemBarUtil.setBarsVisible(activity, false)
                        View.INVISIBLE
                    } else {
                        SystemBarUtil.setBarsVisible(activity, true)
                        applySystemBarColors()
                        View.VISIBLE
                    }
                // Below Android R the status-bar margin set in onViewCreated is removed on the
                // first toggle and stays zero afterwards.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    val params = toolbar.layoutParams as? ViewGroup.MarginLayoutParams
                    if (params != null && params.topMargin != 0) {
                        val layoutParms = toolbar.layoutParams as ConstraintLayout.LayoutParams
                        layoutParms.topMargin = 0
                        toolbar.layoutParams = layoutParms
                    }
                }
            }
        }

    private fun registerToolbarReceiver() {
        SystemBarUtil.setBarsDim(activity, true)
        applySystemBarColors()
        (activity as? ChatActivity)?.setToolbarVisibility(View.GONE)
        // Listens only for the local broadcast action "201"; a share still marked in progress
        // skips registration.
        if (!shareInProgress) {
            LocalBroadcastManager
                .getInstance(requireActivity())
                .registerReceiver(toolbarToggleReceiver!!, IntentFilter("201"))
        }
    }

    private fun setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.window?.run {
                attributes?.let { WindowUtil.setCutoutMode(it, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) }
                attributes = attributes
            }
        }
        // The tint needs a context, so it is skipped when the fragment is already detached.
        if (context != null) {
            toolbar.navigationIcon?.colorFilter =
                PorterDuffColorFilter(ColorUtil.getAttributeColor(requireContext(), ColorIds.toolbarIcon), PorterDuff.Mode.SRC_ATOP)
        }
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        toolbar.inflateMenu(MenuIds.imageViewer)
        toolbar.overflowIcon?.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }

        arguments?.let { arguments ->
            chatId = arguments.getString("chat_id") ?: ""
            messageId = arguments.getString("message_id") ?: ""
            // Missing string arguments fall back to empty strings; a missing time becomes 0.
            displayName = TextUtil.getInstance().sanitize(arguments.getString("display_name"))
            fileName = arguments.getString("file_name") ?: ""
            messageTime = arguments.getLong("time")
            // Takes the text after the last dot as the extension, so "photo.png" looks up "png";
            // with no dot, lastIndexOf gives -1 and the whole name is used, and an unknown type
            // becomes an empty string.
            mimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1)) ?: ""
        }

        viewModel.loadImages(chatId)

        adapter = ImagePagerAdapter(requireActivity(), emptyList())
        imagePager.adapter = adapter

        // Tied to the view lifecycle, so collection stops when the view is destroyed;
        // collectLatest drops the work of a stale list when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.images.collectLatest { images ->
                adapter.setItems(images)
                adapter.notifyDataSetChanged()

                // Only the first image whose id equals messageId is selected, without animation;
                // if none matches, the pager stays on its current page.
                for (i in images.indices) {
                    if (images[i].imageid == messageId) {
                        downloadedFile = images[i].file
                        imagePager.setCurrentItem(i, false)
                        break
                    }
                }
            }
        }

        toolbar.title = displayName
        @Suppress("DEPRECATION")
        ToolbarUtil.setSubtitle(toolbar, getDateLabel(messageTime) + ", " + DateUtil.formatTime(messageTime))
        imagePager.addOnPageChangeListener(PageChangeListener())
    }

    /**
     * Compares against the start of today and of yesterday: with midnight as the start of today, a
     * message at 09:30 today is "today", one at 18:00 the day before is "yesterday", and anything
     * older goes to formatDate. A time exactly at midnight falls through to the next branch
     * because the tests are strict.
     */
    fun getDateLabel(messageTime: Long): String {
        val now = resetToStartOfDay(Calendar.getInstance())
        val yesterday =
            resetToStartOfDay(
                Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, -1)
                },
            )
        return when {
            messageTime > now.timeInMillis -> {
                resources.getString(StringIds.today)
            }

            messageTime > yesterday.timeInMillis -> {
                resources.getString(StringIds.yesterday)
            }

            else -> {
                formatDate(messageTime)
            }
        }
    }

    /**
     * Mutates and returns the same Calendar, keeping its date but moving it to 00:00:00.000.
     */
    private fun resetToStartOfDay(calendar: Calendar): Calendar {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    private fun formatDate(time: Long): String {
        // Years are compared as formatted four-digit strings; a different year adds a two-digit
        // year to the month-and-day label.
        val currentYear = SimpleDateFormat("yyyy", Locale.getDefault()).format(System.currentTimeMillis())
        val dateYear = SimpleDateFormat("yyyy", Locale.getDefault()).format(time)
        return if (currentYear == dateYear) {
            SimpleDateFormat("MMM dd", Locale.getDefault()).format(time)
        } else {
            SimpleDateFormat("MMM dd, yy", Locale.getDefault()).format(time)
        }
    }

    private fun applySystemBarColors() {
        // Skips the color change when the fragment is no longer attached to an activity.
        val activity = activity ?: return
        activity.window?.statusBarColor = ResourcesCompat.getColor(resources, ThemeColorIds.statusBar, context?.theme)
        activity.window?.navigationBarColor = Color.TRANSPARENT
    }

    private fun onNavigationClick(view: View?) {
        onBackPressed()
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        // Reads the latest list directly from the state flow rather than through the collector.
        val images = viewModel.images.value
        // Share and download act on the file of the page currently shown, and do nothing before an image is loaded.
        val file = images.getOrNull(imagePager.currentItem)?.file ?: return false
        // Keeps the text from the last dot onward, so "photo.png" gives ".png"; a name without a
        // dot is used unchanged.
        val fileNameWithExtension =
            if (fileName.contains(".")) {
                fileName.substring(fileName.lastIndexOf("."))
            } else {
                fileName
            }
        if (item.itemId == ViewIds.share) {
            FileShareUtil.shareFile(requireContext(), fileNameWithExtension, null, file)
            shareInProgress = true
        } else if (item.itemId == ViewIds.download) {
            // Only before Android Q does saving need the storage write permission; when it is
            // missing, the request is launched and the save happens in the permission callback
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                shareInProgress = true
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    return false
                }
            }

            FileShareUtil.saveFile(requireContext(), null, fileName, file)
        }
        // Every path reports the item as not handled.
        return false
    }

    override fun onPause() {
        super.onPause()
        // Without an activity there is nothing to unregister from or restore, so the whole step is
        // skipped.
        if (activity != null) {
            LocalBroadcastManager
                .getInstance(requireActivity())
                .unregisterReceiver(toolbarToggleReceiver!!)
            // While a share or permission request is in progress the chat toolbar stays hidden, so
            // returning to the viewer does not flash it.
            if (!shareInProgress) {
                (requireActivity() as? ChatActivity)?.setToolbarVisibility(View.VISIBLE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity != null) {
            // Registration is posted to run after the toolbar is ready; shareInProgress is cleared
            // below so the next pause restores the chat toolbar unless a new share starts.
            toolbar.post {
                registerToolbarReceiver()
            }
        }
        shareInProgress = false
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
        }

        /**
         * Keeps the fragment's current-image fields in step with the visible page, so the toolbar
         * text and the share, download and permission actions follow the swipe.
         */
        override fun onPageSelected(position: Int) {
            with(viewModel.images.value) {
                if (position <= this.size) {
                    this[position]?.run {
                        messageId = this.imageid
                        fileName = this.name ?: ""
                        messageTime = this.time
                        downloadedFile = this.file
                        // Unlike setupViews, this stores the value returned by
                        // getFileExtensionFromUrl for the file name.
                        mimeType = MimeTypeMap.getFileExtensionFromUrl(fileName)
                        toolbar.title = this.title
                        @Suppress("DEPRECATION")
                        ToolbarUtil.setSubtitle(toolbar, getDateLabel(messageTime) + ", " + DateUtil.formatTime(messageTime))
                    }
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
}

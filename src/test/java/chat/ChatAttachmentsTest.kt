/*
 * Robolectric tests of chat attachments, driven from the screen through to the server. Before each
 * test the SDK's init provider is started, the FileProvider cache is cleared and the server config
 * is pointed at a fresh local test server. Each test then starts a conversation, opens
 * ChatActivity on it and works the attach menu, the camera result, the voice button or the image
 * viewer, checking both the screen and what the server received. The helpers make real image and
 * sized files and play the camera app's part, and every screen opened is kept so tearDown can take
 * it through its lifecycle before the server stops.
 */
package chat

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.lifecycle.lifecycleScope
import chat.ui.AttachmentPickerTask
import chat.ui.ChatFragment
import chat.ui.ImageViewerFragment
import chat.upload.SendImageCoroutine
import chat.upload.UploadAdapter
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.FileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import config.SDKConfig
import config.ServerConfig
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import messagesrepository.MessagesRepository
import model.AttachmentKind
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer
import tasks.AppDataSyncThread
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Native graphics mode makes Bitmap compress real pixels, so the images written here carry true
 * dimensions such as 40x30 and 2400x1200 that the chat later reads back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatAttachmentsTest {
    /**
     * A new server per test, set in setUp, so requests recorded in one test never count in
     * another.
     */
    private lateinit var stub: StubServer
    /**
     * Every screen a test opens is kept here so tearDown can close each one.
     */
    private val screens = mutableListOf<ActivityController<ChatActivity>>()
    /**
     * A getter, read again on every use rather than captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java) // the process start
        // FileProvider keeps the folders of the first test that used it; each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        stub = StubServer.start(0)
        // Every request the SDK makes in this test goes to that test's own server.
        ServerConfig.baseUrl = stub.url()
    }

    @After
    fun tearDown() {
        // The screens are paused, stopped and destroyed in lifecycle order before the server
        // stops, so none is still running against a server that has gone.
        screens.forEach { it.pause().stop().destroy() }
        stub.stop()
    }

    /**
     * Starts a conversation with the given acknowledgement id through ChatViewModel, waits until
     * the chat for that id is stored and then reads it back.
     */
    private fun startChat(ack: String = "conv_1"): SalesIQChat {
        ChatViewModel().startNewConversation(ack, "dept_1", 1, "Hello", "Sales", false)
        waitUntil { LiveChatUtil.getChatFromConvID(ack) != null }
        return LiveChatUtil.getChatFromConvID(ack)!!
    }

    /**
     * The default argument is evaluated only when no id is passed, so openChat(chat.convID!!)
     * opens an existing chat without starting a second conversation.
     */
    private fun openChat(ack: String = startChat().convID!!): ChatFragment {
        val intent = Intent(app, ChatActivity::class.java).putExtra("conversation_id", ack)
        val screen = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        screens.add(screen)
        settle()
        // The chat screen's first fragment is expected to be the ChatFragment.
        return screen.get().supportFragmentManager.fragments.first() as ChatFragment
    }

    /**
     * Writes a solid-colour image of the given size, as PNG when the name ends in "png" and
     * otherwise as JPEG at quality 90, so "photo.png" gives a PNG and "form.jpg" a JPEG.
     */
    private fun image(name: String, width: Int, height: Int, color: Int = Color.RED, folder: File = app.cacheDir): File =
        File(folder, name).also { file ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { bitmap.compress(if (name.endsWith("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
        }

    /**
     * setLength gives the file its full length without writing any bytes, so a 51,200,000-byte
     * file is cheap to make.
     */
    private fun sparseFile(name: String, size: Long) = File(app.cacheDir, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(size) } }

    /** The attach menu's entry (301 file, 302 camera) as the menu runs it. */
    private fun ChatFragment.attach(type: Int) {
        // AttachmentPickerTask is passed as the coroutine's block and so runs in the fragment's
        // lifecycle scope.
        lifecycleScope.launch(block = AttachmentPickerTask(type, this))
        settle()
    }

    /** Takes a photo: the camera app writes what [write] makes into the file it was handed, and answers OK. */
    private fun ChatFragment.takePhoto(write: (File) -> Unit) {
        attach(302)
        // The camera must have been started for a result, otherwise there is nothing to answer.
        val request = shadowOf(requireActivity()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The camera's output Uri is turned back into the local file it names, so the test writes
        // where the chat will later read.
        val uri = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        write(FileUtil.getFileFromDisk(FileUtil.getFileNameFromUri(uri)))
        // The result carries no data Intent, because the photo is already in the output file.
        shadowOf(requireActivity()).receiveResult(request.intent, Activity.RESULT_OK, null)
        settle()
    }

    /**
     * Position 0 holds the newest message, which is why row(1) is the earlier of two sends.
     */
    private val ChatFragment.latest get() = chatAdapter.getMessage(0)!!
    /**
     * The row has to be laid out by the RecyclerView, else findViewHolderForAdapterPosition
     * returns null.
     */
    private fun ChatFragment.row(position: Int) = chatViewHolder.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Counts only rows with an attachment whose status is Sent, so text messages and uploads still
     * under way are left out.
     */
    private fun ChatFragment.sentFiles() =
        (0 until chatAdapter.itemCount).count { chatAdapter.getMessage(it)?.let { m -> m.attachment != null && m.status == Message.Status.Sent } == true }

    // C4: attach a file, with its upload progress

    @Test
    fun aPickedFileIsUploadedWithItsProgressAndAnOversizedOneIsRefused() {
        val fragment = openChat()
        val activity = fragment.requireActivity()
        // With checkActivities on, Robolectric resolves an Intent only to a registered activity,
        // so the file picker has no handler and the chat answers with a toast.
        shadowOf(app).checkActivities(true) // no file manager installed
        fragment.attach(301)
        assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast())
        shadowOf(app).checkActivities(false)

        fragment.attach(301)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(0, request.requestCode)
        // The started Intent is a wrapper whose EXTRA_INTENT holds the GET_CONTENT request itself.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val picked = FileUtil.getContentUri(app, image("photo.png", 40, 30))
        val payloads = mutableListOf<Any?>()
        // Records the payload of every item-range change, since upload progress arrives as a list
        // of payload type, message id and percent.
        fragment.chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { payloads.add(payload) }
        })
        synchronized(stub.chat) { // the server holds the upload, sent in full, until the row has its progress
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
            // Index 0 is the payload type and index 2 the percent; the wait has to be inside the
            // block so that the full 100 is seen while the server still holds the upload.
            waitUntil { payloads.any { it is List<*> && it[0] == UploadAdapter.PayloadType.Progress && it[2] == 100 } }
        }
        waitUntil { fragment.sentFiles() == 1 }
        // The image type and the 40x30 dimension both come from the picked file.
        assertEquals(Message.Type.Image to Message.Attachment.Dimension(40, 30), fragment.latest.type to fragment.latest.attachment!!.dimension)
        // The progress payload carries the final message's id, so the progress shown and the sent
        // row are one message.
        assertTrue(listOf(UploadAdapter.PayloadType.Progress, fragment.latest.id, 100) in payloads)
        val upload = stub.received(".*/files").single().parts().single()
        // The server stores the name with a prefix, and substringAfter cuts everything up to the
        // first underscore, so "x_photo.png" reads as "photo.png".
        assertEquals("photo.png" to "image/png", upload.fileName.substringAfter('_') to upload.contentType)

        fragment.attach(301) // a file of exactly 51,200,000 bytes is one too many
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(FileUtil.getContentUri(app, sparseFile("big.bin", 51_200_000))))
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A picked file that is too large gets a dialog, unlike the camera case below, which gets
        // a toast.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.file_size_exceeded), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(dialog.isShowing)
        // Still one upload: the oversized file was never sent.
        assertEquals(1, stub.received(".*/files").size)
    }

    // C4: a camera photo

    @Test
    fun theCameraIsOpenedWhenPermittedElseThePermissionIsAskedOnceAndItsPhotoIsSentScaledDown() {
        val fragment = openChat()
        val activity = fragment.requireActivity()
        fragment.attach(302)
        // Without the permission, the first tap asks for CAMERA and nothing else.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true) // denied once
        fragment.attach(302)
        // assertSame shows that no new request was made after the earlier denial.
        assertSame(asked, shadowOf(activity).lastRequestedPermission)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Writes a 2400x1200 photo into the camera's target folder under the file's own name.
        fragment.takePhoto { image(it.name, 2400, 1200, folder = it.parentFile!!) }
        waitUntil { fragment.sentFiles() == 1 }
        assertEquals(Message.Type.Image, fragment.latest.type)
        // Scaled so the long side is 1920 with the aspect kept: 2400 becomes 1920 (a factor of
        // 0.8), so 1200 becomes 960.
        assertEquals(Message.Attachment.Dimension(1920, 960), fragment.latest.attachment!!.dimension)
        // The server holds exactly one message of conv_1 with a non-null attachment.
        assertEquals(1, stub.chat.messages("conv_1").count { it.has("attachment") && !it.get("attachment").isJsonNull })
    }

    // C4: a voice note

    @Test
    fun theVoiceButtonShowsWhenTheSettingsArriveThenAsksForTheMicrophoneRecordsAVoiceNoteAndSendsItOnTheNextTap() {
        // Set before the chat opens, so the settings lookup and the sync below both use
        // "app_voice".
        SDKConfig.appId = "app_voice"
        val fragment = openChat() // no settings are stored yet: the stand-in has none for the app
        val button = fragment.chatViewHolder.voiceButton
        // With no settings yet, AppData's defaults leave file sharing and voice messages off, so
        // both buttons stay hidden.
        assertEquals(View.GONE to View.GONE, fragment.chatViewHolder.attachButton.visibility to button.visibility)
        stub.chat.setApp("app_voice", """{"file_sharing":true,"voice_messages":true}""")
        AppDataSyncThread("app_voice").start() // the settings arrive
        // The open screen shows the button once the sync has stored the settings, without being
        // reopened.
        waitUntil { button.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, fragment.chatViewHolder.attachButton.visibility)
        button.performClick()
        // The first tap only asks for RECORD_AUDIO; it does not record yet.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(fragment.requireActivity()).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        button.performClick()
        // The tap after the permission is granted starts recording, marked by the button being
        // activated.
        assertTrue(button.isActivated)
        // 300 known bytes are put at the recorder's output path, so the upload's size can be
        // checked below.
        File(shadowOf(fragment.voiceRecorder).outputPath).writeBytes(ByteArray(300) { it.toByte() }) // what the microphone gave
        // A third tap stops the recording and sends it.
        button.performClick()
        assertFalse(button.isActivated)
        waitUntil { fragment.sentFiles() == 1 }
        assertEquals(AttachmentKind.VoiceNote, fragment.latest.extras!!.type)
        assertEquals("Audio", stub.chat.messages("conv_1").last().get("type").asString)
        // The upload goes as audio/mp4 with exactly the 300 bytes that were written.
        assertEquals("audio/mp4" to 300, stub.received(".*/files").single().parts().single().let { it.contentType to it.content.size })
    }

    // The rules of a camera result: chats that cannot take it, and the size limit

    @Test
    fun aPhotoIsDroppedWithABannerWhereTheChatCannotTakeItAndAnOversizedOneIsDeleted() {
        val fragment = openChat()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val chat = fragment.currentChat!!
        // Three chat states: no chat at all, and the chat with each of two status values, each
        // paired with the banner colour it should show.
        for ((state, colour) in listOf<Pair<SalesIQChat?, Int>>(
            null to R.color.chat_banner_info, chat.copy(status = 7) to R.color.chat_banner_status, chat.copy(status = 6) to R.color.chat_banner_failure
        )) {
            // Swaps the fragment's current chat, so the next camera result is judged against this
            // state.
            fragment.updateChat(state)
            // A small 20x20 photo, so only the chat's state can cause it to be refused.
            fragment.takePhoto { image(it.name, 20, 20, folder = it.parentFile!!) }
            val banner = fragment.chatViewHolder.bannerView
            assertEquals(app.getString(R.string.attachment_unavailable), banner.text.toString())
            assertEquals(ContextCompat.getColor(app, colour), (banner.background as ColorDrawable).color)
        }
        // Puts the real chat back, so the next photo gets as far as the size check.
        fragment.updateChat(chat)
        var photo: File? = null
        // The photo is grown to 51,200,000 bytes after the camera step, the same size that was
        // refused for a picked file.
        fragment.takePhoto { photo = it; RandomAccessFile(it, "rw").use { f -> f.setLength(51_200_000) } }
        assertEquals(app.getString(R.string.file_size_exceeded), ShadowToast.getTextOfLatestToast())
        // The oversized camera file is deleted, not just left unsent.
        assertFalse(photo!!.exists())
        settle()
        // Nothing from this test reached the server: neither the photos that were dropped nor the
        // oversized one.
        assertEquals(0, stub.received(".*/files").size)
    }

    // The rules of sendAttachment: the type by content type, and the duration text

    @Test
    fun theMessageTypeFollowsTheContentTypeAndAudioAndVideoCarryTheirDuration() {
        val fragment = openChat()
        // Five files, each holding its own name as text; the last has no content type and is sent
        // with "".
        val files = listOf("image/png" to "a.png", "video/mp4" to "b.mp4", "audio/mpeg" to "c.mp3", "application/pdf" to "d.pdf", null to "e")
            .map { (type, name) -> type to File(app.cacheDir, name).apply { writeText(name) } }
        // Durations are given in milliseconds: 125500 ms is 125.5 s, which shows as 02:05 once the
        // half second is dropped.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(files[1].second)), MediaMetadataRetriever.METADATA_KEY_DURATION, "125500")
        // 3725000 ms is 3725 s, or 62 minutes and 5 seconds; the text keeps 62:05 and never rolls
        // the minutes into hours.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(files[2].second)), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000")
        for ((type, file) in files) {
            val sent = fragment.sentFiles()
            fragment.sendFile(file, type ?: "", file.name, file.length(), null)
            // Each send is waited for before the next, so the server times follow the order of the
            // list.
            waitUntil { fragment.sentFiles() == sent + 1 }
        }
        val messages = MessagesRepository().messagesOf(fragment.currentChat!!.chid).filter { it.attachment != null }.sortedBy { it.serverTime }
        // Only image, video and audio content types get their own type; a PDF and a missing
        // content type both fall to File.
        assertEquals(listOf(Message.Type.Image, Message.Type.Video, Message.Type.Audio, Message.Type.File, Message.Type.File), messages.map { it.type })
        // Only video and audio carry a duration text.
        assertEquals(listOf(null, "02:05", "62:05", null, null), messages.map { it.extras!!.durationText })
    }

    // C4: an image handed to the chat on screen from outside it

    @Test
    fun sendImageCoroutineHandsTheImageToTheChatOnScreen() {
        val fragment = openChat()
        val file = image("form.jpg", 30, 20)
        // The display name comes from the Ref, not from the file, so the message shows
        // "receipt.jpg" even though the file is form.jpg.
        runBlocking { SendImageCoroutine.invokeTyped(Ref.ObjectRef<String>().apply { element = "receipt.jpg" }, file, 7L) }
        waitUntil { fragment.sentFiles() == 1 }
        assertEquals("receipt.jpg" to Message.Type.Image, fragment.latest.attachment!!.file_name to fragment.latest.type)
    }

    // C4: MessageSendTask, for an upload an earlier run of the app left unfinished

    @Test
    fun anUploadLeftUnfinishedIsMadeWhenTheChatOpensAndTheLiveChannelIsTold() {
        // The chat is started but not opened, so nothing yet picks up the stored upload.
        val chat = startChat()
        val file = image("left.jpg", 10, 10)
        val attachment = Message.Attachment(content_type = "image/jpeg", file_name = "left.jpg", path = file.path, mimetype = "image/jpeg")
        // A stored message still marked Uploading that points at a real file, as an earlier run of
        // the app would leave it.
        MessagesRepository().save(chat.chid, listOf(Message("m1", chat.chid, conversationId = "conv_1", type = Message.Type.Image,
            status = Message.Status.Uploading, serverTime = System.currentTimeMillis(), attachment = attachment)))
        val fragment = openChat(chat.convID!!)
        // Simply opening the chat is enough for the upload to finish.
        waitUntil { fragment.chatAdapter.getMessage(fragment.chatAdapter.getPositionForMessage("m1"))?.status == Message.Status.Sent }
        waitUntil { stub.chat.events("conv_1").isNotEmpty() }
        val event = stub.chat.events("conv_1").single().getAsJsonObject("event")
        // The live channel is told the upload's code (200, the HTTP OK code) and the id of the
        // message it belongs to.
        assertEquals(200 to "m1", event.get("resultCode").asInt to event.get("messageId").asString)
        // The message is uploaded once, not once for its stored state and again when the chat
        // opens.
        assertEquals(1, stub.received(".*/files").size)
    }

    // C6: the image viewer

    @Test
    fun anImageMessageOpensTheViewerOverTheChatsImages() {
        val fragment = openChat()
        val activity = fragment.requireActivity() as ChatActivity
        fragment.sendFile(image("red.png", 40, 30), "image/png", "red.png", 1, null)
        waitUntil { fragment.sentFiles() == 1 }
        fragment.sendFile(image("blue.png", 40, 30, Color.BLUE), "image/png", "blue.png", 1, null)
        waitUntil { fragment.sentFiles() == 2 }
        // Red was sent first, so it sits at position 1 behind the newer blue one.
        fragment.row(1).findViewById<TextView>(R.id.chat_row_content).performClick() // the red one
        settle()
        val viewer = activity.supportFragmentManager.fragments.last() as ImageViewerFragment
        val view = viewer.requireView()
        val pager = view.findViewById<ViewPager>(ViewIds.imagePager)
        val toolbar = view.findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar)
        // The viewer pages over both images of the chat, opening on the red one, which is page 0.
        assertEquals(2 to 0, pager.adapter!!.count to pager.currentItem)
        assertEquals(View.GONE, activity.toolbar.visibility)
        // Sent today, so the date part of the subtitle is the "today" text followed by ", ".
        assertTrue(toolbar.subtitle.startsWith(app.getString(R.string.chat_today) + ", "))
        // The navigation bar is made transparent while the viewer is showing; the last assert
        // checks it is black again once the viewer has gone.
        assertEquals(Color.TRANSPARENT, activity.window.navigationBarColor)

        // A tap toggles the viewer's own toolbar, to INVISIBLE and then back to VISIBLE.
        pager.getChildAt(0).performClick() // a tap on the image hides the bars, another shows them
        settle()
        assertEquals(View.INVISIBLE, toolbar.visibility)
        pager.getChildAt(0).performClick()
        settle()
        assertEquals(View.VISIBLE, toolbar.visibility)

        // Share and download act on the current page, so moving to page 1 makes them work on the
        // blue image.
        pager.currentItem = 1
        toolbar.menu.performIdentifierAction(ViewIds.share, 0)
        screens.last().pause().resume() // the share chooser comes and goes
        settle()
        // The started Intent is a chooser that wraps the SEND Intent inside EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/png", share.action to share.type)
        val shared = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("blue.png", FileUtil.getFileNameFromUri(shared)!!.substringAfter('_'))
        toolbar.menu.performIdentifierAction(ViewIds.download, 0)
        settle()
        // The download is written as a single insert into MediaStore's Downloads.
        val saved = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("blue.png", saved.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME))
        assertEquals(app.getString(R.string.chat_file_saved), ShadowToast.getTextOfLatestToast())

        activity.onBackPressed()
        settle()
        // Back removes the viewer and gives the chat its toolbar back.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ImageViewerFragment })
        assertEquals(View.VISIBLE, activity.toolbar.visibility)
        assertEquals(Color.BLACK, activity.window.navigationBarColor) // the bars restored as the viewer stopped
    }

    @Test
    fun anOperatorsImageIsDownloadedWhenTappedElseTheErrorIsTold() {
        val chat = startChat()
        // The server holds an operator's message with a 40x30 green PNG, which the chat has to
        // download before it can show it.
        stub.chat.addOperatorImage(chat.convID, "Ann", "shade.png", image("shade.png", 40, 30, Color.GREEN).readBytes())
        val fragment = openChat(chat.convID!!)
        val activity = fragment.requireActivity()
        waitUntil { fragment.latest.type == Message.Type.Image }
        // Only the next file request fails with 500, so the second tap below can succeed.
        stub.failNext(".*/files/.*", 500)
        fragment.row(0).findViewById<TextView>(R.id.chat_row_content).performClick()
        settle()
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast())
        // On a failed download no viewer opens and the error toast is shown.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ImageViewerFragment })

        fragment.row(0).findViewById<TextView>(R.id.chat_row_content).performClick()
        waitUntil { activity.supportFragmentManager.fragments.last() is ImageViewerFragment }
        settle()
        val view = activity.supportFragmentManager.fragments.last().requireView()
        // The operator's image is the only image in the chat, so the pager has one page.
        assertEquals(1, view.findViewById<ViewPager>(ViewIds.imagePager).adapter!!.count)
        view.findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar).menu.performIdentifierAction(ViewIds.share, 0)
        settle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file keeps the operator image's name after the server's prefix is cut off.
        assertEquals("shade.png", FileUtil.getFileNameFromUri(shared)!!.substringAfter('_'))
    }

    // The rules of the viewer's date label, and its menu with no image loaded

    @Test
    fun theDateLabelIsTodayYesterdayOrTheDateWithTheYearOnlyForOtherYearsAndShareWaitsForAnImage() {
        val activity = openChat().requireActivity() as ChatActivity
        val viewer = ImageViewerFragment()
        // A viewer added with no image at all.
        activity.supportFragmentManager.beginTransaction().add(R.id.chat_fragment_container, viewer).commitNow()
        settle()
        viewer.requireView().findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar).menu.performIdentifierAction(ViewIds.share, 0)
        // Without a loaded image, share starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Local midnight at the start of today, the line that separates the labels.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis
        val lastYear = (today.clone() as Calendar).apply { add(Calendar.YEAR, -1) }.timeInMillis
        val sameYear = SimpleDateFormat("yyyy", Locale.getDefault()).let { it.format(yesterday) == it.format(today.timeInMillis) }
        // One millisecond after midnight already counts as today.
        assertEquals("Today", viewer.getDateLabel(today.timeInMillis + 1))
        assertEquals("Yesterday", viewer.getDateLabel(today.timeInMillis)) // midnight itself is yesterday's
        // Anything after yesterday's midnight, up to and including today's midnight, is
        // "Yesterday".
        assertEquals("Yesterday", viewer.getDateLabel(yesterday + 1))
        // Yesterday's midnight itself gets a date, with the year only when yesterday falls in
        // another year, as on January 1.
        assertEquals(SimpleDateFormat(if (sameYear) "MMM dd" else "MMM dd, yy", Locale.getDefault()).format(yesterday), viewer.getDateLabel(yesterday))
        // A date from last year always shows its year.
        assertEquals(SimpleDateFormat("MMM dd, yy", Locale.getDefault()).format(lastYear), viewer.getDateLabel(lastYear))
    }
}

/*
 * Drives a full chat session through the chat SDK under Robolectric: it sets the app id, seeds the
 * stub server's chat settings and a conversation that holds an operator text and image, then opens
 * ChatActivity from the intent the host started. Each step acts on the ChatFragment's own views
 * (input, send button, list rows, long press, attach task, image taps) and then calls run.settle,
 * so the main looper and background work catch up before anything is printed or screenshotted.
 * Order matters: the conversation must exist before the screen opens, and each viewer check relies
 * on the message added just before it.
 */
package example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import chat.ui.AttachmentPickerTask
import chat.ui.ChatFragment
import chat.ui.ImageViewerFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.FileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import config.SDKConfig
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The chat: the host app gives its app id, a conversation is started on the stand-in server and an operator
 * answers it; the host opens the chat screen for the conversation, the visitor sends a message, and the live
 * connection's part is played by one "receivelivechat" broadcast (the operator is typing). Then the visitor
 * attaches a photo through the file picker (the system's picker is answered as it would answer) and opens it in
 * the image viewer, then opens the image the operator sent.
 */
fun runChatExample(run: ExampleRun) {
    println("== Chat")
    Robolectric.setupContentProvider(MobilistenInitProvider::class.java) // what the app's process start does
    SDKConfig.appId = "example_app"
    // The settings JSON feeds later steps: its message_actions list is what the long-press step
    // prints, and file_sharing is switched on for the attachment step.
    run.stub.chat.setApp("example_app", """{"message_actions":["Copy","Edit","Reply","Delete","Retry"],"waiting_time":120,"file_sharing":true}""")

    ChatViewModel().startNewConversation("example_conversation", "support", 1, "Hi, my parcel has not arrived.", "Support", false)
    // Polls for the conversation in the local store: up to 50 rounds of settle(100), about five
    // seconds at most, with the waits skipped once it is found; if it never appears, chat stays
    // null and the later broadcast carries a null chid.
    repeat(50) { if (LiveChatUtil.getChatFromConvID("example_conversation") == null) run.settle(100) }
    val chat = LiveChatUtil.getChatFromConvID("example_conversation")
    run.show("conversation started", chat)
    run.stub.chat.addOperatorMessage("example_conversation", "Ann", "Text", "Sorry to hear that! Track it at https://example.com/track")
    // The operator's image is a generated PNG kept as bytes, so the stub can serve it for the
    // download step at the end.
    val shade = ByteArrayOutputStream().also { parcelPhoto("Replacement shade").compress(Bitmap.CompressFormat.PNG, 100, it) }
    run.stub.chat.addOperatorImage("example_conversation", "Ann", "replacement_shade.png", shade.toByteArray())

    // The host app opens the chat screen for its conversation.
    run.host.startActivity(Intent(run.host, ChatActivity::class.java).putExtra("conversation_id", "example_conversation"))
    // Under Robolectric startActivity only records the intent; reading it back and building
    // ChatActivity from it with setup() runs create, start and resume with the extras the host
    // sent.
    val intent = shadowOf(run.host).nextStartedActivity
    val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    // The chat screen is taken to be the activity's first fragment; the cast fails if any other
    // fragment comes first.
    val fragment = activity.supportFragmentManager.fragments.first() as ChatFragment
    run.settle(1000)
    run.show("title", activity.supportActionBar?.title)
    // Lists every row's content, including the operator's text and image seeded above.
    run.show("messages listed", (0 until fragment.chatAdapter.itemCount).map { fragment.chatAdapter.getMessage(it)?.content })

    // Typing into the input and clicking send runs the fragment's own send path, as a user's tap
    // would.
    fragment.chatViewHolder.messageInput.setText("It was due on Monday.")
    fragment.chatViewHolder.sendButton.performClick()
    run.settle(1000)
    // Position 0 is read as the newest row, so this shows the text just sent with its status.
    run.show("newest message after sending", fragment.chatAdapter.getMessage(0)?.let { "${it.content} (${it.status})" })
    run.showReceived("/chat/conversations/example_conversation/messages")

    // Delivers the typing event through LocalBroadcastManager, keyed by the chat's rchatid, as the
    // live connection would.
    LocalBroadcastManager.getInstance(activity).sendBroadcast(
        Intent("receivelivechat").putExtra("message", "ontyping").putExtra("chid", chat?.rchatid).putExtra("typing", true)
    )
    run.settle()
    run.show("toolbar subtitle after the \"ontyping\" broadcast", activity.toolbar.subtitle)
    run.screenshot(activity, "chat")

    // A long press on a message offers the actions the app's chat settings name (the chat fetched them as it opened).
    fragment.chatViewHolder.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
    // The dialog's list adapter holds the offered actions, which is how the menu's contents are
    // printed.
    val options = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter
    run.show("long press on a message: actions", (0 until options.count).map { options.getItem(it) })
    // Closed so the menu is not left open over the rest of the run.
    ShadowDialog.getLatestDialog().dismiss()

    // The attach menu's "File" entry opens the system's file picker, which answers with the photo the visitor picked.
    val photo = File(activity.cacheDir, "parcel.png")
    // The visitor's photo is written into the cache dir, from which FileUtil.getContentUri makes
    // the content Uri returned as the picker's answer.
    photo.outputStream().use { parcelPhoto("Parcel #4711").compress(Bitmap.CompressFormat.PNG, 100, it) }
    // Runs the attach menu's File action directly as a coroutine in the fragment's scope; the
    // settle after it lets it start the picker.
    fragment.lifecycleScope.launch(block = AttachmentPickerTask(301, fragment))
    run.settle()
    // Robolectric records startActivityForResult calls; the recorded intent carries the picker
    // request in its EXTRA_INTENT extra, and that is what gets printed.
    val picker = shadowOf(activity).nextStartedActivityForResult
    run.show("file picker started (request code ${picker.requestCode})", picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))
    // Answers with RESULT_OK and the photo's Uri; passing the recorded intent lets Robolectric
    // deliver the result under the request code the fragment used.
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(FileUtil.getContentUri(activity, photo)))
    // The longer settle gives the attachment's handling and upload time to finish before the row
    // is read.
    run.settle(1500)
    run.show("newest message after attaching", fragment.chatAdapter.getMessage(0)?.let { "${it.type} ${it.attachment?.file_name} ${it.attachment?.dimension} (${it.status})" })
    run.showReceived("/chat/conversations/example_conversation/files")

    // A tap on the image message opens the image viewer over the chat.
    fragment.chatViewHolder.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.chat_row_content).performClick()
    run.settle(1000)
    // The viewer is added on top of ChatFragment, so it is the last fragment in the manager.
    val viewer = activity.supportFragmentManager.fragments.last() as ImageViewerFragment
    val viewerToolbar = viewer.requireView().findViewById<Toolbar>(ViewIds.toolbar)
    // The pager adapter's count is the number of images the viewer holds.
    run.show("image viewer", "${viewer.requireView().findViewById<ViewPager>(ViewIds.imagePager).adapter?.count} image(s), subtitle \"${viewerToolbar.subtitle}\"")
    run.screenshot(activity, "chat-image-viewer")
    // Back pops the viewer; the printed fragment list shows what is left.
    activity.onBackPressed()
    run.settle()
    run.show("after back", activity.supportFragmentManager.fragments.map { it.javaClass.simpleName })

    // A tap on the operator's image downloads it from the server, then opens the viewer on it.
    val operatorImage = (0 until fragment.chatAdapter.itemCount).first { fragment.chatAdapter.getMessage(it)?.fromOperator == true && fragment.chatAdapter.getMessage(it)?.type == Message.Type.Image }
    // Scrolling first gives that row a view holder, since only laid-out rows are found by
    // position.
    fragment.chatViewHolder.recyclerView.scrollToPosition(operatorImage)
    run.settle()
    fragment.chatViewHolder.recyclerView.findViewHolderForAdapterPosition(operatorImage)!!.itemView.findViewById<TextView>(R.id.chat_row_content).performClick()
    run.settle(1000)
    val operatorViewer = activity.supportFragmentManager.fragments.last() as ImageViewerFragment
    // The attachment path is read after the tap, once the download has had time to fill it in.
    run.show("operator's image downloaded and viewed", "${operatorViewer.requireView().findViewById<Toolbar>(ViewIds.toolbar).title}: " +
        fragment.chatAdapter.getMessage(operatorImage)?.attachment?.path)
    run.screenshot(activity, "chat-operator-image")
    activity.onBackPressed()
    run.settle()
}

/** A photo with a label: the parcel the visitor picks, the replacement part the operator sends. */
private fun parcelPhoto(label: String): Bitmap {
    // Draws a 640x480 ARGB image: a light blue background, a brown box from (140,120) to
    // (500,380), a darker 40 px strip across x 300 to 340 centred on the box's middle at x 320,
    // and the label in black 36 px text from (170,250).
    val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.rgb(200, 225, 240))
    canvas.drawRect(140f, 120f, 500f, 380f, Paint().apply { color = Color.rgb(190, 140, 80) })
    canvas.drawRect(300f, 120f, 340f, 380f, Paint().apply { color = Color.rgb(150, 105, 55) })
    canvas.drawText(label, 170f, 250f, Paint().apply { color = Color.BLACK; textSize = 36f; isAntiAlias = true })
    return bitmap
}

package com.zoho.apptics.feedback.ui

import accounts.AccountHelper
import action.AppticsFeedbackAction
import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import attachment.AttachmentInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsUtils
import app.debuglog.DebugLogger
import app.feedback.DimenIds
import app.feedback.FeedbackLogStore
import app.feedback.FeedbackManager
import app.feedback.StringIds
import app.feedback.ViewIds
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for AppticsFeedback Activity that holds and manages the feedback state.
 * The state is taken from the given AppticsFeedbackAction.
 */
class AppticsFeedbackViewModel(private val appticsFeedbackAction: AppticsFeedbackAction) : ViewModel() {

    /**
     * Holds the list of all accounts.
     */
    val accountsList = appticsFeedbackAction.accountsList

    /**
     * Holds the list of all permitted accounts.
     */
    private val permittedAccounts = appticsFeedbackAction.permittedAccounts

    /**
     * Holds the currently selected account spinner position.
     * The position is updated whenever account selection changes.
     */
    var selectedAccountPosition = appticsFeedbackAction.selectedAccountPosition

    /**
     * Holds the list of currently attached attachments.
     */
    val attachments = appticsFeedbackAction.attachments

    /**
     * Holds the attachment tracker info.
     */
    private val attachmentTracker = appticsFeedbackAction.attachmentTracker

    /**
     * Sends feedback report to the backend for processing.
     * Handles both permitted account identification and anonymous submissions.
     *
     * @param message The user's feedback message
     * @param mailLayout The spinner containing account selection
     * @param systemLogsSwitch Whether to include system logs
     * @param diagnosticInfoSwitch Whether to include diagnostic information
     */
    private fun IZAFeedbackActivity.sendFeedback(
        message: String,
        mailLayout: AppCompatSpinner,
        systemLogsSwitch: SwitchCompat,
        diagnosticInfoSwitch: SwitchCompat
    ) {
        val selectedPosition = mailLayout.selectedItemPosition
        val emailId = accountsList[selectedPosition]
        val attachmentList = arrayListOf<String>()

        attachments.forEach { attachmentList.add(it.uri.toString()) }

        var email: String? = null
        // The anonymous entry sits at index 0 only when anonymousAccountEnabled is set.
        val withoutUserId = (FeedbackManager.anonymousAccountEnabled && selectedPosition == 0)
                || permittedAccounts.contains(emailId)
        // Permitted accounts and the anonymous entry send no userId. Any other account is
        // sent as userId.
        val userId: String? = if (withoutUserId) null else emailId

        if (permittedAccounts.contains(emailId)) {
            email = emailId
        }

        val intent = this@sendFeedback.intent
        // Missing extras fall back to fixed default strings.
        val orientation = intent.getStringExtra("orientation") ?: "0"
        val previousScreenName = intent.getStringExtra("previousScreenName") ?: ""
        val type = intent.getStringExtra("type") ?: "0"
        val source = intent.getStringExtra("source") ?: "1"

        // Logs and diagnostics are included only when the switch is on and the store actually has
        // them.
        FeedbackManager.submitFeedbackReport(
            message, userId, email,
            orientation, previousScreenName, type,
            source, systemLogsSwitch.isChecked && FeedbackLogStore.instance.hasLogs(),
            diagnosticInfoSwitch.isChecked && FeedbackLogStore.instance.hasDiagnostics(), attachmentList
        )
    }

    /**
     * Displays a toast message.
     */
    private fun IZAFeedbackActivity.showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Handles an attachment result intent.
     *
     * @param activity Current activity instance
     * @param attachment The intent carrying the attachment.
     * @param attachmentStatus TextView to display the number of attachments
     * @param attachmentsList RecyclerView containing the attached files
     */
    fun handleAttachmentIntent(
        activity: IZAFeedbackActivity,
        attachment: Intent,
        attachmentStatus: TextView?,
        attachmentsList: RecyclerView?
    ) {
        attachment.data?.let {
            // If the image can't be decoded, nothing is added and the views are not refreshed.
            val bitmap = activity.decodeBitmap(it) ?: return

            // -1 means a new attachment. Any other value indexes an existing attachment, whose
            // bitmap and size are replaced while its name and Uri are kept.
            val position: Int = attachment.getIntExtra("attachmentPosition", -1)
            if (position == -1) {
                attachments.add(
                    AttachmentInfo(
                        it,
                        attachment.getStringExtra("fileName")!!,
                        formatFileSize(attachment.getLongExtra("fileSize", -1).toString()),
                        bitmap, attachment.data!!
                    )
                )
            } else {
                val attach = attachments[position]
                attach.bitmap = bitmap
                attach.size = formatFileSize(attachment.getLongExtra("fileSize", -1).toString())
            }

            updateAttachmentViews(activity, attachmentStatus, attachmentsList)
        }
    }

    /**
     * Onclick for Feedback menu options
     */
    fun onOptionsItemSelected(
        activity: IZAFeedbackActivity,
        item: MenuItem,
        mailLayout: AppCompatSpinner,
        feedbackMessage: AppCompatEditText,
        systemLogsSwitch: SwitchCompat,
        diagnosticInfoSwitch: SwitchCompat
    ): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity.onBackPressed()
            ViewIds.apptics_attach -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*")
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                Intent.createChooser(intent, "Select Picture")
                // Tells the listener the picker is open. onActivityResult sends false for request
                // 500 whether the pick succeeded or was cancelled.
                FeedbackManager.imagePickerStateListener?.invoke(true)
                // 500: image picker request
                activity.startActivityForResult(intent, 500)
            }

            ViewIds.apptics_send -> {
                // Without a network the method returns early, and the screen and the typed message
                // stay as they are.
                if (!AppticsModule.isNetworkAvailable()) {
                    activity.showToast(activity.getString(StringIds.apptics_network_error))
                    return true
                }
                val message = feedbackMessage.text.toString()

                //Show dialog if message is empty
                if (message.isBlank()) {
                    try {
                        MaterialAlertDialogBuilder(activity)
                            .setMessage(activity.getString(StringIds.apptics_empty_feedback_message))
                            .setPositiveButton(
                                activity.getString(StringIds.apptics_dialog_positive),
                                DialogInterface.OnClickListener { _, _ -> }
                            ).create().show()
                    } catch (error: NoClassDefFoundError) {
                        DebugLogger.error("AppticsFeedback:\n " + error.stackTraceToString())
                        //Use the AppCompat dialog if the Material library isn't available
                        AlertDialog.Builder(activity)
                            .setMessage(activity.getString(StringIds.apptics_empty_feedback_message))
                            .setPositiveButton(
                                activity.getString(StringIds.apptics_dialog_positive),
                                DialogInterface.OnClickListener { _, _ -> }
                            ).create().show()
                    }
                    return true
                } else {
                    activity.sendFeedback(message, mailLayout, systemLogsSwitch, diagnosticInfoSwitch)
                }
                // Reached only after sendFeedback, because blank messages return earlier.
                Toast.makeText(activity, StringIds.apptics_feedback_submitted, Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
        return false
    }

    /**
     * Formats file size number as string
     */
    private fun formatFileSize(size: String): String {
        // Sizes are decimal byte counts cut down to whole units, never rounded: "1536" gives "1
        // KB", "999999" gives "999 KB", "1234567" gives "1 MB", "12345678" gives "12 MB". The -1
        // default from a missing extra gives "-1 B".
        return when {
            size.length <= 3 -> {
                "$size B"
            }
            size.length <= 6 -> {
                "${size.substring(0, size.length - 3)} KB"
            }
            size.length == 7 -> {
                "${size.substring(0, size.length - 6)} MB"
            }
            size.length == 8 -> {
                if (size == "10000000")
                    "10 MB"
                else
                    "${size.substring(0, size.length - 6)} MB"
            }
            else -> "${size.substring(0, size.length - 6)} MB"
        }
    }

    /**
     * Handles the results of the image picker (500), the attachment result (501)
     * and the account chooser (502).
     */
    fun onActivityResult(
        activity: IZAFeedbackActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        attachmentStatus: TextView?,
        attachmentsList: RecyclerView?,
        mailLayout: AppCompatSpinner
    ) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    502 -> {
                        data!!.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let {
                            val oldPosition = accountsList.lastIndexOf(it)
                            if (oldPosition != -1) {
                                selectedAccountPosition = oldPosition
                                mailLayout.setSelection(oldPosition)
                            } else {
                                // A new account goes just before the last entry, which is the
                                // add-account item, so that item stays last.
                                accountsList.add(accountsList.size - 1, it)
                                val adapter = mailLayout.adapter
                                if (adapter is IZAFeedbackActivity.AccountsAdapter) {
                                    adapter.notifyDataSetChanged()
                                    // Posted so the selection runs after the adapter change is
                                    // applied. At that point size - 2 is the account just
                                    // inserted.
                                    mailLayout.post {
                                        selectedAccountPosition = accountsList.size - 2
                                        mailLayout.setSelection(selectedAccountPosition)
                                    }
                                }
                                // Marking the account as permitted makes sendFeedback send it as
                                // email instead of userId.
                                permittedAccounts.add(it)
                            }
                        } ?: kotlin.run {
                            // No account name came back. Without an anonymous entry and with at
                            // most one entry (the add-account item), nothing can be selected, so
                            // the screen closes.
                            if (!FeedbackManager.anonymousAccountEnabled && accountsList.size <= 1) {
                                activity.finish()
                            }
                        }
                    }

                    500 -> {
                        FeedbackManager.imagePickerStateListener?.invoke(false)
                        data?.let {
                            // A multi-select pick is all or nothing. With 3 attachments, picking 3
                            // more (6 > 5) adds none and shows the limit toast. Items that fail to
                            // load are skipped, each with its own toast, so the count can end
                            // below 5.
                            val clipData = it.clipData
                            // At most 5 attachments are allowed
                            if (attachments.size < 5 &&
                                clipData != null && (clipData.itemCount + attachments.size) <= 5
                            ) {
                                for (i in 0 until clipData.itemCount) {
                                    val item = clipData.getItemAt(i)
                                    item.uri?.let { addAttachment(activity, it) }
                                }
                                updateAttachmentViews(activity, attachmentStatus, attachmentsList)
                            } else if (attachments.size < 5 &&
                                clipData == null && (attachments.size + 1) <= 5
                            ) {
                                data.data?.let { addAttachment(activity, it) }
                                updateAttachmentViews(activity, attachmentStatus, attachmentsList)
                            } else {
                                activity.showToast(activity.getString(StringIds.apptics_attachment_limit_exceeded))
                                return
                            }
                        }
                    }

                    501 -> {
                        data?.let { handleAttachmentIntent(activity, it, attachmentStatus, attachmentsList) }
                    }
                }
            }

            else -> {
                if (requestCode == 502) {
                    if (!FeedbackManager.anonymousAccountEnabled && accountsList.size <= 1) {
                        activity.finish()
                    }
                    // The spinner is still on the add-account item that opened the chooser. This
                    // restores the last real choice, which the listener left unchanged.
                    mailLayout.setSelection(selectedAccountPosition)
                }

                if (requestCode == 500) {
                    // Pairs with the true sent when the picker was opened.
                    FeedbackManager.imagePickerStateListener?.invoke(false)
                }
            }
        }
    }

    private fun IZAFeedbackActivity.decodeBitmap(uri: Uri): Bitmap? {
        // A null descriptor throws here, outside the try, instead of producing a null bitmap.
        val descriptor = contentResolver.openFileDescriptor(uri, "r")!!
        val fileDescriptor = descriptor.fileDescriptor

        val thumbSize =
            resources.getDimensionPixelSize(DimenIds.apptics_attachment_thumbnail_size)

        var bitmap: Bitmap? = null
        try {
            val rect = Rect(-1, -1, -1, -1)
            val options = BitmapFactory.Options()
            // The first pass reads only the dimensions, which are needed to pick inSampleSize. The
            // second pass decodes the scaled bitmap from the same descriptor.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fileDescriptor, rect, options)
            options.inSampleSize = calculateInSampleSize(options, thumbSize, thumbSize)
            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, rect, options)
            descriptor.close()
        } catch (e: Exception) {
            DebugLogger.error("AppticsFeedback:\n " + e.stackTraceToString())
            descriptor.close()
            bitmap = null
        }

        return bitmap
    }

    /**
     * Creates an attachment from the given image and copies it into the cache directory.
     *
     * @param uri Uri of the original image
     * @return AttachmentInfo which contains information about the attachment
     * @throws IZAFeedbackActivity.InvalidFileFormatException if the image can't be decoded
     * @throws IllegalStateException if the size of the image isn't known
     */
    private fun IZAFeedbackActivity.createAttachment(uri: Uri): AttachmentInfo {

        val bitmap = decodeBitmap(uri) ?: throw this.InvalidFileFormatException()

        val cursor = contentResolver.query(uri, arrayOf("_display_name", "_size"), null, null, null, null)!!

        var fileName: String
        var size: String
        cursor.use {
            it.moveToNext()
            // The cache file name comes from a timestamp, not from the queried display name. Only
            // _size is used from the row.
            fileName = "${AppticsUtils.timeStamp()}-apptics-attachment.png"
            size = it.getColumnIndex("_size").run {
                if (it.isNull(this)) ""
                else it.getString(this)
            }
            it.close()
        }

        // An unknown size becomes an IllegalStateException, which addAttachment reports with the
        // generic error message.
        if (size.isBlank()) {
            throw IllegalStateException()
        }

        val file = File(cacheDir, fileName)
        val fileUri: Uri = Uri.fromFile(file)

        // The stream is opened before launching the copy, so a failure to open it is thrown here
        // and handled by addAttachment's catch blocks.
        val inputStream = contentResolver.openInputStream(uri)!!
        val buffer = ByteArray(1024)
        // The copy runs on the IO dispatcher in the activity's lifecycle scope, and this method
        // does not wait for it. The returned file Uri can point at a file that is still being
        // written.
        this.lifecycle.coroutineScope.launch(Dispatchers.IO) {
            // Copies the picked image into the cache file; both streams are closed even when a read
            // or write fails, and the failure is logged instead of escaping the coroutine.
            try {
                inputStream.use {
                    FileOutputStream(file).use { outputStream ->
                        var read = inputStream.read(buffer)
                        // read returns -1 at end of stream, which ends the loop.
                        while (read > 0) {
                            outputStream.write(buffer, 0, read)
                            read = inputStream.read(buffer)
                        }
                    }
                }
            } catch (ioError: IOException) {
                DebugLogger.error("AppticsFeedback:\n " + ioError.stackTraceToString())
            }
        }

        return AttachmentInfo(fileUri, fileName, formatFileSize(size), bitmap, uri)
    }

    /**
     * Calculates inSampleSize for bitmap scaling
     *
     * @param options Options of a decoded bitmap
     * @param reqWidth Required fixed width of the image
     * @param reqHeight Required fixed height of the image
     * @return in SampleSize(Factor by which the image should be scaled down) of the image
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height: Int = options.outHeight
        val width: Int = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2
            // The factor doubles while both halves still reach the target, so the decoded image is
            // never smaller than requested. Example: 4000x3000 with a 200 px target gives 8, which
            // decodes to 500x375. At 16 the half height would be 93, below 200.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
                inSampleSize *= 2
        }
        return inSampleSize
    }

    /**
     * Adds an attachment to the attachments list
     * @param activity Current activity instance
     * @param uri Uri to the original image
     */
    private fun addAttachment(activity: IZAFeedbackActivity, uri: Uri) {
        // The try returns right after a successful add, so the message and the toast exist only on
        // failure. The specific exceptions are caught before the general one so that each gets its
        // own message.
        val message: String = try {
            attachments.add(activity.createAttachment(uri))
            return
        } catch (e: IZAFeedbackActivity.InvalidFileFormatException) {
            DebugLogger.error("AppticsFeedback:\n " + e.stackTraceToString())
            e.printStackTrace()
            activity.getString(StringIds.apptics_invalid_file_format)
        } catch (ioError: IOException) {
            /** Input or output read-write error*/
            DebugLogger.error("AppticsFeedback:\n " + ioError.stackTraceToString())
            ioError.printStackTrace()
            activity.getString(StringIds.apptics_invalid_file)
        } catch (e: Exception) {
            DebugLogger.error("AppticsFeedback:\n " + e.stackTraceToString())
            e.printStackTrace()
            activity.getString(StringIds.apptics_something_went_wrong)
        }

        activity.showToast(message)
    }

    /**
     * Updates the attachment status and adapter of the associated views.
     *
     * @param activity Current activity instance
     * @param attachmentStatus TextView to display the number of attachments
     * @param attachmentsList RecyclerView containing the attached files
     */
    fun updateAttachmentViews(
        activity: IZAFeedbackActivity,
        attachmentStatus: TextView?,
        attachmentsList: RecyclerView?
    ) {
        attachmentTracker.value = attachments.size

        if (attachments.size > 0) {
            attachmentStatus?.visibility = View.VISIBLE
            attachmentsList?.visibility = View.VISIBLE

            //Update status text
            if (attachmentStatus != null) {
                attachmentStatus.text = java.lang.String.format(
                    activity.getString(StringIds.apptics_attachments),
                    attachments.size
                )
            }

            //Update adapter
            if (attachmentsList != null) {
                val adapter = attachmentsList.adapter
                // The adapter is created with the first attachment, and later calls only refresh
                // it. The cast relies on the adapter having been set here.
                if (adapter == null) {
                    attachmentsList.layoutManager = LinearLayoutManager(activity)
                    attachmentsList.adapter = activity.AttachmentsAdapter()
                } else {
                    (adapter as IZAFeedbackActivity.AttachmentsAdapter).notifyDataSetChanged()
                }
            }
        } else {
            attachmentStatus?.visibility = View.GONE
            attachmentsList?.visibility = View.GONE
        }
    }

    /**
     * Loads user accounts and sets up the mail layout spinner.
     * The accounts are fetched in the activity's lifecycle scope.
     *
     * @param activity The current IZAFeedbackActivity instance
     * @param mailLayout The spinner view that will display account options
     */
    fun loadAccounts(activity: IZAFeedbackActivity, mailLayout: AppCompatSpinner) {
        activity.lifecycleScope.launch {
            // Fetches the user's account id
            val idFromAccounts = withContext(Dispatchers.IO) { AccountHelper.fetchAccountId() }

            // An empty list means this is the first load. On later loads the saved list and
            // position are reused. Entries are ordered anonymous first, then the account id, then
            // add-account last, and the listener and onActivityResult depend on that order.
            if (accountsList.isEmpty()) {
                // Implies this is the first load, so add accounts to accountsList and
                // keep the view model updated
                if (FeedbackManager.anonymousAccountEnabled) { accountsList.add(activity.getString(StringIds.apptics_anonymous)) }

                // With emailIdsOnly, only ids that are valid email addresses are listed.
                if (idFromAccounts != null && !idFromAccounts.isBlank() &&
                    (!FeedbackManager.emailIdsOnly || Patterns.EMAIL_ADDRESS.matcher(idFromAccounts).matches())
                ) {
                    accountsList.add(idFromAccounts)
                }

                if (!FeedbackManager.anonymousAccountEnabled && !FeedbackManager.addAccountEnabled && accountsList.isEmpty()) {
                    // nothing to choose from, so close the screen
                    activity.finish()
                }

                if (FeedbackManager.addAccountEnabled) accountsList.add(activity.getString(StringIds.apptics_add_account))
            }

            mailLayout.adapter = activity.AccountsAdapter()

            mailLayout.onItemSelectedListener =
                AccountSelectionListener(
                    this@AppticsFeedbackViewModel,
                    activity
                )

            // -1 means no choice has been made yet. With an anonymous entry, the default is the
            // account id when one was added: 3 entries (anonymous, id, add-account), or 2 entries
            // without the add-account item, both select index 1.
            if (selectedAccountPosition == -1) {
                // Implies this is the first load, readjust selected position
                selectedAccountPosition = 0
                selectedAccountPosition = if (FeedbackManager.anonymousAccountEnabled && (accountsList.size == 3 ||
                            (accountsList.size == 2 && !accountsList.contains(activity.getString(StringIds.apptics_add_account))))
                ) {
                    1
                } else {
                    0
                }
            }

            mailLayout.setSelection(selectedAccountPosition)
        }
    }

    /**
     * Listener for account selection in the feedback dropdown.
     * Handles the special case of the "Add new account" option.
     */
    class AccountSelectionListener(
        private val model: AppticsFeedbackViewModel,
        private val activity: IZAFeedbackActivity
    ) : AdapterView.OnItemSelectedListener {

        // avoids triggering alert at initial init state
        private var initialized = false

        /**
         * Callback method for item selection
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            // The initialized flag skips the alert for the selection that the spinner reports
            // after the first setSelection. Position 0 is anonymous only when that entry exists,
            // hence the contains check.
            if (pos == 0 && initialized) { // position 0 is for anonymous
                if (FeedbackManager.isAnonymousAlertEnabled() &&
                    model.accountsList.contains(activity.getString(StringIds.apptics_anonymous))
                ) {
                    try {
                        MaterialAlertDialogBuilder(activity)
                            .setMessage(activity.getString(StringIds.apptics_anonymous_alert))
                            .setPositiveButton(activity.getString(StringIds.apptics_dialog_positive),
                                DialogInterface.OnClickListener { _, _ -> }
                            ).create().show()
                    } catch (error: NoClassDefFoundError) {
                        DebugLogger.error("AppticsFeedback:\n " + error.stackTraceToString())
                        //Use the AppCompat dialog if the Material library isn't available
                        AlertDialog.Builder(activity)
                            .setMessage(activity.getString(StringIds.apptics_anonymous_alert))
                            .setPositiveButton(activity.getString(StringIds.apptics_dialog_positive),
                                DialogInterface.OnClickListener { _, _ -> }
                            ).create().show()
                    }
                }
            }
            initialized = true

            // Choosing the add-account item opens the account chooser, limited to Google accounts.
            // selectedAccountPosition is left unchanged so that a cancel can restore it.
            if (pos == model.accountsList.size - 1 && FeedbackManager.addAccountEnabled) { // position last is for Add new Account Id
                val chooseAccount =
                    AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"),
                        null, null, null, null)
                // 502: account chooser request
                activity.startActivityForResult(chooseAccount, 502)
            } else {
                model.selectedAccountPosition = pos
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}

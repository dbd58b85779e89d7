package chat.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.utils.PermissionUtil
import extensions.Utils
import kotlinx.coroutines.CoroutineScope

internal class AttachmentPickerTask(
    private val type: Int,
    private val fragment: ChatFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (type) {
            301 -> {
                fragment.run {
                    if (Utils.isAttached(activity)) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            activity?.startActivityForResult(
                                Intent.createChooser(intent, "Select a File to Upload"), 0
                            )
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                activity, "Please install a File Manager.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
            302 -> {
                fragment.run {
                    if (Utils.isAttached(activity) &&
                        (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.CAMERA
                        ))
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        openCamera()
                    } else {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) PermissionUtil.handlePermission(
                            Manifest.permission.CAMERA
                        )
                    }
                }
            }
        }
    }
}

/*
 * Holds one devices row as read by DeviceDao; both device ids are computed from installId on each
 * access.
 */
package device

import org.json.JSONObject

/**
 * The registered device. The stand-in registers devices locally (there is no registration service to reach),
 * so the backend knows the device by its install id, with or without a user, and the app by its package name.
 */
class AppticsDeviceInfo(
    val rowId: Int,
    val installId: String,
    val appId: String,
    val packageName: String,
    val meta: JSONObject?,
) {
    val deviceWithUser: String?
        get() = installId

    val deviceWithOutUser: String?
        get() = installId
}

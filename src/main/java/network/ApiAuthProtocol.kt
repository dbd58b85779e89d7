/*
 * Wraps each backend call. It loads the stored device record and, when asked, the user record,
 * then runs the caller's block with them and the shared ApiClient, and returns whatever the block
 * returns.
 */
package network

import device.AppticsDeviceInfo
import device.AppticsDeviceManager
import org.json.JSONObject
import user.AppticsUserInfo
import user.AppticsUserManager

/**
 * Runs a request for a stored device and user. There is no token service to reach, so the device's install id
 * serves as the bearer token.
 */
class ApiAuthProtocol(
    private val deviceManager: AppticsDeviceManager,
    private val userManager: AppticsUserManager,
    private val apiClient: ApiClient,
) {
    /** [userRowId] -1 means no user. Fails without a call when the device row is unknown. */
    suspend fun withAuth(
        deviceRowId: Int,
        userRowId: Int,
        block: suspend (apiClient: ApiClient, oauthToken: String, deviceInfo: AppticsDeviceInfo, userInfo: AppticsUserInfo?) -> ApiResult,
    ): ApiResult {
        val deviceInfo = deviceManager.getDeviceInfo(deviceRowId)
            ?: return ApiResult(false, JSONObject(), ApiError.UNKNOWN_DEVICE)
        // With -1 the user manager is not asked at all.
        val userInfo = if (userRowId != -1) userManager.getUserInfo(userRowId) else null
        // The block decides the result; this method adds only the unknown-device failure.
        return block(apiClient, deviceInfo.installId, deviceInfo, userInfo)
    }
}

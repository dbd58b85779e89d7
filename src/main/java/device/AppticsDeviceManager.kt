/*
 * Registers the device in the feedback database on first use and caches its row id. getDeviceInfo
 * reuses the oldest devices row, or inserts one with a fresh random install id and the device's
 * meta data. The package name fills both appId and packageName.
 */
package device

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.zoho.apptics.core.AppticsUtils
import database.AppticsDatabaseProvider
import org.json.JSONObject
import java.util.UUID

/** Registers this device once (an install id and its meta data) and hands out its row. */
class AppticsDeviceManager(private val context: Context, private val databaseProvider: AppticsDatabaseProvider) {

    /**
     * Volatile so that a row id set after a suspension is seen by other threads calling
     * cachedDeviceRowId.
     */
    @Volatile
    private var deviceRowId = -1

    /** The device's row id once getDeviceInfo has run, else -1. */
    fun cachedDeviceRowId(): Int = deviceRowId

    /** This device, registered on first use. */
    suspend fun getDeviceInfo(): AppticsDeviceInfo? {
        val deviceInfo = AppticsUtils.withDb(databaseProvider) { db ->
            val deviceDao = db.deviceDao()
            // If the insert fails it returns -1, get(-1) finds no row, and the result is null;
            // deviceRowId then stays as it was.
            deviceDao.get(null) ?: deviceDao.insert(UUID.randomUUID().toString(), context.packageName,
                context.packageName, meta()).let { rowId -> deviceDao.get(rowId) }
        }
        if (deviceInfo != null) deviceRowId = deviceInfo.rowId
        return deviceInfo
    }

    suspend fun getDeviceInfo(rowId: Int): AppticsDeviceInfo? =
        AppticsUtils.withDb(databaseProvider) { db -> db.deviceDao().get(rowId) }

    private fun meta(): JSONObject {
        // The SDK's own package is always installed, so this lookup finds it.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return JSONObject()
            .put("model", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER)
            .put("osversion", Build.VERSION.RELEASE)
            .put("sdkversion", Build.VERSION.SDK_INT)
            .put("appversion", packageInfo.versionName ?: "")
            .put("appversioncode", PackageInfoCompat.getLongVersionCode(packageInfo))
    }
}

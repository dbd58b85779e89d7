/*
 * fetchUpdate reads the installed version and asks the backend through
 * AppticsModule.executeForDevice. It turns the reply's update object into an AppUpdateInfo,
 * filters it against the user's stored choices and remembers what it returns in lastUpdate.
 * showNewVersionAlert runs that on the IO dispatcher and builds the dialog on the UI thread. Each
 * button goes through sendUpdatesEngagementStats, which stores the choice and posts it.
 * AppticsModule.context must be set before any of this, or preferences() and fetchUpdate throw.
 */
package com.zoho.apptics.appupdates

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.AppticsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import network.ApiRequests
import org.json.JSONObject
import updates.AppUpdateInfo
import java.util.concurrent.TimeUnit

/**
 * The app's updates: asks the backend whether it has a newer version than this one, shows the update alert and
 * sends what the user chose on it (engagement stats). A choice of "never again" hides that update for good,
 * "remind me later" for its reminder days; both are kept in the "update_settings" preferences.
 */
object AppticsAppUpdates {

    /** The alert's type, numbered as AppUpdateInfo.alertType: OPTIONAL offers all three choices, FORCED only the update. */
    enum class AlertType(val code: String) {
        OPTIONAL("1"),
        FORCED("2")
    }

    /** The choices on the alert, as sent in the engagement stats. */
    const val UPDATE_NOW = "updateNow"
    const val REMIND_ME_LATER = "remindMeLater"
    const val NEVER_AGAIN = "neverAgain"

    /**
     * False by default; while true, fetchUpdate offers nothing unless the installer is the Play
     * Store.
     */
    @Volatile
    private var onlyIfInstalledFromPlayStore = false

    /** The update checkForUpdate last returned: the one the engagement stats are about. */
    @Volatile
    private var lastUpdate: AppUpdateInfo? = null

    /**
     * Throws instead of returning null when there is no context, so callers always get a
     * preferences object.
     */
    private fun preferences() = AppticsModule.context?.getSharedPreferences("update_settings", Context.MODE_PRIVATE)
        ?: throw IllegalStateException("CoreManager.initWithApplication has not been called")

    fun disableUpdateIfNotInstalledFromPlayStore(disable: Boolean) {
        onlyIfInstalledFromPlayStore = disable
    }

    /** Blocks while it asks the backend. */
    fun checkForUpdate(): AppUpdateInfo? = runBlocking { fetchUpdate() }

    /**
     * The update the backend has for this version; null when there is none, when the app wasn't installed from the
     * Play Store and updates are disabled for that, or when the user chose never again (or remind me later, less
     * than its reminder days ago) for it.
     */
    private suspend fun fetchUpdate(): AppUpdateInfo? {
        val context = AppticsModule.context ?: throw IllegalStateException("CoreManager.initWithApplication has not been called")
        val packageManager = context.packageManager
        // An install with no recorded installer also fails this comparison, so it gets no update
        // either.
        if (onlyIfInstalledFromPlayStore && packageManager.getInstallerPackageName(context.packageName) != "com.android.vending") {
            return null
        }
        // Flag 0 asks only for basic package info, which is enough for the version name and code.
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        // Sends the version name and the long version code from PackageInfoCompat, which also
        // covers versionCodeMajor on newer platforms.
        val result = AppticsModule.executeForDevice { authHeader, appId, packageName ->
            ApiRequests.checkForUpdate(authHeader, appId, packageName, packageInfo.versionName,
                PackageInfoCompat.getLongVersionCode(packageInfo))
        }
        val update = result.json.optJSONObject("update")
        // optJSONObject gives null for a missing or non-object field, so that case counts as no
        // update, as a failed call does.
        if (!result.isSuccessful || update == null) return null
        // isNull is true for an absent name and for JSON null alike, so either case yields null
        // instead of throwing.
        fun text(name: String) = if (update.isNull(name)) null else update.getString(name)
        // forceindays and alerttype are read as integers and default to 0 when absent.
        val info = AppUpdateInfo(text("updateid"), text("currentversion"), text("featuretitle"), text("features"),
            text("remindmelatertext"), text("updatenowtext"), text("neveragaintext"), text("option"),
            text("reminderdays"), update.optInt("forceindays"), update.optInt("alerttype"), text("customstoreurl"))
        val preferences = preferences()
        // An update the user chose never again for is dropped for good, however old the choice.
        if (preferences.getString("neverAgainUpdateId", null) == info.updateId) return null
        // E.g. a choice stored at 1,000,000 ms with reminderdays "2" gives 1,000,000 + 172,800,000
        // = 173,800,000. Missing or non-numeric days add 0, so the alert is due again at once.
        val remindAfter = preferences.getLong("remindLaterTime", 0) +
            TimeUnit.DAYS.toMillis(info.reminderDays?.toLongOrNull() ?: 0)
        // Only a reminder for this same update id holds it back; an update with another id is
        // offered anyway.
        if (preferences.getString("remindLaterUpdateId", null) == info.updateId && AppticsUtils.timeStamp() < remindAfter) {
            return null
        }
        // Set only for an update that passed every filter, so the stats refer to the alert
        // actually offered.
        lastUpdate = info
        return info
    }

    /** Keeps the user's choice [option] on the last update's alert and sends it to the backend. */
    fun sendUpdatesEngagementStats(option: String?, alertType: AlertType): Job {
        // Null if fetchUpdate has not returned an update so far.
        val updateId = lastUpdate?.updateId
        // Only the two postponing choices are stored; UPDATE_NOW and any other option change
        // nothing that fetchUpdate reads later.
        when (option) {
            NEVER_AGAIN -> preferences().edit().putString("neverAgainUpdateId", updateId).apply()
            REMIND_ME_LATER -> preferences().edit().putString("remindLaterUpdateId", updateId)
                .putLong("remindLaterTime", AppticsUtils.timeStamp()).apply()
        }
        // alerttype goes as the code text, e.g. FORCED as "2".
        val stats = JSONObject().put("updateid", updateId).put("option", option).put("alerttype", alertType.code)
        // The post runs in a new coroutine on the IO dispatcher, and the returned Job lets a
        // caller wait for it or cancel it.
        return CoroutineScope(Dispatchers.IO).launch {
            AppticsModule.executeForDevice { authHeader, appId, packageName ->
                ApiRequests.sendUpdateStats(authHeader, appId, packageName, stats.toString())
            }
        }
    }

    /** Checks for an update, then shows its alert on [activity]; each choice is sent as engagement stats. */
    fun showNewVersionAlert(activity: AppCompatActivity): Job = CoroutineScope(Dispatchers.IO).launch {
        // Nothing is shown when fetchUpdate gives no update.
        val info = fetchUpdate() ?: return@launch
        // alertType is an Int matched against the codes as text: 2 gives FORCED, while 1, 0
        // (absent) or any other value gives OPTIONAL.
        val alertType = AlertType.values().firstOrNull { it.code == info.alertType.toString() } ?: AlertType.OPTIONAL
        // This coroutine runs on IO, but the dialog has to be built and shown on the UI thread.
        activity.runOnUiThread {
            // An empty or missing custom URL falls back to the store page for this app's package.
            val storeUrl = info.customStoreUrl?.takeIf { it.isNotEmpty() }
                ?: "https://play.google.com/store/apps/details?id=${activity.packageName}"
            // A forced alert cannot be dismissed with back or a tap outside it, and it offers only
            // the update button.
            val builder = AlertDialog.Builder(activity)
                .setTitle(info.featureTitle)
                .setMessage(info.features)
                .setCancelable(alertType != AlertType.FORCED)
                .setPositiveButton(info.updateNowText) { _, _ ->
                    sendUpdatesEngagementStats(UPDATE_NOW, alertType)
                    // Opens the store URL in whatever app handles ACTION_VIEW for it.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
                }
            if (alertType == AlertType.OPTIONAL) {
                builder.setNeutralButton(info.remindMeLaterText) { _, _ -> sendUpdatesEngagementStats(REMIND_ME_LATER, alertType) }
                    .setNegativeButton(info.neverAgainText) { _, _ -> sendUpdatesEngagementStats(NEVER_AGAIN, alertType) }
            }
            builder.show()
        }
    }
}

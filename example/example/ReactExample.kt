/*
 * Walks each React Native module's bridge methods in the order a JavaScript app would call them,
 * printing every return value or promise result. Results that reach the server later are awaited
 * with waitFor, which settles the looper until a condition on the stub's stored records holds.
 * Dialogs are found through ShadowDialog and answered by clicking their buttons or list items.
 * Methods that take a promise get a RecordingPromise, whose toString is what gets printed. The
 * locale, foreground state and Play Store flag changed for a step are put back afterwards.
 */
package example

import android.app.AlertDialog
import android.content.DialogInterface
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.zenmelin.AppticsAppUpdateModule
import com.zenmelin.AppticsLoggerModule
import com.zenmelin.AppticsReactModule
import com.zenmelin.AppticsRemoteConfigModule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/**
 * The React Native modules' calls as JavaScript makes them (init ran at the host's start): user, tracking status,
 * events, screens, crashes, custom properties, the logger, flush, the privacy and crash popups, remote config
 * values and the update check, alert and engagement stats. Prints each result and what the server stored.
 */
object ReactExample {

    fun run(run: ExampleRun) {
        println("== React Native: AppticsReactModule")
        val core = run.module<AppticsReactModule>()
        // Read before any status is set, to show the starting value.
        run.show("getTrackingStatus (no choice yet)", core.getTrackingStatus())
        core.setCurrentUser("jane@example.com")
        run.show("setCurrentUser; isUserLoggedIn", core.isUserLoggedIn())
        core.setTrackingStatus(1)
        run.show("setTrackingStatus(1); getTrackingStatus", core.getTrackingStatus())
        // 42 matches none of the known statuses; the next read shows what the module kept.
        core.setTrackingStatus(42)
        run.show("setTrackingStatus(42), no such status; getTrackingStatus", core.getTrackingStatus())

        core.addEvent("ap_login", "user", null)
        // Unlike ap_login, this ap_ name is in none of EventFactory's predefined sets.
        core.addEvent("ap_no_such_event", "user", null)
        // The custom properties mix a number, a string, a boolean and NaN in one flat map.
        core.addEvent("checkout", "shop", JavaOnlyMap.of("items", 3.0, "coupon", "SPRING", "express", true, "discount", Double.NaN))
        run.show("addEvent ap_login, ap_no_such_event (dropped), checkout", "recorded")
        // A property whose value is an array is rejected with IllegalArgumentException; only that
        // exception is caught, so any other failure stops the run.
        try {
            core.addEvent("cart", "shop", JavaOnlyMap.of("items", JavaOnlyArray.of("apple")))
        } catch (e: IllegalArgumentException) {
            run.show("addEvent with nested properties", "rejected: ${e.message}")
        }
        core.trackScreenAttached("Home")
        // The short sleep puts time between attach and detach, so the screen view gets a duration.
        Thread.sleep(50)
        core.trackScreenDetached("Home")
        core.setCustomProperties(JavaOnlyMap.of("build", "beta", "cartSize", 3.0))
        // A non-fatal and then a fatal JavaScript exception, each with a stack line and a message.
        core.sendNonFatalJsException("at fetchCart (cart.js:10)", "Network request failed")
        core.sendJSException("at render (Checkout.js:42)", "undefined is not an object")

        println("== React Native: APRemoteLoggerModule")
        val logger = run.module<AppticsLoggerModule>()
        logger.enableLogger()
        run.show("enableLogger; isLoggerEnabled", logger.isLoggerEnabled())
        logger.logWithFileName("fetchCart", "cart.js", "10", "warn", "Slow response")
        logger.logWithFileName("render", "Checkout.js", "42", "error", "Render failed")
        logger.disableLogger()
        // Logged while the logger is off, so it is not among the logs the server later receives.
        logger.logWithFileName("render", "Checkout.js", "43", "info", "not kept: the logger is off")
        run.show("disableLogger; isLoggerEnabled", logger.isLoggerEnabled())

        core.flush()
        // Waits for two logs (the ones sent while the logger was on) and one crash (the
        // sendJSException); waitFor fails after 20 seconds.
        waitFor(run) { run.stub.apptics.records("logs").size == 2 && run.stub.apptics.records("crashes").size == 1 }
        run.show("flush", "sent")
        for (kind in listOf("events", "crashes", "nonfatals", "logs")) {
            for (record in run.stub.apptics.records(kind)) println("   server stored $kind: $record")
        }

        println("== Privacy and crash popups")
        core.showLastSessionCrashedPopup()
        // Asked in the session that reported the crash; what prints is the latest dialog at that
        // point, if there is one.
        run.show("showLastSessionCrashedPopup in the crashed session", ShadowDialog.getLatestDialog())
        // Pausing and stopping, then starting and resuming the host takes the app to the
        // background and back.
        run.hostController.pause().stop()
        run.hostController.start().resume()
        core.showLastSessionCrashedPopup()
        // The popup is a platform AlertDialog, so shadowOf gives its message.
        val crashPopup = ShadowDialog.getLatestDialog() as AlertDialog
        run.show("app back in the foreground; showLastSessionCrashedPopup", shadowOf(crashPopup).message)
        run.screenshot(crashPopup.window!!.decorView, "react_last_session_crashed")
        crashPopup.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.settle()

        core.openSettings()
        val settings = ShadowDialog.getLatestDialog() as AlertDialog
        run.screenshot(settings.window!!.decorView, "react_privacy_settings")
        // clickOnItem runs the list's click listener for the fifth entry, index 4; the status
        // printed next is the one that entry sets.
        shadowOf(settings).clickOnItem(4)
        run.show("openSettings; picked item 4; getTrackingStatus", core.getTrackingStatus())
        core.showPrivacyReviewPopup()
        val review = ShadowDialog.getLatestDialog() as AlertDialog
        run.screenshot(review.window!!.decorView, "react_privacy_review")
        // The neutral button is the share-anonymously choice.
        review.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        run.settle()
        run.show("showPrivacyReviewPopup; 'Share anonymously'; getTrackingStatus", core.getTrackingStatus())

        println("== React Native: APRemoteConfigModule (config from stubs/data/remote_config.json)")
        val remoteConfig = run.module<AppticsRemoteConfigModule>()
        // The config JSON must be on the stub before the first fetch.
        run.stub.apptics.setConfig("remote_config", File("stubs/data/remote_config.json").readText())
        run.show("fetchValue welcome_text", fetch(remoteConfig, "welcome_text", false, false))
        run.show("fetchValue welcome_text, development", fetch(remoteConfig, "welcome_text", true, false))
        remoteConfig.setCustomConditionValue("plan", "pro")
        run.show("setCustomConditionValue plan=pro; fetchValue welcome_text", fetch(remoteConfig, "welcome_text", false, false))
        val locale = Locale.getDefault()
        // The default locale is switched to France only for the localised fetch and restored right
        // after, so later output is unaffected.
        Locale.setDefault(Locale.FRANCE)
        run.show("device in French; fetchValue welcome_text, localised", fetch(remoteConfig, "welcome_text", false, true))
        Locale.setDefault(locale)
        // A name the config lacks, to show how the promise ends.
        run.show("fetchValue no_such_value", fetch(remoteConfig, "no_such_value", false, false))

        println("== React Native: AppticsAppUpdateModule (latest version from stubs/data/app_update.json)")
        val updates = run.module<AppticsAppUpdateModule>()
        // Checked before the stub has any latest version.
        run.show("checkForUpdate (the server has no newer version)", RecordingPromise().also { updates.checkForUpdate(it) })
        run.stub.apptics.setLatestVersion(File("stubs/data/app_update.json").readText())
        run.show("checkForUpdate", RecordingPromise().also { updates.checkForUpdate(it) })
        // The Play Store check is on for one call only and off again before the alert.
        updates.disableUpdateIfNotInstalledFromPlayStore(true)
        run.show("disableUpdateIfNotInstalledFromPlayStore(true); checkForUpdate",
            RecordingPromise().also { updates.checkForUpdate(it) })
        updates.disableUpdateIfNotInstalledFromPlayStore(false)
        updates.showNewVersionAlert()
        // The update alert is an androidx AlertDialog, which tells it apart from the platform
        // dialogs shown earlier.
        waitFor(run) { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        run.screenshot(alert.window!!.decorView, "react_new_version_alert")
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.settle()
        // nextStartedActivity is null if nothing was started, hence the safe call.
        run.show("showNewVersionAlert; 'Update now' opens", shadowOf(run.host).nextStartedActivity?.data)
        updates.sendUpdatesEngagementStats("neverAgain", "7")
        updates.sendUpdatesEngagementStats("neverAgain", "1")
        // Waits until the stub holds two update stats records before the last check.
        waitFor(run) { run.stub.apptics.updateStats().size == 2 }
        run.show("sendUpdatesEngagementStats neverAgain, alert type 7 (dropped) and 1; checkForUpdate",
            RecordingPromise().also { updates.checkForUpdate(it) })
        for (stats in run.stub.apptics.updateStats()) println("   server stored stats: $stats")
    }

    /**
     * The promise is printed right after fetchValue returns, so it shows what the module had
     * resolved or rejected it with by then.
     */
    private fun fetch(module: AppticsRemoteConfigModule, name: String, development: Boolean, localised: Boolean) =
        RecordingPromise().also { module.fetchValue(name, development, localised, it) }

    /**
     * Checks the condition before each settle(100), so a condition that is already true costs no
     * wait; after 20 seconds check throws IllegalStateException with "timed out".
     */
    private fun waitFor(run: ExampleRun, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            run.settle(100)
        }
    }
}

/** A JavaScript promise: keeps what the module resolved or rejected it with. */
class RecordingPromise : Promise {
    /**
     * Set by resolve, while code and message are set by reject.
     */
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    override fun resolve(value: Any?) {
        this.value = value
    }

    /**
     * Every other reject overload ends here, so only a code and a message are kept.
     */
    override fun reject(code: String?, message: String?) {
        this.code = code
        this.message = message
    }

    /**
     * Overloads without a message take the throwable's message; userInfo is always dropped.
     */
    override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable?) = reject(null, throwable?.message)
    override fun reject(throwable: Throwable?, userInfo: WritableMap?) = reject(null, throwable?.message)
    /**
     * The null is cast to String? so the call picks the two-string overload instead of matching
     * several.
     */
    override fun reject(code: String?, userInfo: WritableMap) = reject(code, null as String?)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
    @Deprecated("React Native's own deprecation")
    override fun reject(message: String?) = reject(null, message)

    /**
     * A non-null code marks a rejection; otherwise the promise prints as resolved with its value.
     */
    override fun toString() = if (code != null) "rejected $code: $message" else "resolved $value"
}

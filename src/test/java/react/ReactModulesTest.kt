/*
 * Tests the React Native bridge modules that AppticsPackage creates, running them against a
 * Robolectric AppCompatActivity host and a local StubServer. setUp starts the server, builds a
 * resumed activity, hands it to a ReactApplicationContext through onHostResume and creates the
 * modules, which module<T> then looks up by type. Most tests call core.init() first and then use
 * the core, logger, remote config or app update module. Records reach the server only on a flush:
 * core.flush() does not wait, so waitFor polls records(kind), while the flush helper joins
 * CoreManager's flush job so assertions can follow at once. RecordingPromise captures what a
 * bridge method resolved or rejected.
 */
package react

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.google.gson.JsonObject
import com.zenmelin.AppticsAppUpdateModule
import com.zenmelin.AppticsLoggerModule
import com.zenmelin.AppticsPackage
import com.zenmelin.AppticsReactModule
import com.zenmelin.AppticsRemoteConfigModule
import com.zenmelin.R
import com.zoho.apptics.feedback.AppticsFeedbackModuleImpl
import com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl
import config.ServerConfig
import core.CoreManager
import example.RecordingPromise
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReactModulesTest {
    private lateinit var stub: StubServer
    /**
     * setup() takes the activity through create, start and resume, so it counts as the foreground
     * activity from the start.
     */
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var reactContext: ReactApplicationContext
    private lateinit var modules: List<NativeModule>
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val core get() = module<AppticsReactModule>()

    /**
     * single() throws unless the package created exactly one module of type T.
     */
    private inline fun <reified T : NativeModule> module(): T = modules.filterIsInstance<T>().single()

    @Before
    fun setUp() {
        stub = StubServer.start(0)
        ServerConfig.baseUrl = stub.url()
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        reactContext = ReactApplicationContext(app)
        // Gives the context a current activity; modules that show dialogs or need an activity take
        // it from here.
        reactContext.onHostResume(host.get())
        modules = AppticsPackage().createNativeModules(reactContext)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Polls with the main looper idled on every pass and fails with "timed out" after 20 seconds,
     * as dialogs and bridge callbacks are posted there.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Joining the flush Job means every upload request has finished before the caller checks
     * records.
     */
    private fun flush() = runBlocking { CoreManager.flush().join() }

    private fun records(kind: String) = stub.apptics.records(kind)

    /**
     * Returns null for a key that is absent, so missing fields can be compared directly in
     * assertions.
     */
    private fun JsonObject.text(name: String) = if (has(name)) get(name).asString else null

    /**
     * Reads of the promise follow at once, so these assertions count on fetchValue settling it
     * before it returns.
     */
    private fun fetch(name: String, development: Boolean, localised: Boolean) =
        RecordingPromise().also { module<AppticsRemoteConfigModule>().fetchValue(name, development, localised, it) }

    private fun checkForUpdate() = RecordingPromise().also { module<AppticsAppUpdateModule>().checkForUpdate(it) }

    // R0

    @Test
    fun packageRegistersFiveModulesAndInitStartsTheSdkWithOrWithoutActivity() {
        // These are the names the modules are registered under, in the order createNativeModules
        // returns them.
        assertEquals(listOf("AppticsReactModule", "AppticsAppUpdateModule", "APRemoteLoggerModule", "APRemoteConfigModule",
            "AppticsFeedbackModule"), modules.map { it.name })
        assertTrue(AppticsPackage().createViewManagers(reactContext).isEmpty())
        (AppticsPackage().createNativeModules(ReactApplicationContext(app))[0] as AppticsReactModule).init()
        assertSame(app, RemoteConfigModuleImpl.appContext)
        core.init()
        // With a resumed host, init also hands that activity to the feedback module.
        assertSame(host.get(), AppticsFeedbackModuleImpl.INSTANCE.activity)
    }

    // R1

    @Test
    fun eventsScreensCrashesAndNonFatalsAreFlushedWithTheUser() {
        core.init()
        core.setCurrentUser("jane")
        core.setTrackingStatus(1)
        assertTrue(core.isUserLoggedIn())
        core.addEvent("ap_login", "user", null)
        core.addEvent("checkout", "shop", JavaOnlyMap.of("items", 3.0))
        core.trackScreenAttached("Home")
        core.trackScreenDetached("Home")
        core.setCustomProperties(JavaOnlyMap.of("build", "beta"))
        core.sendNonFatalJsException("at fetch", "handled")
        core.sendJSException("at render", "fatal")
        core.flush()
        // Three event records: the two events plus one screen record for the attach/detach pair of
        // "Home".
        waitFor { records("events").size == 3 && records("crashes").size == 1 && records("nonfatals").size == 1 }

        val events = records("events")
        assertEquals(listOf("event", "event", "screen"), events.map { it.text("type") })
        assertEquals(listOf("ap_login", "checkout", "Home"), events.map { it.text("name") })
        // The bridge number 3.0 reaches the server as the integer 3.
        assertEquals(3, events[1]["properties"].asJsonObject["items"].asInt)
        assertTrue(events.all { it.text("userid") == "jane" })
        val crash = records("crashes").single()
        assertEquals("fatal", crash.text("message"))
        // Custom properties set before the crash are recorded with it.
        assertEquals("beta", crash["customproperties"].asJsonObject.text("build"))
        // The first argument becomes the non-fatal's stack; for sendJSException the second
        // argument became the crash message.
        assertEquals("at fetch", records("nonfatals").single().text("stack"))
    }

    @Test
    fun lastSessionCrashedPopupOnlyAfterACrashedSessionAndPrivacyDialogsSetTheStatus() {
        core.init()
        core.sendJSException("at render", "fatal")
        core.showLastSessionCrashedPopup()
        // The crash popup is not shown in the same session as the crash.
        assertNull(ShadowDialog.getLatestDialog())
        // Sending the host through stop and back to resume starts a new session, after which the
        // popup appears.
        host.pause().stop()
        host.start().resume()
        core.showLastSessionCrashedPopup()
        assertEquals(app.getString(R.string.react_crash_popup_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        core.openSettings()
        // Picking item 6 in the settings list sets tracking status 6.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6)
        assertEquals(6, core.getTrackingStatus())
        core.showPrivacyReviewPopup()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work posted by the click before the status is read; declining the privacy
        // review leaves status 0.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, core.getTrackingStatus())
    }

    @Test
    fun flushSendsEachRecordOnceAndKeepsThoseOfAFailedRequest() {
        core.init()
        core.addEvent("checkout", "shop", null)
        // Only the first events request fails. Nothing is recorded, but the event is kept and sent
        // on the next flush.
        stub.failNext("/api/v1/events", 500)
        flush()
        assertTrue(records("events").isEmpty())
        flush()
        // A third flush adds nothing, so each record is uploaded exactly once.
        flush()
        assertEquals(1, records("events").size)
    }

    // R3

    @Test
    fun loggerKeepsLinesOnlyWhileEnabledWithTheirLevelsAndFlushUploadsThem() {
        core.init()
        val logger = module<AppticsLoggerModule>()
        // The logger starts disabled, and a line logged then is not kept: only the six later lines
        // arrive.
        assertFalse(logger.isLoggerEnabled())
        logger.logWithFileName("render", "App.js", "1", "error", "dropped")
        logger.enableLogger()
        assertTrue(logger.isLoggerEnabled())
        for (level in listOf("log", "debug", "info", "warn", "error", "other")) {
            logger.logWithFileName("render", "App.js", "12", level, level)
        }
        core.flush()
        waitFor { records("logs").size == 6 }
        val logs = records("logs")
        // Levels map log→1, debug→2, info→3, warn→4, error→5, and the unknown "other" falls back
        // to 2.
        assertEquals(listOf(1, 2, 3, 4, 5, 2), logs.map { it["level"].asInt })
        // The arguments become functionname, filename, linenumber and, as the fifth, message; the
        // fourth is the level.
        assertEquals(listOf("render", "App.js", "12", "log"), logs[0].let {
            listOf(it.text("functionname"), it.text("filename"), it.text("linenumber"), it.text("message")) })
    }

    // R4

    @Test
    fun fetchValueResolvesTheFetchedValueOrRejects() {
        core.init()
        stub.apptics.setConfig("remote_config", """{"greeting": {"production": {"value": "Hi"}}}""")
        assertEquals("Hi", fetch("greeting", false, false).value)
        val missing = fetch("farewell", false, false)
        // A key absent from the config rejects with code "ERROR" instead of resolving null.
        assertEquals("ERROR" to "Error while fetching value", missing.code to missing.message)
    }

    // R5

    @Test
    fun checkForUpdateResolvesTheNewerVersionAndTheAlertSendsTheUsersChoice() {
        core.init()
        stub.apptics.setLatestVersion("""{"versioncode": 5, "currentversion": "2.0", "featuretitle": "New", "features": "Faster",
            "updatenowtext": "Update now", "remindmelatertext": "Later", "neveragaintext": "Never", "reminderdays": "3",
            "forceindays": 7, "alerttype": 1, "option": "1", "customstoreurl": "https://example.com/app"}""")
        // The resolved map has 12 entries and renames server keys to camel case, such as
        // featuretitle to featureTitle and reminderdays to reminderDays.
        val update = checkForUpdate().value as ReadableMap
        assertEquals(12, update.toHashMap().size)
        assertEquals(listOf("2.0", "New", "3", "https://example.com/app"),
            listOf("currentversion", "featureTitle", "reminderDays", "customStoreUrl").map { update.getString(it) })
        assertEquals(listOf(7, 1), listOf(update.getInt("forceInDays"), update.getInt("alertType")))

        module<AppticsAppUpdateModule>().showNewVersionAlert()
        // The alert is shown asynchronously, so the test waits for the dialog before using it.
        waitFor { ShadowDialog.getLatestDialog() != null }
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Update now", alert.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // The negative button is "Never": one stats record goes out with option neverAgain, the
        // alert type and the resolved update id.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { stub.apptics.updateStats().size == 1 }
        val stats = stub.apptics.updateStats().single()
        assertEquals(listOf(update.getString("updateid"), "neverAgain", "1"), listOf("updateid", "option", "alerttype").map { stats.text(it) })
        // After "never again", the same version is no longer offered and checkForUpdate rejects.
        assertEquals("No update found", checkForUpdate().message)
    }

    // Rules

    @Test
    fun reactToJsonKeepsFlatValuesWritesNonFiniteNumbersAsTextAndRejectsNesting() {
        // Flat values only: a null value becomes JSONObject.NULL and NaN and Infinity are written
        // as the strings "NaN" and "Infinity".
        val json = AppticsReactModule.reactToJSON(JavaOnlyMap.of("none", null, "yes", true, "number", 2.5, "text", "x",
            "nan", Double.NaN, "infinity", Double.POSITIVE_INFINITY))
        assertEquals(listOf(JSONObject.NULL, true, 2.5, "x", "NaN", "Infinity"),
            listOf("none", "yes", "number", "text", "nan", "infinity").map { json.get(it) })
        // A null map gives an empty object.
        assertEquals(0, AppticsReactModule.reactToJSON(null).length())
        // A nested map throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { AppticsReactModule.reactToJSON(JavaOnlyMap.of("map", JavaOnlyMap())) }
    }

    @Test
    fun apPrefixedNamesArePredefinedEventsOfTheirCategoryAndOthersCustom() {
        core.init()
        // Of these four calls only two records arrive. The two ap_search spellings give a single
        // predefined "ap_search", ap_unknown is not recorded, and "apple" is custom since it lacks
        // the "ap_" prefix.
        core.addEvent("AP_Search", "Engagement", JavaOnlyMap.of("query", "shoes"))
        core.addEvent("ap_search", "user", null)
        core.addEvent("ap_unknown", "user", null)
        core.addEvent("apple", "fruit", null)
        flush()
        assertEquals(listOf("ap_search" to true, "apple" to false),
            records("events").map { it.text("name") to it["predefined"].asBoolean })
    }

    @Test
    fun trackingStatusDecidesWhatIsRecordedAndWithWhichUser() {
        core.init()
        core.setCurrentUser("jane")
        // With a user set and no status chosen, the status reads 2.
        assertEquals(2, core.getTrackingStatus())
        // 9 is rejected and the status stays 2. Under 2 the event below is recorded without a user
        // id.
        core.setTrackingStatus(9)
        assertEquals(2, core.getTrackingStatus())
        core.addEvent("anonymous", null, null)
        // Under 5 the next event is dropped, yet the crash is recorded with the user.
        core.setTrackingStatus(5)
        core.addEvent("dropped", null, null)
        core.sendJSException("at render", "with user")
        core.setTrackingStatus(0)
        // Under 0 the non-fatal is dropped too.
        core.sendNonFatalJsException("at fetch", "dropped")
        flush()
        assertEquals(listOf("anonymous" to null), records("events").map { it.text("name") to it.text("userid") })
        assertEquals("jane", records("crashes").single().text("userid"))
        assertTrue(records("nonfatals").isEmpty())
    }

    @Test
    fun remoteConfigSelectsByChannelConditionsAndLocaleAndKeepsTheLastFetched() {
        core.init()
        stub.apptics.setConfig("remote_config", """{"greeting": {
            "production": {"value": "Hi", "conditions": [{"when": {"plan": "pro", "region": "eu"}, "value": "Hi pro",
                "locales": {"de": "Hallo Profi"}}]},
            "development": {"value": "Hi dev"}}}""")
        val remoteConfig = module<AppticsRemoteConfigModule>()
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            assertEquals("Hi dev", fetch("greeting", true, false).value)
            remoteConfig.setCustomConditionValue("plan", "pro")
            assertEquals("Hi", fetch("greeting", false, false).value)
            remoteConfig.setCustomConditionValue("region", "eu")
            assertEquals("Hi pro", fetch("greeting", false, false).value)
            assertEquals("Hallo Profi", fetch("greeting", false, true).value)
            // When the fetch request fails, the last fetched value is still returned.
            stub.failNext("/api/v1/config/remote_config", 500)
            assertEquals("Hi pro", fetch("greeting", false, false).value)
        } finally {
            Locale.setDefault(locale)
            remoteConfig.setCustomConditionValue("plan", null)
            remoteConfig.setCustomConditionValue("region", null)
        }
    }

    @Test
    fun updateIsRejectedUnlessNewerFromThePlayStoreWhenAskedAndNotPutOff() {
        core.init()
        val updates = module<AppticsAppUpdateModule>()
        // With no latest version on the server the promise rejects with "No update found".
        assertEquals("ERROR" to "No update found", checkForUpdate().let { it.code to it.message })
        stub.apptics.setLatestVersion("""{"versioncode": 0, "alerttype": 1}""")
        // Version code 0 is not newer, so the promise resolves null instead of rejecting.
        assertNull(checkForUpdate().value)
        stub.apptics.setLatestVersion("""{"versioncode": 1, "alerttype": 1, "reminderdays": "3"}""")
        try {
            // While this restriction is on, no update is offered until the installer package is
            // set to the store's package name.
            updates.disableUpdateIfNotInstalledFromPlayStore(true)
            assertNull(checkForUpdate().value)
            app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
            assertNotNull(checkForUpdate().value)
        } finally {
            updates.disableUpdateIfNotInstalledFromPlayStore(false)
        }
        // After remindMeLater with "9" an update is still offered; after remindMeLater with "1" it
        // is not.
        updates.sendUpdatesEngagementStats("remindMeLater", "9")
        assertNotNull(checkForUpdate().value)
        updates.sendUpdatesEngagementStats("remindMeLater", "1")
        assertNull(checkForUpdate().value)
        waitFor { stub.apptics.updateStats().isNotEmpty() }
        // The extra wait gives any further stats request time to arrive, so the single
        // remindMeLater record proves only one of the two calls sent stats.
        Thread.sleep(100)
        assertEquals(listOf("remindMeLater"), stub.apptics.updateStats().map { it.text("option") })
    }
}

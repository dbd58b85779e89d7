/*
 * Builds ApiRequest values for each backend endpoint without sending them; ApiClient executes
 * them. Every builder takes the same three header inputs and passes them through one helper, so
 * all requests carry the same authorization, app id and package headers. Query values left null,
 * such as a feedback sent without a user, are dropped when ApiClient builds the URL. In
 * checkForUpdate the version code is always sent, while a null version name is left out. Paths are
 * relative, with ids and kinds spliced in, e.g. feedId 42 gives api/v1/feedback/42/attachments.
 */
package network

/** The backend's requests: feedback, queued records (events, crashes, logs), configuration and app updates. */
object ApiRequests {

    /**
     * POST api/v1/feedback: the feedback body (meta and feedinfo), for the device without a user or the device
     * with its user (email, name). [guestEmail] is the sender's email handed to createFeedbackEntry, sent as
     * "guestemail".
     */
    fun buildFeedbackRequest(
        authHeader: String,
        appId: String,
        packageName: String,
        guestEmail: String?,
        deviceWithUser: String?,
        deviceWithOutUser: String?,
        emailId: String?,
        userName: String?,
        body: String,
    ) = ApiRequest(
        method = "POST",
        path = "api/v1/feedback",
        query = mapOf(
            "guestemail" to guestEmail,
            "userdeviceid" to deviceWithUser,
            "deviceid" to deviceWithOutUser,
            "emailid" to emailId,
            "username" to userName,
        ),
        headers = headers(authHeader, appId, packageName),
        body = body,
    )

    /** POST api/v1/feedback/{feedId}/attachments: one file of the feedback the backend numbered [feedId]. */
    fun uploadFile(
        authHeader: String,
        appId: String,
        packageName: String,
        feedId: Long,
        filePart: ApiRequest.FilePart,
    ) = ApiRequest(
        method = "POST",
        path = "api/v1/feedback/$feedId/attachments",
        headers = headers(authHeader, appId, packageName),
        filePart = filePart,
    )

    /**
     * POST api/v1/{kind}: the records of one kind ("events", "crashes", "nonfatals", "logs") queued on the device,
     * as {kind: [records]}.
     */
    fun uploadRecords(authHeader: String, appId: String, packageName: String, kind: String, body: String) = ApiRequest(
        method = "POST",
        path = "api/v1/$kind",
        headers = headers(authHeader, appId, packageName),
        body = body,
    )

    /** GET api/v1/config/{module}: the configuration the backend keeps for the app's module (e.g. "remote_config"). */
    fun fetchConfig(authHeader: String, appId: String, packageName: String, module: String) = ApiRequest(
        method = "GET",
        path = "api/v1/config/$module",
        headers = headers(authHeader, appId, packageName),
    )

    /** GET api/v1/appupdates: {"update": {...}} when the backend has a newer version than this one, else {}. */
    fun checkForUpdate(authHeader: String, appId: String, packageName: String, versionName: String?, versionCode: Long) =
        ApiRequest(
            method = "GET",
            path = "api/v1/appupdates",
            query = mapOf("appversion" to versionName, "appversioncode" to versionCode.toString()),
            headers = headers(authHeader, appId, packageName),
        )

    /** POST api/v1/appupdates/stats: the update id, the alert type and what the user chose on the alert. */
    fun sendUpdateStats(authHeader: String, appId: String, packageName: String, body: String) = ApiRequest(
        method = "POST",
        path = "api/v1/appupdates/stats",
        headers = headers(authHeader, appId, packageName),
        body = body,
    )

    /**
     * The authorization value arrives finished, so the caller chooses its scheme; this helper only
     * names the headers. A change here changes every endpoint at once.
     */
    private fun headers(authHeader: String, appId: String, packageName: String) =
        mapOf("Authorization" to authHeader, "X-App-Id" to appId, "X-Package-Name" to packageName)
}

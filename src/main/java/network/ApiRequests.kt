package network

/** The feedback backend's requests. */
object ApiRequests {

    /**
     * POST api/v1/feedback: the feedback body (meta and feedinfo), for the device without a user or the device
     * with its user (email, name). [logJson] is what the feedback row keeps as its log path: the sender's email
     * handed to createFeedbackEntry, sent as "guestemail".
     */
    fun buildFeedbackRequest(
        authHeader: String,
        appId: String,
        packageName: String,
        logJson: String?,
        deviceWithUser: String?,
        deviceWithOutUser: String?,
        emailId: String?,
        userName: String?,
        body: String,
    ) = ApiRequest(
        method = "POST",
        path = "api/v1/feedback",
        query = mapOf(
            "guestemail" to logJson,
            "userdeviceid" to deviceWithUser,
            "deviceid" to deviceWithOutUser,
            "emailid" to emailId,
            "username" to userName,
        ),
        headers = headers(authHeader, appId, packageName),
        body = body,
    )

    /** POST api/v1/feedback/{messageId}/attachments: one file of the feedback the backend numbered [messageId]. */
    fun uploadFile(
        authHeader: String,
        appId: String,
        packageName: String,
        messageId: Long,
        filePart: ApiRequest.FilePart,
    ) = ApiRequest(
        method = "POST",
        path = "api/v1/feedback/$messageId/attachments",
        headers = headers(authHeader, appId, packageName),
        filePart = filePart,
    )

    private fun headers(authHeader: String, appId: String, packageName: String) =
        mapOf("Authorization" to authHeader, "X-App-Id" to appId, "X-Package-Name" to packageName)
}

package user

/** A user feedback was sent for: the app's user id, the email it holds (empty when it isn't one). */
class AppticsUserInfo(
    val rowId: Int,
    val userId: String,
    val email: String,
    val userName: String?,
)

package updates

/** An update of the app the backend offers: its version, the alert's texts and type, where to get it. */
data class AppUpdateInfo(
    val updateId: String?,
    val currentVersion: String?,
    val featureTitle: String?,
    val features: String?,
    val remindMeLaterText: String?,
    val updateNowText: String?,
    val neverAgainText: String?,
    val option: String?,
    val reminderDays: String?,
    val forceInDays: Int,
    val alertType: Int,
    val customStoreUrl: String?,
)

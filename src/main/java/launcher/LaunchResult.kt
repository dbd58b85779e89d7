package launcher

import android.content.Intent

/** The result a picker started for a result gave back. */
data class LaunchResult(val resultCode: Int, val intent: Intent?)

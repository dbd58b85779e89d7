/*
 * Asks the platform's connectivity service, through the deprecated NetworkInfo API, whether an
 * active network is connected.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

object NetworkState {
    /** The device has a connected network. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = MobilistenInitProvider.application()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing application or service counts as offline.
        return manager?.activeNetworkInfo?.isConnected == true
    }
}

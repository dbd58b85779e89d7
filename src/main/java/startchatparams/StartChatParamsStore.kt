/*
 * Holds the start-chat params in memory until they are replaced; set(null) clears them, and get
 * returns null until something is set.
 */
package startchatparams

import com.zoho.salesiqembed.ZohoSalesIQ

/** The start-chat params the host app set for the next chat. */
object StartChatParamsStore {
    private var params: ZohoSalesIQ.StartChatParams? = null

    /**
     * Returns the same object that was set, not a copy.
     */
    fun get(): ZohoSalesIQ.StartChatParams? = params

    fun set(params: ZohoSalesIQ.StartChatParams?) {
        this.params = params
    }
}

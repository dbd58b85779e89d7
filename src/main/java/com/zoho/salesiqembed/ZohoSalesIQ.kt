/*
 * Wraps host-supplied key-value pairs for a chat start; format serialises them with the shared
 * Gson, and null params give null.
 */
package com.zoho.salesiqembed

import json.JsonUtil

object ZohoSalesIQ {
    /** Values the host app passes with the next chat it starts. */
    class StartChatParams(val values: Map<String, String>) {
        companion object {
            /** The params as the start request sends them (JSON), or null when there are none. */
            fun format(params: StartChatParams?): String? = params?.let { JsonUtil.getGson().toJson(it.values) }
        }
    }
}

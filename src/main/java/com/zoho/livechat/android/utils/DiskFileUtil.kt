/*
 * Gives FileUtil a second name; both refer to the same object.
 */
package com.zoho.livechat.android.utils

typealias DiskFileUtil = FileUtil

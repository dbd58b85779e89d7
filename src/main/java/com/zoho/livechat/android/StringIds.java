/*
 * Holds the chat's string ids: the permission-denied message and the labels for today and
 * yesterday, each a mutable static field.
 */
package com.zoho.livechat.android;

/**
 * The chat's string resource ids. The fields are not final, so
 * the compiler does not inline them and readers see the current value at runtime.
 */
public abstract class StringIds {
    public static int permissionDeniedMessage = R.string.chat_permission_denied;
    public static int today = R.string.chat_today;
    public static int yesterday = R.string.chat_yesterday;
}

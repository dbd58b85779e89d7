/*
 * Holds the two theme attribute ids the chat screens read for the status bar and toolbar icon
 * colours.
 */
package com.zoho.livechat.android;

/**
 * The chat's colour attributes (resolved against the theme). The fields are not final, so
 * the compiler does not inline them and readers see the current value at runtime.
 */
public abstract class ColorIds {
    public static int statusBar = R.attr.chat_status_bar_color;
    public static int toolbarIcon = R.attr.chat_toolbar_icon_color;
}

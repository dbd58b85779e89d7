/*
 * Holds the colour resource id for the image viewer's status bar, unlike ColorIds' theme
 * attributes.
 */
package com.zoho.livechat.android;

/**
 * The chat's colour resources. The fields are not final, so
 * the compiler does not inline them and readers see the current value at runtime.
 */
public abstract class ThemeColorIds {
    public static int statusBar = R.color.chat_image_viewer_status_bar;
}

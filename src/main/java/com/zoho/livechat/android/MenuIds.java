/*
 * Holds the menu resource id the chat's image viewer uses, in a mutable static field.
 */
package com.zoho.livechat.android;

/**
 * The chat's menu resource ids. The fields are not final, so
 * the compiler does not inline them and readers see the current value at runtime.
 */
public abstract class MenuIds {
    public static int imageViewer = R.menu.chat_image_viewer;
}

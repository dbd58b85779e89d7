/*
 * Holds the layout id the chat's image viewer inflates, in a mutable static field.
 */
package com.zoho.livechat.android;

/**
 * The chat's layout resource ids. The fields are not final, so
 * the compiler does not inline them and readers see the current value at runtime.
 */
public abstract class LayoutIds {
    public static int imageViewer = R.layout.chat_image_viewer;
}

/*
 * Holds the ids of the image viewer's pager and toolbar and of its share and download items, all
 * mutable static fields.
 */
package com.zoho.livechat.android;

/**
 * The chat's view and menu item ids. The fields are not final, so
 * the compiler does not inline them and readers see the current value at runtime.
 */
public abstract class ViewIds {
    public static int imagePager = R.id.chat_image_pager;
    public static int toolbar = R.id.chat_image_viewer_toolbar;
    public static int share = R.id.chat_image_share;
    public static int download = R.id.chat_image_download;
}

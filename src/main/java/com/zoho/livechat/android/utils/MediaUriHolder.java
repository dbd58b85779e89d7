/*
 * A single static slot shared by whatever code reads or assigns it.
 */
package com.zoho.livechat.android.utils;

import android.net.Uri;

/** The uri the camera writes its photo to, kept while the camera is open. */
public class MediaUriHolder {
    public static Uri uri;
}

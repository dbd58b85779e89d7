/*
 * Holds dimension resource ids for the feedback screens, one literal and one from R.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class DimenIds {
    public static int dimen2131165266 = 2131165266;
    public static int apptics_attachment_thumbnail_size = R.dimen.apptics_attachment_thumbnail_size;
}

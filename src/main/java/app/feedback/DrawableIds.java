/*
 * Holds drawable resource ids, one as a fixed literal and one read from R.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class DrawableIds {
    public static int drawable2131230969 = 2131230969;
    public static int defaultIcon = R.drawable.feedback_default_icon;
}

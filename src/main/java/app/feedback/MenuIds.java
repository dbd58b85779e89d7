/*
 * Exposes the feedback menu resource id as a mutable static field.
 */
package app.feedback;

import com.zenmelin.R;

/**
 * Resource ID constant of the feedback screen's menu.
 */
public abstract class MenuIds {
    public static int feedbackMenu = R.menu.feedback_menu;
}

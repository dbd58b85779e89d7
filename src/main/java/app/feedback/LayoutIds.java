/*
 * Holds layout resource ids for the feedback screens as mutable static ints, nine as fixed
 * literals and seven read from R.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class LayoutIds {
    public static int layout2131558429 = 2131558429;
    public static int layout2131558430 = 2131558430;
    public static int layout2131558431 = 2131558431;
    public static int layout2131558432 = 2131558432;
    public static int layout2131558474 = 2131558474;
    public static int layout2131558475 = 2131558475;
    public static int layout2131558545 = 2131558545;
    public static int layout2131558654 = 2131558654;
    public static int layout2131558655 = 2131558655;
    /**
     * These R-based ids cover the feedback form, attachment and account rows, the diagnostics list
     * with its header and item rows, and the image annotation screen.
     */
    public static int feedbackActivity = R.layout.feedback_activity;
    public static int attachmentItem = R.layout.feedback_attachment_item;
    public static int accountItem = R.layout.feedback_account_item;
    public static int diagnosticsActivity = R.layout.feedback_diagnostics_activity;
    public static int diagnosticHeaderItem = R.layout.feedback_diagnostic_header_item;
    public static int diagnosticItem = R.layout.feedback_diagnostic_item;
    public static int imageAnnotationActivity = R.layout.feedback_image_annotation_activity;
}

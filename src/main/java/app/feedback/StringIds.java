/*
 * Holds string resource ids for the feedback screens and the shake dialog as mutable static ints.
 * Some are fixed integer literals and the rest are read from R.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class StringIds {
    /**
     * cancelLabel, reportBugLabel, screenshotLabel and titleString are read by ShakeDetector each
     * time its dialog is built, so reassigning one changes the next dialog's text.
     */
    public static int cancelLabel = 2131951696;
    public static int reportBugLabel = 2131951671;
    /**
     * The numbered fields carry bare literal ids and have no descriptive name here.
     */
    public static int string2131951655 = 2131951655;
    public static int string2131951656 = 2131951656;
    public static int string2131951657 = 2131951657;
    public static int string2131951658 = 2131951658;
    public static int string2131951668 = 2131951668;
    public static int string2131951669 = 2131951669;
    public static int string2131951670 = 2131951670;
    public static int string2131951673 = 2131951673;
    public static int string2131951674 = 2131951674;
    public static int string2131951675 = 2131951675;
    public static int string2131951676 = 2131951676;
    public static int string2131951679 = 2131951679;
    public static int string2131951680 = 2131951680;
    public static int string2131951682 = 2131951682;
    public static int string2131951683 = 2131951683;
    public static int string2131951684 = 2131951684;
    public static int screenshotLabel = 2131951672;
    public static int titleString = 2131951697;
    public static int string2131951698 = 2131951698;
    public static int string2131951699 = 2131951699;
    /**
     * The R-based ids cover send progress and results, network and validation errors, attachment
     * limits, account choices and the screen titles.
     */
    public static int sendingLabel = R.string.feedback_sending;
    public static int successLabel = R.string.feedback_sent;
    public static int failedLabel = R.string.feedback_failed;
    public static int retryLabel = R.string.feedback_retry;
    public static int apptics_network_error = R.string.apptics_network_error;
    public static int apptics_empty_feedback_message = R.string.apptics_empty_feedback_message;
    public static int apptics_dialog_positive = R.string.apptics_dialog_positive;
    public static int apptics_feedback_submitted = R.string.apptics_feedback_submitted;
    public static int apptics_attachment_limit_exceeded = R.string.apptics_attachment_limit_exceeded;
    public static int apptics_invalid_file_format = R.string.apptics_invalid_file_format;
    public static int apptics_invalid_file = R.string.apptics_invalid_file;
    public static int apptics_something_went_wrong = R.string.apptics_something_went_wrong;
    public static int apptics_attachments = R.string.apptics_attachments;
    public static int apptics_anonymous = R.string.apptics_anonymous;
    public static int apptics_add_account = R.string.apptics_add_account;
    /**
     * Like every field here, it is a public non-final static, so any caller can point it at a
     * different string.
     */
    public static int apptics_anonymous_alert = R.string.apptics_anonymous_alert;
    public static int systemLogsTitle = R.string.feedback_system_logs;
    public static int diagnosticInfoTitle = R.string.feedback_diagnostic_info;
    public static int annotationTitle = R.string.feedback_annotation_title;
}

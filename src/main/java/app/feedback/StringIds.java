package app.feedback;

/**
 * The four descriptively named fields (cancelLabel, reportBugLabel, screenshotLabel, titleString)
 * supply the shake dialog's texts. The rest are named after their value, and none are final, so
 * the compiler does not inline them.
 */
public abstract class StringIds {
    public static int cancelLabel = 2131951696;
    public static int reportBugLabel = 2131951671;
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
}

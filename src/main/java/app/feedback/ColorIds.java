/*
 * Holds color resource ids for the feedback screens. The first three are fixed integer literals
 * and the rest come from R.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class ColorIds {
    public static int color2131099686 = 2131099686;
    public static int color2131099687 = 2131099687;
    public static int color2131099688 = 2131099688;
    /**
     * The pen, rectangle and arrow colors are looked up by whoever draws annotations, so changing
     * one of these fields changes which resource is used.
     */
    public static int penColor = R.color.feedback_pen;
    public static int rectangleColor = R.color.feedback_rectangle;
    public static int arrowColor = R.color.feedback_arrow;
}

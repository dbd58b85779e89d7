/*
 * Holds theme attribute resource ids for the feedback screens as mutable static ints, three as
 * fixed literals.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class AttrIds {
    public static int attr2130969105 = 2130969105;
    public static int attr2130969106 = 2130969106;
    public static int attr2130969111 = 2130969111;
    /**
     * Read from the generated R class, so it follows resource regeneration.
     */
    public static int tintColorAttr = R.attr.feedbackTintColor;
}

/*
 * Exposes the generated attribute-id array as a mutable static field, with no other logic.
 */
package app.feedback;

import com.zenmelin.R;

/**
 * The attributes of the IZAImageAnnotation view; StyleableResources holds their indices.
 */
public abstract class StyleableIds {
    public static int[] imageAnnotationAttrs = R.styleable.IZAImageAnnotation;
}

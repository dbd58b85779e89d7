/*
 * Re-exports the generated per-attribute indices as mutable static fields, each meaningful only
 * against the array in StyleableIds.
 */
package app.feedback;

import com.zenmelin.R;

/**
 * Indices into StyleableIds.imageAnnotationAttrs.
 */
public abstract class StyleableResources {
    /**
     * Such an index reads a TypedArray obtained with that array, for example getColor(arrowColor,
     * fallback) for the arrow colour; the other fields follow the same pattern.
     */
    public static int arrowColor = R.styleable.IZAImageAnnotation_annotationArrowColor;
    public static int penColor = R.styleable.IZAImageAnnotation_annotationPenColor;
    public static int rectangleColor = R.styleable.IZAImageAnnotation_annotationRectangleColor;
    public static int imageResource = R.styleable.IZAImageAnnotation_annotationImageResource;
    public static int imageUri = R.styleable.IZAImageAnnotation_annotationImageUri;
    public static int penStrokeWidth = R.styleable.IZAImageAnnotation_annotationPenStrokeWidth;
    public static int rectangleStrokeWidth = R.styleable.IZAImageAnnotation_annotationRectangleStrokeWidth;
}

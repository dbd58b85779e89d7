/*
 * Backs an image-annotation view. It decodes a background image scaled to fit the view, centers
 * it, and keeps separate lists for portrait and landscape of pen strokes, straight blur strokes,
 * rectangles and arrows. Touch events build these lists up and drawAnnotations paints them.
 * prepareDrawing re-centers the image on each call, gets a mask bitmap from the BitmapProcessor,
 * and remaps the other orientation's annotations with a rect-to-rect matrix. Smart-mask paths from
 * setInitialPaths are scaled into image pixels and painted from the mask, and
 * removeTouchedAnnotation deletes the one under a touch. Many methods share the bounds rectangles
 * measuredBounds and rawBounds and the matrix transformMatrix, so a measure call must come right
 * before the code that reads them.
 */
package com.zoho.apptics.feedback.annotation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.debuglog.DebugLogger;
import app.feedback.ColorIds;
import app.feedback.StyleableResources;

import drawing.AnnotationPoint;
import drawing.BitmapProcessor;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The remapping in prepareDrawing relies on this object keeping its annotation lists and
 * orientation rects while the view is laid out again in the other orientation.
 */
public final class IZAImageAnnotationViewModel extends ViewModel {
    /**
     * Turns imageBitmap into maskBitmap on every prepareDrawing call; this class only crops
     * regions of its result and copies them.
     */
    private final BitmapProcessor bitmapProcessor;
    /**
     * Result of bitmapProcessor, read in image pixels: cropMaskBitmap cuts blur regions from it,
     * smart-mask regions are copied from it, and clampBoundsToImage and the crop clip against its
     * width and height.
     */
    private Bitmap maskBitmap;
    /**
     * Decoded background, already scaled to the view by computeSampleOptions; null until a load
     * succeeds, and drawAnnotations calls its error callback while this or maskBitmap is null.
     */
    private Bitmap imageBitmap;
    /**
     * Out-parameter for image padding in decodeFileDescriptor.
     */
    private final Rect outPadding;
    /**
     * Set through setGestureDetector; onTouch hands it every event before its own handling, so it
     * must be set before the first touch.
     */
    public GestureDetectorCompat detector;
    /**
     * True when the last prepareDrawing saw a portrait configuration; every drawing, touch and
     * undo method uses it to pick which orientation's lists to work on.
     */
    private boolean isPortraitMode;
    /**
     * With imageOffsetX this is the image's top-left corner in the view, so a view coordinate
     * minus the offset is an image pixel; a larger image than the view gives negative offsets.
     */
    private float imageOffsetY;
    /**
     * Orientation seen by the first prepareDrawing call, -1 before it; stroke widths are rescaled
     * only while the current orientation differs from this one.
     */
    private int initialOrientation;
    private float imageOffsetX;
    /**
     * A 1x1 bitmap placed in the blur and mask bitmap lists where no crop exists yet, so each of
     * those lists keeps one entry per path; created once in prepareDrawing.
     */
    private Bitmap placeholderBitmap;
    /**
     * initialPortraitPaths and initialLandscapePaths keep the full sets from setInitialPaths, so
     * setSmartMaskEnabled can refill the two working lists below.
     */
    private final ArrayList<Path> initialPortraitPaths;
    private final ArrayList<Path> initialLandscapePaths;
    /**
     * Working smart-mask sources in display pixels of the orientation they belong to;
     * removeTouchedAnnotation deletes from them and both smart-mask updates read them.
     */
    private final ArrayList<Path> pathListUsedForPortrait;
    private final ArrayList<Path> pathListUsedForLandscape;
    /**
     * Starts true; while false drawAnnotations skips the smart-mask regions.
     */
    private MutableLiveData<Boolean> smartMaskEnabled;
    /**
     * This pair and the landscape pair hold the image size first seen in each orientation; zero
     * means that orientation has not been prepared yet, which also skips the scale computation.
     */
    private int portraitImageHeight;
    private int portraitImageWidth;
    /**
     * portraitRect and landscapeRect are the image area in view coordinates, fixed by the first
     * prepareDrawing in that orientation and empty before it; they are the source and target of
     * the rect-to-rect remap.
     */
    private final RectF portraitRect;
    private final RectF landscapeRect;
    private float portraitRectLeft;
    private float portraitRectTop;
    /**
     * landscapeScale and portraitScale are the ratio of this orientation's image diagonal to the
     * other's, used only to rescale stroke widths after a rotation.
     */
    private float landscapeScale;
    private float portraitScale;
    private float landscapeRectLeft;
    private float landscapeRectTop;
    private int landscapeImageHeight;
    private int landscapeImageWidth;
    /**
     * One crop per entry of portraitBlurStrokes at the same index; landscapeBlurBitmaps mirrors
     * this for landscapeBlurStrokes.
     */
    private final ArrayList<Bitmap> portraitBlurBitmaps;
    /**
     * One crop per entry of portraitBlurPaths, the landscape blurs remapped into portrait; rebuilt
     * by prepareDrawing, with landscapeMaskBitmaps as the mirror.
     */
    private final ArrayList<Bitmap> portraitMaskBitmaps;
    private final ArrayList<Bitmap> landscapeBlurBitmaps;
    private final ArrayList<Bitmap> landscapeMaskBitmaps;
    /**
     * Shared by prepareDrawing for the rect-to-rect remap and by both smart-mask updates for a
     * plain scale; each user sets it fully before use, so its value between calls carries nothing.
     */
    private final Matrix transformMatrix;
    /**
     * portraitStrokes, portraitBlurStrokes, portraitArrowPaths, portraitRectangles and
     * portraitArrowPoints hold annotations drawn in portrait, in view coordinates; rectangles and
     * arrows are two-point lists of start and current end.
     */
    private final ArrayList<Path> portraitStrokes;
    private final ArrayList<Path> portraitBlurStrokes;
    private final ArrayList<Path> portraitArrowPaths;
    private final ArrayList<ArrayList<AnnotationPoint>> portraitRectangles;
    private final ArrayList<ArrayList<AnnotationPoint>> portraitArrowPoints;
    /**
     * The Transformed lists and the two BlurPaths lists hold the other orientation's annotations
     * remapped into this one; prepareDrawing clears and refills them, and touch handling never
     * edits them.
     */
    private final ArrayList<Path> portraitStrokesTransformed;
    private final ArrayList<Path> portraitBlurPaths;
    /**
     * Smart-mask paths scaled into image pixels, used for drawing and hit tests; the index maps
     * record which source list and index each came from.
     */
    private final ArrayList<Path> pathListSmartMaskPortraitTransform;
    private final ArrayList<Path> pathListSmartMaskLandscapeTransform;
    private final ArrayList<Path> portraitArrowTransformed;
    private final ArrayList<Path> portraitRectanglesTransformed;
    private final ArrayList<Path> landscapeStrokesTransformed;
    private final ArrayList<Path> landscapeBlurPaths;
    private final ArrayList<Path> landscapeArrowTransformed;
    private final ArrayList<Path> landscapeRectanglesTransformed;
    /**
     * Landscape counterparts of the portrait annotation lists; pathListForRectangleForLandscape
     * and coordinatesListsForArrowForLandscape hold the two-point lists.
     */
    private ArrayList<Path> landscapeStrokes;
    private ArrayList<Path> landscapeBlurStrokes;
    private ArrayList<Path> landscapeArrowPaths;
    private ArrayList<ArrayList<AnnotationPoint>> pathListForRectangleForLandscape;
    private ArrayList<ArrayList<AnnotationPoint>> coordinatesListsForArrowForLandscape;
    /**
     * Shared bounds written by the measure methods and clampBoundsToImage and read by
     * cropMaskBitmap and drawAnnotations; depending on the writer they are in image pixels or view
     * coordinates.
     */
    private RectF measuredBounds;
    /**
     * Bounds in the measured path's own coordinates, written by measureRawBounds and
     * measureBlurBounds and read by drawAnnotations.
     */
    private final RectF rawBounds;
    /**
     * Angles off the arrow's direction for the lines whose crossings form the outline corners; see
     * createArrowPath.
     */
    private final double arrowAngleWide;
    private final double arrowAngleNarrow;
    private final double arrowAngleSmall;
    private final double arrowAngleMedium;
    /**
     * Hit-test margin in pixels set by updateTouchSlop; zero until that is called.
     */
    private int touchSlop;
    /**
     * Read by initialize; while null, initialize sets no paint colors or styles and loads no image
     * from attributes.
     */
    private TypedArray styleAttributes;
    /**
     * Orientation at the last prepareDrawing call, compared with initialOrientation to decide
     * whether stroke widths are rescaled.
     */
    private int lastOrientation;
    /**
     * Touch-down point of the current gesture, with touchDownY; a blur stroke is a line from this
     * point.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Selected tool: 0 arrow, 1 blur, 2 pen, 3 rectangle, starting at 2. startDrawing reads it
     * only on touch-down.
     */
    private MutableLiveData<Integer> drawStyle;
    /**
     * Stroke widths of penPaint and rectanglePaint come from prepareDrawing; colors and styles of
     * all three paints come from initialize.
     */
    private final Paint penPaint;
    private final Paint rectanglePaint;
    private final Paint arrowPaint;
    /**
     * False while an arrow is being dragged; drawAnnotations then draws the last arrow at alpha
     * 128 and stores its built path only once this turns true.
     */
    private boolean arrowReleased;
    /**
     * Keys run 0 to n-1 in gesture order with the style used as value; startDrawing appends,
     * removeTouchedAnnotation drops the last entry, clearAll empties it, and updateDrawing reads
     * the last entry.
     */
    private HashMap<Integer, Integer> drawStyleHistory;
    /**
     * Both maps go from a position in the current orientation's smart-mask transform list to the
     * index of that path in its source list: portraitIndexMap for pathListUsedForPortrait,
     * landscapeIndexMap for pathListUsedForLandscape. Both source lists feed each transform list,
     * so each position is in one map only. Both are rebuilt with the transform list.
     */
    private final HashMap<Integer, Integer> portraitIndexMap;
    private final HashMap<Integer, Integer> landscapeIndexMap;

    public final GestureDetectorCompat getGestureDetector() {
        return this.detector;
    }

    /**
     * strokeWidth[0] is the rectangle width and strokeWidth[1] the pen width; imageBitmap must be
     * set, and each call recomputes the offsets, the mask and the remapped lists from the view's
     * current size and orientation.
     */
    private final void prepareDrawing(float[] strokeWidth, IZAImageAnnotation view) {
        if (this.placeholderBitmap == null) {
            this.placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        this.lastOrientation = view.getResources().getConfiguration().orientation;
        // -1 is the constructor's marker, so initialOrientation keeps the orientation from the
        // first call.
        if (this.initialOrientation == -1) {
            this.initialOrientation = view.getResources().getConfiguration().orientation;
        }

        this.isPortraitMode = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Centering example: a 1080x1920 view with a 1000x1500 image gives offsets (40, 210).
        this.imageOffsetX = ((float)view.getMeasuredWidth() - (float)this.imageBitmap.getWidth()) / 2f;

        this.imageOffsetY = ((float)view.getMeasuredHeight() - (float)this.imageBitmap.getHeight()) / 2f;

        // The mask is rebuilt from the current image on each call, and the blur crops below are
        // cut from this new mask.
        maskBitmap = this.bitmapProcessor.process(view.getContext(), this.imageBitmap);
        if (this.isPortraitMode) {
            // Only the first portrait call fixes the portrait image area, so later calls keep a
            // stable remapping target.
            if (this.portraitRect.isEmpty()) {
                this.portraitImageWidth = this.imageBitmap.getWidth();
                this.portraitImageHeight = this.imageBitmap.getHeight();
                this.portraitRectLeft = this.imageOffsetX;
                this.portraitRectTop = this.imageOffsetY;
                this.portraitRect.left = this.portraitRectLeft;
                this.portraitRect.top = this.portraitRectTop;
                this.portraitRect.right = this.portraitRectLeft + this.portraitImageWidth;
                this.portraitRect.bottom = this.portraitRectTop + this.portraitImageHeight;
            }

            // Example: a 600x800 portrait image (diagonal 1000) and a 300x400 landscape image
            // (diagonal 500) give portraitScale 2.0.
            if (this.landscapeImageWidth != 0) {
                this.portraitScale = (float)(Math.sqrt(Math.pow(this.portraitImageWidth, 2.0D) + Math.pow(this.portraitImageHeight, 2.0D)) / Math.sqrt(Math.pow(this.landscapeImageWidth, 2.0D) + Math.pow(this.landscapeImageHeight, 2.0D)));
            }

            // Re-map the annotations drawn in landscape onto the portrait image area
            if (!this.landscapeRect.isEmpty()) {
                // CENTER keeps the aspect ratio and centers the result, so landscape annotations
                // are scaled uniformly into the portrait image area; a false return throws.
                if (!this.transformMatrix.setRectToRect(this.landscapeRect, this.portraitRect, Matrix.ScaleToFit.CENTER)) {
                    throw new RuntimeException();
                }

                // Cleared first so repeated calls do not add duplicates; the landscape originals
                // themselves are left untouched.
                this.portraitStrokesTransformed.clear();
                this.portraitArrowTransformed.clear();
                this.portraitRectanglesTransformed.clear();
                this.portraitBlurPaths.clear();
                this.portraitMaskBitmaps.clear();
                int strokeCount = this.landscapeStrokes.size();

                for (int index = 0; index < strokeCount; ++index) {
                    Path path = new Path();
                    this.landscapeStrokes.get(index).transform(this.transformMatrix, path);
                    this.portraitStrokesTransformed.add(path);
                }

                int rectangleCount = this.pathListForRectangleForLandscape.size();

                // Each rectangle becomes a closed four-corner path from its two points, since only
                // a Path can be transformed.
                for (int index = 0; index < rectangleCount; ++index) {
                    Path path = new Path();
                    ArrayList<AnnotationPoint> rectangle = this.pathListForRectangleForLandscape.get(index);

                    path.moveTo(rectangle.get(0).getX(), rectangle.get(0).getY());
                    path.lineTo(rectangle.get(0).getX(), rectangle.get(1).getY());
                    path.lineTo(rectangle.get(1).getX(), rectangle.get(1).getY());
                    path.lineTo(rectangle.get(1).getX(), rectangle.get(0).getY());
                    path.close();

                    path.transform(this.transformMatrix);
                    this.portraitRectanglesTransformed.add(path);
                }

                int arrowCount = this.landscapeArrowPaths.size();

                for (int index = 0; index < arrowCount; ++index) {
                    Path path = new Path();
                    this.landscapeArrowPaths.get(index).transform(this.transformMatrix, path);

                    this.portraitArrowTransformed.add(path);
                }

                int blurCount = this.landscapeBlurStrokes.size();

                // Each remapped blur has its bounds measured and a crop of the current mask
                // appended, keeping portraitMaskBitmaps index-aligned with portraitBlurPaths.
                for (int index = 0; index < blurCount; ++index) {
                    Path path = new Path();
                    this.landscapeBlurStrokes.get(index).transform(this.transformMatrix, path);
                    this.portraitBlurPaths.add(path);
                    this.updatePortraitBlur(index);

                    this.addMaskBitmap();
                }
            }

            // Smart masks are rebuilt for the portrait image size and the current display metrics.
            this.updatePortraitSmartMask(view.getDisplayMetrics());
        } else {
            // Mirror of the portrait branch with the two orientations swapped.
            if (this.landscapeRect.isEmpty()) {
                this.landscapeImageWidth = this.imageBitmap.getWidth();
                this.landscapeImageHeight = this.imageBitmap.getHeight();
                this.landscapeRectLeft = this.imageOffsetX;
                this.landscapeRectTop = this.imageOffsetY;
                this.landscapeRect.left = this.landscapeRectLeft;
                this.landscapeRect.top = this.landscapeRectTop;
                this.landscapeRect.right = this.landscapeRectLeft + this.landscapeImageWidth;
                this.landscapeRect.bottom = this.landscapeRectTop + this.landscapeImageHeight;
            }

            if (this.portraitImageWidth != 0) {
                this.landscapeScale = (float)(Math.sqrt(Math.pow(this.landscapeImageWidth, 2.0D) + Math.pow(this.landscapeImageHeight, 2.0D)) / Math.sqrt(Math.pow(this.portraitImageWidth, 2.0D) + Math.pow(this.portraitImageHeight, 2.0D)));
            }

            // Re-map the annotations drawn in portrait onto the landscape image area
            if (!this.portraitRect.isEmpty()) {
                if (!this.transformMatrix.setRectToRect(this.portraitRect, this.landscapeRect, Matrix.ScaleToFit.CENTER)) {
                    throw new RuntimeException();
                }

                this.landscapeStrokesTransformed.clear();
                this.landscapeArrowTransformed.clear();
                this.landscapeRectanglesTransformed.clear();
                this.landscapeBlurPaths.clear();
                this.landscapeMaskBitmaps.clear();
                int strokeCount = this.portraitStrokes.size();

                for (int index = 0; index < strokeCount; ++index) {
                    Path path = new Path();
                    this.portraitStrokes.get(index).transform(this.transformMatrix, path);
                    this.landscapeStrokesTransformed.add(path);
                }

                int rectangleCount = this.portraitRectangles.size();

                for (int index = 0; index < rectangleCount; ++index) {
                    Path path = new Path();
                    ArrayList<AnnotationPoint> rectangle = this.portraitRectangles.get(index);

                    path.moveTo(rectangle.get(0).getX(), rectangle.get(0).getY());
                    path.lineTo(rectangle.get(0).getX(), rectangle.get(1).getY());
                    path.lineTo(rectangle.get(1).getX(), rectangle.get(1).getY());
                    path.lineTo(rectangle.get(1).getX(), rectangle.get(0).getY());
                    path.close();

                    path.transform(this.transformMatrix);

                    this.landscapeRectanglesTransformed.add(path);
                }

                int arrowCount = this.portraitArrowPaths.size();

                for (int index = 0; index < arrowCount; ++index) {
                    Path path = new Path();
                    this.portraitArrowPaths.get(index).transform(this.transformMatrix, path);
                    this.landscapeArrowTransformed.add(path);
                }

                int blurCount = this.portraitBlurStrokes.size();

                for (int index = 0; index < blurCount; ++index) {
                    Path path = new Path();
                    this.portraitBlurStrokes.get(index).transform(this.transformMatrix, path);
                    this.landscapeBlurPaths.add(path);
                    this.updateLandscapeBlur(index);

                    this.addMaskBitmap();
                }
            }

            this.updateLandscapeSmartMask(view.getDisplayMetrics());
        }

        // Widths are rescaled only away from the first orientation. Example: pen width 20 with
        // landscape first and portraitScale 2.0 gives 40 in portrait and the unscaled 20 back in
        // landscape.
        this.penPaint.setStrokeWidth(this.lastOrientation == this.initialOrientation ? strokeWidth[1] : strokeWidth[1] * (this.isPortraitMode ? this.portraitScale : this.landscapeScale));
        this.rectanglePaint.setStrokeWidth(this.lastOrientation == this.initialOrientation ? strokeWidth[0] : strokeWidth[0] * (this.isPortraitMode ? this.portraitScale : this.landscapeScale));
    }

    /**
     * Exact bounds of the path in its own coordinates; smart-mask paths are already in image
     * pixels, so the result is too.
     */
    private final void measurePathBounds(Path path) {
        this.measuredBounds.setEmpty();
        path.computeBounds(this.measuredBounds, true);
    }

    /**
     * rawBounds gets the view-coordinate bounds and measuredBounds the same box in image pixels.
     * Example: a line from (140, 300) to (240, 350) with offsets (40, 100) gives raw (140, 300,
     * 240, 350) and measured (100, 200, 200, 250).
     */
    private final void measureBlurBounds(Path path) {
        this.measuredBounds.setEmpty();
        this.rawBounds.setEmpty();
        path.computeBounds(this.measuredBounds, true);
        path.computeBounds(this.rawBounds, true);
        this.measuredBounds.left = this.measuredBounds.left - this.imageOffsetX;
        this.measuredBounds.right = this.measuredBounds.right - this.imageOffsetX;
        this.measuredBounds.top = this.measuredBounds.top - this.imageOffsetY;
        this.measuredBounds.bottom = this.measuredBounds.bottom - this.imageOffsetY;
    }

    /**
     * The first decode only fills the image size into options; the second decodes pixels scaled by
     * computeSampleOptions to the view's measured size, so the view must be measured first.
     */
    private final void loadBitmapFromResource(int resourceId, IZAImageAnnotation view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(view.getContext().getResources(), resourceId, options);
        this.imageBitmap = BitmapFactory.decodeResource(view.getContext().getResources(), resourceId, this.computeSampleOptions(options, view.getMeasuredWidth(), view.getMeasuredHeight()));
    }

    /**
     * Same two-pass decode on a read-only descriptor from the content resolver. Exceptions are
     * logged, not thrown, so callers detect failure by imageBitmap still being null.
     */
    private final void loadBitmapFromUri(Uri uri, IZAImageAnnotation view) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = view.getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, this.outPadding, options);
            this.imageBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, this.outPadding, this.computeSampleOptions(options, view.getMeasuredWidth(), view.getMeasuredHeight()));
            parcelFileDescriptor.close();
        } catch (Exception e) {
            String message = "AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(e);
            DebugLogger.debug(message);
        }
    }

    /**
     * Crops the mask to measuredBounds, which are in bitmap coordinates. Negative edges count as
     * 0, and width and height are cut at the mask's right and bottom edges. Returns null when
     * nothing is left. Example: left -10, right 50, top 5, bottom 30 gives origin (0, 5), size
     * 50x25. The crop grown by one pixel towards the top is then at (0, 4), 50x26.
     */
    private final Bitmap cropMaskBitmap() {
        int croppedImageX = this.measuredBounds.right > 0 ? (int)this.measuredBounds.right : 0;
        int croppedImageY = this.measuredBounds.left > 0 ? (int)this.measuredBounds.left : 0;
        int croppedImageWidth = Math.abs(croppedImageX - croppedImageY);
        croppedImageX = this.measuredBounds.bottom > 0 ? (int)this.measuredBounds.bottom : 0;
        croppedImageY = this.measuredBounds.top > 0 ? (int)this.measuredBounds.top : 0;
        int croppedImageHeight = Math.abs(croppedImageX - croppedImageY);
        croppedImageX = this.measuredBounds.left > 0 ? (int)this.measuredBounds.left : 0;
        croppedImageY = this.measuredBounds.top > 0 ? (int)this.measuredBounds.top : 0;
        // Clipping at the mask's right and bottom edges keeps createBitmap from being asked for
        // pixels outside the mask.
        if (croppedImageX + croppedImageWidth > this.maskBitmap.getWidth()) {
            croppedImageWidth = this.maskBitmap.getWidth() - croppedImageX;
        }

        if (croppedImageY + croppedImageHeight > this.maskBitmap.getHeight()) {
            croppedImageHeight = this.maskBitmap.getHeight() - croppedImageY;
        }

        if (croppedImageWidth > 0 && croppedImageHeight > 0) {
            Bitmap source = this.maskBitmap;
            // Grow the crop by one pixel towards the top-left, on the sides not at the mask's edge
            int startX = croppedImageX > 0 ? croppedImageX - 1 : 0;
            int startY = croppedImageY > 0 ? croppedImageY - 1 : 0;
            // Width and height grow by the pixel the origin moved back, so the right and bottom
            // edges stay where they were.
            int width = croppedImageWidth + croppedImageX - startX;
            int height = croppedImageHeight + croppedImageY - startY;

            return Bitmap.createBitmap(source, startX, startY, width, height);
        } else {
            return null;
        }
    }

    private final Path createPath() {
        return new Path();
    }

    /**
     * Paints one frame in layers, later ones over earlier ones: image, smart-mask regions, blur
     * crops, remapped blur crops, rectangles, strokes, then arrows, each original set before its
     * remapped set. A null canvas, image or mask skips all drawing and calls bitmapFromUriError.
     */
    public final void drawAnnotations(Canvas canvas, Function0<?> bitmapFromUriError) {
        if (canvas != null && this.imageBitmap != null && this.maskBitmap != null) {
            canvas.drawBitmap(this.imageBitmap, this.imageOffsetX, this.imageOffsetY, null);
            if (this.isPortraitMode) {
                // Each smart-mask path is in image pixels: its raw bounds choose the mask region
                // and its translated bounds place that region over the image in the view.
                if (this.isSmartMaskEnabled()) {
                    int maskCount = this.pathListSmartMaskPortraitTransform.size();

                    for (int index = 0; index < maskCount; ++index) {
                        this.measureTranslatedBounds(this.pathListSmartMaskPortraitTransform.get(index));
                        this.measureRawBounds(this.pathListSmartMaskPortraitTransform.get(index));
                        Bitmap mask = this.maskBitmap;
                        RectF sourceBounds = this.rawBounds;
                        Rect sourceRect = new Rect();

                        sourceBounds.roundOut(sourceRect);
                        canvas.drawBitmap(mask, sourceRect, this.measuredBounds, null);
                    }
                }

                int blurCount = this.portraitBlurStrokes.size();

                // updateBlurBitmap leaves this blur's view bounds in rawBounds; the crop is drawn
                // at their top-left, moved in to the image's corner when the stroke starts left of
                // or above the image, matching the crop's clamp at zero.
                for (int index = 0; index < blurCount; ++index) {
                    this.updateBlurBitmap(index, this.portraitBlurStrokes.size());
                    Bitmap blurBitmap = this.portraitBlurBitmaps.get(index);
                    float left = this.rawBounds.left >= this.imageOffsetX ? this.rawBounds.left : this.imageOffsetX;
                    float top = this.rawBounds.top >= this.imageOffsetY ? this.rawBounds.top : this.imageOffsetY;
                    canvas.drawBitmap(blurBitmap, left, top, null);
                }

                int blurPathCount = this.portraitBlurPaths.size();

                // updatePortraitBlur measures the remapped path so the crop made for it in
                // prepareDrawing is drawn where the remapped stroke now lies.
                for (int index = 0; index < blurPathCount; ++index) {
                    this.updatePortraitBlur(index);
                    Bitmap maskPart = this.portraitMaskBitmaps.get(index);
                    float left = this.rawBounds.left >= this.imageOffsetX ? this.rawBounds.left : this.imageOffsetX;
                    float top = this.rawBounds.top >= this.imageOffsetY ? this.rawBounds.top : this.imageOffsetY;
                    canvas.drawBitmap(maskPart, left, top, null);
                }

                int rectangleCount = this.portraitRectangles.size();

                // Rectangles are drawn from their two corner points, so one still being dragged
                // shows its current size.
                for (int index = 0; index < rectangleCount; ++index) {
                    ArrayList<AnnotationPoint> rectangle = this.portraitRectangles.get(index);
                    canvas.drawRect(rectangle.get(0).getX(), rectangle.get(0).getY(), rectangle.get(1).getX(), rectangle.get(1).getY(), this.rectanglePaint);
                }

                int rectanglePathCount = this.portraitRectanglesTransformed.size();

                for (int index = 0; index < rectanglePathCount; ++index) {
                    canvas.drawPath(this.portraitRectanglesTransformed.get(index), this.rectanglePaint);
                }

                int strokeCount = this.portraitStrokes.size();

                for (int index = 0; index < strokeCount; ++index) {
                    canvas.drawPath(this.portraitStrokes.get(index), this.penPaint);
                }

                strokeCount = this.portraitStrokesTransformed.size();

                for (int index = 0; index < strokeCount; ++index) {
                    canvas.drawPath(this.portraitStrokesTransformed.get(index), this.penPaint);
                }

                int arrowCount = this.portraitArrowPaths.size();

                for (int index = 0; index < arrowCount; ++index) {
                    // Every arrow but the last is a stored path drawn at full alpha.
                    if (index < this.portraitArrowPaths.size() - 1) {
                        Path arrowPath = this.portraitArrowPaths.get(index);
                        this.arrowPaint.setAlpha(255);

                        canvas.drawPath(arrowPath, this.arrowPaint);
                    } else {
                        // The last arrow is rebuilt from its points; it stays translucent while being dragged
                        Path path = this.createArrowPath(this.portraitArrowPoints.get(index));
                        if (this.arrowReleased) {
                            this.arrowPaint.setAlpha(255);

                            canvas.drawPath(path, this.arrowPaint);
                            // The stored path is the one drawn once a later arrow makes this one
                            // no longer last.
                            this.portraitArrowPaths.set(index, path);
                        } else {
                            this.arrowPaint.setAlpha(128);

                            canvas.drawPath(path, this.arrowPaint);
                        }
                    }
                }

                int arrowTransformedCount = this.portraitArrowTransformed.size();

                for (int index = 0; index < arrowTransformedCount; ++index) {
                    Path arrowPath = this.portraitArrowTransformed.get(index);
                    this.arrowPaint.setAlpha(255);

                    canvas.drawPath(arrowPath, this.arrowPaint);
                }
            } else {
                // Mirror of the portrait branch for the landscape lists.
                if (this.isSmartMaskEnabled()) {
                    int maskCount = this.pathListSmartMaskLandscapeTransform.size();

                    for (int index = 0; index < maskCount; ++index) {
                        this.measureTranslatedBounds(this.pathListSmartMaskLandscapeTransform.get(index));
                        this.measureRawBounds(this.pathListSmartMaskLandscapeTransform.get(index));
                        Bitmap mask = this.maskBitmap;
                        RectF sourceBounds = this.rawBounds;
                        Rect sourceRect = new Rect();

                        sourceBounds.roundOut(sourceRect);
                        canvas.drawBitmap(mask, sourceRect, this.measuredBounds, null);
                    }
                }

                int blurCount = this.landscapeBlurStrokes.size();

                for (int index = 0; index < blurCount; ++index) {
                    this.updateBlurBitmap(index, this.landscapeBlurStrokes.size());
                    Bitmap blurBitmap = this.landscapeBlurBitmaps.get(index);
                    float left = this.rawBounds.left >= this.imageOffsetX ? this.rawBounds.left : this.imageOffsetX;
                    float top = this.rawBounds.top >= this.imageOffsetY ? this.rawBounds.top : this.imageOffsetY;
                    canvas.drawBitmap(blurBitmap, left, top, null);
                }

                int blurPathCount = this.landscapeBlurPaths.size();

                for (int index = 0; index < blurPathCount; ++index) {
                    this.updateLandscapeBlur(index);
                    Bitmap maskPart = this.landscapeMaskBitmaps.get(index);
                    float left = this.rawBounds.left >= this.imageOffsetX ? this.rawBounds.left : this.imageOffsetX;
                    float top = this.rawBounds.top >= this.imageOffsetY ? this.rawBounds.top : this.imageOffsetY;
                    canvas.drawBitmap(maskPart, left, top, null);
                }

                int rectangleCount = this.pathListForRectangleForLandscape.size();

                for (int index = 0; index < rectangleCount; ++index) {
                    ArrayList<AnnotationPoint> rectangle = this.pathListForRectangleForLandscape.get(index);
                    canvas.drawRect(rectangle.get(0).getX(), rectangle.get(0).getY(), rectangle.get(1).getX(), rectangle.get(1).getY(), this.rectanglePaint);
                }

                int rectanglePathCount = this.landscapeRectanglesTransformed.size();

                for (int index = 0; index < rectanglePathCount; ++index) {
                    canvas.drawPath(this.landscapeRectanglesTransformed.get(index), this.rectanglePaint);
                }

                int strokeCount = this.landscapeStrokes.size();

                for (int index = 0; index < strokeCount; ++index) {
                    canvas.drawPath(this.landscapeStrokes.get(index), this.penPaint);
                }

                strokeCount = this.landscapeStrokesTransformed.size();

                for (int index = 0; index < strokeCount; ++index) {
                    canvas.drawPath(this.landscapeStrokesTransformed.get(index), this.penPaint);
                }

                int arrowCount = this.landscapeArrowPaths.size();

                for (int index = 0; index < arrowCount; ++index) {
                    if (index < this.landscapeArrowPaths.size() - 1) {
                        Path arrowPath = this.landscapeArrowPaths.get(index);
                        this.arrowPaint.setAlpha(255);

                        canvas.drawPath(arrowPath, this.arrowPaint);
                    } else {
                        // The last arrow is rebuilt from its points; it stays translucent while being dragged
                        Path path = this.createArrowPath(this.coordinatesListsForArrowForLandscape.get(index));
                        if (this.arrowReleased) {
                            this.arrowPaint.setAlpha(255);

                            canvas.drawPath(path, this.arrowPaint);
                            this.landscapeArrowPaths.set(index, path);
                        } else {
                            this.arrowPaint.setAlpha(128);

                            canvas.drawPath(path, this.arrowPaint);
                        }
                    }
                }

                int arrowTransformedCount = this.landscapeArrowTransformed.size();

                for (int index = 0; index < arrowTransformedCount; ++index) {
                    Path arrowPath = this.landscapeArrowTransformed.get(index);
                    this.arrowPaint.setAlpha(255);

                    canvas.drawPath(arrowPath, this.arrowPaint);
                }
            }

        } else {
            bitmapFromUriError.invoke();
        }
    }

    /**
     * Hit-tests the touch against the smart-mask paths of the current orientation. On the first
     * hit it removes that path from the drawn list and, through the index maps, from the source
     * list it came from, and rebuilds the drawn list and the maps. It then also undoes the most
     * recent annotation in drawStyleHistory. If nothing is hit, nothing changes.
     */
    public final void removeTouchedAnnotation(MotionEvent e, DisplayMetrics displayMetrics) {
        if (isPortraitMode) {
            int maskCount = this.pathListSmartMaskPortraitTransform.size();

            int index;
            for (index = 0; index < maskCount; ++index) {
                this.measurePathBounds(this.pathListSmartMaskPortraitTransform.get(index));
                // The touch is moved into image pixels and each bounds edge is widened by
                // touchSlop. Example: offsets (40, 100), touchSlop 32 and a touch at (150, 400)
                // give image point (110, 300); a path whose left edge is 130 still counts, since
                // 130 <= 142.
                if (this.measuredBounds.left <= e.getX() - this.imageOffsetX + this.touchSlop && this.measuredBounds.right >= e.getX() - this.imageOffsetX - this.touchSlop && this.measuredBounds.top <= e.getY() - this.imageOffsetY + this.touchSlop && this.measuredBounds.bottom >= e.getY() - this.imageOffsetY - this.touchSlop) {
                    // Removal shifts later positions down, but the maps are rebuilt from scratch
                    // before they are read again.
                    this.pathListSmartMaskPortraitTransform.remove(index);
                    try {
                        // Only the map of the path's source list has this position. The other
                        // lookup is unboxed, so its missing entry throws a NullPointerException,
                        // which is logged, and the other list is still updated.
                        this.pathListUsedForPortrait.remove(this.portraitIndexMap.get(index).intValue());
                    } catch (Exception exception) {
                        String message = "AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(exception);
                        DebugLogger.debug(message);
                    }
                    try {
                        this.pathListUsedForLandscape.remove(this.landscapeIndexMap.get(index).intValue());
                    } catch (Exception exception) {
                        String message = "AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(exception);
                        DebugLogger.debug(message);
                    }
                    break;
                }
            }
            // Nothing was touched
            if (index >= maskCount) {
                return;
            }
            // Rebuilding realigns the drawn list and both maps with the shortened source lists.
            this.updatePortraitSmartMask(displayMetrics);
        } else {
            int maskCount = this.pathListSmartMaskLandscapeTransform.size();

            int index;
            for (index = 0; index < maskCount; ++index) {
                this.measurePathBounds(this.pathListSmartMaskLandscapeTransform.get(index));
                if (this.measuredBounds.left <= e.getX() - this.imageOffsetX + this.touchSlop && this.measuredBounds.right >= e.getX() - this.imageOffsetX - this.touchSlop && this.measuredBounds.top <= e.getY() - this.imageOffsetY + this.touchSlop && this.measuredBounds.bottom >= e.getY() - this.imageOffsetY - this.touchSlop) {
                    this.pathListSmartMaskLandscapeTransform.remove(index);
                    try {
                        this.pathListUsedForLandscape.remove(this.landscapeIndexMap.get(index).intValue());
                    } catch (Exception exception) {
                        String message = "AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(exception);
                        DebugLogger.debug(message);
                    }

                    try {
                        this.pathListUsedForPortrait.remove(this.portraitIndexMap.get(index).intValue());
                    } catch (Exception exception) {
                        String message = "AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(exception);
                        DebugLogger.debug(message);
                    }
                    break;
                }
            }
            // Nothing was touched
            if (index >= maskCount) {
                return;
            }
            this.updateLandscapeSmartMask(displayMetrics);
        }

        // Undo the most recent annotation by its draw style
        Integer lastStyle = this.drawStyleHistory.get(this.drawStyleHistory.size() - 1);
        // Style codes are 3 rectangle, 2 pen, 1 blur, 0 arrow. With an empty history the lookup
        // key is -1, which gives null, so nothing is removed and the removal of key -1 below does
        // nothing.
        if (lastStyle == null || lastStyle != 3) {
            if (lastStyle == null || lastStyle != 2) {
                if (lastStyle == null || lastStyle != 1) {
                    if (lastStyle != null && lastStyle == 0) {
                        if (this.isPortraitMode) {
                            // Arrow points and arrow paths are removed together to stay
                            // index-aligned.
                            CollectionsKt.removeLast(this.portraitArrowPoints);
                            CollectionsKt.removeLast(this.portraitArrowPaths);
                        } else {
                            CollectionsKt.removeLast(this.coordinatesListsForArrowForLandscape);
                            CollectionsKt.removeLast(this.landscapeArrowPaths);
                        }
                    }
                } else {
                    if (this.isPortraitMode) {
                        // The blur's crop goes with it, keeping both blur lists aligned.
                        CollectionsKt.removeLast(this.portraitBlurStrokes);
                        CollectionsKt.removeLast(this.portraitBlurBitmaps);
                    } else {
                        CollectionsKt.removeLast(this.landscapeBlurStrokes);
                        CollectionsKt.removeLast(this.landscapeBlurBitmaps);
                    }
                }
            } else {
                if (this.isPortraitMode) {
                    CollectionsKt.removeLast(this.portraitStrokes);
                } else {
                    CollectionsKt.removeLast(this.landscapeStrokes);
                }
            }
        } else {
            if (this.isPortraitMode) {
                CollectionsKt.removeLast(this.portraitRectangles);
            } else {
                CollectionsKt.removeLast(this.pathListForRectangleForLandscape);
            }
        }
        // Dropping the highest key keeps keys contiguous for the next put at size().
        this.drawStyleHistory.remove(this.drawStyleHistory.size() - 1);

    }

    /**
     * The gesture detector sees every event first. Actions other than down, up and move,
     * including cancel, are ignored, so only a real lift marks an arrow as released.
     */
    public final void onTouch(MotionEvent event) {
        this.getGestureDetector().onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // startDrawing opens the annotation before any move can extend it.
                this.startDrawing(event);
                break;
            case MotionEvent.ACTION_UP:
                this.arrowReleased = true;
                break;
            case MotionEvent.ACTION_MOVE:
                this.updateDrawing(event);
                break;
        }
    }

    /**
     * Measures the remapped landscape blur into measuredBounds and rawBounds; callers read them
     * straight after.
     */
    public final void updateLandscapeBlur(int blurId) {
        this.measureBlurBounds(this.landscapeBlurPaths.get(blurId));
    }

    /**
     * Portrait counterpart of updateLandscapeBlur; prepareDrawing and drawAnnotations read the
     * bounds straight after.
     */
    public final void updatePortraitBlur(int blurId) {
        this.measureBlurBounds(this.portraitBlurPaths.get(blurId));
    }

    /**
     * Measures the blur stroke at blurId in the current orientation and leaves its bounds for the
     * caller. Only the newest blur, and only while the blur tool is selected, is cropped again, so
     * a stroke being dragged follows the finger while older ones keep their crop; a null crop
     * keeps the previous bitmap.
     */
    public final void updateBlurBitmap(int blurId, int blurSize) {
        Path blurPath = (this.isPortraitMode ? this.portraitBlurStrokes : this.landscapeBlurStrokes).get(blurId);
        this.measureBlurBounds(blurPath);

        // Only the blur currently being drawn gets a fresh crop
        if (blurId == blurSize - 1 && this.drawStyle.getValue() == 1) {
            Bitmap croppedBitmap = this.cropMaskBitmap();
            if (croppedBitmap != null) {
                if (this.isPortraitMode) {
                    this.portraitBlurBitmaps.set(blurId, croppedBitmap);
                } else {
                    this.landscapeBlurBitmaps.set(blurId, croppedBitmap);
                }
            }
        }

    }

    public final void setGestureDetector(GestureDetectorCompat detector) {
        this.detector = detector;
    }

    /**
     * The view's tag must hold the style number as text: "3" selects rectangles, a non-number
     * fails in parseInt, and numbers outside 0 to 3 throw.
     */
    public final void setDrawStyleFromView(View view) {
        int drawStyleValue = Integer.parseInt(view.getTag().toString());
        switch (drawStyleValue) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.drawStyle.setValue(drawStyleValue);
                break;
            default:
                throw new RuntimeException("You are trying to set an invalid drawStyleValue : " + drawStyleValue);
        }

    }

    /**
     * Bounds in the path's own coordinates; drawAnnotations uses them as the source region in the
     * mask.
     */
    public final void measureRawBounds(Path path) {
        this.rawBounds.setEmpty();
        path.computeBounds(this.rawBounds, true);
    }

    /**
     * Moves image-pixel bounds into view coordinates, the reverse of measureBlurBounds. Example:
     * bounds (10, 20, 60, 80) with offsets (40, 100) become (50, 120, 100, 180).
     */
    public final void measureTranslatedBounds(Path path) {
        this.measuredBounds.setEmpty();
        path.computeBounds(this.measuredBounds, true);
        this.measuredBounds.left = this.measuredBounds.left + this.imageOffsetX;
        this.measuredBounds.right = this.measuredBounds.right + this.imageOffsetX;
        this.measuredBounds.top = this.measuredBounds.top + this.imageOffsetY;
        this.measuredBounds.bottom = this.measuredBounds.bottom + this.imageOffsetY;
    }

    public final TypedArray getStyleAttributes() {
        return this.styleAttributes;
    }

    /**
     * Must be set before initialize for colors, stroke widths and image attributes to apply.
     */
    public final void setStyleAttributes(TypedArray styleAttributes) {
        this.styleAttributes = styleAttributes;
    }

    /**
     * Checks measuredBounds against the mask size: false when the box starts right of or below the
     * mask, otherwise true after clipping its right and bottom edges. Example: a 1000x800 mask and
     * bounds left 900, right 1100 give right 1000 and true; left 1001 gives false. Negative left
     * or top edges pass unchanged.
     */
    public final boolean clampBoundsToImage() {
        boolean boundsWithinImage = true;

        if (this.maskBitmap.getWidth() < this.measuredBounds.left) {
            boundsWithinImage = false;
        } else if (this.maskBitmap.getHeight() < this.measuredBounds.top) {
            boundsWithinImage = false;
        } else {
            if (this.maskBitmap.getWidth() < this.measuredBounds.width() + this.measuredBounds.left) {
                this.measuredBounds.right = this.maskBitmap.getWidth();
            }

            if (this.maskBitmap.getHeight() < this.measuredBounds.height() + this.measuredBounds.top) {
                this.measuredBounds.bottom = this.maskBitmap.getHeight();
            }
        }

        return boundsWithinImage;
    }

    /**
     * portraitPaths feeds the portrait list and landscapePaths the landscape list. The initial copies let
     * setSmartMaskEnabled restore entries that removeTouchedAnnotation deleted. All lists share
     * the same Path objects.
     */
    public final void setInitialPaths(ArrayList portraitPaths, ArrayList landscapePaths) {
        this.initialLandscapePaths.clear();
        this.initialPortraitPaths.clear();
        this.initialPortraitPaths.addAll(portraitPaths);
        this.initialLandscapePaths.addAll(landscapePaths);

        this.pathListUsedForPortrait.clear();
        this.pathListUsedForLandscape.clear();
        this.pathListUsedForPortrait.addAll(portraitPaths);
        this.pathListUsedForLandscape.addAll(landscapePaths);

    }

    /**
     * A null crop adds the placeholder, so this list stays index-aligned with the blur paths.
     */
    public final void addMaskBitmap() {
        // cropMaskBitmap reads measuredBounds, so the matching blur path must be measured just
        // before; prepareDrawing does this with updatePortraitBlur or updateLandscapeBlur.
        Bitmap croppedBitmap = this.cropMaskBitmap();
        if (croppedBitmap != null) {
            if (this.isPortraitMode) {
                this.portraitMaskBitmaps.add(croppedBitmap);
            } else {
                this.landscapeMaskBitmaps.add(croppedBitmap);
            }
        } else {
            (this.isPortraitMode ? this.portraitMaskBitmaps : this.landscapeMaskBitmaps).add(this.placeholderBitmap);
        }

    }

    /**
     * Extends the annotation opened by the last startDrawing, chosen by the last history entry
     * rather than the current tool. A pen stroke gains a segment, a blur is replaced by a straight
     * line from the touch-down point, and a rectangle or arrow moves its second point. With an
     * empty history nothing happens.
     */
    public final void updateDrawing(MotionEvent event) {
        Integer lastStyle = this.drawStyleHistory.get(this.drawStyleHistory.size() - 1);
        ArrayList<ArrayList<AnnotationPoint>> pointLists;

        if (lastStyle == null || lastStyle != 3) {
            if (lastStyle != null && lastStyle == 2) {
                CollectionsKt.last(this.isPortraitMode ? this.portraitStrokes : this.landscapeStrokes).lineTo(event.getX(), event.getY());
                return;
            }
            if (lastStyle != null && lastStyle == 1) {
                // A blur stroke is a straight line from the touch-down point
                Path blurPath = CollectionsKt.last(this.isPortraitMode ? this.portraitBlurStrokes : this.landscapeBlurStrokes);
                Path line = new Path();
                line.reset();
                line.moveTo(this.touchDownX, this.touchDownY);
                line.lineTo(event.getX(), event.getY());
                // set replaces the contents in place, so the Path object in the list stays the
                // same one.
                blurPath.set(line);
                return;
            }
            if (lastStyle == null || lastStyle != 0) {
                return;
            }
            pointLists = this.isPortraitMode ? this.portraitArrowPoints : this.coordinatesListsForArrowForLandscape;
        } else {
            pointLists = this.isPortraitMode ? this.portraitRectangles : this.pathListForRectangleForLandscape;
        }
        ArrayList<AnnotationPoint> lastPoints = CollectionsKt.last(pointLists);
        // Point 0 stays at touch-down while point 1 follows the finger.
        lastPoints.get(1).setX(event.getX());
        lastPoints.get(1).setY(event.getY());
    }

    /**
     * Empties every annotation, remapped and bitmap list in both orientations and the history.
     * Smart-mask paths, the image, the orientation rects and the scales are kept, and
     * arrowReleased is set so no arrow counts as still being dragged.
     */
    public final void clearAll() {
        this.portraitStrokes.clear();
        this.portraitBlurStrokes.clear();
        this.portraitRectangles.clear();
        this.portraitArrowPaths.clear();
        this.portraitBlurBitmaps.clear();
        this.portraitArrowPoints.clear();
        this.portraitStrokesTransformed.clear();
        this.portraitBlurPaths.clear();
        this.portraitRectanglesTransformed.clear();
        this.portraitArrowTransformed.clear();
        this.portraitMaskBitmaps.clear();
        this.landscapeStrokes.clear();
        this.landscapeBlurStrokes.clear();
        this.landscapeArrowPaths.clear();
        this.pathListForRectangleForLandscape.clear();
        this.landscapeBlurBitmaps.clear();
        this.coordinatesListsForArrowForLandscape.clear();
        this.landscapeStrokesTransformed.clear();
        this.landscapeBlurPaths.clear();
        this.landscapeRectanglesTransformed.clear();
        this.landscapeArrowTransformed.clear();
        this.landscapeMaskBitmaps.clear();
        this.drawStyleHistory.clear();
        this.arrowReleased = true;
    }

    /**
     * Converts 16 density-independent pixels to pixels in int math, multiplying before dividing.
     * Example: densityDpi 420 gives 16*420/160 = 6720/160 = 42.
     */
    public final void updateTouchSlop(Context context) {
        this.touchSlop = 16 * context.getResources().getDisplayMetrics().densityDpi / 160;
    }

    /**
     * Records the touch-down point and opens a new annotation for the selected tool, then appends
     * the tool to drawStyleHistory so updateDrawing and the undo know which list it went into.
     */
    public final void startDrawing(MotionEvent event) {
        this.touchDownX = event.getX();
        this.touchDownY = event.getY();
        int drawStyle = this.drawStyle.getValue();
        switch (drawStyle) {
            case 0: {
                // Stays false until the finger lifts, so this arrow is drawn translucent.
                this.arrowReleased = false;
                // Both points start at the touch; updateDrawing moves the second.
                ArrayList<AnnotationPoint> arrowPoints = new ArrayList<>(4);
                arrowPoints.add(new AnnotationPoint(this.touchDownX, this.touchDownY));
                arrowPoints.add(new AnnotationPoint(this.touchDownX, this.touchDownY));
                if (this.isPortraitMode) {
                    this.portraitArrowPoints.add(arrowPoints);
                    // An empty path holds this arrow's slot until drawAnnotations stores the built
                    // one.
                    this.portraitArrowPaths.add(new Path());
                } else {
                    this.coordinatesListsForArrowForLandscape.add(arrowPoints);
                    this.landscapeArrowPaths.add(new Path());
                }
                break;
            }
            case 1: {
                Path blurPath = this.createPath();
                blurPath.moveTo(this.touchDownX, this.touchDownY);
                if (this.isPortraitMode) {
                    this.portraitBlurStrokes.add(blurPath);
                    // The placeholder holds this blur's slot in the bitmap list until
                    // updateBlurBitmap crops a real one.
                    this.portraitBlurBitmaps.add(this.placeholderBitmap);
                } else {
                    this.landscapeBlurStrokes.add(blurPath);
                    this.landscapeBlurBitmaps.add(this.placeholderBitmap);
                }
                break;
            }
            case 2: {
                Path strokePath = this.createPath();
                strokePath.moveTo(this.touchDownX, this.touchDownY);
                (this.isPortraitMode ? this.portraitStrokes : this.landscapeStrokes).add(strokePath);
                break;
            }
            case 3: {
                ArrayList<AnnotationPoint> rectanglePoints = new ArrayList<>(4);
                rectanglePoints.add(new AnnotationPoint(this.touchDownX, this.touchDownY));
                rectanglePoints.add(new AnnotationPoint(this.touchDownX, this.touchDownY));
                (this.isPortraitMode ? this.portraitRectangles : this.pathListForRectangleForLandscape).add(rectanglePoints);
                break;
            }
        }

        // Keyed by the current size, so keys run 0, 1, 2 in gesture order.
        this.drawStyleHistory.put(this.drawStyleHistory.size(), this.drawStyle.getValue());
    }

    /**
     * Enabling resets both working lists to the full initial sets, so regions removed by touch
     * come back, and rebuilds the current orientation's drawn list. Disabling only changes the
     * flag.
     */
    public final void setSmartMaskEnabled(boolean enable, DisplayMetrics displayMetrics) {
        this.smartMaskEnabled.setValue(enable);
        if (enable) {
            this.pathListUsedForPortrait.clear();
            this.pathListUsedForLandscape.clear();
            this.pathListUsedForPortrait.addAll(this.initialPortraitPaths);
            this.pathListUsedForLandscape.addAll(this.initialLandscapePaths);
            if (this.isPortraitMode) {
                this.updatePortraitSmartMask(displayMetrics);
            } else {
                this.updateLandscapeSmartMask(displayMetrics);
            }
        }

    }

    public final MutableLiveData<Integer> getDrawStyle() {
        return this.drawStyle;
    }

    public final Paint getPenPaint() {
        return this.penPaint;
    }

    public final Paint getRectanglePaint() {
        return this.rectanglePaint;
    }

    public final Paint getArrowPaint() {
        return this.arrowPaint;
    }

    // Builds the arrow outline: a shaft from the start point and a head at the end point,
    // with the corners found by intersecting lines at fixed angles to the arrow direction.
    public final Path createArrowPath(ArrayList<AnnotationPoint> points) {
        float startX = points.get(0).getX();
        float startY = points.get(0).getY();
        float endX = points.get(1).getX();
        float endY = points.get(1).getY();
        double deltaX = endX - startX;
        double angle = Math.atan((endY - startY) / deltaX);
        // Each corner is where a line through the start, at a small angle off the direction, meets
        // a line through the end at a larger angle; x = (startY - endY - m1*startX + m2*endX) /
        // (m2 - m1), with m1 the slope at the start and m2 at the end.
        double tanPlusMedium = Math.tan(this.arrowAngleMedium + angle);
        double tanMinusWide = Math.tan(angle - this.arrowAngleWide);
        double tanMinusMedium = Math.tan(angle - this.arrowAngleMedium);
        double tanPlusWide = Math.tan(this.arrowAngleWide + angle);
        double deltaY = startY - endY;
        double startXD = startX;
        double endXD = endX;
        double headDenominator = tanMinusWide - tanPlusMedium;
        float headCornerX = (float)((deltaY - tanPlusMedium * startXD + tanMinusWide * endXD) / headDenominator);
        double startYD = startY;
        double endYD = endY;
        double otherHeadDenominator = tanPlusWide - tanMinusMedium;
        double tanPlusSmall = Math.tan(angle + this.arrowAngleSmall);
        double tanMinusNarrow = Math.tan(angle - this.arrowAngleNarrow);
        double tanMinusSmall = Math.tan(angle - this.arrowAngleSmall);
        double tanPlusNarrow = Math.tan(angle + this.arrowAngleNarrow);
        double shaftDenominator = tanMinusNarrow - tanPlusSmall;
        double otherShaftDenominator = tanPlusNarrow - tanMinusSmall;
        Path arrowPath = this.createPath();
        // Example: start (0, 0) and end (100, 0) give angle 0; shaft corners near (83.9, -5.9) and
        // (83.9, 5.9) from 4 and 20 degrees, head corners near (80.4, -11.3) and (80.4, 11.3) from
        // 8 and 30 degrees, so the outline runs start, shaft, head, tip, head, shaft, start.
        arrowPath.moveTo(startX, startY);
        arrowPath.lineTo((float)((deltaY - tanMinusSmall * startXD + tanPlusNarrow * endXD) / otherShaftDenominator),
                (float)((startYD * tanPlusNarrow - endYD * tanMinusSmall + deltaX * tanMinusSmall * tanPlusNarrow) / otherShaftDenominator));
        arrowPath.lineTo((float)((deltaY - tanMinusMedium * startXD + tanPlusWide * endXD) / otherHeadDenominator),
                (float)((startYD * tanPlusWide - endYD * tanMinusMedium + tanMinusMedium * deltaX * tanPlusWide) / otherHeadDenominator));
        arrowPath.lineTo(endX, endY);
        arrowPath.lineTo(headCornerX, (float)((startYD * tanMinusWide - endYD * tanPlusMedium + tanPlusMedium * deltaX * tanMinusWide) / headDenominator));
        arrowPath.lineTo((float)((deltaY - tanPlusSmall * startXD + tanMinusNarrow * endXD) / shaftDenominator),
                (float)((startYD * tanMinusNarrow - endYD * tanPlusSmall + tanPlusSmall * deltaX * tanMinusNarrow) / shaftDenominator));
        arrowPath.lineTo(startX, startY);
        arrowPath.close();
        return arrowPath;
    }

    /**
     * Scales the image to the full display size, lets the caller draw onto a mutable copy, then
     * cuts an image-sized piece at the image offset clamped to zero; that piece must fit inside
     * the display-sized bitmap or createBitmap throws.
     */
    public final Bitmap captureEditedBitmap(DisplayMetrics displayMetrics, Function1<? super Canvas, ?> onDrawCallBack) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.imageBitmap, displayMetrics.widthPixels, displayMetrics.heightPixels, true);

        Bitmap editedBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);

        onDrawCallBack.invoke(new Canvas(editedBitmap));
        int left = (int)this.imageOffsetX > 0 ? (int)this.imageOffsetX : 0;
        int top = (int)this.imageOffsetY > 0 ? (int)this.imageOffsetY : 0;
        return Bitmap.createBitmap(editedBitmap, left, top, this.imageBitmap.getWidth(), this.imageBitmap.getHeight());
    }

    public final Bitmap getImageBitmap() {
        return this.imageBitmap;
    }

    /**
     * Uses density scaling instead of inSampleSize: inTargetDensity over inDensity is the scale
     * for the side that overflows most. Example: 4000x3000 into 1080x1920 overflows width by 3.7
     * and height by 1.56, so it decodes at 1080/4000, about 1080x810. An image that already fits
     * decodes unscaled.
     */
    public final BitmapFactory.Options computeSampleOptions(BitmapFactory.Options options, int containerWidth, int containerHeight) {
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        if (bitmapWidth > containerWidth || bitmapHeight > containerHeight) {
            options.inScaled = true;
            if ((double)bitmapHeight / containerHeight > (double)bitmapWidth / containerWidth) {
                if (containerHeight < bitmapHeight) {
                    options.inDensity = bitmapHeight;
                    options.inTargetDensity = containerHeight;
                } else {
                    options.inDensity = bitmapWidth;
                    options.inTargetDensity = containerWidth;
                }
            } else if (containerWidth < bitmapWidth) {
                options.inDensity = bitmapWidth;
                options.inTargetDensity = containerWidth;
            } else {
                options.inDensity = bitmapHeight;
                options.inTargetDensity = containerHeight;
            }
        } else {
            options.inScaled = false;
        }

        // Turns the bounds-only options from the first decode into options that decode pixels.
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Loads the image from backgroundImageUri when given and prepares it with rectangle width 10
     * and pen width 20, or calls bitmapFromUriError. If styleAttributes is set, it then applies
     * colors and styles and, when an image resource or image URI attribute exists, loads that
     * image and prepares again with the attribute widths; the resource takes precedence. The view
     * must be measured first.
     */
    public final void initialize(IZAImageAnnotation view, Uri backgroundImageUri, Function0<?> bitmapFromUriError) {
        if (backgroundImageUri != null) {
            this.loadBitmapFromUri(backgroundImageUri, view);
            if (this.imageBitmap == null) {
                bitmapFromUriError.invoke();
            } else {
                this.prepareDrawing(new float[]{10.0F, 20.0F}, view);
            }
        }

        TypedArray attributes = this.styleAttributes;
        if (attributes != null) {
            try {
                this.penPaint.setColor(attributes.getColor(StyleableResources.penColor, ContextCompat.getColor(view.getContext(), ColorIds.penColor)));
                Paint.Style style = Paint.Style.STROKE;
                this.penPaint.setStyle(style);
                this.rectanglePaint.setColor(attributes.getColor(StyleableResources.rectangleColor, ContextCompat.getColor(view.getContext(), ColorIds.rectangleColor)));
                this.rectanglePaint.setStyle(style);
                this.arrowPaint.setColor(attributes.getColor(StyleableResources.arrowColor, ContextCompat.getColor(view.getContext(), ColorIds.arrowColor)));
                this.arrowPaint.setStyle(Paint.Style.FILL);
                if (attributes.hasValue(StyleableResources.imageResource)) {
                    int resourceId = attributes.getResourceId(StyleableResources.imageResource, 0);
                    this.loadBitmapFromResource(resourceId, view);

                    this.prepareDrawing(new float[]{attributes.getFloat(StyleableResources.rectangleStrokeWidth, 10.0F), attributes.getFloat(StyleableResources.penStrokeWidth, 20.0F)}, view);
                } else if (attributes.hasValue(StyleableResources.imageUri)) {
                    Uri imageUri = Uri.parse(attributes.getString(StyleableResources.imageUri));
                    this.loadBitmapFromUri(imageUri, view);
                    this.prepareDrawing(new float[]{attributes.getFloat(StyleableResources.rectangleStrokeWidth, 10.0F), attributes.getFloat(StyleableResources.penStrokeWidth, 20.0F)}, view);
                }
            } catch (Exception e) {
                // Any attribute error is printed and logged, and the rest of the block is skipped.
                System.out.println("Error while inflating bitmap from TypedArray");
                String message = "AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(e);
                DebugLogger.debug(message);
            }
        }

    }

    /**
     * Unboxes the LiveData value, which starts true.
     */
    public final boolean isSmartMaskEnabled() {
        return this.smartMaskEnabled.getValue();
    }

    /** A copy of the path scaled with transformMatrix: the mask sources' display pixels become the image's. */
    private Path scaled(Path path) {
        Path scaled = new Path();
        path.transform(this.transformMatrix, scaled);
        return scaled;
    }

    /**
     * Rebuilds the landscape mask list from the landscape sources first, then the portrait
     * sources. A path is kept only when its bounds start inside the mask. Each source list's map
     * is rebuilt with it.
     */
    public final void updateLandscapeSmartMask(DisplayMetrics displayMetrics) {
        this.pathListSmartMaskLandscapeTransform.clear();
        this.portraitIndexMap.clear();
        this.landscapeIndexMap.clear();
        // Landscape sources were captured with the display in landscape, so display width maps to
        // image width. Example: a 1200x675 image on a 2400x1080 display gives scales 0.5 and
        // 0.625.
        float scaleX = (float)this.landscapeImageWidth / displayMetrics.widthPixels;
        float scaleY = (float)this.landscapeImageHeight / displayMetrics.heightPixels;

        this.transformMatrix.setScale(scaleX, scaleY);

        int pathCount = this.pathListUsedForLandscape.size();

        int pathIndex;
        for (pathIndex = 0; pathIndex < pathCount; ++pathIndex) {
            Path path = this.pathListUsedForLandscape.get(pathIndex);
            path = this.scaled(path);
            this.measurePathBounds(path);
            if (this.clampBoundsToImage()) {
                // The key is the position the path is about to take in the drawn list.
                this.landscapeIndexMap.put(this.pathListSmartMaskLandscapeTransform.size(), pathIndex);
                this.pathListSmartMaskLandscapeTransform.add(path);
            }
        }

        // Portrait sources were captured with the display sides swapped, so the divisors swap too:
        // the same example gives 1200/1080 and 675/2400.
        scaleX = (float)this.landscapeImageWidth / displayMetrics.heightPixels;
        scaleY = (float)this.landscapeImageHeight / displayMetrics.widthPixels;

        transformMatrix.setScale(scaleX, scaleY);
        pathCount = this.pathListUsedForPortrait.size();

        pathIndex = 0;
        while (pathIndex < pathCount) {
            Path path = this.pathListUsedForPortrait.get(pathIndex);
            path = this.scaled(path);
            this.measurePathBounds(path);
            if (this.clampBoundsToImage()) {
                this.portraitIndexMap.put(this.pathListSmartMaskLandscapeTransform.size(), pathIndex);
                this.pathListSmartMaskLandscapeTransform.add(path);
            }

            ++pathIndex;
        }

    }

    /**
     * Mirror of updateLandscapeSmartMask: portrait sources first at image size over display size,
     * then landscape sources with the display sides swapped. Both maps are cleared here too, so
     * they always describe the list rebuilt last.
     */
    public final void updatePortraitSmartMask(DisplayMetrics displayMetrics) {
        this.pathListSmartMaskPortraitTransform.clear();
        this.portraitIndexMap.clear();
        this.landscapeIndexMap.clear();
        float scaleX = (float)this.portraitImageWidth / displayMetrics.widthPixels;
        float scaleY = (float)this.portraitImageHeight / displayMetrics.heightPixels;

        this.transformMatrix.setScale(scaleX, scaleY);

        int pathCount = this.pathListUsedForPortrait.size();

        int pathIndex;
        for (pathIndex = 0; pathIndex < pathCount; ++pathIndex) {
            Path path = this.pathListUsedForPortrait.get(pathIndex);
            path = this.scaled(path);

            this.measurePathBounds(path);
            if (this.clampBoundsToImage()) {
                this.portraitIndexMap.put(this.pathListSmartMaskPortraitTransform.size(), pathIndex);

                this.pathListSmartMaskPortraitTransform.add(path);
            }
        }

        scaleX = (float)this.portraitImageWidth / displayMetrics.heightPixels;
        scaleY = (float)this.portraitImageHeight / displayMetrics.widthPixels;

        transformMatrix.setScale(scaleX, scaleY);

        pathCount = this.pathListUsedForLandscape.size();

        for (pathIndex = 0; pathIndex < pathCount; ++pathIndex) {
            Path path = this.pathListUsedForLandscape.get(pathIndex);
            path = this.scaled(path);

            this.measurePathBounds(path);
            if (this.clampBoundsToImage()) {
                this.landscapeIndexMap.put(this.pathListSmartMaskPortraitTransform.size(), pathIndex);

                this.pathListSmartMaskPortraitTransform.add(path);
            }
        }

    }

    /**
     * Starts with no image, the pen tool selected, smart masks on, and initialOrientation at -1
     * until the first prepareDrawing.
     */
    public IZAImageAnnotationViewModel(BitmapProcessor bitmapProcessor) {
        super();
        this.bitmapProcessor = bitmapProcessor;
        this.initialOrientation = -1;
        this.transformMatrix = new Matrix();
        // Starts at -1 on each side; decodeFileDescriptor writes the image padding into it.
        this.outPadding = new Rect(-1, -1, -1, -1);
        this.initialPortraitPaths = new ArrayList<>();
        this.initialLandscapePaths = new ArrayList<>();
        this.pathListUsedForPortrait = new ArrayList<>();
        this.pathListUsedForLandscape = new ArrayList<>();
        this.smartMaskEnabled = new MutableLiveData<>(Boolean.TRUE);
        this.portraitRect = new RectF();
        this.landscapeRect = new RectF();
        this.portraitBlurBitmaps = new ArrayList<>(2);
        this.portraitMaskBitmaps = new ArrayList<>();
        this.landscapeBlurBitmaps = new ArrayList<>(2);
        this.landscapeMaskBitmaps = new ArrayList<>();
        this.portraitStrokes = new ArrayList<>(2);
        this.portraitBlurStrokes = new ArrayList<>(2);
        this.portraitArrowPaths = new ArrayList<>(2);
        this.portraitRectangles = new ArrayList<>(2);
        this.portraitArrowPoints = new ArrayList<>(2);
        this.portraitStrokesTransformed = new ArrayList<>();
        this.portraitBlurPaths = new ArrayList<>();
        this.pathListSmartMaskPortraitTransform = new ArrayList<>();
        this.pathListSmartMaskLandscapeTransform = new ArrayList<>();
        this.portraitArrowTransformed = new ArrayList<>();
        this.portraitRectanglesTransformed = new ArrayList<>();
        this.landscapeStrokesTransformed = new ArrayList<>();
        this.landscapeBlurPaths = new ArrayList<>();
        this.landscapeArrowTransformed = new ArrayList<>();
        this.landscapeRectanglesTransformed = new ArrayList<>();
        this.landscapeStrokes = new ArrayList<>(2);
        this.landscapeBlurStrokes = new ArrayList<>(2);
        this.landscapeArrowPaths = new ArrayList<>(2);
        this.pathListForRectangleForLandscape = new ArrayList<>(2);
        this.coordinatesListsForArrowForLandscape = new ArrayList<>(2);
        this.measuredBounds = new RectF();
        this.rawBounds = new RectF();
        // Arrow angles in radians: 30, 20, 4 and 8 degrees
        this.arrowAngleWide = 0.5235987755982988;
        this.arrowAngleNarrow = 0.3490658503988659;
        this.arrowAngleSmall = 0.06981317007977318;
        this.arrowAngleMedium = 0.13962634015954636;
        this.drawStyleHistory = new HashMap<>();
        this.penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.drawStyle = new MutableLiveData<>(Integer.valueOf(2));
        this.portraitIndexMap = new HashMap<>();
        this.landscapeIndexMap = new HashMap<>();
    }
}

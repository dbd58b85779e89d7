/*
 * Provides a custom View that draws annotations over an image and edits them. Nearly all state,
 * drawing and touch handling live in an IZAImageAnnotationViewModel fetched from the hosting
 * AppCompatActivity. The view forwards draw, layout and touch calls to that view model and calls
 * invalidate after each change. A confirmed single tap removes the annotation under the finger.
 * The display metrics read in init are passed to masking, capture and tap removal.
 */
package com.zoho.apptics.feedback.annotation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.ViewModelProvider
import app.annotation.BitmapProvider
import app.annotation.ViewModelFactory
import app.debuglog.DebugLogger
import app.feedback.StyleableIds

/**
 * The context must be an AppCompatActivity, because init casts it to obtain the view model and the
 * display metrics.
 */
internal class IZAImageAnnotation(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    var viewModel: IZAImageAnnotationViewModel
    val displayMetrics = DisplayMetrics()

    var imageUri : Uri? = null

    /**
     * Passed to the view model on every layout and draw; the default does nothing.
     */
    var bitmapFromUriError: () -> Unit = {}


    init {
        val bitmapProvider = BitmapProvider()
        val viewModelFactory = ViewModelFactory(bitmapProvider)
        // ViewModelProvider returns the activity's existing instance if one exists, so annotation
        // state lives as long as the activity's ViewModel store rather than this view.
        viewModel = ViewModelProvider(context as AppCompatActivity, viewModelFactory).get(IZAImageAnnotationViewModel::class.java)
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        viewModel.gestureDetector = GestureDetectorCompat(context, TapGestureListener())
        viewModel.updateTouchSlop(context)

        // The TypedArray is kept on the view model until onLayout has called initialize, and it is
        // recycled there.
        viewModel.styleAttributes = context.theme.obtainStyledAttributes(
            attributeSet,
            StyleableIds.imageAnnotationAttrs,0,0
        )
    }



    fun clearAnnotations() {
        viewModel.clearAll()
        invalidate()
    }

    fun refreshWithMetrics(isSmartAreaMask: Boolean) {
        viewModel.setSmartMaskEnabled(isSmartAreaMask, displayMetrics)
    }

    fun getBitmapOfZAImageAnnotation(): Bitmap {
        // The view model supplies a canvas and this view draws itself onto it.
        return viewModel.captureEditedBitmap(displayMetrics) { draw(it) }
    }

    override fun onDraw(canvas: Canvas) {
        viewModel.drawAnnotations(canvas, bitmapFromUriError)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewModel.initialize(this, imageUri, bitmapFromUriError)
        // onLayout can run more than once, and a second recycle of the same TypedArray throws, so
        // the exception is caught and logged.
        try {
            viewModel.styleAttributes?.recycle()
        } catch (e: Exception) {
            DebugLogger.instance.debug("AppticsFeedback:\n ${e.stackTraceToString()}", null)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        viewModel.onTouch(event)
        invalidate()
        // Returning true consumes every event, so the view keeps receiving the later events of the
        // same gesture.
        return true
    }

    fun setArrowPaintProperties(color: Int) {
        val paint = viewModel.arrowPaint
        paint.color = color
        // Arrows are filled, while rectangles and pen strokes use STROKE style.
        paint.style = Paint.Style.FILL
    }

    fun setRectanglePaintProperties(color: Int) {
        val paint = viewModel.rectanglePaint
        paint.color = color
        paint.style = Paint.Style.STROKE
    }

    fun setScribblePaintProperties(color: Int) {
        val paint = viewModel.penPaint
        paint.color = color
        paint.style = Paint.Style.STROKE
    }

    private inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Fires only once the tap is known not to be part of a double tap.
         */
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            viewModel.removeTouchedAnnotation(event, displayMetrics)
            invalidate()
            return true
        }

    }

}

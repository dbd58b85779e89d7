package com.zoho.apptics.feedback.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screenshot annotator: the IZAImageAnnotation view over the image, its tools, and the edited image handed
 * back or on to IZAFeedbackActivity.
 */
public final class IZAImageAnnotationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new kotlin.NotImplementedError("An operation is not implemented: #4");
    }
}

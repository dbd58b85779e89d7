/*
 * Applies the configured locale twice, wrapping the base context and overriding the configuration,
 * and sets the configured theme before super.onCreate so the window and views pick it up. The
 * annotation view's view model is the hub: tool clicks set its draw style, a LiveData observer
 * marks the matching tool selected, and the smart-mask switch refreshes the view. Done renders the
 * view to a bitmap, writes it and routes the result by attachmentPosition.
 */
package com.zoho.apptics.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zoho.apptics.core.AppticsCore;
import com.zoho.apptics.core.LocaleHelper;
import com.zoho.apptics.feedback.annotation.IZAImageAnnotation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import app.debuglog.DebugLogger;
import app.feedback.FeedbackManager;
import app.feedback.LayoutIds;
import app.feedback.StringIds;
import app.feedback.ViewIds;

import kotlin.ExceptionsKt;
import kotlin.Unit;

import theming.ThemeHelper;

/**
 * The screenshot annotator: the IZAImageAnnotation view over the image of the data Uri, the four tools (view tags
 * 0 arrow, 1 blur, 2 pen, 3 rectangle), the smart-mask toggle, clear and done. Done writes the edited image as a
 * PNG. Started for result (request 501, attachmentPosition >= 0) it writes over the incoming file and returns it;
 * started with attachmentPosition -1 (the bug report) it writes cacheDir/fileName and opens IZAFeedbackActivity
 * with it.
 */
public final class IZAImageAnnotationActivity extends AppCompatActivity {
    private IZAImageAnnotation annotationView;
    private View[] tools;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        Locale appLocale = AppticsCore.config.getLocale();
        if (appLocale != null) {
            // Only when a locale is configured; otherwise the incoming configuration keeps the
            // system locale.
            overrideConfiguration.locale = appLocale;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.INSTANCE.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppticsCore.Config config = AppticsCore.config;
        if (config.getThemeResId() != 0) {
            setTheme(config.getThemeResId());
            if (config.isDynamicColorEnabled()) {
                // Dynamic colours only apply over a configured theme; with themeResId 0 the flag
                // is ignored.
                ThemeHelper.applyDynamicColors(this);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.imageAnnotationActivity);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        ((TextView) findViewById(ViewIds.toolbar_title)).setText(StringIds.annotationTitle);
        findViewById(ViewIds.toolbar_back_action).setOnClickListener(v -> finish());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The view model reads the Uri on the first layout, so it is set before that.
        annotationView = findViewById(ViewIds.imageAnnotation);
        annotationView.setImageUri(getIntent().getData());
        // The bug report's screenshot (position -1) comes with the text fields captureScreenshot found for the mask.
        if (savedInstanceState == null && getIntent().getIntExtra("attachmentPosition", -1) == -1) {
            // Only on first creation; when the activity is recreated with saved state the mask
            // paths are not applied again here.
            annotationView.getViewModel().setInitialPaths(FeedbackManager.INSTANCE.getPortraitMaskPaths(),
                    FeedbackManager.INSTANCE.getLandscapeMaskPaths());
        }
        annotationView.setBitmapFromUriError(() -> {
            // The error callback may fire after the activity is already finishing; the check
            // avoids a second toast and finish.
            if (!isFinishing()) {
                Toast.makeText(this, StringIds.apptics_invalid_file, Toast.LENGTH_LONG).show();
                finish();
            }
            // The callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        tools = new View[]{findViewById(ViewIds.annotationArrow), findViewById(ViewIds.annotationBlur),
                findViewById(ViewIds.annotationPen), findViewById(ViewIds.annotationRectangle)};
        for (View tool : tools) {
            tool.setOnClickListener(v -> annotationView.getViewModel().setDrawStyleFromView(v));
        }
        annotationView.getViewModel().getDrawStyle().observe(this, drawStyle -> {
            for (View tool : tools) {
                // Matches by text: drawStyle 2 selects the tool tagged "2", the pen, and deselects
                // the other three.
                tool.setSelected(tool.getTag().toString().equals(String.valueOf(drawStyle)));
            }
        });

        CompoundButton smartMask = findViewById(ViewIds.annotationSmartMask);
        smartMask.setChecked(annotationView.getViewModel().isSmartMaskEnabled());
        smartMask.setOnCheckedChangeListener((button, checked) -> {
            // invalidate follows so the view draws again after the refresh.
            annotationView.refreshWithMetrics(checked);
            annotationView.invalidate();
        });
        findViewById(ViewIds.annotationClear).setOnClickListener(v -> annotationView.clearAnnotations());
        findViewById(ViewIds.annotationDone).setOnClickListener(v -> onDoneClicked());
    }

    private void onDoneClicked() {
        Intent intent = getIntent();
        int attachmentPosition = intent.getIntExtra("attachmentPosition", -1);
        // Position -1 writes a new file in cacheDir named by fileName; otherwise the file at the
        // incoming Uri's path is overwritten in place.
        File file = attachmentPosition == -1
                ? new File(getCacheDir(), intent.getStringExtra("fileName"))
                : new File(intent.getData().getPath());
        Bitmap bitmap = annotationView.getBitmapOfZAImageAnnotation();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            DebugLogger.error("AppticsFeedback:\n " + ExceptionsKt.stackTraceToString(e));
            Toast.makeText(this, StringIds.apptics_something_went_wrong, Toast.LENGTH_LONG).show();
            // Returns without finishing, so the user stays on the screen with the annotations and
            // can tap done again.
            return;
        }
        // attachmentPosition, fileName and the bug report's previousScreenName, orientation, source and type go on
        // as they came.
        Intent result = new Intent().putExtras(intent).setData(Uri.fromFile(file)).putExtra("fileSize", file.length());
        if (attachmentPosition == -1) {
            startActivity(result.setClass(this, IZAFeedbackActivity.class));
        } else {
            // The caller that started this for result gets the overwritten file back with
            // RESULT_OK.
            setResult(RESULT_OK, result);
        }
        finish();
    }
}

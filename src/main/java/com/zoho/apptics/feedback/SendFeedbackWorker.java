/*
 * WorkManager coroutine worker that uploads one stored feedback entry. It reads the feedback row
 * id from its input data and hands it to the repository's performSyncById, returning that call's
 * suspending result as the work outcome.
 */
package com.zoho.apptics.feedback;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import oblalin.OblaLinHandler;

import app.feedback.FeedbackManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.coroutines.Continuation;

public final class SendFeedbackWorker extends CoroutineWorker {
    private final Context appContext;
    private final WorkerParameters params;
    private final Lazy feedbackModuleHolder;

    private final OblaLinHandler getFeedbackModule() {
        return (OblaLinHandler) feedbackModuleHolder.getValue();
    }

    @Override
    public Object doWork(Continuation continuation) {
        // A missing key yields -1, which is passed on unchanged, so performSyncById receives -1
        // for work enqueued without an id.
        int feedbackRowId = params.getInputData().getInt(FeedbackManager.INSTANCE.getFeedbackRowIdKey(), -1);
        return getFeedbackModule().performSyncById(feedbackRowId, continuation);
    }

    public SendFeedbackWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.appContext = context;
        this.params = workerParameters;
        // Runs before the lazy holder exists, so the repository has a context before any sync can
        // start.
        FeedbackManager.INSTANCE.getFeedbackRepository().ensureInitialized(context);
        // Defers the repository lookup until doWork first calls getFeedbackModule.
        this.feedbackModuleHolder = LazyKt.lazy(FeedbackModuleProvider.INSTANCE);
    }
}

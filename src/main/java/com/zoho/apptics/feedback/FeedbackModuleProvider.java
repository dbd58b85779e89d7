/*
 * Zero-argument Kotlin function object that returns the feedback repository from FeedbackManager
 * when invoked; SendFeedbackWorker passes it to lazy so the lookup waits until first use.
 */
package com.zoho.apptics.feedback;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import oblalin.OblaLinHandler;

import app.feedback.FeedbackManager;

final class FeedbackModuleProvider extends Lambda implements Function0 {
    public static final FeedbackModuleProvider INSTANCE = new FeedbackModuleProvider();

    FeedbackModuleProvider() {
        super(0);
    }

    @Override
    public final OblaLinHandler invoke() {
        return FeedbackManager.INSTANCE.getFeedbackRepository();
    }
}

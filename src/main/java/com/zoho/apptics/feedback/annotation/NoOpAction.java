/*
 * Zero-argument Kotlin function that does nothing and returns Unit, for use where a no-op callback
 * is required; a single shared instance avoids creating new lambdas.
 */
package com.zoho.apptics.feedback.annotation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}

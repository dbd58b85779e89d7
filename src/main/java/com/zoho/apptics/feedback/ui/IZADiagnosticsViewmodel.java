package com.zoho.apptics.feedback.ui;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import app.feedback.FeedbackLogStore;
import app.items.FeedbackInfoItem;

public final class IZADiagnosticsViewmodel extends ViewModel {
    private final ArrayList<FeedbackInfoItem> items = new ArrayList<>();

    /**
     * Returns the live list, which changes on every loadDiagnostics call.
     */
    public final ArrayList<FeedbackInfoItem> getItems() {
        return items;
    }

    /**
     * Replaces the list contents on each call: log items when isLogs is true, otherwise
     * diagnostics items.
     */
    public final void loadDiagnostics(boolean isLogs) {
        items.clear();
        if (isLogs) {
            items.addAll(FeedbackLogStore.instance.getLogItems());
        } else {
            items.addAll(FeedbackLogStore.instance.getDiagnosticsItems());
        }
    }
}

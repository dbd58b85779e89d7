package app.feedback;

import app.items.FeedbackInfoItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

/**
 * Receives file lines one at a time through invoke and appends each to the shared list as a non-heading
 * item.
 */
final class LogLineCollector extends Lambda implements Function1 {
    final ArrayList items;

    LogLineCollector(ArrayList items) {
        super(1);
        this.items = items;
    }

    public final void addLine(String line) {
        this.items.add(new FeedbackInfoItem(line, false));
    }

    @Override
    public Object invoke(Object line) {
        addLine((String) line);
        return Unit.INSTANCE;
    }
}

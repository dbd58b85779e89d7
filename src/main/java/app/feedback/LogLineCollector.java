package app.feedback;

import app.items.FeedbackInfoItem;

import gm.l_2;

import hm.k_2;

import java.util.ArrayList;

/**
 * Receives file lines one at a time through c and appends each to the shared list as a non-heading
 * item.
 */
final class LogLineCollector extends k_2 implements l_2 {
    final ArrayList items;

    LogLineCollector(ArrayList arrayList) {
        super(1);
        this.items = arrayList;
    }

    public final void addLine(String line) {
        this.items.add(new FeedbackInfoItem(line, false));
    }

    @Override
    public Object c(Object obj) {
        addLine((String) obj);
        return tl.x_2.a;
    }
}

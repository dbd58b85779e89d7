/*
 * Immutable pair of a row's text and its heading flag; nothing checks the text, so it may be null.
 */
package app.items;

/**
 * One row of the logs or diagnostics: a heading, or a line under it.
 */
public final class FeedbackInfoItem {
    private final String text;
    private final boolean header;

    public FeedbackInfoItem(String text, boolean header) {
        this.text = text;
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public boolean isHeader() {
        return header;
    }
}

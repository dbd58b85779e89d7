/*
 * Provides a static hook whose body is empty, so calling it has no effect.
 */
package app.feedback;

public abstract class PlaceholderCallbacks {
    public static void onPlaceholder() {
    }
}

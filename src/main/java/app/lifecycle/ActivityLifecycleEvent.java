/*
 * Names the two foreground transitions that listeners receive.
 */
package app.lifecycle;

/**
 * What core.CoreManager reports: ON_START when the app comes to the foreground, ON_STOP when it goes to the
 * background.
 */
public enum ActivityLifecycleEvent {
    ON_START,
    ON_STOP
}

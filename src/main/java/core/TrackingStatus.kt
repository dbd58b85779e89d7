/*
 * Each consent level carries its stored number. TrackingStatusManager saves that number and maps
 * it back to the constant, so the numbers must stay unique and unchanged for saved choices to read
 * back.
 */
package core

/**
 * The user's consent: what the SDK may track, and whether personal data (the user id) may go with it.
 * [value] is the number the React Native bridge exchanges with JavaScript (getTrackingStatus /
 * setTrackingStatus): 0 nothing, 1 usage and crashes with the user id, 2 usage and crashes without it,
 * 3 only usage with the user id, 4 only usage without it, 5 only crashes with the user id, 6 only crashes
 * without it.
 */
enum class TrackingStatus(val value: Int) {
    NO_TRACKING(0),
    USAGE_AND_CRASH_TRACKING_WITH_PII(1),
    USAGE_AND_CRASH_TRACKING_WITHOUT_PII(2),
    ONLY_USAGE_TRACKING_WITH_PII(3),
    ONLY_USAGE_TRACKING_WITHOUT_PII(4),
    ONLY_CRASH_TRACKING_WITH_PII(5),
    ONLY_CRASH_TRACKING_WITHOUT_PII(6)
}

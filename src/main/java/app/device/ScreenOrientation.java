/*
 * Maps the platform's display rotation constants to enum values, each carrying its int.
 */
package app.device;

/**
 * The display's rotation (android.view.Surface.ROTATION_0 ... ROTATION_270).
 */
public enum ScreenOrientation {
    ROTATION_0(0),
    ROTATION_90(1),
    ROTATION_180(2),
    ROTATION_270(3);

    private final int rotation;

    ScreenOrientation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Searches the four values in order; any int that matches none, such as 4 or -1, gives
     * ROTATION_0 instead of failing.
     */
    public static ScreenOrientation fromRotation(int rotation) {
        for (ScreenOrientation orientation : values()) {
            if (orientation.rotation == rotation) {
                return orientation;
            }
        }
        return ROTATION_0;
    }
}

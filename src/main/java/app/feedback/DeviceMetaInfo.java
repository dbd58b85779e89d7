/*
 * Immutable value holder for a device snapshot: orientation, network and battery numbers, two
 * string details and a session start time. It supplies field-wise equals, hashCode and toString so
 * snapshots can be compared or used as map keys.
 */
package app.feedback;

import app.device.ScreenOrientation;

import java.util.Objects;

/**
 * All six fields are final and are set only by the constructor, so an instance never changes after
 * it is built.
 */
public final class DeviceMetaInfo {
    private final int batteryLevel;
    private final String edgeStatus;
    private final int networkStatus;
    private final ScreenOrientation orientation;
    private final long sessionStartTime;
    private final String totalRam;

    /**
     * Stores each argument exactly as given, with no range checks or copying.
     */
    public DeviceMetaInfo(ScreenOrientation orientation, int networkStatus, int batteryLevel, String edgeStatus, String totalRam, long sessionStartTime) {
        this.orientation = orientation;
        this.networkStatus = networkStatus;
        this.batteryLevel = batteryLevel;
        this.edgeStatus = edgeStatus;
        this.totalRam = totalRam;
        this.sessionStartTime = sessionStartTime;
    }

    /**
     * Two snapshots are equal only when all six fields match, checked from cheapest to costliest.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceMetaInfo)) {
            return false;
        }
        DeviceMetaInfo other = (DeviceMetaInfo) obj;
        // Orientation is compared with !=, which is reference identity.
        if (this.orientation != other.orientation) {
            return false;
        }
        if (this.networkStatus != other.networkStatus) {
            return false;
        }
        if (this.batteryLevel != other.batteryLevel) {
            return false;
        }
        // Objects.equals treats two null strings as equal, so a pair of snapshots with missing
        // edgeStatus can still match.
        if (!Objects.equals(this.edgeStatus, other.edgeStatus)) {
            return false;
        }
        return Objects.equals(this.totalRam, other.totalRam) && this.sessionStartTime == other.sessionStartTime;
    }

    public final int getBatteryLevel() {
        return this.batteryLevel;
    }

    public final String getEdgeStatus() {
        return this.edgeStatus;
    }

    public final int getNetworkStatus() {
        return this.networkStatus;
    }

    public final ScreenOrientation getOrientation() {
        return this.orientation;
    }

    public final long getSessionStartTime() {
        return this.sessionStartTime;
    }

    public final String getTotalRam() {
        return this.totalRam;
    }

    /**
     * Uses the usual multiply-by-31 chain over the same six fields that equals compares, keeping
     * equal objects at equal hashes.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running total by 31 and adds the next field hash; with
        // networkStatus 1 and batteryLevel 50, for example, those two add 1*31^4 and 50*31^3
        // before the remaining terms.
        return (((((((((this.orientation.hashCode() * 31) + this.networkStatus) * 31) + this.batteryLevel) * 31) + this.edgeStatus.hashCode()) * 31) + this.totalRam.hashCode()) * 31) + Long.hashCode(this.sessionStartTime);
    }

    @Override
    public String toString() {
        // The printed label begins with IZADeviceMetaInfo, not the class name, so log searches
        // must use that text.
        return "IZADeviceMetaInfo(orientation=" + this.orientation + ", networkStatus=" + this.networkStatus + ", batteryLevel=" + this.batteryLevel + ", edgeStatus=" + this.edgeStatus + ", totalRam=" + this.totalRam + ", sessionStartTime=" + this.sessionStartTime + ")";
    }
}

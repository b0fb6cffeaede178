/*
 * Holds a value snapshot of the active network: whether it is connected, its ConnectivityManager
 * type and its APN. equals and hashCode cover all three fields, so two snapshots compare equal
 * exactly when nothing the listener cares about has changed.
 */
package com.tencent.base.os.info;

/**
 * An immutable snapshot of the active network.
 */
public final class NetworkState {

    private final boolean available;
    private final int type;
    private final String apnName;

    /**
     * @param type a ConnectivityManager.TYPE_* value, -1 for no network
     * @param apnName the lower-case APN name on mobile networks, else AccessPoint.NONE's name
     */
    public NetworkState(boolean available, int type, String apnName) {
        this.available = available;
        this.type = type;
        this.apnName = apnName;
    }

    /** True when a network is connected. */
    public boolean isAvailable() {
        return available;
    }

    public int getType() {
        return type;
    }

    public String getApnName() {
        return apnName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState s = (NetworkState) o;
        // The APN name is compared by value, with null equal only to null.
        return available == s.available && type == s.type
                && (apnName == null ? s.apnName == null : apnName.equals(s.apnName));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal states hash alike; for
        // example, available with type 1 and a null APN gives 1 + 31 = 32.
        return (available ? 1 : 0) + 31 * type + 961 * (apnName == null ? 0 : apnName.hashCode());
    }

    @Override
    public String toString() {
        return "NetworkState[available=" + available + ", type=" + type + ", apn=" + apnName + "]";
    }
}

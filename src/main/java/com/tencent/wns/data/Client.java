/*
 * Identifies the host application to the service through an app id, release number, version, build
 * and QUA strings, and a sync app id. A Client can travel as an Android Parcelable or as a
 * semicolon-separated string, with toString and fromString forming a round trip. Equality and
 * hashing use appId only.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.data.Convert;

public final class Client implements Parcelable {
    private int appId = 0;
    private int release = 0;
    private String version = "N/A";
    private String build = "N/A";
    private String QUA = "N/A";
    /**
     * Keeps 0 on a copy built from a parcel, because readFromParcel and writeToParcel do not carry
     * it; only the string form preserves it.
     */
    private int syncAppId = 0;

    public Client() {
    };

    public Client(int appId, int release, String version, String build, String qua, int syncAppId) {
        this.appId = appId;
        this.release = release;
        this.version = version;
        this.build = build;
        this.QUA = qua;
        this.syncAppId = syncAppId;
    }

    public Client(String savedInstance) {
        fromString(savedInstance);
    }

    /**
     * Must match writeToParcel field for field, since a Parcel is read positionally.
     */
    public void readFromParcel(Parcel in) {
        setAppId(in.readInt());
        setRelease(in.readInt());
        setVersion(in.readString());
        setBuild(in.readString());
        setQUA(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getAppId());
        dest.writeInt(getRelease());
        dest.writeString(getVersion());
        dest.writeString(getBuild());
        dest.writeString(getQUA());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins all six fields, each followed by a semicolon. For example, appId 1, release 2, version
     * "1.0", build "100", QUA "q" and syncAppId 3 give "1;2;1.0;100;q;3;".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(appId).append(";").append(release).append(";").append(version).append(";").append(build).append(";").append(QUA).append(";")
                .append(syncAppId).append(";");

        return builder.toString();
    }

    /**
     * String.split drops the trailing empty piece, so "1;2;1.0;100;q;3;" yields exactly six
     * values. Fewer than six fields throws ArrayIndexOutOfBoundsException. A semicolon inside
     * version, build or QUA shifts every later field. The numeric fields pass through
     * Convert.strToInt with 0 as its second argument.
     */
    public void fromString(String savedInstance) {
        String[] values = savedInstance.split(";");
        setAppId(Convert.strToInt(values[0], 0));
        setRelease(Convert.strToInt(values[1], 0));
        setVersion(values[2]);
        setBuild(values[3]);
        setQUA(values[4]);
        setSyncAppId(Convert.strToInt(values[5], 0));
    }

    /**
     * Two clients are equal when appId matches. hashCode returns appId itself, which keeps the two
     * consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Client other = (Client) obj;
        if (appId != other.appId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getQUA() {
        return QUA;
    }

    public void setQUA(String qua) {
        this.QUA = qua;
    }

    public int getSyncAppId() {
        return syncAppId;
    }

    public void setSyncAppId(int appId) {
        this.syncAppId = appId;
    }

    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {

        @Override
        public Client createFromParcel(Parcel in) {
            Client obj = new Client();
            obj.readFromParcel(in);
            return obj;
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}

/*
 * Holds one account's B2 ticket (uin, B2, its GT key, uid, an A2 hash and a version) and carries
 * it across processes as a Parcelable. writeToParcel and readFromParcel use the same field order.
 * CREATOR rebuilds a ticket by filling an empty instance through readFromParcel.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.DataUtils;

/**
 * B2 票据: 由 wns.login 下发, GTKEY_B2 是业务包的加密密钥
 */
public final class B2Ticket implements Parcelable {
    private long uin;
    private byte[] b2;
    private byte[] b2Gt;
    private byte[] uid;
    private int a2Hash;
    private int version;

    public B2Ticket() {
    }

    /**
     * a2Hash and version are not set here and stay 0 until their setters or readFromParcel assign
     * them.
     */
    public B2Ticket(long uin, byte[] b2, byte[] b2Gt, byte[] uid) {
        setUin(uin);
        setB2(b2);
        setB2Gt(b2Gt);
        setUid(uid);
    }

    /**
     * Reads in exactly the order writeToParcel writes: uin, b2, b2Gt, uid, a2Hash, version. Adding
     * or reordering a field means changing both methods together, or every later field is read
     * from the wrong position.
     */
    public void readFromParcel(Parcel parcel) {
        setUin(parcel.readLong());
        setB2(DataUtils.readParcelBytes(parcel));
        setB2Gt(DataUtils.readParcelBytes(parcel));
        setUid(DataUtils.readParcelBytes(parcel));
        setA2Hash(parcel.readInt());
        setVersion(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uin);
        DataUtils.writeParcelBytes(dest, b2);
        DataUtils.writeParcelBytes(dest, b2Gt);
        DataUtils.writeParcelBytes(dest, uid);
        dest.writeInt(a2Hash);
        dest.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public byte[] getB2() {
        return b2;
    }

    public void setB2(byte[] b2) {
        this.b2 = b2;
    }

    public byte[] getB2Gt() {
        return b2Gt;
    }

    public void setB2Gt(byte[] b2Gt) {
        this.b2Gt = b2Gt;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public int getA2Hash() {
        return a2Hash;
    }

    public void setA2Hash(int a2Hash) {
        this.a2Hash = a2Hash;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static final Parcelable.Creator<B2Ticket> CREATOR = new Parcelable.Creator<B2Ticket>() {

        @Override
        public B2Ticket createFromParcel(Parcel in) {
            B2Ticket obj = new B2Ticket();
            obj.readFromParcel(in);
            return obj;
        }

        @Override
        public B2Ticket[] newArray(int size) {
            return new B2Ticket[size];
        }
    };
}

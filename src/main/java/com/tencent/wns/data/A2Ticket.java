/*
 * Holds a set of login credentials as raw byte arrays plus a version number, and passes them
 * between processes as an Android Parcelable. writeToParcel and readFromParcel walk the same fixed
 * field order, and CREATOR rebuilds a ticket by calling readFromParcel on a fresh instance.
 * getCryptedA2 combines this ticket with a B2Ticket by encrypting the A2 bytes under the B2 key.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;

public final class A2Ticket implements Parcelable {
    private byte[] a2;
    private byte[] stKey;
    private byte[] stSig;
    private byte[] skey;
    private byte[] vkey;
    private byte[] openid;
    private byte[] openkey;
    private byte[] sid;
    private int version;

    /**
     * Returns null when the B2 ticket or its key is absent. Otherwise it encrypts A2 with that key
     * through Convert.encryptTea, so the result depends on both tickets.
     */
    public byte[] getCryptedA2(B2Ticket b2ticket) {
        if (b2ticket != null && b2ticket.getB2Gt() != null)
            return Convert.encryptTea(getA2(), b2ticket.getB2Gt());
        return null;
    }

    /**
     * Reads the six byte fields and then the version, in exactly the order writeToParcel writes
     * them. A Parcel is positional, so reordering one side alone would shift every later value.
     * stKey and stSig are not in this sequence and stay null on a ticket built from a parcel.
     */
    public void readFromParcel(Parcel parcel) {
        setA2(DataUtils.readParcelBytes(parcel));
        setSkey(DataUtils.readParcelBytes(parcel));
        setVkey(DataUtils.readParcelBytes(parcel));
        setOpenid(DataUtils.readParcelBytes(parcel));
        setOpenkey(DataUtils.readParcelBytes(parcel));
        setSid(DataUtils.readParcelBytes(parcel));
        setVersion(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DataUtils.writeParcelBytes(dest, getA2());
        DataUtils.writeParcelBytes(dest, getSkey());
        DataUtils.writeParcelBytes(dest, getVkey());
        DataUtils.writeParcelBytes(dest, getOpenid());
        DataUtils.writeParcelBytes(dest, getOpenkey());
        DataUtils.writeParcelBytes(dest, getSid());
        // The version int goes last on both sides, after the six byte arrays.
        dest.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public byte[] getA2() {
        return a2;
    }

    public void setA2(byte[] a2) {
        this.a2 = a2;
    }

    public byte[] getStKey() {
        return stKey;
    }

    public void setStKey(byte[] stKey) {
        this.stKey = stKey;
    }

    public byte[] getStSig() {
        return stSig;
    }

    public void setStSig(byte[] stSig) {
        this.stSig = stSig;
    }

    public byte[] getSkey() {
        return skey;
    }

    public void setSkey(byte[] skey) {
        this.skey = skey;
    }

    public byte[] getVkey() {
        return vkey;
    }

    public void setVkey(byte[] vkey) {
        this.vkey = vkey;
    }

    public byte[] getOpenid() {
        return openid;
    }

    public void setOpenid(byte[] openid) {
        this.openid = openid;
    }

    public byte[] getOpenkey() {
        return openkey;
    }

    public void setOpenkey(byte[] openkey) {
        this.openkey = openkey;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getSid() {
        return sid;
    }

    public void setSid(byte[] sid) {
        this.sid = sid;
    }
    
    /**
     * Each ticket starts as an empty instance, so readFromParcel is the single place that decodes
     * the parcel layout.
     */
    public static final Parcelable.Creator<A2Ticket> CREATOR = new Parcelable.Creator<A2Ticket>() {

        @Override
        public A2Ticket createFromParcel(Parcel in) {
            A2Ticket obj = new A2Ticket();
            obj.readFromParcel(in);
            return obj;
        }

        @Override
        public A2Ticket[] newArray(int size) {
            return new A2Ticket[size];
        }
    };
}

/*
 * Describes a logged-in account: the numeric uin, profile fields, login type and login time, plus
 * two deprecated credential arrays. Identity rests on uin alone, so equals and hashCode treat two
 * objects with the same uin as one account even when other fields differ. compareTo orders by
 * loginTime instead. The Parcelable pair writes and reads seven fields in a fixed order, and
 * CREATOR rebuilds instances through readFromParcel.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountInfo implements Parcelable, Comparable<AccountInfo> {

    private String nameAccount;
    private long uin;
    private long loginTime;
    private int age;
    private int gender;
    private int faceId;
    private String nickName;
    private int loginType;
    @Deprecated
    private byte[] skey;
    @Deprecated
    private byte[] a1;

    public AccountInfo() {

    }

    /**
     * uinStr goes through Long.parseLong, so a non-numeric, empty or null string throws
     * NumberFormatException and no object is built.
     */
    public AccountInfo(String nameAccount, String uinStr, int loginType, long loginTime, int age, int gender, int faceId, String nickName, byte[] a1,
            byte[] skey) {
        setNameAccount(nameAccount);
        setUin(Long.parseLong(uinStr));
        setLoginTime(loginTime);
        setAge(age);
        setGender(gender);
        setFaceId(faceId);
        setNickName(nickName);
        setLoginType(loginType);
        setA1(a1);
        setSkey(skey);
    }

    /**
     * Reads back the seven values writeToParcel emits, in the same order. loginType, skey and a1
     * are not in the parcel, so a copy built from it keeps loginType 0 and both arrays null.
     */
    public void readFromParcel(Parcel in) {
        setNameAccount(in.readString());
        setUin(in.readLong());
        setLoginTime(in.readLong());
        setAge(in.readInt());
        setGender(in.readInt());
        setFaceId(in.readInt());
        setNickName(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getNameAccount());
        dest.writeLong(getUin());
        dest.writeLong(getLoginTime());
        dest.writeInt(getAge());
        dest.writeInt(getGender());
        dest.writeInt(getFaceId());
        dest.writeString(getNickName());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds the 64-bit uin into 32 bits by XOR of its high and low halves, then adds 31. For
        // uin 5 the high half is 0, giving 31 + 5 = 36.
        int result = prime + (int) (uin ^ (uin >>> 32));
        return result;
    }

    /**
     * Equality looks only at uin, which keeps it consistent with hashCode. A set or map keyed by
     * AccountInfo therefore holds one entry per uin.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AccountInfo other = (AccountInfo) obj;
        if (uin != other.uin)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AccountInfo [nameAccount=").append(nameAccount).append(", uin=").append(uin).append(", loginTime=").append(loginTime)
                .append(", age=").append(age).append(", gender=").append(gender).append(", faceId=").append(faceId).append(", nickName=")
                .append(nickName).append(", loginType=").append(loginType).append("]");
        return builder.toString();
    }

    /**
     * Sorts by loginTime ascending, so the earliest login comes first. Explicit comparisons avoid
     * the overflow that subtracting two longs and narrowing to int could cause. Two accounts with
     * different uins but the same loginTime compare as 0 while not being equal.
     */
    public int compareTo(AccountInfo another) {
        long l1 = getLoginTime(), l2 = another.getLoginTime();
        if (l1 > l2)
            return 1;
        else if (l1 < l2)
            return -1;
        else
            return 0;
    }

    public String getNameAccount() {
        return nameAccount;
    }

    public void setNameAccount(String nameAccount) {
        this.nameAccount = nameAccount;
    }

    public long getUin() {
        return uin;
    }

    /**
     * Decimal text of the uin, the same form the constructor expects back in uinStr.
     */
    public String getUinStr() {
        return String.valueOf(getUin());
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long time) {
        this.loginTime = time;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Deprecated
    public byte[] getA1() {
        return a1;
    }

    @Deprecated
    public void setA1(byte[] a1) {
        this.a1 = a1;
    }

    @Deprecated
    public byte[] getSkey() {
        return skey;
    }

    @Deprecated
    public void setSkey(byte[] skey) {
        this.skey = skey;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {

        public AccountInfo createFromParcel(Parcel in) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.readFromParcel(in);
            return accountInfo;
        }

        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}

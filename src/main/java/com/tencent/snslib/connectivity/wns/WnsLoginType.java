package com.tencent.snslib.connectivity.wns;

public class WnsLoginType {

    /**
     * User signature info, including the user's b2.
     */
    public static class UserSigInfo {
        public byte[] sKey; // s-key
        /**
         * UploadTask uploads only when both mA2 and mB2 are non-null.
         */
        public byte[] mA2;
        public byte[] mB2;
        public byte[] mNakedA2;
        public byte[] mSid;
    }

}

/*
 * Wraps a caller's payload, command name, compression flag and encryption type into a Request and
 * passes the server's reply to an OnDataSendListener. The encryption type is used only when the
 * business data is built, where it picks which cryptor the request gets. The payload itself is
 * returned as given.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.OnDataSendListener;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsError;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class TransferRequest extends Request {
    private static final String TAG = TransferRequest.class.getName();

    /**
     * Receives the outcome; when null, successes are dropped and failures are only logged.
     */
    OnDataSendListener callback;
    /**
     * Read by buildBusiData: 0 selects NoneCryptor, 1 B2Cryptor, 2 EmptyCryptor, 3 STCryptor, and
     * any other value falls back to NoneCryptor.
     */
    int encType = 0;

    public TransferRequest(byte[] data, String cmd, boolean needComp, int encType,
                           int timeOut, OnDataSendListener l) {
        super(timeOut);
        this.busiData = data;
        this.command = cmd;
        this.callback = l;
        this.needCompress = needComp;
        this.encType = encType;
    }

    /**
     * A reply with a non-empty BusiBuff goes to onDataSendSuccess, and an empty one is reported as
     * onDataSendFailed(539); any exception thrown here, including one from the listener, is logged
     * and not rethrown.
     */
    void requestSuccess(QmfDownstream downstream) {
        try {
            if (downstream.BusiBuff.length != 0) {

                if (callback != null) {
                    callback.onDataSendSuccess(downstream);
                }

            } else {
                // Error: empty response body
                if (callback != null)
                    callback.onDataSendFailed(539);
            }
        } catch (Exception e) {
            WNSLog.e(TAG, "Transfer request exception", e);
            e.printStackTrace();
        }
    }

    void requestFailed(int error) {
        // Logs the code with its message text, then forwards the same code unchanged.
        WNSLog.e(TAG, "requestFailed errCode = " + error + WnsError.getErrorMessage(error));

        if (callback != null)
            callback.onDataSendFailed(error);
    }

    @Override
    byte[] buildBusiData() {
        switch (this.encType) {
            case 0:
                this.cryptor = new NoneCryptor();
                break;
            case 1:                                    //B2 encode.
                this.cryptor = new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());
                break;
            case 2:
                this.cryptor = new EmptyCryptor();
                break;
            case 3:
                this.cryptor = new STCryptor(GlobalManager.Instance().getWUserSigInfo()._userSt_Key);
                break;
            default:
                this.cryptor = new NoneCryptor();
                break;
        }

        return busiData;
    }

}

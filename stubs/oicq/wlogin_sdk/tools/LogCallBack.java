/*
 * Stand-in for the sign-in SDK, written for this project: where it sends its log.
 */
package oicq.wlogin_sdk.tools;

import org.json.JSONObject;

public abstract class LogCallBack {
    public abstract void OnLog(String msg);

    public abstract void OnLog(String tag, String msg);

    public abstract void OnLog(JSONObject json);
}

/*
 * Stand-in for the sign-in SDK, written for this project: the tickets of a signed-in account.
 */
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
    public byte[] _A2;
    public byte[] _userSt_Key;
    public byte[] _userStSig;
    public byte[] _sKey;
    public byte[] _vkey;
    public byte[] _openid;
    public byte[] _openkey;
    public byte[] _sid;
    public byte[] _userPasswdSig;
}

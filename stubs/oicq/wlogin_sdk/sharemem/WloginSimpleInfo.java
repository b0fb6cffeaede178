/*
 * Stand-in for the sign-in SDK, written for this project: an account's basic profile.
 */
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public long _uin;
    public byte[] _face;
    public byte[] _age;
    public byte[] _gander;
    public byte[] _nick;
}

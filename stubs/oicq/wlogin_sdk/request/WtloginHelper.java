/*
 * Stand-in for the sign-in SDK's helper, written for this project from its callers: it checks
 * accounts and passwords against standin.Accounts, hands out tickets, remembers signed-in accounts,
 * and answers registration and state-pass calls. A call that starts a request returns -1001 and
 * the result arrives through the matching On* callback on the stand-in's own thread.
 */
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;
import standin.Accounts;

public class WtloginHelper {

    private static final int STARTED = -1001;
    private static final int WRONG_PASSWORD = 1;
    private static final int NEED_PASSWORD = 15;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final SecureRandom random = new SecureRandom();
    private final SharedPreferences sigs;
    private volatile ErrMsg lastError;
    private int timeout;
    private String testHost;
    private byte[] picture;
    private String mobile;
    private String smsCode;
    private boolean codeChecked;

    public WtloginHelper(Context context) {
        sigs = context.getSharedPreferences("wlogin.standin", Context.MODE_PRIVATE);
    }

    public void SetTimeOut(int ms) {
        // The value is only stored: no request here goes over the network, so nothing applies this
        // timeout as the real helper does.
        timeout = ms;
    }

    public void SetTestHost(int type, String host) {
        // Likewise only stored; no request here reaches any host.
        testHost = type == 0 ? null : host;
    }

    public ErrMsg GetLastErrMsg() {
        return lastError;
    }

    private int start(final Runnable job) {
        worker.execute(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    OnException(e, 0);
                }
            }
        });
        return STARTED;
    }

    private int fail(int ret, String message) {
        lastError = new ErrMsg(message);
        return ret;
    }

    private byte[] random16() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return b;
    }

    /** Fills a new signature for the account and remembers it. */
    private int signIn(String account, WUserSigInfo sig) {
        Accounts.Account a = Accounts.find(account);
        // Only the A2 and the st key come from standin.Accounts; the other tickets are fresh
        // random bytes, not ones a server issued.
        sig._A2 = Accounts.issueA2(a.uin);
        sig._userSt_Key = Accounts.stKey(a.uin);
        sig._userStSig = random16();
        sig._sKey = random16();
        sig._vkey = random16();
        sig._sid = random16();
        StringBuilder saved = new StringBuilder();
        for (byte[] field : new byte[][] { sig._A2, sig._userSt_Key, sig._userStSig, sig._sKey, sig._vkey, sig._sid }) {
            saved.append(Base64.encodeToString(field, Base64.NO_WRAP)).append(',');
        }
        sigs.edit().putString(account, saved.toString()).commit();
        lastError = null;
        return 0;
    }

    /**
     * The appid is ignored and one signature is kept per account, whereas the real helper keeps
     * signatures per app; _openid, _openkey and _userPasswdSig stay null.
     */
    public WUserSigInfo GetLocalSig(String account, long appid) {
        String saved = sigs.getString(account, null);
        if (saved == null || Accounts.find(account) == null) {
            return null;
        }
        String[] f = saved.split(",");
        WUserSigInfo sig = new WUserSigInfo();
        sig._A2 = Base64.decode(f[0], Base64.NO_WRAP);
        sig._userSt_Key = Base64.decode(f[1], Base64.NO_WRAP);
        sig._userStSig = Base64.decode(f[2], Base64.NO_WRAP);
        sig._sKey = Base64.decode(f[3], Base64.NO_WRAP);
        sig._vkey = Base64.decode(f[4], Base64.NO_WRAP);
        sig._sid = Base64.decode(f[5], Base64.NO_WRAP);
        return sig;
    }

    private static boolean passwordMatches(Accounts.Account a, boolean isMd5, String password) {
        if (a == null || password == null) {
            return false;
        }
        if (!isMd5) {
            return a.password.equals(password);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(a.password.getBytes(UTF8));
            return Arrays.equals(md5, password.getBytes(Charset.forName("ISO-8859-1")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /*------------------------------ sign-in -------------------------------*/

    public int GetStWithPasswd(final String account, final long appid, final int sigMap, final long subAppid,
            long[] subAppids, final boolean isMd5, final String password, final WUserSigInfo sig, byte[][] st,
            int async) {
        return start(new Runnable() {
            public void run() {
                // Without a password the SDK signs in with the password signature it keeps.
                boolean ok = password == null ? GetLocalSig(account, appid) != null
                        : passwordMatches(Accounts.find(account), isMd5, password);
                int ret = ok ? signIn(account, sig) : fail(WRONG_PASSWORD, "Wrong account or password.");
                OnGetStWithPasswd(account, appid, sigMap, subAppid, password, sig, ret);
            }
        });
    }

    public int GetStWithoutPasswd(final String account, final long srcAppid, final long dstAppid, final int appPri,
            final int sigMap, final long subDstAppid, long[] dstSubAppids, final WUserSigInfo sig, byte[][] st,
            byte[][] reserve, int async) {
        return start(new Runnable() {
            public void run() {
                int ret = GetLocalSig(account, dstAppid) != null ? signIn(account, sig)
                        : fail(NEED_PASSWORD, "Sign in with the password first.");
                OnGetStWithoutPasswd(account, srcAppid, dstAppid, sigMap, subDstAppid, null, sig, null, ret);
            }
        });
    }

    public int CheckPictureAndGetSt(final String account, final byte[] userInput, final WUserSigInfo sig, int async) {
        return start(new Runnable() {
            public void run() {
                // Any non-empty input passes once the account has a saved signature; the real
                // helper has the server check it against the picture.
                int ret = GetLocalSig(account, 0) != null && userInput != null && userInput.length > 0
                        ? signIn(account, sig) : fail(WRONG_PASSWORD, "Wrong picture code.");
                OnCheckPictureAndGetSt(account, userInput, sig, ret);
            }
        });
    }

    public int RefreshPictureData(final String account, int async) {
        return start(new Runnable() {
            public void run() {
                // The picture is 16 random bytes rather than the image the real helper receives.
                picture = random16();
                OnRefreshPictureData(account, picture, 0);
            }
        });
    }

    public byte[] GetPictureData(String account) {
        return picture;
    }

    public byte[] GetPicturePrompt(String account) {
        // Always null here, where the real helper gives the prompt that came with the picture.
        return null;
    }

    public boolean GetBasicUserInfo(String account, WloginSimpleInfo info) {
        Accounts.Account a = Accounts.find(account);
        if (a == null) {
            return false;
        }
        info._uin = a.uin;
        info._nick = a.nick.getBytes(UTF8);
        // Age and face are fixed zero bytes instead of the account's own values as the real helper
        // reports them.
        info._age = new byte[] { 0 };
        info._gander = new byte[] { (byte) a.gender };
        info._face = new byte[] { 0, 0 };
        return true;
    }

    /*------------------------------ registration -------------------------------*/

    /** The check code goes to the "phone" through the SDK's log. */
    private void sendSmsCode() {
        smsCode = String.valueOf(100000 + random.nextInt(900000));
        codeChecked = false;
        if (util.LCB != null) {
            util.LCB.OnLog("SMS to " + mobile + ": check code " + smsCode);
        }
    }

    public int RegQueryAccount(int type, final byte[] account, long appid) {
        return start(new Runnable() {
            public void run() {
                boolean exists = Accounts.find(new String(account, UTF8)) != null;
                OnRegQueryAccount(exists ? 1 : 0, (exists ? "taken" : "free").getBytes(UTF8));
            }
        });
    }

    public int RegSubmitMobile(final byte[] mobileNumber, byte[] appName, byte[] appVersion, int country,
            int language, int sigPicType, long appid) {
        return start(new Runnable() {
            public void run() {
                mobile = new String(mobileNumber, UTF8);
                sendSmsCode();
                OnRegCheckDownloadMsg(0, null);
            }
        });
    }

    public int RegRequestServerResendMsg() {
        return start(new Runnable() {
            public void run() {
                if (mobile == null) {
                    OnRegRequestServerResendMsg(1, 0, 0);
                } else {
                    sendSmsCode();
                    OnRegRequestServerResendMsg(0, 60, 600);
                }
            }
        });
    }

    public int RegQueryClientSendedMsgStatus() {
        return start(new Runnable() {
            public void run() {
                OnRegQueryClientSendedMsgStatus(mobile == null ? 1 : 0, 60, 600);
            }
        });
    }

    public int RegSubmitMsgChk(final String code) {
        return start(new Runnable() {
            public void run() {
                codeChecked = smsCode != null && smsCode.equals(code);
                OnRegSubmitMsgChk(codeChecked ? 0 : 1);
            }
        });
    }

    public int RegGetAccount(String msg, String cgiMsg, final String password, int version) {
        return start(new Runnable() {
            public void run() {
                if (!codeChecked || password == null || password.length() == 0) {
                    OnRegGetAccount(1, 0, null);
                    return;
                }
                // The account is created locally in standin.Accounts, its nickname built from the
                // last four characters of the mobile number, rather than by a registration server.
                Accounts.Account a = Accounts.register(password,
                        "user" + mobile.substring(Math.max(0, mobile.length() - 4)), 1);
                codeChecked = false;
                OnRegGetAccount(0, a.uin, random16());
            }
        });
    }

    /*------------------------------ state pass -------------------------------*/

    public int VerifyCode(final String account, long appid, boolean isVerify, final byte[] code, int[] tlv,
            int version) {
        return start(new Runnable() {
            public void run() {
                // Any non-empty code passes for an account with a saved signature; the real helper
                // has the server check it.
                int ret = GetLocalSig(account, 0) != null && code != null && code.length > 0 ? 0 : 1;
                OnVerifyCode(account, "LoverZone".getBytes(UTF8), System.currentTimeMillis() / 1000, null, null, ret);
            }
        });
    }

    public int CloseCode(final String account, long appid, final byte[] appName, int version, final byte[][] data) {
        return start(new Runnable() {
            public void run() {
                // Succeeds for any non-empty data once the account has a saved signature, with no
                // server involved as there is in the real helper.
                int ret = GetLocalSig(account, 0) != null && data != null && data.length > 0 ? 0 : 1;
                OnCloseCode(account, appName, System.currentTimeMillis() / 1000, null, ret);
            }
        });
    }

    /*------------------------------ callbacks -------------------------------*/

    public void OnException(Exception e, int cmd) {
    }

    public void OnRegError(int ret) {
    }

    public void OnGetStWithPasswd(String account, long appid, int sigMap, long subAppid, String password,
            WUserSigInfo sig, int ret) {
    }

    public void OnGetStWithPasswd(String account, long appid, int sigMap, long subAppid, long[] subAppids,
            String password, WUserSigInfo sig, byte[][] st, int ret) {
    }

    public void OnGetStWithoutPasswd(String account, long srcAppid, long dstAppid, int sigMap, long subDstAppid,
            WUserSigInfo sig, int ret) {
    }

    public void OnGetStWithoutPasswd(String account, long srcAppid, long dstAppid, int sigMap, long subDstAppid,
            long[] dstSubAppids, WUserSigInfo sig, byte[][] st, int ret) {
    }

    public void OnCheckPictureAndGetSt(String account, byte[] userInput, WUserSigInfo sig, int ret) {
    }

    public void OnCheckPictureAndGetSt(String account, byte[] userInput, WUserSigInfo sig, byte[][] st, int ret) {
    }

    public void OnRefreshPictureData(String account, byte[] pictureData, int ret) {
    }

    public void OnRegSubmitMsgChk(int ret) {
    }

    public void OnRegRequestServerResendMsg(int ret, int nextCheckTime, int totalTime) {
    }

    public void OnRegGetAccount(int ret, long uin, byte[] superSig) {
    }

    public void OnRegQueryClientSendedMsgStatus(int ret, int nextCheckTime, int totalTime) {
    }

    public void OnRegQueryAccount(int ret, byte[] msg) {
    }

    public void OnRegCheckDownloadMsg(int ret, String msg) {
    }

    public void OnRegCheckUploadMsg(String mobile, String msg) {
    }

    public void OnRegCheckValidImg(byte[] pic, byte[] sig) {
    }

    public void OnRegCheckValidUrl(String url) {
    }

    public void OnVerifyCode(String account, byte[] appName, long time, byte[][] data, byte[] errMsg, int ret) {
    }

    public void OnCloseCode(String account, byte[] appName, long time, byte[] errMsg, int ret) {
    }
}

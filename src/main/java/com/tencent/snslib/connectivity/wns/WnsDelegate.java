/*
 * Static front for a single WnsClient. init() must run first, because transfer, the ticket
 * getters, login and logout all use the client and preferences it creates. Login takes two
 * asynchronous steps, password authentication and then service login. The account name is saved
 * only after both succeed, and hasLoggedIn checks for that key. The uin and nickname live in the
 * same private preferences, logout clears all of them, and every listener callback is posted to
 * the main thread.
 */
package com.tencent.snslib.connectivity.wns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.AbstractAsyncTask;
import com.tencent.snslib.task.TaskManager;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.client.WnsServiceHost;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

/**
 * 应用使用网络客户端的入口: 登录, 执行任务, 退出, 以及当前账号
 */
public final class WnsDelegate {

    public interface WnsLoginListener {
        void onLoginSucceed();

        void onLoginFailed(int errorCode, String message);
    }

    public interface WnsLogoutListener {
        void onLogoff(boolean serverAck);
    }

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_UIN = "uin";
    private static final String KEY_NICK = "nick";
    private static final int PUSH_FLAG = 1;

    /**
     * Every login and logout result goes through this handler, so listeners run on the main thread
     * and can touch UI directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static WnsClient sClient;
    private static SharedPreferences sPrefs;

    private WnsDelegate() {
    }

    /**
     * 创建网络客户端并启动服务
     * @param debugServer 调试服务器 "ip:port", 空为正式环境
     */
    public static synchronized void init(Context context, Client client, String debugServer) {
        sPrefs = context.getSharedPreferences("wns_delegate", Context.MODE_PRIVATE);
        sClient = new WnsClient(client);
        // A null or empty value leaves the client's default server in place.
        if (debugServer != null && debugServer.length() > 0) {
            sClient.setDebugIp(debugServer);
        }
        // The start result is only logged; callers are not told when the service becomes ready.
        sClient.startService(new WnsServiceHost.OnServiceStartListener() {
            @Override
            public void onServiceStarted(WnsServiceHost.ServiceStartResult result) {
                TSLog.i("WNS service start: %s", result);
            }
        });
    }

    /**
     * 改变调试服务器, 即时生效
     */
    public static void setDebugIp(String server) {
        if (sClient != null) {
            // A null server is passed as an empty string. Before init() this does nothing.
            sClient.setDebugIp(server == null ? "" : server);
        }
    }

    public static void execute(AbstractAsyncTask<?> task) {
        // Runs on TaskManager's shared pool and does not touch sClient itself.
        TaskManager.queue(task);
    }

    public static void transfer(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        sClient.transfer(args, callback);
    }

    public static boolean hasLoggedIn() {
        // Also false before init(), since sPrefs is still null then.
        return sPrefs != null && sPrefs.getString(KEY_ACCOUNT, null) != null;
    }

    public static String getUin() {
        // Gives "0" when no uin is stored or init() has not run.
        return String.valueOf(getUinAsLong());
    }

    public static long getUinAsLong() {
        return sPrefs == null ? 0 : sPrefs.getLong(KEY_UIN, 0);
    }

    public static String getNickName() {
        return sPrefs == null ? null : sPrefs.getString(KEY_NICK, null);
    }

    public static A2Ticket getA2Ticket() {
        // Looked up by the saved account name, whereas the B2 ticket is looked up by uin.
        return sClient.getA2Ticket(sPrefs.getString(KEY_ACCOUNT, null));
    }

    public static B2Ticket getB2Ticket() {
        return sClient.getB2Ticket(getUinAsLong());
    }

    /**
     * @return 当前账号的 sid(十六进制), 没有时为空串
     */
    public static String getSid() {
        A2Ticket a2 = getA2Ticket();
        byte[] sid = a2 == null ? null : a2.getSid();
        // Hex string of the whole sid array.
        return sid == null ? "" : Convert.bytesToHexStr(sid, sid.length);
    }

    /**
     * @return 当前账号的签名: A2(原样和用 B2 密钥加密的), B2, skey, sid; 没有票据时为 null
     */
    public static WnsLoginType.UserSigInfo getUserSigInfo() {
        A2Ticket a2 = getA2Ticket();
        B2Ticket b2 = getB2Ticket();
        // Both tickets are needed, because the encrypted A2 below is produced with the B2 ticket.
        if (a2 == null || b2 == null) {
            return null;
        }
        WnsLoginType.UserSigInfo info = new WnsLoginType.UserSigInfo();
        info.sKey = a2.getSkey();
        info.mNakedA2 = a2.getA2();
        info.mA2 = a2.getCryptedA2(b2);
        info.mB2 = b2.getB2();
        info.mSid = a2.getSid();
        return info;
    }

    /**
     * 以账号密码登录: 先由登录 SDK 认证, 再在服务里登录该账号
     */
    public static void login(final String account, String password, final WnsLoginListener listener) {
        // The password is passed through DataUtils.strToMd5 before it reaches the client. The
        // callback's thread is up to WnsClient, so fail() and serviceLogin() re-post results to
        // the main thread.
        sClient.authPassword(account, DataUtils.strToMd5(password), new RemoteCallback.AuthCallback() {
            @Override
            public void onAuthFinished(RemoteData.AuthArgs input, RemoteData.AuthResult result) {
                // A non-zero result code is a failure, and the service login is then never
                // attempted.
                if (result.getResultCode() != 0) {
                    fail(listener, result.getResultCode(), result.getErrMsg());
                    return;
                }
                AccountInfo info = result.getAccountInfo();
                // Uin and nickname are saved before the service login. If that login then fails
                // they remain, but the account key is not written, so hasLoggedIn stays false. A
                // missing AccountInfo stores 0 and null. commit() writes synchronously, so getters
                // called afterwards see the new values.
                sPrefs.edit().putLong(KEY_UIN, info == null ? 0 : info.getUin())
                        .putString(KEY_NICK, info == null ? null : info.getNickName()).commit();
                serviceLogin(account, listener);
            }
        });
    }

    /**
     * 在服务里恢复已登录的账号(例如服务进程重启之后)
     */
    public static void restoreLogin(WnsLoginListener listener) {
        // Uses the account saved by an earlier successful login, so call it only when
        // hasLoggedIn() is true.
        serviceLogin(sPrefs.getString(KEY_ACCOUNT, null), listener);
    }

    private static void serviceLogin(final String account, final WnsLoginListener listener) {
        sClient.login(account, false, true, PUSH_FLAG, new RemoteCallback.LoginCallback() {
            @Override
            public void onLoginFinished(RemoteData.LoginArgs input, RemoteData.LoginResult result) {
                if (result.getResultCode() != 0) {
                    fail(listener, result.getResultCode(), result.getErrMsg());
                    return;
                }
                // The account key is written only here, after the service login succeeds; this is
                // the point that marks the user as logged in.
                sPrefs.edit().putString(KEY_ACCOUNT, account).commit();
                MAIN.post(new Runnable() {
                    public void run() {
                        listener.onLoginSucceed();
                    }
                });
            }
        });
    }

    private static void fail(final WnsLoginListener listener, final int code, final String msg) {
        MAIN.post(new Runnable() {
            public void run() {
                // When the server sends no message, Error.getErrorMessage supplies text for the
                // code, so the listener always gets a message.
                listener.onLoginFailed(code, msg == null ? com.tencent.wns.data.Error.getErrorMessage(code) : msg);
            }
        });
    }

    /**
     * 退出当前账号并通知服务器
     */
    public static void logout(final WnsLogoutListener listener) {
        // The uin is read before the preferences are cleared, because clear() removes it.
        long uin = getUinAsLong();
        // Local state is cleared before the server answers. hasLoggedIn is therefore false at once
        // and stays false even if the server call fails.
        sPrefs.edit().clear().commit();
        sClient.logout(uin, true, new RemoteCallback.LogoutCallback() {
            @Override
            public void onLogoutFinished(RemoteData.LogoutArgs input, final RemoteData.LogoutResult result) {
                MAIN.post(new Runnable() {
                    public void run() {
                        // serverAck is true only for result code 0; the local logout has already
                        // happened either way.
                        listener.onLogoff(result.getResultCode() == 0);
                    }
                });
            }
        });
    }
}

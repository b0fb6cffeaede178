/*
 * Typed wrappers over a Bundle for arguments and results passed between processes. Each subclass
 * reads and writes fixed string keys in the shared data Bundle, so the side that builds a value
 * and the side that reads it have to agree on every key. toBundle hands out the live Bundle, and
 * wrapping a received Bundle reuses that same object. Result adds a result code and an error
 * message that its subclasses inherit, while TransferResult carries its own WNS and business codes
 * instead.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

/**
 * 跨进程调用的参数和结果, 内容保存在一个 Bundle 里
 */
public class RemoteData {

	/**
	 * Never null, because the Bundle constructor replaces a null argument with an empty Bundle.
	 */
	protected final Bundle data;

	public RemoteData() {
		// A Bundle built locally holds live objects, so no class loader is set here; only a Bundle
		// read from a Parcel needs one.
		data = new Bundle();
	}

	public RemoteData(Bundle bundle) {
		data = bundle == null ? new Bundle() : bundle;
		// This loader lets getParcelable rebuild AccountInfo and A2Ticket from a Bundle that came
		// over Binder; without it unmarshalling would fall back to a loader that may not know
		// these classes.
		data.setClassLoader(RemoteData.class.getClassLoader());
	}

	public Bundle toBundle() {
		return data;
	}

	@Override
	public String toString() {
		// Prefixes the Bundle's own text with the subclass name, for example "AuthArgs" followed
		// by the bundle contents.
		return getClass().getSimpleName() + data;
	}

	/**
	 * 带返回码的结果
	 */
	public static class Result extends RemoteData {
		public Result() {
		}

		public Result(Bundle bundle) {
			super(bundle);
		}

		/**
		 * A missing key reads as 0, so a Result that nobody filled in looks like code 0.
		 */
		public int getResultCode() {
			return data.getInt("resultCode");
		}

		public void setResultCode(int code) {
			data.putInt("resultCode", code);
		}

		/**
		 * Returns null when no message was set.
		 */
		public String getErrMsg() {
			return data.getString("errMsg");
		}

		public void setErrMsg(String msg) {
			data.putString("errMsg", msg);
		}
	}

	/**
	 * Has no empty constructor and no setters: the sender builds it from the six values and the
	 * receiver wraps a Bundle.
	 */
	public static class AuthArgs extends RemoteData {
		public AuthArgs(Bundle bundle) {
			super(bundle);
		}

		public AuthArgs(String nameAccount, int action, byte[] authData, long srcAppId, long dstAppId, long subAppId) {
			data.putString("nameAccount", nameAccount);
			data.putInt("action", action);
			// The auth bytes are stored under the key "data", which getData reads back.
			data.putByteArray("data", authData);
			data.putLong("srcAppId", srcAppId);
			data.putLong("dstAppId", dstAppId);
			data.putLong("subAppId", subAppId);
		}

		public String getNameAccount() {
			return data.getString("nameAccount");
		}

		public int getAction() {
			return data.getInt("action");
		}

		public byte[] getData() {
			return data.getByteArray("data");
		}

		public long getSrcAppId() {
			return data.getLong("srcAppId");
		}

		public long getDstAppId() {
			return data.getLong("dstAppId");
		}

		public long getSubAppId() {
			return data.getLong("subAppId");
		}
	}

	/**
	 * Adds account info, an A2 ticket and a verify-code image to Result; on the receiving side the
	 * two Parcelables depend on the class loader set by the Bundle constructor.
	 */
	public static class AuthResult extends Result {
		public AuthResult() {
		}

		public AuthResult(Bundle bundle) {
			super(bundle);
		}

		public AccountInfo getAccountInfo() {
			// getParcelable returns null when the sender never called setAccountInfo.
			return data.getParcelable("accountInfo");
		}

		public void setAccountInfo(AccountInfo info) {
			data.putParcelable("accountInfo", info);
		}

		public A2Ticket getA2Ticket() {
			return data.getParcelable("a2Ticket");
		}

		public void setA2Ticket(A2Ticket ticket) {
			data.putParcelable("a2Ticket", ticket);
		}

		public byte[] getVerifyCode() {
			return data.getByteArray("verifyCode");
		}

		public void setVerifyCode(byte[] image) {
			data.putByteArray("verifyCode", image);
		}
	}

	/**
	 * Every field is optional: unset ints and longs read 0 and unset strings read null.
	 */
	public static class RegArgs extends RemoteData {
		public RegArgs() {
		}

		public RegArgs(Bundle bundle) {
			super(bundle);
		}

		public int getAction() {
			return data.getInt("action");
		}

		public void setAction(int action) {
			data.putInt("action", action);
		}

		public String getNameAccount() {
			return data.getString("nameAccount");
		}

		public void setNameAccount(String name) {
			data.putString("nameAccount", name);
		}

		public int getType() {
			return data.getInt("type");
		}

		public void setType(int type) {
			data.putInt("type", type);
		}

		public long getAppId() {
			return data.getLong("appId");
		}

		public void setAppId(long appId) {
			data.putLong("appId", appId);
		}

		public String getMobile() {
			return data.getString("mobile");
		}

		public void setMobile(String mobile) {
			data.putString("mobile", mobile);
		}

		public String getAppName() {
			return data.getString("appName");
		}

		public void setAppName(String appName) {
			data.putString("appName", appName);
		}

		public String getAppVersion() {
			return data.getString("appVersion");
		}

		public void setAppVersion(String appVersion) {
			data.putString("appVersion", appVersion);
		}

		public int getCountry() {
			return data.getInt("country");
		}

		public void setCountry(int country) {
			data.putInt("country", country);
		}

		public int getLanguage() {
			return data.getInt("language");
		}

		public void setLanguage(int language) {
			data.putInt("language", language);
		}

		public int getSigPicType() {
			return data.getInt("sigPicType");
		}

		public void setSigPicType(int type) {
			data.putInt("sigPicType", type);
		}

		public String getCheckMsg() {
			return data.getString("checkMsg");
		}

		public void setCheckMsg(String msg) {
			data.putString("checkMsg", msg);
		}

		public String getCgiMsg() {
			return data.getString("cgiMsg");
		}

		public void setCgiMsg(String msg) {
			data.putString("cgiMsg", msg);
		}

		public String getPassword() {
			return data.getString("password");
		}

		public void setPassword(String password) {
			data.putString("password", password);
		}
	}

	public static class RegResult extends Result {
		public RegResult() {
		}

		public RegResult(Bundle bundle) {
			super(bundle);
		}

		/**
		 * hasError is an int rather than a boolean, and reads 0 when unset.
		 */
		public int getHasError() {
			return data.getInt("hasError");
		}

		public void setHasError(int error) {
			data.putInt("hasError", error);
		}

		public int getAction() {
			return data.getInt("action");
		}

		public void setAction(int action) {
			data.putInt("action", action);
		}

		public int getType() {
			return data.getInt("type");
		}

		public void setType(int type) {
			data.putInt("type", type);
		}

		public long getUin() {
			return data.getLong("uin");
		}

		public void setUin(long uin) {
			data.putLong("uin", uin);
		}

		public int getNextChkTime() {
			return data.getInt("nextChkTime");
		}

		/**
		 * The value is stored exactly as given, with no conversion from seconds.
		 */
		public void setNextChkTime(int seconds) {
			data.putInt("nextChkTime", seconds);
		}
	}

	/**
	 * Keys are written only by the setters, so a missing "close" reads false and a missing
	 * "version" reads 0.
	 */
	public static class StatePassArgs extends RemoteData {
		public StatePassArgs() {
		}

		public StatePassArgs(Bundle bundle) {
			super(bundle);
		}

		public int getAction() {
			return data.getInt("action");
		}

		public void setAction(int action) {
			data.putInt("action", action);
		}

		public String getNameAccount() {
			return data.getString("nameAccount");
		}

		public void setNameAccount(String name) {
			data.putString("nameAccount", name);
		}

		public long getAppId() {
			return data.getLong("appId");
		}

		public void setAppId(long appId) {
			data.putLong("appId", appId);
		}

		public boolean isClose() {
			return data.getBoolean("close");
		}

		public void setClose(boolean close) {
			data.putBoolean("close", close);
		}

		public String getCode() {
			return data.getString("code");
		}

		public void setCode(String code) {
			data.putString("code", code);
		}

		public int getVersion() {
			return data.getInt("version");
		}

		public void setVersion(int version) {
			data.putInt("version", version);
		}
	}

	/**
	 * Besides the inherited code and message, carries an action and a long under "time".
	 */
	public static class StatePassResult extends Result {
		public StatePassResult() {
		}

		public StatePassResult(Bundle bundle) {
			super(bundle);
		}

		public int getAction() {
			return data.getInt("action");
		}

		public void setAction(int action) {
			data.putInt("action", action);
		}

		public long getTime() {
			return data.getLong("time");
		}

		public void setTime(long time) {
			data.putLong("time", time);
		}
	}

	/**
	 * When the sender leaves them unset, every flag reads false and pushFlag reads 0.
	 */
	public static class LoginArgs extends RemoteData {
		public LoginArgs() {
		}

		public LoginArgs(Bundle bundle) {
			super(bundle);
		}

		public String getNameAccount() {
			return data.getString("nameAccount");
		}

		public void setNameAccount(String name) {
			data.putString("nameAccount", name);
		}

		public boolean isGuest() {
			return data.getBoolean("guest");
		}

		public void setGuest(boolean guest) {
			data.putBoolean("guest", guest);
		}

		public boolean isPushEnabled() {
			return data.getBoolean("pushEnabled");
		}

		public void setPushEnabled(boolean enabled) {
			data.putBoolean("pushEnabled", enabled);
		}

		public int getPushFlag() {
			return data.getInt("pushFlag");
		}

		public void setPushFlag(int flag) {
			data.putInt("pushFlag", flag);
		}

		public boolean isNoUin() {
			return data.getBoolean("noUin");
		}

		public void setNoUin(boolean noUin) {
			data.putBoolean("noUin", noUin);
		}
	}

	/**
	 * Adds nothing to Result; it only gives the login result its own type.
	 */
	public static class LoginResult extends Result {
		public LoginResult() {
		}

		public LoginResult(Bundle bundle) {
			super(bundle);
		}
	}

	public static class LogoutArgs extends RemoteData {
		public LogoutArgs() {
		}

		public LogoutArgs(Bundle bundle) {
			super(bundle);
		}

		/**
		 * Fills all four keys through the setters, so each key is present even when its value is
		 * false or 0.
		 */
		public LogoutArgs(long uin, String nameAccount, boolean tellServer, boolean exceptMode) {
			setUin(uin);
			setNameAccount(nameAccount);
			setTellServer(tellServer);
			setExceptMode(exceptMode);
		}

		public long getUin() {
			return data.getLong("uin");
		}

		public void setUin(long uin) {
			data.putLong("uin", uin);
		}

		public String getNameAccount() {
			return data.getString("nameAccount");
		}

		public void setNameAccount(String name) {
			data.putString("nameAccount", name);
		}

		public boolean isTellServer() {
			return data.getBoolean("tellServer");
		}

		public void setTellServer(boolean tell) {
			data.putBoolean("tellServer", tell);
		}

		public boolean isExceptMode() {
			return data.getBoolean("exceptMode");
		}

		public void setExceptMode(boolean except) {
			data.putBoolean("exceptMode", except);
		}
	}

	public static class LogoutResult extends Result {
		public LogoutResult() {
		}

		public LogoutResult(Bundle bundle) {
			super(bundle);
		}
	}

	/**
	 * The account uin uses the key "uin", the same key that LogoutArgs and RegResult use.
	 */
	public static class TransferArgs extends RemoteData {
		public TransferArgs() {
		}

		public TransferArgs(Bundle bundle) {
			super(bundle);
		}

		public long getAccountUin() {
			return data.getLong("uin");
		}

		public void setAccountUin(long uin) {
			data.putLong("uin", uin);
		}

		public byte[] getBusiData() {
			return data.getByteArray("busiData");
		}

		public void setBusiData(byte[] busiData) {
			data.putByteArray("busiData", busiData);
		}

		public String getCommand() {
			return data.getString("command");
		}

		public void setCommand(String command) {
			data.putString("command", command);
		}

		public boolean isTlvFlag() {
			return data.getBoolean("tlv");
		}

		/**
		 * The key "tlv" is also the one TransferResult uses for its own tlv flag.
		 */
		public void setTlvFlag(boolean tlv) {
			data.putBoolean("tlv", tlv);
		}

		public boolean isNeedCompress() {
			return data.getBoolean("compress");
		}

		public void setNeedCompress(boolean compress) {
			data.putBoolean("compress", compress);
		}

		/**
		 * @return 超时, 毫秒
		 */
		public int getTimeout() {
			return data.getInt("timeout");
		}

		public void setTimeout(int ms) {
			data.putInt("timeout", ms);
		}

		public int getRetryFlag() {
			return data.getInt("retryFlag");
		}

		public void setRetryFlag(int flag) {
			data.putInt("retryFlag", flag);
		}

		public int getRetryCount() {
			return data.getInt("retryCount");
		}

		public void setRetryCount(int count) {
			data.putInt("retryCount", count);
		}

		public long getRetryPkgId() {
			return data.getLong("retryPkgId");
		}

		public void setRetryPkgId(long id) {
			data.putLong("retryPkgId", id);
		}

		/**
		 * getByte returns 0 when no priority was set.
		 */
		public byte getPriority() {
			return data.getByte("priority");
		}

		public void setPriority(byte priority) {
			data.putByte("priority", priority);
		}
	}

	/**
	 * Extends RemoteData directly, so it has no resultCode or errMsg; its outcome is in wnsCode
	 * and bizCode, both of which read 0 when unset.
	 */
	public static class TransferResult extends RemoteData {
		public TransferResult() {
		}

		public TransferResult(Bundle bundle) {
			super(bundle);
		}

		public int getWnsCode() {
			return data.getInt("wnsCode");
		}

		public void setWnsCode(int code) {
			data.putInt("wnsCode", code);
		}

		public byte[] getBizBuffer() {
			return data.getByteArray("bizBuffer");
		}

		public void setBizBuffer(byte[] buffer) {
			data.putByteArray("bizBuffer", buffer);
		}

		public int getBizCode() {
			return data.getInt("bizCode");
		}

		public void setBizCode(int code) {
			data.putInt("bizCode", code);
		}

		public String getBizMsg() {
			return data.getString("bizMsg");
		}

		public void setBizMsg(String msg) {
			data.putString("bizMsg", msg);
		}

		/**
		 * hasNext and tlv both read false when the sender never set them.
		 */
		public boolean isHasNext() {
			return data.getBoolean("hasNext");
		}

		public void setHasNext(boolean hasNext) {
			data.putBoolean("hasNext", hasNext);
		}

		public boolean isTlv() {
			return data.getBoolean("tlv");
		}

		public void setTlv(boolean tlv) {
			data.putBoolean("tlv", tlv);
		}
	}
}

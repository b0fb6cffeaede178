package com.tencent.wns;

import android.content.Context;

import com.tencent.wns.oicq.Event;

import java.util.List;
import java.util.Map;

/**
 * This interface is for external users to interact w/ WNS service.
 */
public interface IWnsConsole {

	/**
	 * start wns service. this should be called before other functions invoked.
	 * this function should not be called after {@link #login} or
	 * {@link #autoLogin} succeed.
	 * 
	 * @param context
	 * @param iSdkAppId
	 *            SDK AppID
	 * @param iAppIdAt3rd
	 *            AppID in kernel
	 * @param strVersion
	 *            version
	 */
	@Deprecated
	void start(Context context, int iSdkAppId, int iAppIdAt3rd, String strVersion);

	/**
	 * @param context
	 * @param iSdkAppId
	 *            SDK AppID.
	 * @param iAppIdAt3rd
	 *            AppID in kernel
	 * @param strVersion
	 *            version
	 * @param strGuid
	 *            guid
	 * @param qimei
	 *            qimei
	 */
	void start(Context context, int iSdkAppId, int iAppIdAt3rd,
			String strVersion, String strGuid, String qimei);

	/**
	 * @param context
	 * @param iSdkAppId
	 *            SDK AppID.
	 * @param iAppIdAt3rd
	 *            AppID in kernel
	 * @param strVersion
	 *            version
	 * @param strGuid
	 *            guid
	 * @param qimei
	 *            qimei
	 * @param iChannelID
	 *            channel ID
	 */
	void start(Context context, int iSdkAppId, int iAppIdAt3rd,
			String strVersion, String strGuid, String qimei, int iChannelID);

	/**
	 * stop wns service. this should be called before {@link #login} or
	 * {@link #autoLogin}
	 * 
	 * @param context
	 */
	void stop(Context context);

	/**
	 * login.
	 * 
	 * @param strAccount
	 *            account
	 * @param strPwd
	 *            password
	 * @param eLoginType
	 *            type which can be
	 *            {@link WnsConst.LOGIN#LOGIN_TYPE_WITH_PASSWORD}
	 *            ,
	 * @return ture means success.
	 */
	boolean login(String strAccount, String strPwd, int eLoginType);

	/**
	 * Login operation via MD5-encrypted password(byte[]). MD5-encryption is
	 * performed by decoded passowrd of byte array. For users which have saved
	 * MD5-encrypted password, this function is suggested to use as it bypass
	 * the steps of password MD5-encryption, password security is also enhanced.
	 * 
	 * @param strAccount
	 *            QQ number for apllying to login the service.
	 * @param byte_md5
	 *            MD5 encryption of password byte array
	 * @param iLoginType
	 *            type which can be
	 *            {@link WnsConst.LOGIN#LOGIN_TYPE_WITH_PASSWORDMD5}
	 *            ,
	 * @return ture means success.
	 */
	boolean loginMD5(String strAccount, byte[] byte_md5, int iLoginType);

	/**
	 * Login operation without using password. When user use A1 to login, this
	 * function should be invoked.
	 * 
	 * @param strAccount
	 *            QQ number for applying to login the service.
	 * @param iLoginType
	 *            type which can be
	 *            {@link WnsConst.LOGIN#LOGIN_TYPE_WITHOUT_PASSWORD}
	 *            ,
	 * @return ture means success.
	 */
	boolean login(String strAccount, int iLoginType);

	/**
	 * automatic login logic
	 * 
	 * @param strAccount
	 *            QQ number for applying to login the service.
	 * @return true, success.
	 */
	boolean autoLogin(String strAccount);

	/**
	 * fast login logic
	 * 
	 * @param strAccount
	 *            QQ number for applying to login the service.
	 * @return true, success.
	 */
	boolean fastLogin(String strAccount);

	/**
	 * Synchronous login operation.
	 * 
	 * @param strAccount
	 *            QQ number for applying to login the service.
	 * @param iType
	 * @param bSavePassword
	 * @param iLoginType
	 * @return
	 */
	boolean syncLogin(String strAccount, int iType, boolean bSavePassword,
			int iLoginType);

	/**
	 * logout.
	 * 
	 * @param IsClearStoredUserInfo
	 * @return 
	 */
	boolean logout(boolean IsClearStoredUserInfo);

	/**
	 * clear login data for current user.
	 * 
	 * @param strAccount
	 * @param IsClearStoredUserInfo
	 *            , if true db will be cleared
	 * @return
	 */
	boolean clearUserLoginData(String strAccount, boolean IsClearStoredUserInfo);

	/**
	 * In this function, update the login type according to the specified user
	 * id.
	 * 
	 * @param strAccount
	 *            QQ number for applying to login the service.
	 * @param iType
	 *            type which can be
	 *            {@link WnsConst.LOGIN#LOGIN_TYPE_WITH_PASSWORD}
	 *            ,
	 * 
	 * @return true, success.
	 */
	boolean setLoginType(String strAccount, int iType);

	/**
	 * according to the UID, try fast login.
	 * 
	 * @param strAccount
	 * @return
	 */
	int tryFastLogin(String strAccount);

	/**
	 * Get current login user info.
	 * 
	 * @return null means not login.
	 */
	WnsType.UserInfo getCurrentLoginUserInfo();

	/**
	 * get last login user info.
	 * 
	 * @return null means not login.
	 */
	WnsType.UserInfo getLastLoginUserInfo();

	/**
	 * User sig info
	 * 
	 * @return null means not login.
	 */
	WnsType.UserSigInfo getUserSigInfo();

	/**
	 * check whether wns login data is expired.
	 * 
	 * @return refer to {@link WnsConst#SIG_ALL_OK}
	 */
	int isUserSigInfoExpired();

	/**
	 * Get single user information.
	 * 
	 * @param strUid
	 *            uid.
	 * @param userRsp
	 *            out param.
	 * @return true means success, false means failed (maybe it has not been
	 *         stored).
	 */
	boolean getBasicUserInfo(String strUid, WnsType.UserSimpleInfo userRsp);

	/**
	 * get user list.
	 * 
	 * @return
	 */
	List<WnsType.UserInfo> getUserList();

	/**
	 * Set all data-related functional listeners including the listeners for
	 * connection creation, authorization, login, data-sending, data-receiving
	 * and data-processing.
	 * 
	 * @param wnsListener
	 */
	void setListener(WnsListener wnsListener);

	/**
	 * refresh user signature information(A1, Sig, St etc.), it only refreshes
	 * external ticket.
	 * 
	 * @param onRefreshTicketComplete
	 *            : The refresh data will be reported through listener.
	 */
	boolean refreshUserSigInfo(
			WnsListener.OnRefreshTicketComplete onRefreshTicketComplete);

	/**
	 * Refresh verify-code and request for refreshing verify-code.
	 * 
	 * @param phone
	 *            phone number
	 */
	void refreshVerifyCode(String phone);

	/**
	 * Submit verify-code.
	 * 
	 * @param verifyCode
	 *            Verify-code
	 * @param sig
	 *            Encoded string.
	 * 
	 * @return true means can submit verify-code right now.
	 */
	boolean submitVerifyCode(String verifyCode, byte[] sig);

	/**
	 * Synchronous user information after login.
	 * 
	 * @return int: current user state. refer to
	 *         {@link WnsConst.LOGIN#ED}
	 */
	int getLoginState();

	/**
	 * get current connection state.
	 * 
	 * @return
	 */
	int getConnectionState();

	/**
	 * @return the last error information in string form
	 */
	String getLoginLastErrorMessage();

	/**
	 * get current device SDK information
	 * 
	 * @return String. Currently in JSON format, including the
	 *         following: application version:versionName;SDK build version:
	 *         buildVersion;manufacturer:manufacturer; Phone number (if any):
	 *         phoneNumber; IMEI number: IMEI; Device ID: deviceId; Subscriber
	 *         ID: subscriberId; software version code: softwareVersion;
	 *         operator's name: NetworkOperatorName;operator's code:
	 *         NetworkOperator; SIM operator's name: SimOperatorName; SIM card
	 *         operator's code: SimOperator; SIM state: SimState; product:
	 *         product; Android ID (with high probability unique even after
	 *         factory reset): androidID; resolution:
	 *         resolution(width*height,dpi); hardware: hardware; model: model;
	 *         board: board; bootloader bootLoader; hardware or product display:
	 *         display; tag: tag; Type: Type; Wifi MAC: WifiMAC; Wifi SSID:
	 *         WifiName; Wifi BSSID: WifiTag; Wifi SSID: WifiSSID; Wifi IP
	 *         address: WifiIPAddress; Wifi LinkSpeed: WifiSpeed; nfc: NFCMac.
	 */
	String getDeviceInfo();

	/**
	 * On behalf of user, handler needs to send one data packet to WNS server.
	 * 
	 * @param data
	 *            data for sending
	 * @param serverName
	 *            Server name corresponding to the data packet , differentiating
	 *            the data sending driven by UI and that by the back-end. For
	 *            example: "test.asyndata"
	 * @param bReturnAck
	 *            Whether need to acknowledge.
	 * @param onDataSendListener
	 *            Listener for data sending ( including sending timeout ).
	 * @param iTimeoutMs
	 *            Time interval for timeout.
	 * @return Sno, the sequence number generated during sending data-packet.
	 *         Through this Sno, the data received can acknowledge the data sent
	 *         out.
	 */
	int sendDataAnonymous(byte[] data, String serverName, boolean bReturnAck,
			OnDataSendListener onDataSendListener, int iTimeoutMs);

	/**
	 * User sends one data packet to WNS server. Note: When sending/receiving
	 * data, user must be in authorization state.
	 * 
	 * @param data
	 *            data
	 * @param serverName
	 *            Server name corresponding to the data packet , differentiating
	 *            the data sending driven by UI and that by the back-end. For
	 *            example: "test.asyndata"
	 * @param bReturnAck
	 *            Whether need to acknowledge.
	 * @param onDataSendListener
	 *            Listener for data sending ( including sending timeout ).
	 * @param iTimeoutMs
	 *            Time interval for timeout.
	 * @return Sno, the sequence number generated during sending data-packet.
	 *         Through this Sno, the data received can acknowledge the data sent
	 *         out.
	 */
	int sendData(byte[] data, String serverName, boolean bReturnAck,
			OnDataSendListener onDataSendListener, int iTimeoutMs);

	/**
	 * switch IP
	 * 
	 * @param ip
	 * @param port
	 */
	void switchIP(byte[] ip, int port);

	/**
	 * set debug IP
	 * 
	 * @param ip
	 *            IP
	 * @param port
	 *            port
	 */
	void setDebugIP(byte[] ip, int port);

	void setGuestMode(boolean enable);

	/**
	 * add a push listener
	 */
	void addPushListener(OnPushReceiveListener listener, int flag);

	/**
	 * Takes no flag, unlike addPushListener, so removal goes by the listener instance alone.
	 */
	void removePushListener(OnPushReceiveListener listener);

	/**
	 * The same kind of int flag that addPushListener takes, readable and writable through this
	 * pair.
	 */
	int getPushListenerFlag();

	/**
	 * Takes only the flag with no listener argument, so it cannot address a single listener.
	 */
	void setPushListenerFlag(int flag);

	// sub-module
	/**
	 * register service inside WNS.
	 * 
	 * @return RegisterService.
	 */
	IWnsRegister RegisterService();

	/**
	 * @return int
	 */
	int getPushRegisterState();

	/***
	 * Power Saving mode
	 * 
	 * @param bEnable
	 *            boolean
	 */
	void powerSavingMode(boolean bEnable);

	/**
	 * getUID
	 * 
	 * @return byte[]
	 */
	byte[] getUID();

	/**
	 * get configs obtained during login.
	 * 
	 * @return Map map.
	 */
	Map<String, byte[]> getConfig();

	/**
	 * For login part2, input MD5 verification code and verification code,
	 * verify 2DCode.
	 * 
	 * @param strAccount
	 * @param abVerifyCodeMd5
	 * @param strVerifyCode
	 * @return
	 */
	boolean verify2DCode(String strAccount, boolean abVerifyCodeMd5,
			String strVerifyCode);

	/**
	 * close 2D(that means finish the submission of verify code.)
	 * 
	 * @param strImageID
	 * @param strSalt
	 * @return
	 */
	boolean close2DCode(String strImageID, String strSalt);

	/**
	 * Sub-interface returned by RegisterService(). Each step reports its result through the
	 * Event.RegisterEvent callback passed to it, while setErrorListener takes the separate error
	 * listener. The registration types declared beside these calls are in WnsConst.REG.
	 */
	public interface IWnsRegister {

		/**
		 * Handler of inquiring account
		 * 
		 * @param strAccount
		 * @param eRegType
		 * @param onQueryAccountFinished
		 * @return
		 */
		boolean queryAccount(String strAccount, int eRegType,
				Event.RegisterEvent.OnQueryAccountFinished onQueryAccountFinished);

		/**
		 * Mobile submission handler for new account registration
		 * 
		 * @param qimei
		 * @param strToken
		 * @param strPassword
		 * @param eRegType
		 * @param iRegAppId
		 * @param iRegChannelId
		 * @param onSubmitMobileFinished
		 */
		boolean submitMobile(String qimei, String strToken,
				String strPassword, int eRegType, int iRegAppId,
				int iRegChannelId,
				Event.RegisterEvent.OnSubmitMobileFinished onSubmitMobileFinished);

		/**
		 * Handler for submitting password
		 * 
		 * @param strToken
		 * @param strWSKey
		 * @param strPassword
		 * @param eRegType
		 * @param onSubmitPasswordFinished
		 * @return
		 */
		boolean submitPassword(String strToken, String strWSKey,
				String strPassword, int eRegType,
				Event.RegisterEvent.OnSubmitPasswordFinished onSubmitPasswordFinished);

		/**
		 * Handler for submitting checking message
		 * 
		 * @param strToken
		 * @param onSubmitCheckMsgFinished
		 * @return
		 */
		boolean submitCheckMsg(String strToken,
				Event.RegisterEvent.OnSubmitCheckMsgFinished onSubmitCheckMsgFinished);

		/**
		 * resend download message and inquire the sms interface of receiving
		 * message.
		 * 
		 * @param onResendDownloadMsgFinished
		 * @return boolean
		 */
		boolean resendDownloadMsg(
				Event.RegisterEvent.OnResendDownloadMsgFinished onResendDownloadMsgFinished);

		/**
		 * queryUploadMsgStatus
		 * 
		 * @param onQueryUploadMsgStatusFinished
		 * @return boolean
		 */
		boolean queryUploadMsgStatus(
				Event.RegisterEvent.OnQueryUploadMsgStatusFinished onQueryUploadMsgStatusFinished);

		/**
		 * the handler of register error
		 * 
		 * @param listener
		 */
		void setErrorListener(Event.RegisterEvent.OnRegisterError listener);
	}
}

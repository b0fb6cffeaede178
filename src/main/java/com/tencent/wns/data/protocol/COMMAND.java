/*
 * Holds the command strings that each request sets on itself to name the server operation, such as
 * login, logoff, heartbeat, handshake, push, config fetch, echo and log upload.
 */
package com.tencent.wns.data.protocol;

public final class COMMAND {
	//系统相关
	/**WNS协商秘钥*/
	public static final String WNS_HANDSHAKE = "wns.handshake";
	/**WNS登录*/
	public static final String WNS_B2LOGIN = "wns.login";
	/**B2登录不需要UIN*/
	public static final String WNS_B2LOGIN_NOUIN = "wns.loginnouin";	
	/**WNS退出*/
	public static final String WNS_B2LOGOFF = "wns.logoff";	
	/**WNS心跳*/
	public static final String WNS_HEARTBEAT = "wns.heartbeat";
	
	public static final String WNS_PING = "wns.ping";
	
	//PUSH相关
	public static final String WNS_PUSH = "wns.push";
	/**
	 * Command for the reply sent after a push arrives, distinct from WNS_PUSH itself.
	 */
	public static final String WNS_PUSH_RSP = "wns.pushrsp";
	
	public static final String WNS_PUSH_REGISTER = "wns.push.register";
	
	//Transfer传输包
	public static final String WNS_TRANSFER = "QmfService.Transfer";
	
	
	/**
	 * Used by GetConfigRequest; HeartBeatReqeust asks for configuration through its extra data
	 * instead, under its own command.
	 */
	public static final String WNS_GETCONFIG = "wns.getconfig";
	/**下载Server IP*/
	public static final String WNS_GET_SERVERLIST = "wns.serverlist";
	/**
	 * Used by GetTestSpeedIpListRequest.
	 */
	public static final String WNS_GET_TEST_IP = "wns.gettestip";
	
	/**
	 * Used by EchoRequest, whose body is a zero-filled buffer of a caller-chosen size.
	 */
	public static final String WNS_ECHO = "wns.echo";
	
	/**上报日志*/
	public static final String WNS_REPORTLOG = "wns.reportlog";
	
	/**强制上报日志*/
	public static final String WNS_REPORTLOG_FORCE = "wns.forceReportLog";
	
	public static final String WNS_SPEEDTEST = "wns.speed4test";
	
	public static final String WNS_LOGCTRL = "wns.logcontrol";
	
	public static final String WNS_LOGUPLOAD = "wns.logupload";
	
	public static final String WNS_SETTING = "wns.setting";
}

package com.tencent.wns.data.protocol;

/**
 * <pre>
 * Stream 基础模块
 * 包含基础数据内容的定义
 * 所有包的内容只是Stream内容的不同域的组合
 * </pre>
 */
public class Stream {
    private static String TAG = "Stream";
	
    /*
     * Extra中用于标记业务数据是否压缩的键
     */
    public static final String BUSI_COMP_CONTROL = "busiCompCtl";
    
    /**
	 * 唯一编号
	 */
	protected int seqNo = 0;

	/**
	 * 协议头版本号
	 */
	protected char version = 0;

	/**
	 * 加密算法
	 */
	protected byte cryptor = 2;

	/**
	 * 数据标志域
	 */
	protected int flag = 0;

	/**
	 * WNS APPID
	 */
	public static int AppID = 65538;

	/**
	 * QQ号码
	 */
	protected long uin = 0;

	/**
	 * WNS标识
	 */
	public static final byte[] WNS = { 0x77, 0x6e, 0x73, 0x00 };

	/**
	 * QUA
	 */
	protected static String QUA = "V1_AND_QZ_3.5.3_610_YYB_D";

	/**
	 * 票据
	 */
	protected byte[] ticket = null;

	/**
	 * Jce序列化后数据
	 */
	protected byte[] stream = null;

	/**
	 * 对应命令
	 */
	protected String command = "";

	/**
	 * <pre>
	 * 取得唯一编号
	 * <b>@return int</b> 唯一编号
	 * </pre>
	 */
	public int getSeqNo() {
		return seqNo;
	}

	/**
	 * <pre>
	 * 设置唯一编号
	 * <b>@param seqNo</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * <pre>
	 * 取得协议头版本号
	 * <b>@return char</b> 协议头版本号
	 * </pre>
	 */
	public char getVersion() {
		// version is a char, so it holds an unsigned 16-bit value from 0 to 65535.
		return version;
	}

	/**
	 * <pre>
	 * 设置协议头版本号
	 * <b>@param version</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setVersion(char version) {
		this.version = version;
	}

	/**
	 * <pre>
	 * 取得数据标志域
	 * <b>@return int</b> 数据标志域
	 * </pre>
	 */
	public int getFlag() {
		// flag is a bit field. TransferRequest ORs 0x10 into it to allow TLV replies.
		return flag;
	}

	/**
	 * <pre>
	 * 设置数据标志域
	 * <b>@param flag</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * <pre>
	 * 取得WNS APPID
	 * <b>@return int</b> WNS APPID
	 * </pre>
	 */
	public static int getAppID() {
		return AppID;
	}

	/**
	 * <pre>
	 * 设置WNS APPID
	 * <b>@param appID</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public static void setAppID(int appID) {
		// AppID is static, so setting it affects every Stream in the process.
		Stream.AppID = appID;
	}

	/**
	 * <pre>
	 * 取得QQ号码
	 * <b>@return long</b> QQ号码
	 * </pre>
	 */
	public long getUin() {
		return uin;
	}

	/**
	 * <pre>
	 * 设置QQ号码
	 * <b>@param uin</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setUin(long uin) {
		this.uin = uin;
	}

	/**
	 * <pre>
	 * 取得QUA
	 * <b>@return String</b> QUA
	 * </pre>
	 */
	public static String getQUA() {
		return QUA;
	}

	/**
	 * QUA is static and also feeds the session id hash, so changing it changes the id and forces a
	 * cookie update on the next request.
	 */
	public static void setQUA(String qUA) {
		QUA = qUA;
	}

	/**
	 * <pre>
	 * 取得请求命令
	 * <b>@return String</b> 请求命令
	 * </pre>
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * <pre>
	 * 设置请求命令
	 * <b>@param command</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * <pre>
	 * 取得Jce序列化后数据
	 * <b>@return byte[]</b> Jce序列化后数据
	 * </pre>
	 */
	public byte[] getStream() {
		return stream;
	}

	/**
	 * <pre>
	 * 设置Jce序列化后数据
	 * <b>@param stream</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setStream(byte[] stream) {
		// Stores the array reference as given. Later changes by the caller are visible here.
		this.stream = stream;
	}

	/**
	 * <pre>
	 * 取得TICKET
	 * <b>@return byte[]</b> TICKET
	 * </pre>
	 */
	public byte[] getTicket() {
		return ticket;
	}

	/**
	 * <pre>
	 * 设置TICKET
	 * <b>@param ticket</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setTicket(byte[] ticket) {
		// Stores the ticket reference as given, without copying.
		this.ticket = ticket;
	}

	/**
	 * 取得协议加密方式
	 * 
	 * @return 协议加密方式
	 */
	public byte getCryptor() {
		return cryptor;
	}

	/**
	 * <pre>
	 * 设置协议加密方式
	 * <b>@param cryptor</b>
	 * <b>@return void</b>
	 * </pre>
	 */
	public void setCryptor(byte cryptor) {
		this.cryptor = cryptor;
	}
}

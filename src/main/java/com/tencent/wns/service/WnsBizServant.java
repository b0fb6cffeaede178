/*
 * Keeps one account's business session alive: it checks tickets at login, registers for push with
 * timed retries, sends heartbeats, forwards pass-through requests and refreshes expired tickets.
 * Most network work is posted to the single bizInvoker handler thread, so tasks run one after
 * another there, and ensureB2Login may block that thread while it waits for a B2 login. Results
 * come back through the on*Result and state-change callbacks, which move pushRegState along and
 * may call checkTicketExpired. checkTicketExpired queues follow-up Runnables in
 * afterUpdateCallbacks and posts one MSG_UPDATE_TICKETS; updateTicket then starts a WtLoginTask
 * whose listener runs the queued Runnables. The serviceStopped flag gates most entry points, and
 * toString/fromString save and restore the account settings as semicolon-separated text.
 */
package com.tencent.wns.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.info.NetworkState;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.PushData;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.wtlogin.WtLoginListener;
import com.tencent.wns.wtlogin.WtLoginResult;
import com.tencent.wns.wtlogin.WtLoginTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Package	: com.tencent.wns.service </p>
 * <p>Class 	: WnsBizServant </p>
 * <p>Desc 	: 账号Biz维护 </p>
 */

public class WnsBizServant
{
	/**
	 * Sentinel code that login() passes into checkTicketExpired, so the startup VKey check uses
	 * the same refresh path as server errors; updateTicket picks ACTION_A2 for it and the
	 * password-sig action for any other code.
	 */
	private static final int CODE_LOGIN_CHECK = -1234567;
	
	/*
	 * 更新TICKET
	 */
	private static final int MSG_UPDATE_TICKETS = 1024;	
	
	/*
	 * 第一次Kisee必须是Started, 之后都应该是Resume
	 */
	public static volatile boolean FIRST_KISS = false;
	
	/*
	 * PUSH重试时间,值为-1时不再重试
	 */
	private static final long[] PUSH_REG_DELAY = new long[]{0, 30 * 1000, 60*1000, -1};
	
	/*------------------------------ Fields -------------------------------*/		
	private WnsBinder parent;
	
	/*
	 * 不用加锁 
	 */
	private String nameAccount;
		
	/**
	 * Placeholder only; setNameAccount replaces it with "Biz." plus the derived uin.
	 */
	private String TAG = "Biz.X";
	
	/*
	 * 是否是访客
	 */
	private boolean guest = false;
	
	/*Push Start*/
	/*
	 * PUSH REQ相关数据
	 */
	private volatile boolean pushEnabled = false;
	/**
	 * Sent with pushEnabled in every registerPush request; setPushArgs forces a fresh registration
	 * when either value changes.
	 */
	private volatile int pushFlag = 0;	
	
	/*
	 * Push已经注册
	 */
	private volatile PushRegState pushRegState = PushRegState.NotDone;
	/**
	 * Index into PUSH_REG_DELAY for the next attempt. Calls 0, 1 and 2 wait 0, 30000 and 60000 ms;
	 * call 3 reads -1 and stops. Later unforced calls are clamped to index 3 and stay stopped
	 * until a forced call resets the index to 0.
	 */
	private volatile int pushRegisterCount = 0;
	/*Push End*/
	
	private long accountUin = 0;
	
	/*
	 * B2LoginFinished 状态
	 */
	private volatile boolean b2LoginFinished = false;		
	
	/**
	 * Monitor that ensureB2Login waits on and onB2LoginResult notifies; it is paired with the
	 * b2LoginFinished flag.
	 */
	private final Object SERVER_LOGIN_LOCK = new Object();
	
	/**
	 * Guarded by its own monitor, which also covers changes to updatingTicket. The Runnables run
	 * only when the WtLogin error code is 0, and the list is cleared after success and failure
	 * alike.
	 */
	private final List<Runnable> afterUpdateCallbacks = new ArrayList<Runnable>();
	
	/*
	 * 正在更新票据, 此时只能处理一个更新
	 */
	private volatile boolean updatingTicket = false;	
	
	/**
	 * With the default true, login skips the VKey check, updateTicket does nothing, and B2 login
	 * goes through b2LoginNoUin using the name account.
	 */
	private boolean isNoUin = true;
	
	/**
	 * Runs on the invoker thread and passes arg1, the error code that caused the refresh, to
	 * updateTicket; returning false lets the Handler's own handleMessage see the message as well.
	 */
	private Handler.Callback bizCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_UPDATE_TICKETS:
				// 更新票据结果
				updateTicket(msg.arg1);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/*
	 * Invoker Handler
	 */
	private HandlerThreadEx bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);
	
	/*
	 * 最近是否通知过Push改变, 此时应该重新注册
	 */
	private volatile boolean LAST_PUSH_CHANGED_FLAG = false;
	
	/*
	 * 如果此标志有效, 则应该拒绝所有操作
	 */
	private volatile boolean serviceStopped = false;
	
	/**
	 * <p>Package	: com.tencent.wns.service </p>
	 * <p>Class 	: Heartbeat </p>
	 * <p>Desc 	: 心跳任务 </p>
	 */
	public class Heartbeat implements Runnable
	{
		/**
		 * The default 3 is always replaced by the constructor; onPushRegisterResult uses 1 for the
		 * process's first success and 2 afterwards.
		 */
		byte scene = 3;
				
		public Heartbeat(byte scene)
		{
			this.scene = scene;
		}
		
		@Override
		public void run() 
		{
			// Runs on the invoker thread, so ensureB2Login may hold up the heartbeat for up to 60
			// seconds before it is sent.
			if(!serviceStopped)
			{
				// 确保B2已经登陆过
				ensureB2Login();
				SessionManager.Instance().sendHeartBeat(getAccountUin(), scene);
			}
		}
		
	}
	
	/**
	 * <p>Package	: com.tencent.wns.service </p>
	 * <p>Class 	: WnsBizServant.PushRegState </p>
	 * <p>Desc 	: 注册Push辅助 </p>
	 */
	private enum PushRegState
	{
		/**
		 * 还未注册<br/>
		 * 可以转换为:{@link #Doing}
		 */
		NotDone,		
		/**
		 * 正在注册<br/>
		 * 可以转换为:{@link #Success}, {@link #Failed}
		 */
		Doing,
		/**
		 * 注册成功<br/>
		 * 可以转换为{@link #Doing}
		 */
		Success,
		/**
		 * 注册失败<br/>
		 * 可以转换为{@link #Doing}
		 */
		Failed
	}
	
	/*------------------------------ Methods -------------------------------*/	
	public WnsBizServant(WnsBinder parent, String saveInState)
	{
		setParent(parent);
		
		// If the text is null, malformed, or names the account "null", the fields keep their
		// defaults (no account, isNoUin true) and login still runs.
		fromString(saveInState);		
				
		WnsLog.e(TAG, "Account Protection : " + saveInState);		

		login();		
	}
	
	public WnsBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag, boolean isNoUin)
	{
		setParent(parent);
		
		setNameAccount(nameAccount);
		setGuest(guest);
		this.pushEnabled = pushEnabled;
		this.pushFlag = pushFlag;
		// Must be assigned before login(), which reads isNoUin to decide whether to check the
		// VKey.
		this.isNoUin = isNoUin;
		
		login();
	}	
	
	/**
	 * 登陆
	 */
	public void login()
	{		
		// Only accounts with a uin are checked. An expired VKey starts a ticket refresh whose
		// callback only logs, and the push or config step below still runs at once without waiting
		// for it.
		if(!isNoUin)
		{
			// VKey判断
			if(!TicketDB.isVKeyAvaliable(getNameAccount()))
			{
				WnsLog.e(TAG, "VKey Protection : VKey Expired, Refresh Ticket First");
				// 期初更新票据
				checkTicketExpired(CODE_LOGIN_CHECK, new Runnable(){

					@Override
					public void run() 
					{
						// 更新票据成功后回调,只是通知一下
						WnsLog.e(TAG, "VKey Protection : Refresh Ticket Finished, Let's work");
					}
					
				});
			}
		}		
		else
		{
			WnsLog.w(TAG, "No Uin => No VKey Check :)");
		}
		
		// Guests fetch configuration instead of push. registerPush is unforced, so an earlier
		// Success is kept and the retry index is not reset.
		if(isGuest())
		{
			updateConfig();
		}
		else
		{
			// 注册Push
			registerPush(false);
		}
	}
	
	/**
	 * 透传接口<br/>
	 * 不管三七二十一, 立即执行请求
	 * @param ta 透传参数
	 */
	public void transfer(final RemoteData.TransferArgs ta, final IRemoteCallback callback)
	{
		// Posted so the request runs in turn on the invoker thread after a possibly blocking B2
		// check. Anonymous accounts skip B2 login and send with the EMPTY cipher.
		this.bizInvoker.getHandler().post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(serviceStopped)
				{
					return;
				}
				
				// 验证B2登陆
				if(!isAnonymous())
				{
					ensureB2Login();
				}				
										
				// 发送透传包, 匿名账号使用加密类型2, 其他为1
				int secType = isAnonymous() ? Cryptor.ENC.EMPTY : Cryptor.ENC.B2;
				
				// The retry flag and count are narrowed to short for RetryInfo, so values outside
				// the short range wrap.
				SessionManager.Instance().sendData(
						ta.getAccountUin(), 
						ta.getBusiData(), 
						ta.getCommand(), 
						ta.isTlvFlag(), 
						ta.isNeedCompress(), 
						secType, 
						ta.getTimeout(), 
						new RetryInfo((short)ta.getRetryFlag(), (short)ta.getRetryCount(), ta.getRetryPkgId()),
						ta.getPriority(),
						new OnDataSendListener() 
				{
					
					@Override
					public void onDataSendSuccess(long account, int ret, Object data, boolean hasNext) 
					{
						// A null QmfDownstream is sent to onDataSendFailed with code 539, so the
						// caller gets a failure result instead of an empty success; with no
						// callback nothing is converted.
						RemoteData.TransferResult tr = null;
						try
						{
							if(callback != null)
							{
								// Data已经不代表是数据了, 可能是必须的空数据
								QmfDownstream qmd = (QmfDownstream)data;
								if(qmd == null)
								{
									onDataSendFailed(account, 539, "Success But No Data !?");
								}
								else
								{
									tr = new RemoteData.TransferResult();
									tr.setWnsCode(qmd.getWnsCode());
									tr.setBizBuffer(qmd.getBusiBuff());
									tr.setBizCode(qmd.getBizCode());
									tr.setBizMsg(qmd.getWnsErrorMsg());
									tr.setHasNext(hasNext);
									// The TLV flag copies hasNext here, whereas progress chunks
									// always set it to true.
									tr.setTlv(hasNext);
									WnsLog.i(TAG, "END Transfer(S) => " + tr);
									callback.onRemoteCallback(tr.toBundle());
								}
							}
						}catch (RemoteException e)
						{
							WnsLog.e(TAG, "透传回调远端异常", e);
						}
					}
					
					// Reports intermediate chunks with zero codes and the raw bytes; the final
					// result still arrives through onDataSendSuccess or onDataSendFailed.
					@Override
					public void onDataSendProgress(long account, boolean hasNext, byte[] data) 
					{
						if(callback != null)
						{
							try
							{
								RemoteData.TransferResult tr = new RemoteData.TransferResult();
								tr.setWnsCode(0);
								tr.setBizBuffer(data);
								tr.setBizCode(0);
								tr.setBizMsg(null);
								tr.setHasNext(hasNext);
								tr.setTlv(true);
								WnsLog.i(TAG, "END Transfer(V) => " + tr);
								callback.onRemoteCallback(tr.toBundle());
							} catch (RemoteException e)
							{
								WnsLog.e(TAG, "透传回调远端异常", e);
							}
						}
					}
					
					// The transport's ret becomes the WNS code; there is no buffer and hasNext is
					// false, which marks the end of the stream to the caller.
					@Override
					public void onDataSendFailed(long account, int ret, String msg) 
					{
						RemoteData.TransferResult tr = null;
						if(callback != null)
						{
							try
							{
								tr = new RemoteData.TransferResult();
								tr.setWnsCode(ret);
								tr.setBizBuffer(null);
								tr.setBizCode(0);
								tr.setBizMsg(msg);
								tr.setHasNext(false);
								tr.setTlv(false);
								WnsLog.w(TAG, "END Transfer(F) => " + tr);
								callback.onRemoteCallback(tr.toBundle());
							}catch (RemoteException e)
							{
								WnsLog.e(TAG, "透传回调远端异常", e);
							}
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * 获取Config
	 */
	public void updateConfig()
	{
		// Anonymous accounts get no config request. The work is posted so that a blocking B2 login
		// ties up the invoker thread, not the caller.
		WnsLog.i(TAG, "Guest Account need Configs");
		if(!serviceStopped)
		{
			// 为访客时请求配置信息
			if(!isAnonymous())
			{
				this.bizInvoker.getHandler().post(new Runnable(){
					
					@Override
					public void run()
					{
						ensureB2Login();
						SessionManager.Instance().updateSetting(getAccountUin());
					}
					
				});
			}
		}
	}
	
	/**
	 * 注册Push<br/>
	 * @param forceReg 是否强制注册, 为true时重置重试次数并忽略已成功状态
	 */
	private void registerPush(boolean forceReg)
	{
		// Order of checks: stopped or guest returns; while Doing, the change flag is set so that
		// onPushRegisterResult repeats the registration; an unforced call keeps a Success; a
		// forced call resets the retry index before a delay is picked.
		WnsLog.i(TAG, "BEGIN RegPush of " + getAccountUin() + " with " + "(" + pushEnabled + ", " + pushFlag + ")" + (forceReg ? "FORCE" : ""));
		
		if(serviceStopped)
		{
			return;
		}
		
		if(isGuest())
		{
			WnsLog.i(TAG, "END RegPush Success, For it's Guest Mode. Nothing Happened");
			return;
		}
		
		// 正在注册, 那么不通知, 重置标志
		if(PushRegState.Doing.equals(pushRegState))
		{
			synchronized (this)
			{
				LAST_PUSH_CHANGED_FLAG = true;
			}
			return;
		}
		
		// 非强注
		if(!forceReg)
		{
			// 已经注册过
			if(PushRegState.Success.equals(pushRegState))
			{
				WnsLog.i(TAG, "END RegPush Success, For it's already Success.");
				return;
			}
		}
		else
		{
			this.pushRegisterCount = 0;
		}
		
		// 注册,需要重试
		if(this.pushRegisterCount >= PUSH_REG_DELAY.length)
		{
			// 以最后数据为基准
			pushRegisterCount = PUSH_REG_DELAY.length - 1;
		}
		long delay = PUSH_REG_DELAY[pushRegisterCount];
		WnsLog.w(TAG, "PUSH REG TIME => " + pushRegisterCount + " & DELAY = " + delay);
		pushRegisterCount++;		
		// -1代表不重试
		if(delay < 0)
		{
			WnsLog.w(TAG, "END RegPush Failed, For No retry Time");					
		}
		// 重试一下
		else
		{
			// Runs on the invoker thread after the delay; the server's answer comes back through
			// onPushRegisterResult.
			this.bizInvoker.getHandler().postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{	
					// 确保B2已经登陆过
					ensureB2Login();				
					SessionManager.Instance().registerPush(getAccountUin(), isPushEnabled(), getPushFlag());
				}
				
			}, delay);
		}
	}
	
	/**
	 * Heartbeat<br/>
	 * @return 是否允许尝试HEART BEAT<br/>
	 * Push注册失败时禁止HEART BEAT<br/>
	 */
	public boolean heartbeat(byte scene)
	{
		// Returns whether a heartbeat was scheduled. Push must already be registered successfully,
		// and the task goes to the front of the invoker queue so it runs ahead of pending
		// transfers.
		if(serviceStopped)
		{
			return false;
		}
		
		// 访客不允许心跳
		if(isGuest())
		{
			WnsLog.v(TAG, "Guest Mode has No Heartbeat");
			return false;
		}
		
		// Push没注册的话Heartbeat也没用
		if(PushRegState.Success.equals(pushRegState))
		{
			// 心跳任务插到队首优先执行
			bizInvoker.getHandler().postAtFrontOfQueue(new Heartbeat(scene));
			return true;
		}
		else
		{
			WnsLog.e(TAG, "No Push Registered, No HeartBeat");
			return false;
		}
	}
	
	/**
	 * LOGOUT<br/>
	 * @param tellServer	是否需要通知B<BR/>
	 */
	public void logout(boolean tellServer)
	{
		// 停止Invoker线程
		this.bizInvoker.stop();
				
		// 告诉B, 之后某些数据主动返回(Push)将不会再有
		WnsLog.i(TAG, "Logout of " + getAccountUin() + ", tellServer = " + tellServer);
		if(tellServer)
		{
			SessionManager.Instance().logOff(getAccountUin());
		}
	}	
	
	/**
	 * 验证B2登陆<br/>
	 */
	private void ensureB2Login()
	{
		// Callers post this to the invoker thread. It opens the session if needed and checks the
		// B2 ticket; only a missing or expired ticket starts a B2 login and waits.
		if(serviceStopped)
		{
			return;
		}
		
		if(!SessionManager.Instance().isOpened())
		{
			// 为取config做准备
			WnsLog.i(TAG, "BEGIN OpenSession For It's not opened");
			SessionManager.Instance().open(getAccountUin());
		}
		
		boolean b2TicketAvaliable = TicketDB.checkB2Ticket(getNameAccount(), getAccountUin(), isNoUin);
				
		if(!b2TicketAvaliable)
		{
			WnsLog.w(TAG, "FOUND B2 Ticket of <"+ this.accountUin+ "> Expired / NotExsit");
			WnsLog.w(TAG, "BEGIN B2Login for <" + this.accountUin + "> ...");
			
			// 阻塞B2LOGIN, 有可能NOUIN
			this.b2LoginFinished = false;
			
			if(isNoUin)
			{
				// 无需Uin登陆
				SessionManager.Instance().b2LoginNoUin(getNameAccount());
			}
			else
			{
				// 有效Uin登陆
				SessionManager.Instance().b2Login(getAccountUin());
			}
			
			// 等待LOGIN完成
			if(!this.b2LoginFinished)
			{
				synchronized(this.SERVER_LOGIN_LOCK)
				{
					// 等待B2Login回调, 最多60秒
					try
					{
						// Waits at most 60000 ms. An interrupt is swallowed, and the method
						// returns whether or not the login finished or succeeded.
						SERVER_LOGIN_LOCK.wait(60 * 1000);
					} catch (InterruptedException e)
					{}
				}
			}else
			{
				// 你奶奶的， 竟然返回的如此之快
				WnsLog.w(TAG, "B2Login Lock Detected, Callback got before Call");
			}			
		}		
	}	
	
	/**
	 * 检查票据是否过期, 由网络层发起 
	 * @param errorCode
	 */
	public boolean checkTicketExpired(int errorCode, final Runnable callback)
	{
		// Returns true when the code is handled here (the login sentinel, the ticket codes, or the
		// forbidden code) and false otherwise; for example, onPushRegisterResult then retries
		// directly. The callback is queued only for ticket codes.
		boolean result = false;

		switch (errorCode)
		{			
			// 验证启动过程中的VKey是否有效<br/>
			// 验证启动过程中的票据是否过期<br/>
			case CODE_LOGIN_CHECK:
			// 票据相关错误码, 需要更新票据
			case 1903:
			case 1906:
			case 1910:
				WnsLog.e(TAG, "Ticket Expired Check of " + getAccountUin() + " => err = " + errorCode);
								
				// 注册回调, 更新好票据之后调用<br/>
				synchronized (this.afterUpdateCallbacks)
				{
					// Several errors lead to one refresh. If two heartbeats fail with 1903, the
					// first sends the message and the second finds it pending and only adds its
					// callback; both callbacks run after the refresh succeeds.
					this.afterUpdateCallbacks.add(callback);
					
					// 已经在更新中
					if(this.updatingTicket)
					{
						result = true;
						break;
					}
					// 不在更新中, 暂无更新消息
					if(!this.bizInvoker.getHandler().hasMessages(MSG_UPDATE_TICKETS))
					{
						// 发送更新票据消息
						Message msg = Message.obtain();
						msg.what = MSG_UPDATE_TICKETS;
						msg.arg1 = errorCode;
						// Put at the front of the queue so the refresh runs before tasks that
						// would fail again with the old ticket.
						this.bizInvoker.getHandler().sendMessageAtFrontOfQueue(msg);
					}
					
					// 反正返回成功， 管你原来要做什么呢
					result = true;
				}
				break;
			// QUA FORBIDDEN
			case 1915:
				WnsLog.e(TAG, "Error QUA FORBIDDEN, Account Service Stop");
				
				// Once serviceStopped is set, every entry point of this servant returns early from then
				// on.
				synchronized (this)
				{
					this.serviceStopped = true;
				}
				
				// 移除所有的任务
				this.bizInvoker.getHandler().removeCallbacksAndMessages(null);
				// 此时账号需要从账号管理Servant中删除, 主动调用Parent的Logout方法<br/>
				try {
					// Asks the owning binder to drop this account; a RemoteException is ignored,
					// since the servant is already stopped.
					this.getParent().logout(new RemoteData.LogoutArgs(getAccountUin(), getNameAccount(), false, false), null);
				} catch (RemoteException e) {}
				
				result = true;
				break;
		}

		return result;
	}	
	
	/**
	 * 更新票据<br/>
	 * @param errorCode
	 */
	private void updateTicket(int errorCode)
	{
		// Runs on the invoker thread from MSG_UPDATE_TICKETS; NoUin accounts skip the refresh
		// entirely.
		if(serviceStopped)
		{
			return;
		}
		
		// 不管如何, 不是NOUIN才能更新票据
		if(!isNoUin)
		{
			synchronized (afterUpdateCallbacks)
			{
				WtLoginTask loginTask = null;
				
				// 更新票据
				if(errorCode == CODE_LOGIN_CHECK)
				{
					// 注册刷新ST_KEY的通道
					loginTask = new WtLoginTask(getNameAccount(), Const.WtLogin.ACTION_A2, null, Const.WtLogin.APPID_WNS, Const.WtLogin.APPID_WNS, WnsGlobal.getClient().getAppId());
				}
				// 更新票据
				else
				{
					// 注册刷新ST的通道
					loginTask = new WtLoginTask(getNameAccount(), Const.WtLogin.ACTION_PASSWORD_SIG, null, Const.WtLogin.APPID_WNS, Const.WtLogin.APPID_WNS, WnsGlobal.getClient().getAppId());
				}
				
				// The listener takes the same monitor, so it cannot run its body until the block
				// that started the task has set updatingTicket and exited, unless it runs on this
				// same thread, where the monitor is reentrant.
				loginTask.setListener(new WtLoginListener() 
				{
					@Override
					public void onWtLoginComplete(WtLoginTask wtLoginTask, WtLoginResult result)
					{
						// 锁住, 防止Before with After
						synchronized (afterUpdateCallbacks)
						{
							// 去除更新票据标志
							updatingTicket = false;
							
							if(afterUpdateCallbacks != null)
							{
								// 成功
								if(result.getErrCode() == 0)
								{
									for (Runnable callback : afterUpdateCallbacks)
									{
										callback.run();
									}
								}
								afterUpdateCallbacks.clear();
							}
						}
					}
				});
				
				// 设置正在更新票据的标志
				updatingTicket = true;
				// 发起WT登录
				loginTask.start();
			}
		}
	}
	
	/**
	 * 接收心跳结果
	 * @param errorCode
	 * @param scene
	 */
	public void onHeartBeatResult(final int errorCode, final byte scene)
	{
		// Only codes that checkTicketExpired handles cause a retry, which sends the heartbeat
		// again after the ticket refresh; other results are not acted on here.
		if(serviceStopped)
		{
			return;
		}
		
		checkTicketExpired(errorCode, new Runnable() 
		{
			@Override
			public void run() 
			{
				// 票据更新后重发心跳
				heartbeat(scene);
			}
		});
	}
	
	/**
	 * <p>Title : onNetworkStateChanged </p>
	 * <p>Desc : 网络切换 </p>
	 * <p>Notice : - </p>
	 *
	 * @param oldState
	 * @param newState
	 */
	public void onNetworkStateChanged(NetworkState oldState, NetworkState newState)
	{
		// Only a Failed registration reacts to the network coming back, and the forced call
		// restarts the retry sequence at delay 0 even after all retries have been used.
		if(serviceStopped)
		{
			return;
		}
		/*
		 * Push注册失败时重新注册PUSH; 其他状态不用管.<br/>
		 */
		if(newState.isAvailable())
		{
			switch (pushRegState)
			{
				/*
				 * 失败状态下, 重新注册Push.<br/>
				 */
				case Failed:
					WnsLog.i(TAG, "Network Changed, DO REG-PUSH now For LastTime We Failed");
					registerPush(true);
					break;
				case Doing:
					break;
				case Success:
					break;
			default:
				break;
			}			
		}
	}
	
	/*
	 * 会话状态改变
	 */
	public void onSessionStateChanged(int oldState, int newState)
	{
		// Only a change to STATE_AVAILABLE is handled; any other new state is ignored.
		if(serviceStopped)
		{
			return;
		}
		
		switch(newState)
		{
		case SessionManager.STATE_AVAILABLE:
			/*
			 * 会话状态变为Avaliable时
			 * 1. Doing, 最后一包是RegisterPush, 触发LAST_PUSH_CHANGED
			 * 2. Success,Failed 触发注册
			 */
			switch (pushRegState)
			{
			case Doing:
				synchronized (this)
				{
					WnsLog.w(TAG, "Session State Changed, So Let's refresh the PUSH-REG Next Time");
					this.LAST_PUSH_CHANGED_FLAG = true;
				}
				break;
			case Success:
			case Failed:
				WnsLog.w(TAG, "Session State Changed, So Let's refresh the PUSH-REG");
				registerPush(true);
				break;
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}
	
	/*------------------------------ Biz -------------------------------*/
	/**
	 * @param ret 
	 * <ul>
	 * <li> 0  : 表明成功</li>
	 * </ul>
	 * @return 是否处理
	 */
	public boolean onB2LoginResult(int ret)
	{
		// A stopped servant reports the result as handled. The flag is set and waiters are
		// notified before ret is checked, so ensureB2Login wakes up even on failure; ticket errors
		// then queue another ensureB2Login after the refresh.
		if(serviceStopped)
		{
			return true;
		}
		
		boolean invoke = true;
		WnsLog.i(TAG, "END B2Login of " + getAccountUin() + ", ret = " + ret);
		
		// 之前等待B2完成的锁
		this.b2LoginFinished = true;
		synchronized(this.SERVER_LOGIN_LOCK) 
		{
			this.SERVER_LOGIN_LOCK.notifyAll();
		}
		
		// 网络层发起的
		invoke = checkTicketExpired(ret, new Runnable() 
		{
			@Override
			public void run() 
			{
				ensureB2Login();
			}
		});
		
		return invoke;
	}	
	
	/**
	 * 注册Push<br/>
	 * @param ret
	 */
	public void onPushRegisterResult(int ret)
	{
		// A pending change flag wins: the result is dropped and registration runs again unforced.
		if(serviceStopped)
		{
			return;
		}
		
		synchronized (this)
		{
			// 上次注册Push有变化, 那么上一次注册作废
			if(LAST_PUSH_CHANGED_FLAG)
			{
				LAST_PUSH_CHANGED_FLAG = false;
				WnsLog.e(TAG, "Push Args Changed during last Reg, Do it Again");
				registerPush(false);
				return;
			}
		}
		
		// FIRST_KISS is read before it is set, so the first success in the process sends heartbeat
		// scene 1 and later successes send scene 2.
		if(ret == 0)
		{
			pushRegState = PushRegState.Success;
			WnsLog.w(TAG, "END RegPush Success, So Heartbeat Once");	
			
			// 第一个必须是Started, 之后为Resume
			boolean resume = FIRST_KISS;			
			synchronized (WnsBizServant.class)
			{
				FIRST_KISS = true;
			}
			heartbeat((byte)(resume ? 2 : 1));
		}
		else
		{
			// After a failure with a ticket code, registration is retried after the refresh; other
			// codes retry at once with the next delay, for example 30000 ms after the first
			// attempt.
			pushRegState = PushRegState.Failed;
			WnsLog.e(TAG, "END RegPush Failed with ret = " + ret);
			// 检查票据过期
			if(!checkTicketExpired(ret, new Runnable()
			{
				@Override
				public void run() 
				{
					registerPush(false);
				}
			}))
			{
				registerPush(false);
			}
		}
	}
		
	private void onPushArgsChanged(boolean oldEnabled, int oldFlag, boolean nowEnabled, int nowFlag)
	{
		if(serviceStopped)
		{
			return;
		}
		
		WnsLog.w(TAG, "Push Args Changed, From " + oldEnabled + "," + oldFlag + " → " + nowEnabled + "," + nowFlag);
		// Push参数变化时, 发送注册Push包
		registerPush(true);					
	}
	
	private void onGuestChanged(boolean oldGuest, boolean nowGuest)
	{
		if(serviceStopped)
		{
			return;
		}
		
		WnsLog.w(TAG, "GuestMode Changed，From " + oldGuest + " → " + nowGuest + " ...");
		// 非访客, 请求Push
		if(!nowGuest)
		{
			registerPush(true);
		}
	}
	
	/**
	 * Push数据到达情况
	 * @param msgs
	 */
	public boolean onPushArrived(List<STMsg> msgs)
	{
		if(serviceStopped)
		{
			return false;
		}
		
		boolean invoke = false;
		// Returns true only when push is enabled, the account is not a guest, and at least one
		// message is present; each STMsg's Data is wrapped in a PushData and passed to WnsNotify.
		if(isPushEnabled() && !isGuest())
		{
			// 通知上层做具体事情
			int len = (msgs == null ? 0 : msgs.size());
			if(len >= 1)
			{
				PushData[] pdatas = new PushData[len];
				for (int i = 0; i < len; i++) 
				{
					pdatas[i] = PushData.create();
					pdatas[i].setData(msgs.get(i).Data);
				}
				WnsNotify.sendPush(pdatas);
				invoke = true;
			}
		}
		return invoke;
	}
	
	/*------------------------------ Save/Recovery Function -------------------------------*/
	@Override
	public String toString() 
	{
		// Five fields in the order name;guest;pushEnabled;pushFlag;isNoUin, for example
		// "abc;false;true;3;false". A null name becomes "null", which both readers reject.
		return (nameAccount 
				+ ";" 
				+ guest 
				+ ";" 
				+ pushEnabled 
				+ ";" 
				+ pushFlag
				+ ";"
				+ isNoUin);
	}
	
	/**
	 * Needs at least four fields and a first field that is not blank and not "null" in any letter
	 * case. split drops trailing empty strings, so "abc;;;" gives one field and fails.
	 */
	public static boolean isAvailableProtection(String protection)
	{
		boolean available = false;
		if(protection != null)
		{
			String[] array = protection.split(";");
			if(array != null)
			{
				if(array.length >= 4)
				{
					if(array[0].trim().length() >= 1 && !"null".equalsIgnoreCase(array[0]))
					{
						available = true;
					}
				}
			}
		}
		return available;
	}
	
	public void fromString(String string)
	{
		try
		{
			// A null string, fewer than four fields or a non-integer flag throws; the exception is
			// logged and the state is left unchanged.
			String[] values = string.split(";");
			String account = values[0];
			boolean guestValue = Boolean.valueOf(values[1]);
			boolean pushEnabledValue = Boolean.valueOf(values[2]);
			int pushFlagValue = Integer.valueOf(values[3]);
			// Unlike isAvailableProtection, this check is case-sensitive.
			if("null".equals(account))
			{
				WnsLog.e(TAG, "BizServant Recovery Failed : Account = " + account);
			}
			else
			{
				// 旧格式可能没有第5个字段
				boolean isNoUin = false;
				// The fifth field is optional; when it is absent isNoUin is false, and any text
				// other than "true" also reads as false.
				if(values.length > 4)
				{
					try
					{
						isNoUin = Boolean.valueOf(values[4]);
					}catch (Exception e) {}
				}
				this.isNoUin = isNoUin;
				this.setNameAccount(account);
				this.setGuest(guestValue);
				pushEnabled = pushEnabledValue;
				pushFlag = pushFlagValue;
			}
		}
		catch (Exception e)
		{
			WnsLog.e(TAG, "BizServant Recovery Failed", e);
		}
	}

	public WnsBinder getParent()
	{
		return parent;
	}

	public void setParent(WnsBinder parent)
	{
		this.parent = parent;
	}

	public String getNameAccount()
	{
		return nameAccount;
	}

	/**
	 * Derives the uin through TicketDB.toUin; a null name gives uin 0. TAG is updated afterwards
	 * so that log lines carry the new uin.
	 */
	public void setNameAccount(String nameAcc)
	{
		// 更新
		this.nameAccount = nameAcc;
		
		// 更新Uin		
		if(nameAcc == null)
		{
			setAccountUin(0);
		}
		else
		{
			setAccountUin(TicketDB.toUin(nameAcc));
		}
		
		// 更新Uin之后更新TAG
		this.TAG = "Biz." + this.getAccountUin();
	}

	public boolean isGuest()
	{
		return guest;
	}

	/**
	 * onGuestChanged fires only on a real change, and only the change from guest to non-guest
	 * starts a forced push registration.
	 */
	public void setGuest(boolean guest)
	{
		boolean old = isGuest();
		
		this.guest = guest;
		
		if(old != this.guest)
		{
			this.onGuestChanged(old, isGuest());
		}
	}	
	
	public boolean isPushEnabled()
	{
		return pushEnabled;
	}

	public int getPushFlag()
	{
		return pushFlag;
	}
	
	/**
	 * 如果发生变化, 立刻触发Push注册 <br/>
	 * @param pushEnabled
	 * @param pushFlag
	 */
	public void setPushArgs(boolean pushEnabled, int pushFlag)
	{
		// Both values change together under this object's monitor, and a change in either starts a
		// forced registration; while one is in progress that call only sets
		// LAST_PUSH_CHANGED_FLAG.
		synchronized (this)
		{
			boolean old_pushEnabled = this.pushEnabled;
			int old_pushFlag = this.pushFlag;
			
			this.pushEnabled = pushEnabled;
			this.pushFlag = pushFlag;
			
			if(old_pushEnabled != this.pushEnabled || old_pushFlag != this.pushFlag)
			{
				onPushArgsChanged(old_pushEnabled, old_pushFlag, this.pushEnabled, this.pushFlag);
			}
		}
	}

	public long getAccountUin()
	{
		return accountUin;
	}

	public void setAccountUin(long accountUin)
	{
		this.accountUin = accountUin;
	}
	
	public boolean isNoUin()
	{
		return this.isNoUin;
	}
	
	/**
	 * Compares the derived uin with Const.Login.AnonymousUin; transfer and updateConfig use it to
	 * skip B2 login.
	 */
	public boolean isAnonymous()
	{
		return (accountUin == Const.Login.AnonymousUin);
	}	
}

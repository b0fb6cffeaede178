/*
 * Callback that handles a message with two arguments on the connection thread.
 */
package com.tencent.wns.session;

/**
 * 连接线程上执行的消息处理
 */
public interface MsgProc {
	void OnMsgProc(int msg, Object lparam, int wparam);
}

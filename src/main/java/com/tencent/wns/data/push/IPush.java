/*
 * Shared entry point for handlers that each consume one kind of downstream push.
 */
package com.tencent.wns.data.push;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public interface IPush {
	public void handlePush(QmfDownstream stream);
}

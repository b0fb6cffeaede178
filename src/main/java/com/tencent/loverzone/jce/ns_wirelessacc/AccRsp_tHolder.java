/*
 * Mutable box holding one AccRsp_t, usable as an output parameter.
 */
package com.tencent.loverzone.jce.ns_wirelessacc;

public final class AccRsp_tHolder {
	public AccRsp_t value;

	public AccRsp_tHolder() {
	}

	public AccRsp_tHolder(AccRsp_t value) {
		this.value = value;
	}
}

/*
 * Maps the three mainland carriers to one-byte codes, with Unknown as 0, and turns a
 * ServiceProvider name into the matching code.
 */
package com.tencent.wns.config;

import com.tencent.base.os.info.ServiceProvider;

/**
 * 运营商及其编码
 */
public enum Operator {
	Unknown((byte) 0), CMCC((byte) 1), Unicom((byte) 2), CMCT((byte) 3);

	private final byte code;

	private Operator(byte code) {
		this.code = code;
	}

	public byte operatorCode() {
		return code;
	}

	/**
	 * @param providerName {@link ServiceProvider#getName()}
	 */
	public static byte getProviderCode(String providerName) {
		// The known constant's name is the receiver of equals, so a null or unrecognised name
		// falls through to Unknown's 0 instead of throwing.
		if (ServiceProvider.CHINA_MOBILE.getName().equals(providerName)) {
			return CMCC.code;
		} else if (ServiceProvider.CHINA_UNICOM.getName().equals(providerName)) {
			return Unicom.code;
		} else if (ServiceProvider.CHINA_TELECOM.getName().equals(providerName)) {
			return CMCT.code;
		}
		return Unknown.code;
	}
}

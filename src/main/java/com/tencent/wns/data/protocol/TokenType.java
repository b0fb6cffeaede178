/*
 * Two token kinds, each holding an int flag that value() returns.
 */
package com.tencent.wns.data.protocol;

/**
 * <pre>
 * 令牌类型
 * </pre>
 */
public enum TokenType {
	A2(0x40), 
	SID(0x80);

	int tokenType;

	TokenType(int type) {
		this.tokenType = type;
	}

	int value() {
		return tokenType;
	}
}

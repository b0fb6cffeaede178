/*
 * Cryptor that hands the whole array and its key to cryptor, both for encryption and for
 * decryption.
 */
package com.tencent.wns.util.crypt;

import oicq.wlogin_sdk.tools.cryptor;

/**
 * 以票据密钥(B2 的 GTKEY 或 A2 的 StKey)做 TEA 加解密
 */
public class WNSCryptor extends Cryptor {

	public WNSCryptor(byte encType, byte[] key) {
		super(encType, key);
	}

	@Override
	public byte[] encrypt(byte[] src) {
		// Null input or a missing key gives null rather than an exception.
		if (src == null || this.key == null) { return null; }
		return cryptor.encrypt(src, 0, src.length, this.key);
	}

	@Override
	public byte[] decrypt(byte[] src) {
		if (src == null || this.key == null) { return null; }
		return cryptor.decrypt(src, 0, src.length, this.key);
	}
}

/*
 * Cryptor of type NONE with no key, whose encrypt and decrypt return the input unchanged.
 */
package com.tencent.wns.util.crypt;

/**
 * 不加密
 */
public class NoneCryptor extends Cryptor {

	public NoneCryptor() {
		super(Cryptor.ENC.NONE, null);
	}

	@Override
	public byte[] encrypt(byte[] src) {
		return src;
	}

	@Override
	public byte[] decrypt(byte[] src) {
		return src;
	}
}

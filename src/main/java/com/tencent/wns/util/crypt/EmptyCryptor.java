package com.tencent.wns.util.crypt;

import oicq.wlogin_sdk.tools.cryptor;

/**
 * 使用全零 16 字节密钥的加密器
 *
 */
public class EmptyCryptor extends Cryptor {

	public EmptyCryptor() {
		super(Cryptor.ENC.EMPTY, new byte[16]);
	}

	@Override
	public byte[] encrypt(byte[] src) {
		
		if (src == null) { return null; }
		
		return cryptor.encrypt(src, 0, src.length, this.key);
		
	}

	@Override
	public byte[] decrypt(byte[] src) {
		
		if (src == null) { return null; }
		
		return cryptor.decrypt(src, 0, src.length, this.key);
		
	}

}

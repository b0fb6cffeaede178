package com.tencent.wns.util.crypt;

/**
 * 通信加密器的名字空间
 *
 */
public abstract class Cryptor {

	private static final String TAG = Cryptor.class.getName();
	
	public static final class ENC {
		
		public static final byte NONE = 0;
		
		public static final byte B2 = 1;
		
		public static final byte EMPTY = 2;
		
		public static final byte ST = 3;
		
		public static final byte FDES = 4;
		
	}

	byte encType = 0;
	
	byte[] key = null;
	
	

	public Cryptor(byte encry, byte[] key) {

		this.encType = encry;
		this.key = key;
		
	}
	
	

	public byte getEncType() {
		return this.encType;
	}


	
	public abstract byte[] encrypt(byte[] src) ;

	public abstract byte[] decrypt(byte[] src) ;

	/**
	 * 获得加密密钥
	 */
	public byte[] getKey() {
		return this.key;
	}
}

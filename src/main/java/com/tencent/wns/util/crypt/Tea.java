package com.tencent.wns.util.crypt;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import oicq.wlogin_sdk.tools.cryptor;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class Tea {
	static {
		try {
			Security.addProvider(new BouncyCastleProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] encrypt(byte[] src, byte[] key) {
		byte[] resu = null;
		try {
			resu = cryptor.encrypt(src, 0, src.length, key);
		} catch (Exception e) {
		}
		return resu;
	}

	public static byte[] decrypt(byte[] src, byte[] key) {
		byte[] resu = null;
		try {
			resu = cryptor.decrypt(src, 0, src.length, key);
		} catch (Exception e) {
		}
		return resu;
	}

	public static byte[] agree(byte[] priv_key, byte[] pub_key) throws Exception {
		KeyFactory kf = KeyFactory.getInstance("ECDH", "SC");

		X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(pub_key);
		PublicKey publicKey = kf.generatePublic(publicSpec);

		PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(priv_key);
		PrivateKey privateKey = kf.generatePrivate(privateSpec);

		// 密钥协商
		KeyAgreement aKA = KeyAgreement.getInstance("ECDH", "SC");
		aKA.init(privateKey);
		aKA.doPhase(publicKey, true);
		return aKA.generateSecret();
	}

	public static KeyPair generate(Object seedObj) throws Exception {
		ECGenParameterSpec ecParamSpec = new ECGenParameterSpec("secp256r1");
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDH", "SC");

		kpg.initialize(ecParamSpec, new SecureRandom());

		return kpg.generateKeyPair();
	}
}

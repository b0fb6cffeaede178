package com.tencent.wns.util.crypt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.base.util.SecureRandomUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 *     设备 信息 DES 加密。
 */

public class DesCryptor extends Cryptor {

    Context context = null;
    public DesCryptor(Context context) {
	    super(Cryptor.ENC.FDES, null);
        this.context = context;
    }

    public byte[] encrypt(byte[] src) {
        byte[] out = null;
        if (src == null) {
            return out;
        } else {
            out = desEncrypt(src, this.getKey());
            return out;
        }
    }

    public byte[] decrypt(byte[] src) {
        byte[] out = null;
        if (src == null) {
            return out;
        } else {
            out = desDecrypt(src, this.getKey());
            return out;
        }
    }
    
    /**
     * 获得加密密钥
     */
    public byte[] getKey() {
    	return getDeviceSecurity();
    }
    
    protected byte[] getDeviceSecurity() {

        byte[] resu = new byte[6];
        resu[1] = 0x01;
        resu[2] = 0x02;
        resu[3] = 0x03;
        resu[4] = 0x04;
        resu[5] = 0x05;

        String macAddress = getMacAddress();
        String mixInfo = getDeviceMixInfo();
        String secBuf = macAddress + mixInfo;

        if (secBuf != null) {
            resu = secBuf.getBytes();
        }

        return resu;
    }

    private String getMacAddress(){
        
      if (context != null) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(
              Context.WIFI_SERVICE);
        if (wifiMan != null) {
                WifiInfo wifiInfo = 
                      wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }
    }
      return "";
    }
    
    private String getDeviceMixInfo() {
        String pre = Build.MANUFACTURER;
        String tail = Build.DEVICE;
        tail = tail.toLowerCase();
        return tail + pre.hashCode();
    }
    

    private static SecretKey getDesKey(byte[] keyBuf) {
        DESKeySpec dks;
        SecretKeyFactory keyFactory;
        SecretKey des = null;
        try {
            dks = new DESKeySpec(keyBuf);
            keyFactory = SecretKeyFactory.getInstance("DES");
            des = keyFactory.generateSecret(dks);
        } catch (Exception e) {
            des = null;
        }
        return des;
    }

    public static byte[] desEncrypt(byte[] src, byte[] keyBuffer) {
        Cipher cipher;
        byte[] result = null;
        try {
            SecureRandom sr;
            sr = SecureRandomUtils.createSecureRandom();
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getDesKey(keyBuffer), sr);
            result = cipher.doFinal(src);
        } catch (Exception e) {

        }
        return result;
    }

    public static byte[] desDecrypt(byte[] src, byte[] keyBuffer) {
        Cipher cipher;
        byte[] result = null;
        try {
            SecureRandom sr;
            sr = SecureRandomUtils.createSecureRandom();
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getDesKey(keyBuffer), sr);
            result = cipher.doFinal(src);
        } catch (Exception e) {

        }
        return result;
    }
}

package com.tencent.wns.util.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.util.SecureRandomUtils;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCryptorV9 extends Cryptor {

    Context context = null;
    String uin = "10000";

    public DesCryptorV9(Context context, String uin) {
        super(Cryptor.ENC.FDES, null);
        this.context = context;
        this.uin = uin;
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
     * 獲得加密密鑰
     */
    public byte[] getKey() {
        return getDeviceSecurity();
    }

    protected byte[] getDeviceSecurity() {
        if (this.context != null) {
            SharedPreferences sp = this.context.getSharedPreferences("wns.config.start", 0);
            if (sp != null) {
                String seed = sp.getString("config.hashtime", "");
                if (TextUtils.isEmpty(seed)) {
                    Random r = new SecureRandom();
                    long value = r.nextLong();
                    seed = String.valueOf(value);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("config.hashtime", seed);
                    editor.commit();
                }
                seed += uin;
                return seed.getBytes();
            }
        }
        if (uin != null) {
            return uin.getBytes();
        }
        return "HASHASHASHASH".getBytes();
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
            Log.e("DES", "GET KEY FAILED :(", e);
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
            Log.e("DES", "DECRYPT FAILED :(", e);
        }
        return result;
    }
}

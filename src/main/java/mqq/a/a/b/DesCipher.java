/*
 * Encrypts and decrypts byte arrays with DES/CBC/PKCS5Padding, taking both key and IV from the
 * UTF-8 bytes of the string given to setKey; until a non-null key is set, both methods return
 * null.
 */
package mqq.a.a.b;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher
{
	private String key = null;

	public byte[] decrypt(byte[] data)
		throws Exception
	{
		byte[] rst = null;
		// Missing key or data yields null rather than an exception.
		if ((this.key != null) && (data != null))
      {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        // The IV is the whole UTF-8 array and DES/CBC needs 8 bytes, so the key must encode to
        // exactly 8 bytes.
        IvParameterSpec iv = new IvParameterSpec(this.key.getBytes("UTF-8"));

        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        rst = cipher.doFinal(data);
      }
		return rst;
	}

  public byte[] encrypt(byte[] data) throws Exception, NoSuchAlgorithmException
  {
    byte[] rst = null;
		if ((this.key != null) && (data != null))
      {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
        IvParameterSpec iv = new IvParameterSpec(this.key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        rst = cipher.doFinal(data);
      }
    return rst;
	}
	
  public void setKey(String key)
	{
		// Null is ignored, keeping any earlier key.
		if (key != null)
			this.key = key;
	}
}

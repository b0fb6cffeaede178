/*
 * Returns a new DesCipher for mode 1, and null otherwise.
 */
package mqq.a.a.b;

public final class CipherFactory
{
   public static DesCipher create(int mode)
	{
		DesCipher cipher = null;
		switch (mode)
		{
		case 1:
			cipher = new DesCipher();
		}
		return cipher;
	}

}

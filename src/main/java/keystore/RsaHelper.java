package keystore;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for sending a book key to the server: loads the server's public key and encrypts with it.
 */
public final class RsaHelper {

	private RsaHelper() {
	}

	/**
	 * Takes a Base64 X.509 key, with or without the PEM header and footer lines.
	 */
	public static RSAPublicKey loadPublicKey(String publicKey) throws Exception {
		String base64 = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * Returns the cipher text as Base64 on one line.
	 */
	public static String encrypt(byte[] data, RSAPublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}

package com.solrovia.commonlib.crypto;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode under a key derived from the app: the first 16 bytes of the SHA-256 of its
 * package name. encrypt and decrypt (PKCS#5 padding) are each other's inverse.
 */
public final class CryptoHelper {

	private CryptoHelper() {
	}

	/**
	 * Returns null on failure.
	 */
	public static byte[] encrypt(byte[] data, int len, Context context) {
		return crypt(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", data, len, context);
	}

	/**
	 * Returns null on failure, including data not written by encrypt under the same package.
	 */
	public static byte[] decrypt(byte[] data, int len, Context context) {
		return crypt(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", data, len, context);
	}

	/**
	 * Runs the first len bytes of data through the AES transformation (ECB mode, any padding) in
	 * the given Cipher mode, under the app's key. Returns null on failure.
	 */
	public static byte[] crypt(int mode, String transformation, byte[] data, int len,
			Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					context.getPackageName().getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
			return cipher.doFinal(data, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

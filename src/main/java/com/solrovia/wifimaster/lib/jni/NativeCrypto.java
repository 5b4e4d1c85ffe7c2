package com.solrovia.wifimaster.lib.jni;

import android.content.Context;
import android.util.Base64;

import com.solrovia.commonlib.crypto.CryptoHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * The sign and key ciphers, in Java under CryptoHelper's app-derived AES key since the native
 * library cannot be had. Both methods encrypt; they keep the native functions' names. Until
 * NativeLoader.initialize has marked them ready they return null, as an unloaded native call
 * gives nothing.
 */
public final class NativeCrypto {
	static volatile boolean ready;

	private NativeCrypto() {
	}

	/**
	 * AES/ECB with PKCS#5 padding over the UTF-8 bytes of text; null on failure.
	 */
	public static byte[] decryptBytes(String text, Context context) {
		if (!ready) {
			return null;
		}
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		return CryptoHelper.crypt(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", data,
				data.length, context);
	}

	/**
	 * AES/ECB without padding over the UTF-8 bytes of text, which must already fill whole 16-byte
	 * blocks, as Base64 without line breaks; null on failure.
	 */
	public static String decryptString(String text, Context context) {
		if (!ready) {
			return null;
		}
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] result = CryptoHelper.crypt(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", data,
				data.length, context);
		return result == null ? null : Base64.encodeToString(result, Base64.NO_WRAP);
	}
}

package com.solrovia.wifimaster.lib.jni;

/**
 * Stands where the native crypto library was loaded. That library cannot be had, so nothing is
 * loaded and NativeCrypto's Java ciphers are marked ready.
 */
public final class NativeLoader {

	private NativeLoader() {
	}

	public static void initialize() {
		NativeCrypto.ready = true;
	}
}

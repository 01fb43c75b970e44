package com.elsalia.video.search.util;

/**
 * Decodes nothing. The strings that the code hides behind this class (server addresses and the
 * package name that the screens check against) stay hidden: there is no key and no cipher here,
 * and both methods return an empty string whatever they are given. So the package check fails
 * and each hidden address is unreachable, and its caller takes its own failure path.
 */
public class AesDecryptor {

	public static String decrypt(String base64) {
		return "";
	}

	/**
	 * The playlist screen's package check compares against this value.
	 */
	public static String decrypt2(String base64) {
		return "";
	}
}

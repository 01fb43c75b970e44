package com.elsalia.video.search;

import com.elsalia.video.search.util.AesDecryptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test only: lets a test begin behind the app's package check, by answering every decrypt2 with
 * the running package name. The app itself decodes nothing.
 */
@Implements(AesDecryptor.class)
public class ShadowAesDecryptor {

	/**
	 * The argument is ignored. Every call returns the running application's package name.
	 */
	@Implementation
	protected static String decrypt2(String base64) {
		return RuntimeEnvironment.getApplication().getPackageName();
	}
}

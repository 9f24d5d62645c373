package com.norririx.norririx.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password digest sent instead of the typed password: lower-case hex MD5 of the UTF-8 text.
 */
public class DigestUtils {

	public static String passwordDigest(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as ff; 16 bytes give 32
				// hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime has MD5.
			throw new IllegalStateException(e);
		}
	}
}

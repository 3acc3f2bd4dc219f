/*
 * Produces the request signature. getCurrentTimeStamp gives epoch seconds as a decimal string, and
 * hmacSha1 returns the HMAC-SHA1 of data under key as a 40-character lower-case hex string.
 */
package com.app.petster;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests: Hash = hmacSha1(PublicKey + Timestamp, SecretKey). Both values travel unencoded in
 * query strings, so the timestamp is epoch seconds and the hash lower-case hex.
 */
public class HmacSHA1 {

	public String getCurrentTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public String hmacSha1(String data, String key) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
			// b & 0xff turns the signed byte into the range 0 to 255, so a byte of -1 prints as
			// "ff" and every byte prints as exactly two digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

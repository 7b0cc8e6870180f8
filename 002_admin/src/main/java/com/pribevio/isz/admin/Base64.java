/*
 * Encodes a string as Base64 of its UTF-8 bytes, and decodes with the MIME decoder, which skips
 * line breaks and other characters outside the alphabet.
 */
package com.pribevio.isz.admin;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of hidden parameter values.
 */
public class Base64 {
	public static String encode(String value) {
		return java.util.Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String value) {
		return new String(java.util.Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}
}

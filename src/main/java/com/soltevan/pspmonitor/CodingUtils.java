/*
 * Converts text to and from a scrambled Base64 form. encode Base64-encodes the UTF-8 bytes, swaps
 * each standard symbol for the one at the same position in encString, then reverses the string.
 * decode undoes these steps in the opposite order. encode2 gives plain Base64 with no swap or
 * reversal.
 */
package com.soltevan.pspmonitor;

import android.util.Base64;

import com.bj.exception.DownloadException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Base64 text with its alphabet substituted by a custom one and then reversed.
 */
public class CodingUtils {
	static String orgString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	static String encString = "VWihABbcCDHGw756uvrstgRSYZadIJ89!-=KLTUz02PQnMefNOopqjX134xyklmEF";
	/**
	 * Single-character strings built in the static block, because StringUtils.replaceEach takes
	 * String arrays; position i in orgArray pairs with position i in encArray.
	 */
	static String[] orgArray = new String[orgString.length()];
	static String[] encArray = new String[encString.length()];
	static {
		for (int i = 0; i < orgString.length(); i++) {
			orgArray[i] = String.valueOf(orgString.charAt(i));
		}

		for (int i = 0; i < encString.length(); i++) {
			encArray[i] = String.valueOf(encString.charAt(i));
		}
	}

	public static String decode(String data)
			throws UnsupportedEncodingException {
		// Reverses first, then maps symbols back, mirroring encode. replaceEach scans the input
		// once, so a character already replaced is not replaced again by a later pair.
		data = StringUtils.replaceEach(StringUtils.reverse(data), encArray,
				orgArray);
		return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String encode(String data) throws UnsupportedEncodingException {
		// Base64.DEFAULT wraps lines with newline characters. These are not in the tables, so they
		// pass through unchanged and are moved by the reversal.
		return StringUtils.reverse(StringUtils.replaceEach(
				Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), orgArray,
				encArray));
	}

	public static String encode2(String data) throws UnsupportedEncodingException {
		return Base64.encodeToString(data.getBytes("utf-8"), Base64.DEFAULT);
	}

	/**
	 * Same steps as decode, but names the charset by string, which is where
	 * UnsupportedEncodingException can arise.
	 */
	public static String _decode(String data)
			throws UnsupportedEncodingException {
		data = StringUtils.replaceEach(StringUtils.reverse(data), encArray,
				orgArray);
		return new String(Base64.decode(data, Base64.DEFAULT), "utf-8");
	}
	
	public static void main(String[] args) throws UnsupportedEncodingException, DownloadException {
		System.out.println(_decode("F3rZzBXIpgRd!C1doDSZ!tRZpWiGolUIogbCLgUd2ZRZL4Rg"));
	}
}

/*
 * XORs each character with the key's bytes in turn, wrapping around the key, so encoding and
 * decoding are the same operation.
 */
package ru.fenvalin.yoradio.util;

public class Xor {

	public static String decode(String str, String key) {
		byte[] keyBytes = key.getBytes();
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < str.length(); i++) {
			sb.append((char) (str.charAt(i) ^ keyBytes[pos]));
			pos++;
			if (pos == keyBytes.length) pos = 0;
		}
		return sb.toString();
	}

	public static String encode(String str, String key) {
		return decode(str, key);
	}
}

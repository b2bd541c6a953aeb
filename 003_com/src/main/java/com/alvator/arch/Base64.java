package com.alvator.arch;

import java.nio.ByteBuffer;

/**
 * Base64 text of bytes, over commons-codec.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(data);
	}

	public static byte[] decode(String s) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(s);
	}

	/**
	 * Each int as four big-endian bytes.
	 */
	public static String encodeInts(int[] data) {
		ByteBuffer buf = ByteBuffer.allocate(data.length * 4);
		buf.asIntBuffer().put(data);
		return encode(buf.array());
	}
}

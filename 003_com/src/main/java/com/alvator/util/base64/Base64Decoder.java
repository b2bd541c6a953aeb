package com.alvator.util.base64;

import org.apache.commons.codec.binary.Base64;

public final class Base64Decoder
{

	/**
	 * Decoding from Base64 to byte[].
	 * 
	 * @param pString
	 *            the string to decode.
	 * 
	 * @param pEncoding
	 *            specifies the encoding of the string.
	 * 
	 * @return decoded byte[].
	 * 
	 * @exception java.io.IOException
	 */
	public static byte[] decode(String pString, String pEncoding) throws java.io.IOException
	{
		// The string is turned into bytes with the named charset. An unknown charset name throws
		// UnsupportedEncodingException, which is an IOException.
		return Base64.decodeBase64(pString.getBytes(pEncoding));
	}

	/**
	 * Decoding from Base64 to byte[], reading the string as US-ASCII.
	 * 
	 * @param pString
	 *            the string to decode.
	 * 
	 * @return decoded byte[].
	 * 
	 * @exception java.io.IOException
	 */
	public static byte[] decode(String pString) throws java.io.IOException
	{
		// US-ASCII suffices because Base64 text contains only ASCII characters.
		return decode(pString, "US-ASCII");
	}
}

package com.alvator.util.base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * Encodes data in Base64 Format.
 */
public final class Base64Encoder
{

	/**
	 * Encodes byte[] to String using Base64.
	 * 
	 * @param pByteArray
	 *            the byte[] to convert.
	 * 
	 * @param pEncodingName
	 *            specifies the appropriate encoding.
	 * 
	 * @return base64 encoded string
	 * 
	 * @exception java.io.IOException
	 */
	public static String encode(byte[] pByteArray, String pEncodingName)
			throws java.io.IOException
	{
		// The encoded bytes are read back as text in the named charset. An unknown name throws
		// UnsupportedEncodingException.
		return new String(Base64.encodeBase64(pByteArray, true), pEncodingName);
	}

	/**
	 * Encodes byte[] to String using Base64.
	 * 
	 * @param pByteArray
	 *            the byte[] to convert.
	 * 
	 * @return base64 encoded string
	 * 
	 * @exception java.io.IOException
	 */
	public static String encode(byte[] pByteArray) throws java.io.IOException
	{
		return encode(pByteArray, "US-ASCII");
	}

	/**
	 * Encodes int[] to String using Base64.
	 * 
	 * @param pIntArray
	 *            the int[] to convert.
	 * 
	 * @return base64 encoded string
	 * 
	 * @exception java.io.IOException
	 */
	public static String encodeInts(int[] pIntArray) throws java.io.IOException
	{
		// Each int becomes four big-endian bytes, so {1, 256} encodes the bytes 00 00 00 01 00 00
		// 01 00. Readers must use the same order.
		return encode(intArrayToByteArray(pIntArray));
	}

	/**
	 * Converts an array of ints to an array of bytes
	 */
	private static byte[] intArrayToByteArray(int[] pIntArray) throws java.io.IOException
	{
		// Neither stream needs closing, since both write only to memory.
		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream lDataOutputStream = new DataOutputStream(lByteArrayOutputStream);
		for (int i = 0; i < pIntArray.length; i++)
		{
			lDataOutputStream.writeInt(pIntArray[i]);
		}
		return lByteArrayOutputStream.toByteArray();
	}
}

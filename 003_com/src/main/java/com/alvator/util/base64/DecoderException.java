/*
 * A checked exception that carries only a message string.
 */
package com.alvator.util.base64;

public class DecoderException extends Exception
{

	public DecoderException(String pMessage)
	{
		super(pMessage);
	}
}

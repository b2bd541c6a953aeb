/*
 * A checked exception that carries only a message string.
 */
package com.alvator.util.base64;

public class EncoderException extends Exception
{

	public EncoderException(String pMessage)
	{
		super(pMessage);
	}
}

/*
 * Mutable holder of two untyped values, exposed as public fields.
 */
package com.alvator.canvas.util;

public class Pair
{
	public Pair(Object first, Object second)
	{
		m_First = first;
		m_Second = second;
	}
	
	// ========================================================================
	
	public Object m_First;
	public Object m_Second;
}

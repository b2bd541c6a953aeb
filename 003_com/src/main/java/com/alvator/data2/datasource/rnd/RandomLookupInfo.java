/*
 * Returns a random element of a fixed array on each call, with repeats allowed, or null if the
 * array is empty.
 */
package com.alvator.data2.datasource.rnd;

public class RandomLookupInfo implements ILookupInfo
{
	public RandomLookupInfo(Object[] values)
	{
		m_Values = values;
	}
	
  public Object getValue()
  {
  	int sz = m_Values.length;
  	Object ret = null;
  	
  	if(sz > 0)
  	{
  		// Math.random is in [0,1), so idx runs from 0 to length-1. For example, with length 4 and
  		// 0.99, 3.96 truncates to 3.
  		int idx = (int) (m_Values.length * Math.random());
  		ret = m_Values[idx];
  	}
  	
  	return ret;
  }

  private Object[] m_Values;
}

/*
 * Draws values at random without replacement from its own list filled from the given array; once
 * every value is drawn, each call returns null.
 */
package com.alvator.data2.datasource.rnd;

import java.util.ArrayList;
import java.util.List;

public class RandomOnceLookupInfo implements ILookupInfo
{
  /**
   * Element references are copied into the list, so later changes to the array's slots do not
   * change the pool.
   */
  public RandomOnceLookupInfo(Object[] values)
  {
  	for(int i=0; i<values.length; i++)
  	{
  		m_Values.add(values[i]);
  	}
  }

  public Object getValue()
  {
  	int sz = m_Values.size();
    Object ret = null;
    	
  	if(sz > 0)
  	{
  		int idx = (int) (m_Values.size() * Math.random());
  		// Removing the drawn value keeps it from being returned again, so 3 values give three
  		// draws and then null; duplicates in the input are each drawn once.
  		ret = m_Values.remove(idx);
  	}
  	 	
    return ret;
  }
  
  private List<Object> m_Values = new ArrayList<Object>();
}

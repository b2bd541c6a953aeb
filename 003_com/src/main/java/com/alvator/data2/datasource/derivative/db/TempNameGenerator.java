/*
 * Makes unique names from a prefix, a synchronized counter and the current time; the first call
 * yields prefix_2_ plus the milliseconds.
 */
package com.alvator.data2.datasource.derivative.db;

public class TempNameGenerator
{
    public static synchronized String getName(String prefix)
    {
        m_SerialId++;
        return prefix+"_"+m_SerialId+"_"+System.currentTimeMillis();
    }
    
    private static int m_SerialId = 1;
}

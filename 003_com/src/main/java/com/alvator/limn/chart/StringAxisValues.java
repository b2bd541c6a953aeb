/*
 * Gives evenly spaced axis positions to string keys, with optional sorting. Key i sits at
 * (i+1)/(n+1), so three keys fall at 0.25, 0.5 and 0.75 and never touch either end.
 */
package com.alvator.limn.chart;

import java.util.Arrays;

public class StringAxisValues implements IAxisValues
{
	/**
	 * Each object is turned into a string with String.valueOf, so a null element becomes the text
	 * "null".
	 */
	public StringAxisValues(Object[] keys, boolean sort, boolean showLabels)
	{
		m_Keys = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			m_Keys[i] = String.valueOf(keys[i]);

		if (sort)
			Arrays.sort(m_Keys);

		m_ShowLabels = showLabels;
	}

	/**
	 * The caller's array is stored rather than copied, so sorting reorders the caller's array too.
	 */
	public StringAxisValues(String[] keys, boolean sort, boolean showLabels)
	{
		m_Keys = keys;
		if (sort)
			Arrays.sort(m_Keys);

		m_ShowLabels = showLabels;
	}

	public int getPositionCount()
	{
		return m_Keys.length;
	}

	public IAxisValues.Position getPosition(int idx)
	{
		IAxisValues.Position ret = new IAxisValues.Position();
		ret.label = m_Keys[idx];
		ret.location = getLocation(idx);
		return ret;
	}

	/**
	 * Linear search by equals. An unknown key returns 0, and a null argument throws a
	 * NullPointerException.
	 */
	public double getLocation(Object s)
	{
		for (int i = 0; i < m_Keys.length; i++)
			if (s.equals(m_Keys[i]))
				return getLocation(i);

		return 0;
	}

	public boolean isShowTickLabels()
	{
		return m_ShowLabels;
	}

	public boolean isShowAxis()
	{
		return m_ShowAxis;
	}

	/**
	 * With no keys the step is 0.5; otherwise it is 1/n.
	 */
	public double getStepSize()
	{
		if (m_Keys.length == 0)
			return 0.5;

		return (1.0 / m_Keys.length);
	}

	private double getLocation(int i)
	{
		return (i + 1.0) / (m_Keys.length + 1.0);
	}

	private String[] m_Keys;
	private boolean m_ShowLabels;
	private boolean m_ShowAxis = true;
}

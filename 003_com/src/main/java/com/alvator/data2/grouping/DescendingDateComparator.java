/*
 * Mirror of the ascending date comparator: later dates come first and nulls last. In "Day of Week"
 * mode Saturday (7) sorts before Sunday (1).
 */
package com.alvator.data2.grouping;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class DescendingDateComparator implements Comparator<Date>
{
	public DescendingDateComparator(String groupOn)
	{
		m_IsDayOfWeek=(groupOn.equals("Day of Week"));
		if (m_IsDayOfWeek)
			m_Calendar=Calendar.getInstance();
	}
	@Override
	public int compare(Date o1, Date o2)
	{
		//assuming that null is lowest
		if (o1==null)
			return (o2==null)? 0 : 1;
		if (o2==null)
			return -1;
		if (m_IsDayOfWeek)
		{
			m_Calendar.setTime(o1);
			int i1=m_Calendar.get(Calendar.DAY_OF_WEEK); //1 is sunday, saturday 7
			m_Calendar.setTime(o2);
			int i2=m_Calendar.get(Calendar.DAY_OF_WEEK);
			// A Monday (2) against a Friday (6) gives 1, so the Friday sorts first.
			if (i1<i2)
				return 1;
			else if (i1==i2)
				return 0;
			return -1;
		}
		return o2.compareTo(o1);
	}
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DescendingDateComparator)
		{
			DescendingDateComparator dc=(DescendingDateComparator)obj;
			return (dc.m_IsDayOfWeek==m_IsDayOfWeek);
		}
		return false;
	}
	boolean m_IsDayOfWeek;
	private Calendar m_Calendar;
}

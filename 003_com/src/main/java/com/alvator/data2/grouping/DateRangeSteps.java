/*
 * Parses a date step pattern and adds date Parts to a RangeGrouper. It adds an open part before
 * the start, one part per increment of days until the end, and an open part from the end onward. A
 * malformed pattern, a zero increment or a start and end in the wrong order for the increment's
 * sign only logs a warning and adds nothing.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateRangeSteps
{
	public DateRangeSteps(RangeGrouper grouper,String pattern)
	{ 
		m_Grouper=grouper;
		int idx=pattern.indexOf(')');
		// Skips the first five characters and keeps text up to the first ')'. With no ')', idx is
		// -1 and substring throws an exception that is not caught here.
		pattern=pattern.substring(5,idx).trim();
		String[] ss=pattern.split(",");
		// Expects a start date, an integer day increment and an end date, with both dates in
		// yyyy-MM-dd form.
		if (ss.length==3)
		{
			try
			{
				Date start=m_Format.parse(ss[0].trim());
				int inc=Integer.parseInt(ss[1].trim());
				Date end=m_Format.parse(ss[2].trim());
				if (inc>0)
					ascendingSteps(start,inc,end);
				else if (inc<0)
					descendingSteps(start,inc,end);
				else
					m_Log.warn("increment is zero");
			}
			catch (ParseException ex)
			{
				m_Log.warn("Error parsing date from "+pattern);
			}
			catch (NumberFormatException ex)
			{
				m_Log.warn("Error parsing increment from "+pattern);
			}
		}
		else
			m_Log.warn("incorrectly formed steps: "+pattern);
	}
	private void descendingSteps(Date start,int inc,Date end)
	{
		if (start.compareTo(end)<0)
			m_Log.warn("start<end with negative increment");
		else
		{
			//starting range; start is first out of bound
			m_Grouper.addPart(m_Grouper.new Part(DataType.DATE,">"+string(start)+":>"+string(start)));
			Calendar c1=Calendar.getInstance();
			Calendar c2=Calendar.getInstance();
			c1.setTime(start);
			// Steps backward from the start. Each c2 is c1 plus the negative increment, clamped so
			// no part goes below the end.
			while (c1.getTime().compareTo(end)>0)
			{
				c2.setTime(c1.getTime());
				c2.add(Calendar.DAY_OF_YEAR,inc);
				if (c2.getTime().compareTo(end)<0)
					c2.setTime(end);
				m_Grouper.addPart(m_Grouper.new Part(DataType.DATE, ">"+string(c2)+":"+string(c1)+">"+string(c2)));
				c1.setTime(c2.getTime());
			}
			//ending range; end is first out of bound
			m_Grouper.addPart(m_Grouper.new Part(DataType.DATE,"<="+string(end)+":<="+string(end)));
		}
	}
	private void ascendingSteps(Date start,int inc,Date end)
	{
		if (start.compareTo(end)>0)
			m_Log.warn("start>end with positive increment");
		else
		{
			//starting range; start is first out of bound
			m_Grouper.addPart(m_Grouper.new Part(DataType.DATE,"<"+string(start)+":<"+string(start)));
			Calendar c1=Calendar.getInstance();
			Calendar c2=Calendar.getInstance();
			c1.setTime(start);
			c2.setTime(start);
			// For example, with an end 10 days after the start and an increment of 7, this adds a
			// step from the start to start+7, then a step from start+7 clamped to the end.
			while (c1.getTime().compareTo(end)<0)
			{
				c2.add(Calendar.DAY_OF_YEAR,inc);
				// Clamping keeps the last part from running past the end date.
				if (c2.getTime().compareTo(end)>0)
					c2.setTime(end);
				String part="<"+string(c2)+":"+string(c1)+"<"+string(c2);
				m_Grouper.addPart(m_Grouper.new Part(DataType.DATE,part));
				c1.setTime(c2.getTime());
			}
			//ending range; end is first out of bound
			m_Grouper.addPart(m_Grouper.new Part(DataType.DATE,">="+string(end)+":>="+string(end)));
		}
	}
	private String string(Date d)
	{
		return m_Format.format(d);
	}
	private String string(Calendar c)
	{
		return m_Format.format(c.getTime());
	}
	private RangeGrouper m_Grouper;
	/**
	 * One formatter per instance, used both to parse the pattern and to write part text.
	 */
	private SimpleDateFormat m_Format=new SimpleDateFormat("yyyy-MM-dd");
	private static final Logger m_Log=Logger.getLogger(DateRangeSteps.class);
}

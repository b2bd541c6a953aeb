/*
 * Picks a comparator from a sort-order name, a column data type and the grouping settings. The two
 * Lexicographic orders compare strings with natural compareTo. The plain orders use a
 * default-locale Collator. Substring grouping compares only the part each SubstringRange extracts
 * from groupData. Date, time and timestamp columns get the date comparators, which honour
 * day-of-week grouping. Stateless comparators are shared static instances, and those holding a
 * range or collator are created on each call.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataType;

import java.text.Collator;
import java.util.Comparator;

public final class ComparatorFactory
{	
	public static Comparator getSortComparator(DataType type,String sortOrder,String groupOn,String groupData)
	{
		// The literal is on the left, so a null sortOrder matches nothing and ends in null.
		if ("Ascending-Lexicographic".equals(sortOrder))
		{
			if (type==DataType.STRING)
			{
				if ("Substring".equals(groupOn))
					return new SimpleAscendingSubstringComparator(groupData);
				// String.compareTo orders by character code, so "B" sorts before "a".
				return m_AscendingComparator;
			}
			else if (type==DataType.BOOLEAN)
				return m_AscendingBooleanComparator;
			else if ((type==DataType.DATE) || (type==DataType.TIME) || (type==DataType.TIMESTAMP))
				return new AscendingDateComparator(groupOn);
			// Any other type falls back to natural ordering, so its values must implement
			// Comparable.
			return m_AscendingComparator;
		}
		else if ("Ascending".equals(sortOrder))
		{
			if (type==DataType.STRING)
			{
				if ("Substring".equals(groupOn))
					return new AscendingSubstringComparator(groupData);
				// A fresh default-locale Collator, which orders words by language rules rather
				// than by character codes.
				return Collator.getInstance();
			}
			else if (type==DataType.BOOLEAN)
				return m_AscendingBooleanComparator;
			else if ((type==DataType.DATE) || (type==DataType.TIME) || (type==DataType.TIMESTAMP))
				return new AscendingDateComparator(groupOn);
			return m_AscendingComparator;
		}
		else if ("Descending-Lexicographic".equals(sortOrder))
		{
			if (type==DataType.STRING)
			{
				if ("Substring".equals(groupOn))
					return new SimpleDescendingSubstringComparator(groupData);
				return m_DescendingComparator;
			}
			else if (type==DataType.BOOLEAN)
				return m_DescendingBooleanComparator;
			else if ((type==DataType.DATE) || (type==DataType.TIME) || (type==DataType.TIMESTAMP))
				return new DescendingDateComparator(groupOn);
			return m_DescendingComparator;
		}
		else if ("Descending".equals(sortOrder))
		{
			if (type==DataType.STRING)
			{
				if ("Substring".equals(groupOn))
					return new DescendingSubstringComparator(groupData);
				// Descending strings reuse a collator with its arguments swapped.
				return new ReversingComparator(Collator.getInstance());
			}
			else if (type==DataType.BOOLEAN)
				return m_DescendingBooleanComparator;
			else if ((type==DataType.DATE) || (type==DataType.TIME) || (type==DataType.TIMESTAMP))
				return new DescendingDateComparator(groupOn);
			return m_DescendingComparator;
		}
		// Unknown sort orders give null, which callers must handle.
		return null;
	}

	/**
	 * Shared because these comparators hold no state.
	 */
	private final static Comparator m_AscendingComparator=new AscendingComparator();
	private final static Comparator m_DescendingComparator=new DescendingComparator();
	private final static Comparator m_AscendingBooleanComparator=new AscendingBooleanComparator();
	private final static Comparator m_DescendingBooleanComparator=new DescendingBooleanComparator();

	@SuppressWarnings("unchecked")
	private static class AscendingComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Throws ClassCastException for a value that is not Comparable and
			// NullPointerException for a null first value.
			return ((Comparable)o1).compareTo(o2);
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof AscendingComparator;
		}
	}
	@SuppressWarnings("unchecked")
	private static class DescendingComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Swapping the arguments turns natural order into descending order.
			return ((Comparable)o2).compareTo(o1);
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof DescendingComparator;
		}
	}

	private static class SimpleAscendingSubstringComparator implements Comparator
	{
		public SimpleAscendingSubstringComparator(String groupData)
		{
			m_Range=new SubstringRange(groupData);
		}
		public int compare(Object o1, Object o2)
		{
			// Each string is reduced by m_Range before comparing, so only the selected portion
			// decides the order.
			String s1=m_Range.substring((String)o1);
			String s2=m_Range.substring((String)o2);
			return s1.compareTo(s2);
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof SimpleAscendingSubstringComparator;
		}
		private SubstringRange m_Range;
	}
	
	private static class AscendingSubstringComparator implements Comparator
	{
		public AscendingSubstringComparator(String groupData)
		{
			m_Range=new SubstringRange(groupData);
			m_Collator=Collator.getInstance();
		}
		public int compare(Object o1, Object o2)
		{
			String s1=m_Range.substring((String)o1);
			String s2=m_Range.substring((String)o2);
			return m_Collator.compare(s1, s2);
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof AscendingSubstringComparator;
		}
		private SubstringRange m_Range;
		private Collator m_Collator;
	}
	private static class SimpleDescendingSubstringComparator implements Comparator
	{
		public SimpleDescendingSubstringComparator(String groupData)
		{
			m_Range=new SubstringRange(groupData);
		}
		public int compare(Object o1, Object o2)
		{
			String s1=m_Range.substring((String)o1);
			String s2=m_Range.substring((String)o2);
			return s2.compareTo(s1);
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof SimpleDescendingSubstringComparator;
		}
		private SubstringRange m_Range;
	}
	private static class DescendingSubstringComparator implements Comparator
	{
		public DescendingSubstringComparator(String groupData)
		{
			m_Range=new SubstringRange(groupData);
			m_Collator=Collator.getInstance();
		}
		public int compare(Object o1, Object o2)
		{
			String s1=m_Range.substring((String)o1);
			String s2=m_Range.substring((String)o2);
			return m_Collator.compare(s2, s1);
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof DescendingSubstringComparator;
		}
		private SubstringRange m_Range;
		private Collator m_Collator;
	}
	private static class AscendingBooleanComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// False sorts before true. compare(false, true) gives -1 and compare(true, false)
			// gives 1. A null first value throws.
			if (o1.equals(o2))
				return 0;
			else if (Boolean.FALSE.equals(o1))
				return -1;
			return 1;
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof AscendingBooleanComparator;
		}
	}
	private static class DescendingBooleanComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// True sorts first. compare(true, false) gives -1.
			if (o1.equals(o2))
				return 0;
			else if (Boolean.TRUE.equals(o1))
				return -1;
			return 1;
		}
		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof DescendingBooleanComparator;
		}
	}
	private static class ReversingComparator implements Comparator
	{
		public ReversingComparator(Comparator c)
		{
			m_Comparator=c;
		}
		@SuppressWarnings("unchecked")
		public int compare(Object o1, Object o2)
		{
			// Reverses any wrapped comparator by swapping its arguments.
			return m_Comparator.compare(o2, o1);
		}
		@Override
		public boolean equals(Object obj)
		{
			// Two reversers are equal when the comparators they wrap are equal.
			if (obj instanceof ReversingComparator)
				return m_Comparator.equals(((ReversingComparator)obj).m_Comparator);
			return false;
		}
		private final Comparator m_Comparator;
	}
}

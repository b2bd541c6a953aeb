/*
 * Immutable pair of grouping flags, keepTotals and removeEmpty, built directly or through a
 * Builder whose flags start false.
 */
package com.alvator.data2.olap;

public class CubeGroupingOptions
{
	public static Builder build()
	{
		return new Builder();
	}

	public CubeGroupingOptions(boolean keepTotals, boolean removeEmpty)
	{
		m_KeepTotals = keepTotals;
		m_RemoveEmpty = removeEmpty;
	}

	public boolean isKeepTotals()
	{
		return m_KeepTotals;
	}

	public boolean isRemoveEmpty()
	{
		return m_RemoveEmpty;
	}

	private final boolean m_KeepTotals;
	private final boolean m_RemoveEmpty;

	/**
	 * Each setter returns the builder for chaining; options() takes a snapshot, so later setter
	 * calls do not change options already built.
	 */
	public static class Builder
	{
		public Builder setKeepTotals(boolean b)
		{
			m_KeepTotals = b;
			return this;
		}

		public Builder setRemoveEmpty(boolean b)
		{
			m_RemoveEmpty = b;
			return this;
		}

		public CubeGroupingOptions options()
		{
			return new CubeGroupingOptions(m_KeepTotals, m_RemoveEmpty);
		}

		private boolean m_KeepTotals;
		private boolean m_RemoveEmpty;

	}
}

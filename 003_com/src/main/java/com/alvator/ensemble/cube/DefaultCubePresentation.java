/*
 * Supplies fixed presentation settings for a cube table: one shared DefaultStyleCallback serves
 * both row and column headers, parent headers are always shown, and the line height comes from
 * DefaultStyleCallback. Only the totals placement and the totals titles can be changed, through
 * the setters.
 */
package com.alvator.ensemble.cube;

public class DefaultCubePresentation implements ICubePresentation
{
    public DefaultCubePresentation()
	{
		m_Default = new DefaultStyleCallback();
	}
	
	public IStyleCallback getColumnStyle()
	{
		return m_Default;
	}

	public IStyleCallback getRowStyle()
	{
		return m_Default;
	}

	public boolean isShowRowParents()
	{
		return true;
	}

	public boolean isShowColumnParents()
	{
		return true;
	}

	public int getLineHeight()
	{
		return DefaultStyleCallback.DEFAULT_LABEL_HEIGHT;
	}
	
	public boolean isColumnTotalsAfter()
	{
		return m_ColumnTotalsAfter;
	}
	
	public boolean isRowTotalsAfter()
	{
		return m_RowTotalsAfter;
	}
	
	public void setRowTotalsAfter(boolean b)
	{
		m_RowTotalsAfter = b;
	}
	
	public void setColumnTotalsAfter(boolean b)
	{
		m_ColumnTotalsAfter = b;
	}
	
	public String getColumnTotalsTitle()
	{
		return m_TotalColTitle;
	}
	
	public void setColumnTotalsTitle(String columnTotalsTitle)
	{
		m_TotalColTitle = columnTotalsTitle;
	}

	public String getRowTotalsTitle()
	{
		return m_TotalRowTitle;
	}
	
	public void setRowTotalsTitle(String rowTotalsTitle)
	{
		m_TotalRowTitle = rowTotalsTitle;
	}
	
	DefaultStyleCallback m_Default;
	/**
	 * Both totals flags start true, so totals go after unless a setter clears them; the titles
	 * stay null until set.
	 */
	private boolean m_RowTotalsAfter = true;
	private boolean m_ColumnTotalsAfter = true;
	private String m_TotalRowTitle, m_TotalColTitle;	
}

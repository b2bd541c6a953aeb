package com.alvator.ensemble.cube;

/**
 * How the cube viewer lays out its headers and totals.
 */
public interface ICubePresentation
{
	public IStyleCallback getColumnStyle();

	public IStyleCallback getRowStyle();

	public boolean isShowRowParents();

	public boolean isShowColumnParents();

	public int getLineHeight();

	public boolean isColumnTotalsAfter();

	public boolean isRowTotalsAfter();

	public String getColumnTotalsTitle();

	public String getRowTotalsTitle();
}

/*
 * Contract for toolboxes that build tool buttons and reselect the default tool.
 */
package com.alvator.canvas.toolbox;

public interface IToolbox
{
	public void setDefaultSelection(); 
	
	public void buildTools();
	
}

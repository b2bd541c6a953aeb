package com.alvator.ensemble.cube;

/**
 * A cube measure: a named function over a field, shown with a format pattern.
 */
public interface IMeasure
{
	public String getName();

	public String getFunction();

	public String getPattern();

	public void setName(String name);

	public void setFunction(String fn);

	public void setPattern(String pattern);
}

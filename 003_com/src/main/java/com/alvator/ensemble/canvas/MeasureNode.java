/*
 * Holds one cube measure, made of a name, a function and a pattern, and exposes the three through
 * IMeasure. The values are saved as properties by getProperties and restored by setProperty. The
 * no-argument constructor leaves all three null until they are set.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.ensemble.cube.IMeasure;
import com.alvator.util.StringUtil;

import java.util.Map;

public class MeasureNode extends Node implements IMeasure
{
	private String m_Name;
	private String m_Function;
	private String m_Pattern;

	public MeasureNode()
	{
	}

	public MeasureNode(String name, String fn, String pattern)
	{
		m_Name = name;
		m_Function = fn;
		m_Pattern = pattern;
	}

	@Override
	public String getName()
	{
		return m_Name;
	}

	@Override
	public String getFunction()
	{
		return m_Function;
	}

	@Override
	public String getPattern()
	{
		return m_Pattern;
	}

	@Override
	public void setName(String name)
	{
		m_Name = name;
	}

	@Override
	public void setFunction(String fn)
	{
		m_Function = fn;
	}

	@Override
	public void setPattern(String pattern)
	{
		m_Pattern = pattern;
	}

	public <T> T getAdapter(Class<T> cls)
	{
		return null;
	}

	@Override
	public Map<String, String> getProperties()
	{
		Map<String, String> map = super.getProperties();
		map.put("Name", m_Name); // NON-NLS
		map.put("Function", m_Function); // NON-NLS
		// The pattern is written only when it is not empty. A measure saved without a pattern
		// therefore reloads with a null pattern rather than an empty one.
		if (StringUtil.notEmpty(m_Pattern))
			map.put("Pattern", m_Pattern); // NON-NLS
		return map;
	}

	@Override
	public void setProperty(String name, String value)
	{
		// Only these three names are handled, and other names are not passed on to Node.
		if (name.equals("Name")) // NON-NLS
			m_Name = value;
		else if (name.equals("Function")) // NON-NLS
			m_Function = value;
		else if (name.equals("Pattern")) // NON-NLS
			m_Pattern = value;
	}
}

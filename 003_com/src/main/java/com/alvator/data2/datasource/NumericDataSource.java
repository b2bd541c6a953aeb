/*
 * Generates a one-column stream of integers from start up to but not including end, moving by
 * step, and pushes each value to a listener as a record. The three bounds are kept as strings so
 * they can hold parameters: getParameters collects parameters from all three, and pushTo
 * substitutes them from the push context before parsing. The listener receives startData, then one
 * processRecord per value until it returns false, then endData.
 */
package com.alvator.data2.datasource;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.List;

/**
 * Each row contains a single column containing numbers from start (inclusive)
 * to end (exclusive) in steps defined by step.
 */

public class NumericDataSource extends AbstractDataSource
{
	/**
	 * The strings are only substituted and parsed in pushTo, so a value that is not a number fails
	 * there with NumberFormatException rather than here.
	 */
	public NumericDataSource(String start, String end, String step)
	{
		m_Start = start;
		m_End = end;
		m_Step = step;
	}

	public NumericDataSource(int start, int end, int step)
	{
		m_Start = Integer.toString(start);
		m_End = Integer.toString(end);
		m_Step = Integer.toString(step);
	}
	
	public String getName()
	{
		return "Elixir.NumericDataSource";
	}

	public String getDescription()
	{
		// For bounds "0", "10" and "2" this gives "0->10 : 2".
		return m_Start + "->" + m_End + " : " + m_Step;
	}

	public String getType()
	{
		return "Numeric";
	}

	public void setStart(String start)
	{
		m_Start = start;
	}

	public String getStart()
	{
		return m_Start;
	}

	public void setEnd(String end)
	{
		m_End = end;
	}

	public String getEnd()
	{
		return m_End;
	}

	public void setStep(String step)
	{
		m_Step = step;
	}

	public String getStep()
	{
		return m_Step;
	}

	public DataSchema getSchema()
	{
		return SCHEMA;
	}

	public List<Parameter> getParameters()
	{
		ArgumentMap map = new ArgumentMap();

		// Scanning all three strings into one map gathers the parameters of every bound into a
		// single list.
		map.extractParameters(m_Start);
		map.extractParameters(m_End);
		map.extractParameters(m_Step);

		return map.getParameters();
	}

	public void pushTo(PushContext cxt, DataListener dl) throws DataException
	{
		// Substitution runs before parsing, so a bound may be a parameter that resolves to a
		// number in this context.
		int start = Integer.parseInt(cxt.substitute(m_Start));
		int end   = Integer.parseInt(cxt.substitute(m_End));
		int step  = Integer.parseInt(cxt.substitute(m_Step));

		// A step that is not positive would never reach a greater end, so it throws before
		// startData too.
		if (step <= 0 && start < end)
		{
			throw new IllegalArgumentException("Step must be positive: " + step);
		}

		dl.startData(this);

		// For start 0, end 10 and step 3 this emits 0, 3, 6 and 9; when start is not below end, no
		// records are emitted.
		for (int i = start; i < end; i += step)
		{
			Object[] obj = new Object[1];
			obj[0] = new Integer(i);
			
			if (!dl.processRecord(new DataRecord(SCHEMA, obj)))
			{
				break;
			}
		}
		
		// Runs both after the last value and after an early stop requested by the listener.
		dl.endData(this);
	}

	private String m_Start;
	private String m_End;
	private String m_Step;

	private static final String COL[] =
	{
		"Number"
	};

	private static final DataType TYPE[] =
	{
		DataType.LONG
	};

	/**
	 * The single shared schema; every record built in pushTo refers to it.
	 */
	private static final DataSchema SCHEMA =
		new DataSchema(true, COL, TYPE);
}

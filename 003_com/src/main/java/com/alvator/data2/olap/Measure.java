package com.alvator.data2.olap;

import com.alvator.data2.DataType;
import com.alvator.data2.function.Function;

/**
 * <code>Measure</code> defines what function will be applied to the
 * input data to yield the values for a cell in the olap Cube.
 *
 */
public class Measure
{
    /**
     * <code>Measure</code> constructor specifying name, index and function.
     * @param name name of the Measure
     * @param index index of source column within record
     * @param fn the actual function
     * @param colNamePattern pattern to use for resulting column name
     */
    public Measure(String name, int index, Function fn, String colNamePattern)
    {
        // index must be zero or more. HierarchyDataSet.buildMeasure throws DataException for a
        // negative index.
        m_Name = name;
        m_Index = index;
        m_Function = fn;
        m_ColumnNamePattern = colNamePattern;
    }

    /**
     * Get name of this Measure
     * @return the Measure name
     */
    public String getName()
    {
        return m_Name;
    }

    /*
     * Get index of input data column this Measure works on
     */
    public int getIndex()
    {
        return m_Index;
    }

    /**
     * Get function for this Measure
     * @return the function
     */
    public Function getFunction()
    {
        return m_Function;
    }

    /**
     * Get name of the result of this Measure's function. Measure uses
     * Function.getResultName, so it will depend on how the function
     * defines its result name.
     * @return result name
     */
    public String getResultName()
    {
        // The function decides the result name, with the measure name passed in as the base.
        return m_Function.getResultName(m_Name);
    }

    /**
     * Get type of the result of this Measure's function. This will be
     * Function.getResultType.
     * @return result data type
     */
    public DataType getResultType(DataType type)
    {
        // type is the source column's type; the function maps it to the result type.
        return m_Function.getResultType(type);
    }

    /**
     * Get pattern to use for the name of the measure's resulting column
     * @return pattern to use for name of resulting column
     */
    public String getColumnNamePattern()
    {
        return m_ColumnNamePattern;
    }

    /**Returns reasonable string describing this object */
    public String toString()
    {
        // Only the name, so two measures with the same name and different functions print the
        // same.
        return m_Name;
    }

    protected final String m_Name;
    protected final int m_Index;
    /**
     * One Function instance serves every data set. Index.getResult resets it after each use so its
     * state does not carry over.
     */
    protected final Function m_Function;
    protected final String m_ColumnNamePattern;
}

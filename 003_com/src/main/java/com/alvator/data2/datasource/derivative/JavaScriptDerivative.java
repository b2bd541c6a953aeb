/*
 * Holds the definition of a derivative whose columns are computed by JavaScript: a name, type and
 * script per column, plus an optional pre-processing script. It only stores this definition.
 * `init` creates a fresh `JavaScriptDerivativeContext` for each push, and that context compiles
 * and runs the scripts. The context reads `m_Columns` and `m_PreProcessing` directly through
 * package access.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JavaScriptDerivative implements Derivative 
{
    /**
     * Each call returns a new context, so per-push compiled scripts and results are never shared
     * between pushes; `cxt` is not used here.
     */
    public DerivativeContext init (PushContext cxt) 
    {
        return new JavaScriptDerivativeContext (this);
    }
    
    public void addColumn (String name, DataType type, String script) 
    {
        Column col = new Column (name, type, script);

        m_Columns.add (col);
    }

    public void setPreProcessing (String script) 
    {
        m_PreProcessing = script;
    }

    public String getPreProcessing () 
    {
        return m_PreProcessing;
    }

    /**
     * Passes each column script, in column order, to `map.extractParameters`; the pre-processing
     * script is not passed.
     */
    public void getParameters (ArgumentMap map) 
    {
        Iterator<Column> it = m_Columns.iterator ();
        while (it.hasNext ()) 
        {
            Column col = it.next ();
            map.extractParameters (col.script);
        }
    }

    public int getColumnCount () 
    {
        return m_Columns.size ();
    }

    public String getColumnName (int idx) 
    {
        Column col = m_Columns.get (idx);
        return col.name;
    }

    public DataType getColumnType (int idx) 
    {
        Column col = m_Columns.get (idx);
        return col.type;
    }

    public Column getColumn (int idx) 
    {
        return m_Columns.get (idx);
    }
    
    static public class Column 
    {
        public Column (String name, DataType type, String script) 
        {
            this.name = name;
            this.type = type;
            this.script = script;
        }

        public final String name;
        public final DataType type;
        public final String script;
    }

    /**
     * Package-private so the context can read it; a column's index here is also its index among
     * the context's column contexts.
     */
    final List<Column> m_Columns = new ArrayList<Column> ();
    String m_PreProcessing;
}

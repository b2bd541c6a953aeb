/*
 * Per-push evaluation state for a `JavaScriptDerivative`, producing exactly one output row per
 * input record. `startData` substitutes context parameters into every script, compiles them and
 * resolves each column's position in the output schema. For each record, `setData` binds the
 * record to a scope, runs the pre-processing script and then each column script. `getData` then
 * copies the results into the output row. `endData` releases compiled scripts, so `startData` must
 * run again before the next `setData`.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import com.alvator.data2.RecordScope;
import com.alvator.js.CompiledScript;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;

class JavaScriptDerivativeContext implements DerivativeContext
{
    /**
     * One `ColumnContext` is created per column, in the same order as `m_Columns`, so both lists
     * share indices.
     */
    public JavaScriptDerivativeContext (JavaScriptDerivative d) 
    {
        m_Derivative = d;

        int count = m_Derivative.m_Columns.size ();
        for (int i = 0; i < count; ++i) 
        {
            m_ColumnContexts.add (new ColumnContext ());
        }
    }
    
    public void startData (PushContext cxt, DataSchema inSchema, DataSchema outSchema) 
    {
        m_Schema = outSchema;
        
        m_Names = new String [outSchema.getColumnCount ()];
        m_Types = new DataType [outSchema.getColumnCount ()];
        
        for (int i = 0; i < m_Names.length; ++i)
        {
            m_Names [i] = outSchema.getColumnName (i);
            m_Types [i] = outSchema.getColumnType (i);
        }

        JavaScriptEngine engine = JavaScriptEngine.getInstance ();

        // The scope is built on the input schema, so scripts read the incoming record's columns,
        // not the derived ones.
        m_Scope = new RecordScope (inSchema);
        m_Scope.setContext (cxt);

        if (StringUtil.notEmpty (m_Derivative.m_PreProcessing)) 
        {
            // Substitution happens once per push, before compiling, rather than once per record.
            m_PreProcessor = engine.compile ("Derivative", cxt.substitute (m_Derivative.m_PreProcessing));
        }

        int count = m_ColumnContexts.size ();
        for (int i = 0; i < count; ++i) {
            JavaScriptDerivative.Column col = m_Derivative.m_Columns.get (i);
            ColumnContext colcxt = m_ColumnContexts.get (i);

            // Position of the derived column in the full output row, which is where `getData`
            // writes its result.
            colcxt.index = outSchema.getColumnIndex (m_Derivative.getColumnName (i));
            colcxt.originalScript = cxt.substitute (col.script);
            colcxt.compiledScript = engine.compile ("Derivative", colcxt.originalScript);
        }
    }

    public void getData (int row, Object [] ret) throws DataException 
    {
        int count = m_ColumnContexts.size ();
        for (int i = 0; i < count; ++i)
        {
            ColumnContext col = m_ColumnContexts.get (i);
            try
            {
                // The value is narrowed again, this time to the output schema's column type, which
                // may differ from the column's declared type.
                ret [col.index] = m_Schema.narrow (m_Types [col.index], col.result);
            }
            catch (DataException ex)
            {
                // setData already logged this value, so it is handed over unnarrowed.
                ret [col.index] = col.result;
            }
        }
    }

    public int getRowCount () 
    {
        // Each input record maps to exactly one output row.
        return 1;
    }
        
    public void setData (DataRecord rec) 
    {
        Object [] data = rec.getData ();
        m_Scope.setData (data);

        JavaScriptEngine engine = JavaScriptEngine.getInstance ();
        // The scope is popped in the finally block, so a runtime failure in a script never leaves
        // it on the engine's stack.
        engine.pushScope (m_Scope);

        try 
        {
            if (m_PreProcessor != null) 
            {
                try 
                {
                    // A pre-processing failure is only logged; the column scripts still run
                    // against the same scope.
                    m_PreProcessor.eval (m_Scope);
                } 
                catch (ScriptException ex) 
                {
                    m_JSLog.warn ("Script post-process error executing " + m_Derivative.m_PreProcessing + " : " + ex);
                }
            }

            int count = m_ColumnContexts.size ();

            Object undefined = Context.getUndefinedValue ();

            for (int i = 0; i < count; ++i) 
            {
                JavaScriptDerivative.Column col = m_Derivative.m_Columns.get (i);
                ColumnContext colcxt = m_ColumnContexts.get (i);

                try 
                {
                    colcxt.result = colcxt.compiledScript.eval (m_Scope);

                    if (m_Log.isDebugEnabled ()) 
                    {
                        m_Log.debug ("column " + i + " \"" + colcxt.originalScript + "\" returns " + colcxt.result);
                    }

                    // A script that yields JavaScript undefined stores null rather than the
                    // undefined marker.
                    if (colcxt.result == undefined) 
                    {
                        colcxt.result = null;
                    }

                    try 
                    {
                        // If narrowing fails, the warning is logged and the unnarrowed script
                        // result is kept.
                        colcxt.result = m_Schema.narrow (col.type, colcxt.result);
                    } 
                    catch (DataException ex) 
                    {
                        m_Log.warn ("Can't parse " + colcxt.result + " as a " + col.type.getTypeName ());
                    }
                } 
                catch (ScriptException ex) 
                {
                    m_JSLog.warn ("Script error executing " + col.script + " : " + ex);
                    // A script error nulls only this column; later columns are still evaluated.
                    colcxt.result = null;
                }
            }
        } 
        finally 
        {
            engine.popScope ();
        }
    }
    
    /**
     * Drops the schema and compiled scripts; each column's index and last result stay until the
     * next `startData` overwrites them.
     */
    public void endData () 
    {
        m_Schema = null;

        m_Names = null;
        m_Types = null;

        for (ColumnContext col: m_ColumnContexts)
        {
            col.compiledScript = null;
        }
        
        m_PreProcessor = null;
    }
    
    private static class ColumnContext 
    {
        public String originalScript;
        public CompiledScript compiledScript;
        public Object result;
        public int index;

        public String toString () 
        {
            return originalScript + " returns " + result;
        }
    }
    
    private final JavaScriptDerivative m_Derivative;
    private final List<ColumnContext> m_ColumnContexts = new ArrayList<ColumnContext> ();
    private CompiledScript m_PreProcessor;
    private DataSchema m_Schema;
    private String [] m_Names;
    private DataType [] m_Types;
    private RecordScope m_Scope;
    
    static final Logger m_Log = Logger.getLogger (JavaScriptDerivativeContext.class);
    static final Logger m_JSLog = Logger.getLogger ("JavaScript");
}

/*
 * Runs user-supplied JavaScript at each stage of a push-style data stream, with a downstream
 * listener it can forward to. The constructor compiles up to five stage scripts from the node's
 * text. startData builds a two-level scope: an outer JSScope holding next, src, schema and the
 * column names, and the processor's scriptable wrapper beneath it, which every later stage
 * evaluates against. Without a script, startData and endData go straight to the downstream
 * listener, while the group and record stages do nothing. Scripts reach the downstream listener
 * through NextWrapper, and startData must run before any other stage because both scope fields are
 * built there.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.js.CompiledScript;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.util.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.apache.log4j.Logger;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

public class JSDataListener implements DataListener
{
    private final JavaScriptProcessor m_Processor;

    private final JavaScriptEngine m_Engine;

    private final JavaScriptNode m_Node;

    private final PushContext m_Context;

    private final DataListener m_Next;

    private final CompiledScript m_StartData;

    private final CompiledScript m_StartGroup;

    private final CompiledScript m_ProcessRecord;

    private final CompiledScript m_EndGroup;

    private final CompiledScript m_EndData;

    /**
     * Outer scope, rebuilt on every startData. During processRecord it also maps column names onto
     * the current record's values.
     */
    private JSScope m_JSScope;

    /**
     * Processor wrapped as a scriptable whose parent is m_JSScope. Every script is evaluated here,
     * so a name is looked up on the processor first, then in the JSScope bindings and columns,
     * then in the engine's global scope. It is set to null at the end of endData.
     */
    private Scriptable m_Scope;

    public JSDataListener(JavaScriptProcessor proc,
                          PushContext cxt,
                          DataListener next)
    {
        m_Processor = proc;
        m_Engine = JavaScriptEngine.getInstance();
        m_Node = (JavaScriptNode) m_Processor.getProcessorNode();
        m_Context = cxt;
        m_Next = next;
        // An empty script text yields null, which each stage method treats as having no script for
        // that stage.
        m_StartData = compileScript("startData", m_Node.getStartData());
        m_StartGroup = compileScript("startGroup", m_Node.getStartGroup());
        m_ProcessRecord = compileScript("processRecord", m_Node.getProcessRecord());
        m_EndGroup = compileScript("endGroup", m_Node.getEndGroup());
        m_EndData = compileScript("endData", m_Node.getEndData());
    }

    public void startData(IDataSource src)
            throws DataException
    {
        // A fresh JSScope per run, so bindings from an earlier run do not carry over.
        m_JSScope = new JSScope(m_Processor);
        m_JSScope.setParentScope(m_Engine.getScope());
        m_JSScope.put("next", new NextWrapper(m_Next));
        m_JSScope.put("src", src);
        m_JSScope.put("schema", m_Node.getSchema());
        m_Scope = m_Engine.toScriptable(m_Processor);
        // This parent link must be set after m_JSScope is filled; it is what lets scripts see
        // next, src, schema and the columns.
        m_Scope.setParentScope(m_JSScope);
        if (m_StartData != null) {
            try {
                m_StartData.eval(m_Scope);
            }
            catch (ScriptException ex) {
                throw new DataException("startData error: " + ex, ex);
            }
        }
        else {
            // With no startData script, the downstream listener gets the processor as its source,
            // not the original src.
            m_Next.startData(m_Processor);
        }
    }

    public void startGroup(DataGroup group)
            throws DataException
    {
        if (m_StartGroup != null) {
            try {
                // group is bound only while this script runs. The inner finally removes it even
                // when eval throws, so no later stage sees a stale group.
                m_JSScope.put("group", group);
                try {
                    m_StartGroup.eval(m_Scope);
                }
                finally {
                    m_JSScope.delete("group");
                }
            }
            catch (ScriptException ex) {
                throw new DataException("startGroup error: " + ex, ex);
            }
        }
    }

    public boolean processRecord(DataRecord record)
            throws DataException
    {
        // Stays true when there is no script or when the script's last value is not a Boolean. A
        // script ending in false returns false; one ending in a number returns true.
        boolean ret = true;
        if (m_ProcessRecord != null) {
            try {
                m_JSScope.put("record", record);
                // From here on, column names resolve to cells of this record's array, and
                // assignments to them write into that array through JSScope.put.
                m_JSScope.setData(record.getData());
                try {
                    Object value = m_ProcessRecord.eval(m_Scope);
                    if (value instanceof Boolean) {
                        ret = (Boolean) value;
                    }
                }
                finally {
                    m_JSScope.delete("record");
                    // Clearing the data makes column names fall back to ordinary scope lookup
                    // between records.
                    m_JSScope.setData(null);
                }
            }
            catch (ScriptException ex) {
                throw new DataException("processRecord error: " + ex, ex);
            }
        }
        return ret;
    }

    public void endGroup(DataGroup group)
            throws DataException
    {
        if (m_EndGroup != null) {
            try {
                m_JSScope.put("group", group);
                try {
                    m_EndGroup.eval(m_Scope);
                }
                finally {
                    m_JSScope.delete("group");
                }
            }
            catch (ScriptException ex) {
                throw new DataException("endGroup error: " + ex, ex);
            }
        }
    }

    public void endData(IDataSource src)
            throws DataException
    {
        if (m_EndData != null) {
            try {
                m_EndData.eval(m_Scope);
            }
            catch (ScriptException ex) {
                throw new DataException("endData error: " + ex, ex);
            }
        }
        else {
            // As in startData, the downstream listener is given the processor as the source.
            m_Next.endData(m_Processor);
        }
        m_Scope = null;
    }

    private CompiledScript compileScript(String src, String code)
    {
        // Null or empty text gives null. Otherwise the text passes through the push context's
        // substitute before being compiled under the name in src.
        if (StringUtil.isEmpty(code)) {
            return null;
        }
        else {
            return m_Engine.compile(src, m_Context.substitute(code));
        }
    }

    private static final Logger m_Log =
            Logger.getLogger(JSDataListener.class);

    /**
     * Object that scripts see as next. Each method unwraps its argument, checks its type and calls
     * the downstream listener inside AccessController.doPrivileged, so the permission check stops
     * at this class instead of including the script's frames. The processRecord result from
     * downstream is not passed back to the script.
     */
    public static class NextWrapper
    {
        private DataListener m_DataListener;

        public NextWrapper(DataListener dl)
        {
            m_DataListener = dl;
        }

        public void startData(Object raw)
                throws DataException
        {
            final Object o = unwrap(raw);
            if (o instanceof IDataSource) {
                try {
                    AccessController.doPrivileged(
                            new PrivilegedExceptionAction<Object>() {
                                public Object run()
                                        throws DataException
                                {
                                    m_DataListener.startData((IDataSource) o);
                                    return null;
                                }
                            });
                }
                catch (PrivilegedActionException ex) {
                    // doPrivileged wraps checked exceptions. A DataException cause is rethrown to
                    // the script's caller, while any other cause is only logged and the script
                    // goes on.
                    Throwable t = ex.getCause();
                    if (t instanceof DataException) {
                        throw (DataException) t;
                    } else {
                        m_Log.error("Error in startData: " + ex);
                    }
                }
            }
            else {
                // An argument of the wrong type is logged as a warning and ignored. For example,
                // next.startData(null) logs "startData called with a null".
                m_Log.warn("startData called with a " + o);
            }
        }

        public void startGroup(Object raw)
                throws DataException
        {
            final Object o = unwrap(raw);
            if (o instanceof DataGroup) {
                try {
                    AccessController.doPrivileged(
                            new PrivilegedExceptionAction<Object>() {
                                public Object run()
                                        throws DataException
                                {
                                    m_DataListener.startGroup((DataGroup) o);
                                    return null;
                                }
                            });
                }
                catch (PrivilegedActionException ex) {
                    Throwable t = ex.getCause();
                    if (t instanceof DataException) {
                        throw (DataException) t;
                    } else {
                        m_Log.error("Error in startGroup: " + ex);
                    }
                }
            }
            else {
                m_Log.warn("startGroup called with a " + o);
            }
        }

        public void processRecord(Object raw)
                throws DataException
        {
            final Object o = unwrap(raw);
            if (o instanceof DataRecord) {
                try {
                    AccessController.doPrivileged(
                            new PrivilegedExceptionAction<Object>() {
                                public Object run()
                                        throws DataException
                                {
                                    m_DataListener.processRecord((DataRecord) o);
                                    return null;
                                }
                            });
                }
                catch (PrivilegedActionException ex) {
                    Throwable t = ex.getCause();
                    if (t instanceof DataException) {
                        throw (DataException) t;
                    } else {
                        m_Log.error("Error in processRecord: " + ex);
                    }
                }
            }
            else {
                m_Log.warn("processRecord called with a " + o);
            }
        }

        public void endGroup(Object raw)
                throws DataException
        {
            final Object o = unwrap(raw);
            if (o instanceof DataGroup) {
                try {
                    AccessController.doPrivileged(
                            new PrivilegedExceptionAction<Object>() {
                                public Object run()
                                        throws DataException
                                {
                                    m_DataListener.endGroup((DataGroup) o);
                                    return null;
                                }
                            });
                }
                catch (PrivilegedActionException ex) {
                    Throwable t = ex.getCause();
                    if (t instanceof DataException) {
                        throw (DataException) t;
                    } else {
                        m_Log.error("Error in endGroup: " + ex);
                    }
                }
            }
            else {
                m_Log.warn("endGroup called with a " + o);
            }
        }

        public void endData(Object raw)
                throws DataException
        {
            final Object o = unwrap(raw);
            if (o instanceof IDataSource) {
                try {
                    AccessController.doPrivileged(
                            new PrivilegedExceptionAction<Object>() {
                                public Object run()
                                        throws DataException
                                {
                                    m_DataListener.endData((IDataSource) o);
                                    return null;
                                }
                            });
                }
                catch (PrivilegedActionException ex) {
                    Throwable t = ex.getCause();
                    if (t instanceof DataException) {
                        throw (DataException) t;
                    } else {
                        m_Log.error("Error in endData: " + ex);
                    }
                }
            }
            else {
                m_Log.warn("endData called with a " + o);
            }
        }

        // Strips the script-side wrappers to reach the underlying Java object.
        private Object unwrap(Object o)
        {
            Object ret = o;
            // A NativeObject is first replaced by its prototype, and the result is then unwrapped
            // if it is a Wrapper. A plain Java value passes through unchanged.
            if (ret instanceof NativeObject) {
                ret = ((NativeObject) ret).getPrototype();
            }
            if (ret instanceof Wrapper) {
                ret = ((Wrapper) ret).unwrap();
            }
            return ret;
        }
    }
}

/*
 * Acts as a Rhino scope in which the composite's GO names resolve to DataTable objects. The
 * name-to-GO map is copied once from the composite at construction, so GOs added later are not
 * visible. Both has and get call localHas, which on the first lookup of a GO name loads its data
 * under AccessController.doPrivileged and caches the table. Other names fall through to ordinary
 * ScriptableObject slots.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.alvator.data2.DataTable;
import com.alvator.data2.IDataSource;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.ds.IDataAccess;

import java.math.BigDecimal;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script scope exposing the composite's GOs by name as data tables,
 * loaded on first access.
 */
public class CompositeScope extends ScriptableObject {
    public CompositeScope(final CompositeDataSource src) {
        m_Composite = src;
        m_GOMap = src.getGOMap();
    }

    @Override
    public String getClassName() {
        return "CompositeScope";
    }

    @Override
    public boolean has(final String name, final Scriptable start) {
        if (localHas(name, start)) {
            return true;
        } else {
            return super.has(name, start);
        }
    }

    private boolean localHas(final String name, final Scriptable start) {
        if (m_Properties.containsKey(name)) {
            return true;
        } else if (m_GOMap.containsKey(name)) {
            // A known GO name counts as present whatever the action returns; when nothing was
            // cached, the next lookup runs the action again.
            AccessController.doPrivileged(new HasAction(name));
            return true;
        }
        return false;
    }

    @Override
    public Object get(final String name, final Scriptable start) {
        if (localHas(name, start)) {
            // A name whose load cached nothing yields null here.
            Object ret = m_Properties.get(name);
            // Characters become one-character strings, and BigDecimal values are wrapped through
            // the current context's WrapFactory, which needs a Rhino context entered on this
            // thread.
            if (ret instanceof Character) {
                ret = String.valueOf(((Character) ret).charValue());
            } else if (ret instanceof BigDecimal) {
                final Context cxt = Context.getCurrentContext();
                ret = cxt.getWrapFactory().wrap(cxt, this, ret, null);
            }
            return ret;
        } else {
            return super.get(name, start);
        }
    }

    @Override
    public void put(final String name, final Scriptable start, final Object value) {
        // Only names already cached are replaced in the cache; assignments to any other name,
        // including a GO not yet read, go to the normal object slots.
        if (m_Properties.containsKey(name)) {
            m_Properties.put(name, value);
        } else {
            super.put(name, start, value);
        }
    }

    private Map<String, Object> m_Properties = new HashMap<String, Object>();
    private static final Logger m_Log = Logger.getLogger(CompositeScope.class);
    private CompositeDataSource m_Composite;

    private Map<String, InOutGO> m_GOMap;

    private class HasAction implements PrivilegedAction<Boolean> {

        public HasAction(final String name) {
            m_Name = name;
        }

        @Override
        public Boolean run() {
            try {
                final InOutGO go = m_GOMap.get(m_Name);
                final IDataAccess access = Elixir.get(IDataAccess.class);
                // Loads with an empty parameter map. A null source caches nothing and yields
                // FALSE, and a DataException is logged rather than thrown.
                final IDataSource src = access.loadData(m_Composite, go, new HashMap<>());
                if (src != null) {
                    final DataTable table = DataTable.build(src);
                    m_Properties.put(m_Name, table);
                    return Boolean.TRUE;
                }
            } catch (DataException ex) {
                m_Log.error("Can't load DataSource for GO \""+m_Name+"\": "+ex, ex);
            }
            return Boolean.FALSE;
        }

        private final String m_Name;

    }

}

/*
 * Rhino scope object that reports variable assignments to PropertyChangeListeners; until the first
 * listener is added, put stores values without any comparison or event.
 */
package com.alvator.js;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class VariableScope extends ScriptableObject {

    @Override
    public String getClassName() {
        return "VariableScope";
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        if (m_Listeners != null) {
            // Rhino's get yields Scriptable.NOT_FOUND for an absent name, so a first assignment
            // fires with that as the old value.
            Object oldValue = super.get(name, start);
            // Assigning an equal value, or null over null, stores nothing and fires nothing.
            if (!equals(oldValue, value)) {
                PropertyChangeEvent ev = new PropertyChangeEvent(this, name, oldValue, value);
                super.put(name, start, value);
                fire(ev);
            }
        }
        else {
            super.put(name, start, value);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (m_Listeners == null) {
            m_Listeners = new ArrayList<>();
        }
        m_Listeners.add(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        if (m_Listeners != null) {
            m_Listeners.remove(pcl);
        }
    }

    private void fire(PropertyChangeEvent ev) {
        // Iterating a copy lets a listener add or remove listeners during its callback.
        for (PropertyChangeListener listener : new ArrayList<>(m_Listeners)) {
            listener.propertyChange(ev);
        }
    }
    
    private boolean equals(Object o1, Object o2) {
        if (o1 == null) return (o2 == null);
        return o1.equals(o2);
    }

    private List<PropertyChangeListener> m_Listeners;
}

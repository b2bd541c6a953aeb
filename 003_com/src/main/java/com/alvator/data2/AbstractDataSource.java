package com.alvator.data2;

import com.alvator.arch.IAdaptable;

import java.util.Collections;
import java.util.List;

public abstract class AbstractDataSource implements IDataSource
{
    /**
     * Attempts to return an object implementing the requested type.
     *
     * @param type The type requested.
     * @return An object implementing the requested type, or null.
     */
    @Override
    public <T> T getAdapter(Class<T> type)
    {
        // Compares the class exactly. A request for any other class, including a subtype of
        // IAdaptable, yields null unless a subclass overrides this.
        if (type == IAdaptable.class)
            return type.cast(this);
        return null;
    }

    @Override
    public List<Parameter> getParameters()
    {
        return Collections.emptyList();
    }

    /**
     * Null-safe: two nulls count as unchanged, and null against a value counts as changed.
     */
    protected static boolean changed(Object oldValue, Object newValue)
    {
        if (oldValue == null)
            return newValue != null;
        return !oldValue.equals(newValue);
    }
}

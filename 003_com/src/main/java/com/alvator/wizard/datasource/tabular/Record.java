/*
 * Holds one row of tabular data as values keyed by column name, exposing a read-only view and a
 * rename of a key in place.
 */
package com.alvator.wizard.datasource.tabular;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class Record
{
    public Record()
    {}

    public Object getData( String name )
    {
        return m_Data.get( name );
    }

    public void setData( String name, Object value )
    {
        m_Data.put( name, value );
    }

    public Map<String, Object> getMap()
    {
        return Collections.unmodifiableMap( m_Data );
    }

    /**
     * A missing or null value stays where it is, and an entry already under newName is
     * overwritten.
     */
    public void rename( String oldName, String newName )
    {
        Object value = m_Data.get( oldName );
        if( value != null ) {
            m_Data.remove( oldName );
            m_Data.put( newName, value );
        }
    }

    private final Map<String, Object> m_Data = new HashMap<>();
}

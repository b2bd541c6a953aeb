/*
 * Extends the map view so that data-table changes reach the owning MapPanel. After a data refresh
 * it offers every column name except the primary-key column as a data key. When the chosen key
 * changes, it rebuilds the fill map and repaints the panel's component.
 */
package com.alvator.map.panel;

import com.alvator.data2.DataSchema;
import com.alvator.map.model.MapFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class InteractiveMapView extends MapView
{
    public InteractiveMapView(MapPanel panel, MapFile mapFile)
    {
        super(mapFile);
        m_MapPanel = panel;
    }

    public void dsKeyChanged()
    {
        // With no table loaded, a key change is ignored: there is nothing to fill from.
        if (m_Table != null)
        {
            buildFillMap();
            Component comp = m_MapPanel.getComponent();
            comp.repaint();
        }
    }

    @Override
    public void refreshData()
    {
        super.refreshData();
        // A negative primary-key index skips the update, so the combo keeps its previous list.
        // setDataKeys then selects a key and may call back into dsKeyChanged through the panel.
        if (m_Table != null && m_DataPrimaryKeyIndex >= 0)
        {
            DataSchema schema = m_Table.getSchema();
            List<String> fields = new ArrayList<>();
            int len = schema.getColumnCount();
            for (int i = 0 ; i < len ; i++)
            {
                if (i != m_DataPrimaryKeyIndex)
                    fields.add(schema.getColumnName(i));
            }
            m_MapPanel.setDataKeys(fields);
        }
    }


    //------------------------------------------------------------------------//
    // Data Members                                                           //
    //------------------------------------------------------------------------//
    private final MapPanel  m_MapPanel;
}

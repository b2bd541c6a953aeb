/*
 * Plot panel that accepts repository files dropped onto it. A .shp or .dbf drop replaces the map's
 * shape source, and a .ds drop replaces its data source; each marks the MapFile dirty and redraws.
 * The map-interface methods cast m_MapView back to the InteractiveMapView given to the superclass
 * constructor and forward to it.
 */
package com.alvator.map.panel;

import com.alvator.map.model.MapFile;
import com.alvator.map.model.Shapefile;
import com.alvator.ui.SwingUtil;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.Point;

import javax.swing.ToolTipManager;

public class InteractivePlotPanel extends PlotPanel
{
    //{{CONSTRUCTORS
    //========================================================================//
    // Constructors                                                           //
    //========================================================================//
    public InteractivePlotPanel(MapPanel mapPanel, MapFile mapFile)
    {
        // The casts in dsKeyChanged and buildFillMap depend on this being the view the superclass
        // stores as m_MapView.
        super(new InteractiveMapView(mapPanel, mapFile));
        m_MapFile = mapFile;
        m_DTL = new DTL(this);
        // Registering with the shared ToolTipManager is what lets this component show tooltips.
        ToolTipManager.sharedInstance().registerComponent(this);
        SwingUtil.setupDropTarget(this, m_DTL);
    }
    //}}
    
    //{{MAP INTERFACE
    //========================================================================//
    // Map Interface                                                          //
    //========================================================================//
    public void dsKeyChanged()
    {
        InteractiveMapView mapView = (InteractiveMapView)m_MapView;
        mapView.dsKeyChanged();
    }
    
    public void buildFillMap()
    {
        InteractiveMapView mapView = (InteractiveMapView)m_MapView;
        mapView.buildFillMap();
    }
    //}}

    //{{DropListener
    //========================================================================//
    // DropListener                                                           //
    //========================================================================//
    public void drop(FileObject fo, Point pt) 
    {
        // Matching uses case-sensitive endsWith, and a file with any other extension is silently
        // ignored.
        String path = fo.getPath();
        if (path.endsWith(".shp"))
        {
            Shapefile source = new Shapefile();
            // Paths are stored with a "repository:" prefix, so the source resolves through the
            // repository rather than the local file system.
            source.setSHP("repository:" + path);
            m_MapFile.setMapSource(source);
            m_MapFile.setDirty(true);
            refresh();
        }
        else
        if (path.endsWith(".dbf"))
        {
            // A .dbf is one half of a shapefile pair, so its .shp sibling path becomes the shape
            // source. Dropping either file of the pair therefore loads the same map.
            String other = FileUtil.setExtension(path, ".shp");
            Shapefile source = new Shapefile();
            source.setSHP("repository:" + other);
            m_MapFile.setMapSource(source);
            m_MapFile.setDirty(true);
            refresh();
        }
        else
        if (path.endsWith(".ds"))
        {
            // Only the data source changes here, so only the view's data is reloaded and the panel
            // repainted, instead of the full refresh() used for new geometry.
            m_MapFile.setDataSource("repository:" + path);
            m_MapFile.setDirty(true);
            m_MapView.refreshData();
            repaint();
        }
    }
    //}}
    
    //{{DATA MEMBERS
    //========================================================================//
    // Data Members                                                           //
    //========================================================================//
    private final MapFile       m_MapFile;
    private final DTL           m_DTL;
    //}}
}

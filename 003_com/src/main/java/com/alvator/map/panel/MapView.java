package com.alvator.map.panel;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataTable;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.map.FillData;
import com.alvator.map.I18N;
import com.alvator.map.IShape;
import com.alvator.map.IShapes;
import com.alvator.map.Plot;
import com.alvator.map.coloring.ColoringAlgorithmFactory;
import com.alvator.map.coloring.IColoringAlgorithm;
import com.alvator.map.legend.ContinuousLegendView;
import com.alvator.map.legend.DiscreteLegendView;
import com.alvator.map.legend.ILegendView;
import com.alvator.map.model.Layer;
import com.alvator.map.model.Legend;
import com.alvator.map.model.MapFile;
import com.alvator.map.model.Title;
import com.alvator.map.sax.MapFileLoader;
import com.alvator.map.view.IView;
import com.alvator.map.view.LayerView;
import com.alvator.map.view.PlotView;
import com.alvator.map.view.TitleView;
import com.alvator.ui.StandardColor;
import com.alvator.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts one map: loads shapes into the plot view, matches data source rows to shapes, and rebuilds
 * the title, legend, plot and layer views on every paint.
 */
public class MapView
    implements IMapHost, ArgumentMap.ICallback
{
    /** constructor. */
    public
    MapView(MapFile mapFile)
    {
        m_MapFile  = mapFile;
        m_PlotView = new PlotView(this, m_MapFile);
    }

    /***********************************************************************
     * Reloads the shapes and then the data.
     **********************************************************************/
    public void
    refresh()
    {
        // Shapes must load first, because refreshData stops when there is no plot and matches data
        // keys against the plot's attributes.
        refreshShapes();
        refreshData();
    }

    /***********************************************************************
     * Loads the shapes into a Plot.
     **********************************************************************/
    public void
    refreshShapes()
    {
        if (m_MapFile != null) {
            IShapes shapes = null;
            try {
                shapes = MapFileLoader.loadShapes(m_MapFile.getMapSource());
            }
            catch (IOException ex) {
                Elixir.error(I18N.MAP.getString("PlotPanel.ErrorLoadingShapes"), ex);
            }
            if (shapes != null) {
                // When no map key is set, the first column of the shape records becomes the key
                // and is written back into the MapFile.
                if (StringUtil.isEmpty(m_MapFile.getMapKey())) {
                    DataTable table = shapes.getRecords();
                    if (table != null) {
                        DataSchema schema = table.getSchema();
                        if (schema.getColumnCount() > 0) {
                            m_MapFile.setMapKey(schema.getColumnName(0));
                        }
                    }
                }
                m_PlotView.setPlot(new Plot(shapes));
            }
            else {
                // After a load error (already reported) or no shapes, the plot is cleared so that
                // refreshData does nothing.
                m_PlotView.setPlot(null);
            }
        }
    }

    /***********************************************************************
     * Loads the datasource into a DataTable and calculates the FillData.
     **********************************************************************/
    public void
    refreshData()
    {
        // Without a plot there are no key values to match data against.
        if (m_PlotView.getPlot() == null) return;

        try {
            // When there is no data source or the parameter dialog is cancelled, m_Table keeps its
            // previous contents.
            buildDataTable();
            // The table must be built before the key column is chosen, and the fill map needs that
            // column.
            m_DataPrimaryKeyIndex = getDataPrimaryKeyIndex();
            buildFillMap();
        }
        catch (DataException ex) {
            // The key index and the fill data are cleared so that no earlier data is painted.
            Elixir.error(ex.getMessage(), ex);
            m_Table = null;
            m_DataPrimaryKeyIndex = -1;
            m_FillData = null;
            m_Algorithm = null;
            m_PlotView.setFillData(null);
        }
    }

    /***********************************************************************
     * Returns the key of the shape at the mouse position.
     **********************************************************************/
    public String
    getKey(Point pt)
    {
        IShape s = m_PlotView.getShapeAt(pt);
        if (s != null && m_MapFile != null) {
            String mapKey = m_MapFile.getMapKey();
            if (StringUtil.notEmpty(mapKey)) return s.getAttribute(mapKey);
        }
        return null;
    }

    /***********************************************************************
     * Returns the key of the shape at the specified index.
     **********************************************************************/
    public String
    getKey(int shapeIndex)
    {
        IShape s = m_PlotView.getShape(shapeIndex);
        if (s != null && m_MapFile != null) {
            String mapKey = m_MapFile.getMapKey();
            if (StringUtil.notEmpty(mapKey)) return s.getAttribute(mapKey);
        }
        return null;
    }

    /***********************************************************************
     * Returns the list of all keys in the map.
     **********************************************************************/
    final List<String>
    getKeys()
    {
        List<String> ret = new ArrayList<String>();
        if (m_MapFile != null) {
            String mapKey = m_MapFile.getMapKey();
            // Requires a loaded plot; getPlot() is dereferenced without a check.
            IShapes shapes = m_PlotView.getPlot().getShapes();
            for (IShape shape : shapes.getShapes()) {
                ret.add(shape.getAttribute(mapKey));
            }
        }
        return ret;
    }

    @Override
    public String
    getValue(String name, String type)
    {
        // Supplies no substitution values to the title view, which gets this object as its
        // callback.
        return null;
    }

    /***********************************************************************
     * Returns the map's DataSource, or null if none is set.
     **********************************************************************/
    protected IDataSource
    getDataSource()
        throws DataException
    {
        if (m_MapFile == null) return null;

        String ds = m_MapFile.getDataSource();
        if (StringUtil.isEmpty(ds)) return null;

        DataSourceManager dsm = Elixir.get(DataSourceManager.class);
        return dsm.getDataSource(dsm, ds);
    }

    /***********************************************************************
     * Loads the datasource into a DataTable.
     **********************************************************************/
    protected void
    buildDataTable()
        throws DataException
    {
        IDataSource src = getDataSource();
        if (src == null) return;

        // if any parameters need to be set, show the parameter dialog.
        Map<String, String> values = new HashMap<String, String>();
        // With no parameters this returns true and the table is built with an empty map; on cancel
        // the table is not rebuilt.
        if (getParams(src.getParameters(), values)) {
            DefaultPushContext cxt = new DefaultPushContext();
            cxt.setParameters(values);
            m_Table = DataTable.build(cxt, src);
        }
    }

    /***********************************************************************
     * This method finds the column with the largest number of values
     * matching the MapFile's key values.
     **********************************************************************/
    protected int
    getDataPrimaryKeyIndex()
    {
        int bestIdx = -1;
        // Starting at 0 means a column sharing no values with the map is never picked, and -1 is
        // returned if none does.
        int bestOverlap = 0;
        if (m_Table != null && m_MapFile != null) {
            Set<String> mapValues = m_PlotView.getPlot().getAttributes(m_MapFile.getMapKey());
            int count = m_Table.getRecordCount();
            int len = m_Table.getSchema().getColumnCount();
            for (int i = 0; i < len; ++i) {
                Set<String> colValues = getColumnStrings(i);
                // Only columns with at least one distinct non-null value per record qualify. With
                // 5 records, a column of 5 distinct values qualifies but one repeating 3 values
                // does not.
                if (colValues.size() >= count) {
                    // Safe to shrink, because getColumnStrings returns a new set on each call.
                    colValues.retainAll(mapValues);
                    // The strict comparison lets the earliest column win a tie.
                    if (colValues.size() > bestOverlap) {
                        bestOverlap = colValues.size();
                        bestIdx = i;
                    }
                }
            }
        }
        return bestIdx;
    }

    /***********************************************************************
     * Returns the distinct values in the datatable column.
     **********************************************************************/
    private Set<String>
    getColumnStrings(int idx)
    {
        Set<String> values = new HashSet<String>();
        DataRecord[] recs = m_Table.getRecords();
        for (int i = 0; i < recs.length; ++i) {
            Object value = recs[i].getData(idx);
            // Values are trimmed strings, so 12 and " 12" match the same key; nulls are skipped.
            if (value != null) values.add(String.valueOf(value).trim());
        }
        return values;
    }

    /***********************************************************************
     * If the parameter list has any values, show the ui to get the values.
     * Returns false if the user canceled the dialog.
     **********************************************************************/
    public static boolean
    getParams(List<Parameter> params, Map<String, String> values)
    {
        if (ParameterUtil.getParamCount(params) > 0) {
            ParameterUI ui = new ParameterUI(params, null);
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            f.showWizard(ui);
            // Values are copied out only when the wizard was finished.
            if (!ui.isFinished()) return false;
            ui.populateProperties(values);
        }
        return true;
    }

    /***********************************************************************
     * This is the workhorse of the class, called from the paintComponent()
     * method to paint the shapes and colors.
     **********************************************************************/
    public void
    paint(Graphics2D g2, Dimension sz)
    {
        if (m_MapFile != null) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            String bg = m_MapFile.getBackgroundColor();
            if (StringUtil.notEmpty(bg)) {
                g2.setColor(StandardColor.lookup(bg));
                g2.fill(new Rectangle(0, 0, sz.width, sz.height));
            }

            // Keeps BORDER pixels free on each side. A 400x300 area gives 380x280 at (10,10).
            Rectangle usableRect = new Rectangle(BORDER, BORDER, sz.width - 2 * BORDER, sz.height - 2 * BORDER);
            // Views re-register their points through addPointOfInterest while painting, so hit
            // tests only see points from the latest paint.
            m_PointsOfInterest.clear();

            List<IView> views = buildViews();
            for (IView view : views) {
                // Each view lays out inside the remaining rectangle and returns what is left, so
                // the order from buildViews decides placement.
                usableRect = view.doLayout(usableRect);
                view.paint(g2);
            }
        }
    }

    @Override
    public  void
    addPointOfInterest(PointOfInterest poi)
    {
        m_PointsOfInterest.add(poi);
    }

    /***********************************************************************
     * Returns the color for a point of interest, by default the given one.
     **********************************************************************/
    @Override
    public Color
    getPointOfInterestColor(PointOfInterest poi, Color defaultColor)
    {
        return defaultColor;
    }

    /***********************************************************************
     * Adds the title, Legend, shapes (Plot) and LayerViews that are
     * appropriate.
     **********************************************************************/
    protected List<IView>
    buildViews()
    {
        List<IView> ret = new ArrayList<IView>();
        if (m_MapFile != null) {
            Title title = m_MapFile.getTitle();
            TitleView tv = new TitleView();
            tv.setTitle(title);
            tv.setSubstitution(this);
            ret.add(tv);

            Legend legend = m_MapFile.getLegend();
            ILegendView lv = createLegendView();
            lv.setLegend(legend);
            lv.setFillData(m_FillData);
            ret.add(lv);

            // Layers follow the plot view they are built on, so they paint over the shapes.
            ret.add(m_PlotView);

            for (Layer layer : m_MapFile.getLayerList()) {
                if (layer.isEnabled()) ret.add(new LayerView(m_PlotView, layer));
            }
        }
        return ret;
    }

    // depending on the coloring algorithm and continuous setting, create the right kind of legend.
    private ILegendView
    createLegendView()
    {
        // A continuous legend needs an algorithm that supports it, the legend's continuous setting
        // and a computed value range; otherwise a discrete legend is used.
        if (m_Algorithm != null && m_Algorithm.supportsContinuousRange() && m_MapFile != null &&
            m_MapFile.getLegend().isContinuousRange() &&
            m_FillData.getValueRange() != null) {
            return new ContinuousLegendView(m_Algorithm);
        }
        else {
            return new DiscreteLegendView();
        }
    }

    /***********************************************************************
     * Builds up the fill data needed to paint the map shades.
     **********************************************************************/
    public void
    buildFillMap()
    {
        String dsKey = getFillDataColumn();
        // If any of these is missing, the previous fill data, possibly null, is passed to the plot
        // view unchanged.
        if (m_Table != null && m_MapFile != null && dsKey != null && m_DataPrimaryKeyIndex >= 0) {
            DataSchema schema = m_Table.getSchema();
            int dsValue = schema.getColumnIndex(dsKey);
            if (dsValue >= 0) {
                // The fill data takes the type of the value column.
                m_FillData = new FillData(schema.getColumnType(dsValue));
                DataRecord[] recs = m_Table.getRecords();
                for (int i = 0; i < recs.length; ++i) {
                    // The key comes from the column chosen by getDataPrimaryKeyIndex, not from the
                    // MapFile, as the trimmed string that column was matched on and that the
                    // shapes' attributes hold.
                    Object key = String.valueOf(recs[i].getData(m_DataPrimaryKeyIndex)).trim();
                    Object value = recs[i].getData(dsValue);
                    m_FillData.add(key, value);
                }

                // The range is computed only after every record has been added.
                m_FillData.calcRange(m_MapFile.isStartAtZero());
                m_Algorithm = ColoringAlgorithmFactory.build(m_MapFile.getColoringAlgorithm());
                // The factory may return null, which leaves the legend discrete.
                if (m_Algorithm != null) m_Algorithm.setData(m_FillData);
            }
        }
        m_PlotView.setFillData(m_FillData);
    }

    /***********************************************************************
     * Returns the datasource column that holds the fill values, or null.
     **********************************************************************/
    protected String
    getFillDataColumn()
    {
        if (m_MapFile == null) return null;
        return m_MapFile.getDSKey();
    }

    // return the tooltip for the point/shape, or null.
    public String
    getToolTipText(Point pt)
    {
        PointOfInterest poi = getPointOfInterest(pt);
        // A point of interest takes precedence over the shape beneath it.
        if (poi != null) return poi.getLabel();
        else {
            IShape s = m_PlotView.getShapeAt(pt);
            if (s != null && m_MapFile != null) {
                String mapKey = m_MapFile.getMapKey();
                // Unlike getKey, an empty map key is not checked here.
                return this.getToolTipText(s.getAttribute(mapKey));
            }
        }
        return null;
    }

    /***********************************************************************
     * This method is called from the getToolTipText method to determine what
     * the text of the tooltip will appear as.  By default, the key is
     * displayed, override this method to display something else.
     **********************************************************************/
    public String
    getToolTipText(String key)
    {
        return key;
    }

    // return the first point of interest that the mouse is inside of.
    public PointOfInterest
    getPointOfInterest(Point pt)
    {
        // Where points overlap, the one registered first wins.
        for (PointOfInterest poi : m_PointsOfInterest) {
            if (poi.isHit(pt)) return poi;
        }
        return null;
    }

    protected final PlotView  m_PlotView;
    protected final MapFile   m_MapFile;
    protected FillData        m_FillData;
    protected IColoringAlgorithm
                              m_Algorithm;
    protected DataTable       m_Table;
    /**
     * Set to -1 when no data column matches the map keys.
     */
    protected int             m_DataPrimaryKeyIndex;
    protected List<PointOfInterest>
                              m_PointsOfInterest = new ArrayList<PointOfInterest>();

    public  static final int  POI_RADIUS         = 4;
    /**
     * Compared against squared distances to avoid a square root: radius 4 gives 16.
     */
    public  static final int  POI_RADIUS_SQUARED = POI_RADIUS * POI_RADIUS;	// each POI is a circle.

    protected static final int BORDER = 10;
}

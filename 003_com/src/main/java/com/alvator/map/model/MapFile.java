/*
 * Root of a map document: string attributes for colours, colouring algorithm, keys, tooltip and
 * data source, a start-at-zero flag, single children (legend, title, metadata, security, map
 * source) and ordered lists of layers and parameters. The constructor fills in colour defaults and
 * creates the security, legend and title, leaving metadata and map source null. loaded(),
 * dispose() and deepCopy walk the same children and lists. Beside the model it keeps a dirty flag
 * with its listeners, change listeners that within this class only setDataSource notifies, and the
 * attached file object with the timestamp it had when attached, used to tell whether the file has
 * changed since.
 */
package com.alvator.map.model;

import com.alvator.arch.IAdaptable;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import org.jdom2.Element;
import com.alvator.sax.ChangeListener;
import com.alvator.sax.ChangeNotifier;
import com.alvator.sax.IBean;
import com.alvator.v2.repository.FileObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class MapFile implements IBean, ChangeNotifier, IAdaptable, IDirtyState,
                                ICachedFile {
    private static Logger m_Log = Logger.getLogger(MapFile.class);

    protected static void logError(String message) {
      m_Log.error(message);
    }

    protected static void logError(String message, Throwable cause) {
      m_Log.error(message, cause);
    }

    protected static void logInfo(String message) {
      m_Log.info(message);
    }

    // true once loaded() has been called
    protected boolean m_IsLoaded;

    /**
     * Reports every method name as not hidden.
     */
    static public boolean isHidden(String methodName) {
        return false;
    }

    public MapFile() {
        m_Security = new Security();
        m_BackgroundColor = "LightSteelBlue";
        m_ForegroundColor = "White";
        m_LineColor = "Blue";
        m_ColoringAlgorithm = "gradient3(Red|Green|Blue)";
        m_Legend = new Legend();
        m_Title = new Title();
    }

    public String getTagName() {
        return "mapfile";
    }

    /**
     * Cascades to every child still present and to each layer and parameter. The two lists are
     * iterated without a null check, so this must not run after dispose has set them to null.
     */
    public void loaded() {
        m_IsLoaded = true;
        if (m_Legend != null) {
            m_Legend.loaded();
        }
        if (m_Title != null) {
            m_Title.loaded();
        }
        if (m_Metadata != null) {
            m_Metadata.loaded();
        }
        if (m_Security != null) {
            m_Security.loaded();
        }
        if (m_MapSource != null) {
            m_MapSource.loaded();
        }
        Iterator layerIt = m_Layer.iterator();
        while (layerIt.hasNext()) {
            ((IBean) layerIt.next()).loaded();
        }
        Iterator parameterIt = m_Parameter.iterator();
        while (parameterIt.hasNext()) {
            ((IBean) parameterIt.next()).loaded();
        }
    }

    /**
     * Disposes each child and each list element, then nulls every reference, including both lists;
     * afterwards, calls that touch the lists, such as addLayer or getLayerCount, throw
     * NullPointerException.
     */
    public void dispose() {
        if (m_Legend != null) {
            if (m_Legend != null) {
                m_Legend.dispose();
            }
            m_Legend = null;
        }
        if (m_Title != null) {
            if (m_Title != null) {
                m_Title.dispose();
            }
            m_Title = null;
        }
        if (m_Metadata != null) {
            if (m_Metadata != null) {
                m_Metadata.dispose();
            }
            m_Metadata = null;
        }
        if (m_Security != null) {
            if (m_Security != null) {
                m_Security.dispose();
            }
            m_Security = null;
        }
        if (m_MapSource != null) {
            if (m_MapSource != null) {
                m_MapSource.dispose();
            }
            m_MapSource = null;
        }
        if (m_Layer != null) {
            Iterator it = m_Layer.iterator();
            while (it.hasNext()) {
                ((IBean) it.next()).dispose();
            }
        }
        m_Layer = null;
        if (m_Parameter != null) {
            Iterator it = m_Parameter.iterator();
            while (it.hasNext()) {
                ((IBean) it.next()).dispose();
            }
        }
        m_Parameter = null;
    }

    /**
     * Null string attributes are skipped, but start-at-zero is always written as Yes or No;
     * children and lists are not written here.
     */
    public void copyAttrs(Element out) {
        if (m_BackgroundColor != null) {
            out.setAttribute("background-color", m_BackgroundColor);
        }
        if (m_ForegroundColor != null) {
            out.setAttribute("foreground-color", m_ForegroundColor);
        }
        if (m_LineColor != null) {
            out.setAttribute("line-color", m_LineColor);
        }
        if (m_ColoringAlgorithm != null) {
            out.setAttribute("coloring-algorithm", m_ColoringAlgorithm);
        }
        out.setAttribute("start-at-zero", m_StartAtZero ? "Yes" : "No");
        if (m_MapKey != null) {
            out.setAttribute("map-key", m_MapKey);
        }
        if (m_DSKey != null) {
            out.setAttribute("ds-key", m_DSKey);
        }
        if (m_ToolTip != null) {
            out.setAttribute("tooltip", m_ToolTip);
        }
        if (m_DataSource != null) {
            out.setAttribute("datasource", m_DataSource);
        }
    }

    /**
     * Copies only the nine scalar attributes into a new instance of the runtime class. Its
     * children, lists and listeners are whatever the no-arg constructor gives, so for MapFile
     * itself that means a fresh legend, title and security and empty lists.
     */
    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        MapFile copy = (MapFile) getClass().newInstance();
        copy.m_BackgroundColor = this.m_BackgroundColor;
        copy.m_ForegroundColor = this.m_ForegroundColor;
        copy.m_LineColor = this.m_LineColor;
        copy.m_ColoringAlgorithm = this.m_ColoringAlgorithm;
        copy.m_StartAtZero = this.m_StartAtZero;
        copy.m_MapKey = this.m_MapKey;
        copy.m_DSKey = this.m_DSKey;
        copy.m_ToolTip = this.m_ToolTip;
        copy.m_DataSource = this.m_DataSource;
        return copy;
    }

    /**
     * Classes are matched by identity, so asking for a subtype or supertype of ISecurity,
     * IAdaptable or IDirtyState returns null, as does any other class. The ISecurity case returns
     * null when security is null and throws ClassCastException if the held object does not
     * implement it.
     */
    public <T> T getAdapter(Class<T> adapterClass) {
        if (adapterClass == ISecurity.class)
            return adapterClass.cast(m_Security);
        else if (adapterClass == IAdaptable.class)
            return adapterClass.cast(this);
        else if (adapterClass == IDirtyState.class)
            return adapterClass.cast(this);
        return null;
    }

    // ICachedFile stuff
    public boolean isUpToDate() {
        // Requires setFileObject first. Compares the timestamp recorded at attach time with the
        // current one: attached at 1000 and now 2000 gives false, and any difference, even an
        // older time, counts as not up to date.
        return m_LastModified == m_FileObject.lastModified();
    }

    /**
     * Records the file's modification time as the baseline. Calling it again with the same file
     * object resets the baseline, so isUpToDate is true until the file changes.
     */
    public void setFileObject(FileObject fileObject) {
        m_FileObject = fileObject;
        m_LastModified = m_FileObject.lastModified();
    }

    public FileObject getFileObject() {
        return m_FileObject;
    }

    private FileObject m_FileObject;
    private long m_LastModified;

    // IDirtyState stuff
    public boolean isDirty() {
        return m_IsDirty;
    }

    public void setDirty(boolean dirty) {
        // Listeners hear only real changes: setDirty(true) twice in a row notifies once. Each
        // listener is called with this object after the flag is updated, so isDirty already
        // returns the new value.
        if (m_IsDirty != dirty) {
            m_IsDirty = dirty;
            for (Listener ls : m_DirtyListeners) {
                ls.dirtyStateChanged(this);
            }
        }
    }

    public void addDirtyListener(Listener listener) {
        // The list allows duplicates, so a listener added twice is notified twice and needs two
        // removals. Adding or removing a listener from inside a callback makes the list iterator
        // throw ConcurrentModificationException.
        m_DirtyListeners.add(listener);
    }

    public void removeDirtyListener(Listener listener) {
        m_DirtyListeners.remove(listener);
    }

    private boolean m_IsDirty;
    private List<Listener> m_DirtyListeners = new ArrayList<Listener>();

    protected Legend m_Legend;

    public Legend getLegend() {
        return m_Legend;
    }

    public void setLegend(Legend legend) {
        m_Legend = legend;
    }

    protected Title m_Title;

    public Title getTitle() {
        return m_Title;
    }

    public void setTitle(Title title) {
        m_Title = title;
    }

    protected Metadata m_Metadata;

    public Metadata getMetadata() {
        return m_Metadata;
    }

    public void setMetadata(Metadata metadata) {
        m_Metadata = metadata;
    }

    protected Security m_Security;

    public Security getSecurity() {
        return m_Security;
    }

    public void setSecurity(Security security) {
        m_Security = security;
    }

    protected MapSource m_MapSource;

    public MapSource getMapSource() {
        return m_MapSource;
    }

    public void setMapSource(MapSource mapSource) {
        m_MapSource = mapSource;
    }

    public void addLayer(Layer layer) {
        m_Layer.add(layer);
    }

    public void addLayer(int idx, Layer layer) {
        // idx may run from 0 to getLayerCount(); anything else throws IndexOutOfBoundsException.
        // Layers at and after idx shift up by one.
        m_Layer.add(idx, layer);
    }

    public void addAllLayers(Collection<Layer> collection) {
        m_Layer.addAll(collection);
    }

    public int indexOfLayer(Layer layer) {
        return m_Layer.indexOf(layer);
    }

    public void removeLayer(Layer layer) {
        m_Layer.remove(layer);
    }

    public void removeAllLayers(Collection collection) {
        m_Layer.removeAll(collection);
    }

    public void removeAllLayers() {
        m_Layer.clear();
    }

    public Layer getLayer(int idx) {
        return m_Layer.get(idx);
    }

    public int getLayerCount() {
        return m_Layer.size();
    }

    public Iterator<Layer> getLayerIterator() {
        return m_Layer.iterator();
    }

    public List<Layer> getLayerList() {
        // Returns the live list, not a copy, so changes made through it change this map's layers
        // directly.
        return m_Layer;
    }

    public void setLayerList(List<Layer> list) {
        // Adopts the given list itself, so later edits through either reference affect both.
        // Passing null breaks every layer method and loaded().
        m_Layer = list;
    }

    public void addParameter(Parameter parameter) {
        m_Parameter.add(parameter);
    }

    public void addParameter(int idx, Parameter parameter) {
        m_Parameter.add(idx, parameter);
    }

    public void addAllParameters(Collection<Parameter> collection) {
        m_Parameter.addAll(collection);
    }

    public int indexOfParameter(Parameter parameter) {
        return m_Parameter.indexOf(parameter);
    }

    public void removeParameter(Parameter parameter) {
        m_Parameter.remove(parameter);
    }

    public void removeAllParameters(Collection collection) {
        m_Parameter.removeAll(collection);
    }

    public void removeAllParameters() {
        m_Parameter.clear();
    }

    public Parameter getParameter(int idx) {
        return m_Parameter.get(idx);
    }

    public int getParameterCount() {
        return m_Parameter.size();
    }

    public Iterator<Parameter> getParameterIterator() {
        return m_Parameter.iterator();
    }

    public List<Parameter> getParameterList() {
        // Shares the live list, as getLayerList does.
        return m_Parameter;
    }

    public void setParameterList(List<Parameter> list) {
        m_Parameter = list;
    }

    public String getBackgroundColor() {
        return m_BackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.m_BackgroundColor = backgroundColor;
    }

    public String getForegroundColor() {
        return m_ForegroundColor;
    }

    public void setForegroundColor(String foregroundColor) {
        this.m_ForegroundColor = foregroundColor;
    }

    public String getLineColor() {
        return m_LineColor;
    }

    public void setLineColor(String lineColor) {
        this.m_LineColor = lineColor;
    }

    public String getColoringAlgorithm() {
        return m_ColoringAlgorithm;
    }

    public void setColoringAlgorithm(String coloringAlgorithm) {
        this.m_ColoringAlgorithm = coloringAlgorithm;
    }

    public boolean isStartAtZero() {
        return m_StartAtZero;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.m_StartAtZero = startAtZero;
    }

    public String getMapKey() {
        return m_MapKey;
    }

    public void setMapKey(String mapKey) {
        this.m_MapKey = mapKey;
    }

    public String getDSKey() {
        return m_DSKey;
    }

    public void setDSKey(String DSKey) {
        this.m_DSKey = DSKey;
    }

    public String getToolTip() {
        return m_ToolTip;
    }

    public void setToolTip(String toolTip) {
        this.m_ToolTip = toolTip;
    }

    public String getDataSource() {
        return m_DataSource;
    }

    public void setDataSource(String dataSource) {
        this.m_DataSource = dataSource;
        // The only setter that fires change listeners, with the name MapFile.DataSource; the other
        // attributes change silently.
        notifyChanged("MapFile.DataSource");
    }

    /**
     * Both lists start empty and keep insertion order. Entries may repeat, and remove deletes the
     * first equal entry.
     */
    protected List<Layer> m_Layer = new ArrayList<Layer>();
    protected List<Parameter> m_Parameter = new ArrayList<Parameter>();
    protected String m_BackgroundColor;
    protected String m_ForegroundColor;
    protected String m_LineColor;
    protected String m_ColoringAlgorithm;
    protected boolean m_StartAtZero;
    protected String m_MapKey;
    protected String m_DSKey;
    protected String m_ToolTip;
    protected String m_DataSource;
    private Set<ChangeListener> m_ChangeListeners;

    public void addChangeListener(ChangeListener cl) {
        // The set is a HashSet, so adding the same listener twice keeps one entry, and one
        // removeChangeListener call drops it.
        if (m_ChangeListeners == null) {
            m_ChangeListeners = new HashSet<ChangeListener>();
        }
        m_ChangeListeners.add(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        // the listener set is created lazily and dropped when empty
        if (m_ChangeListeners == null) {
            return;
        }
        m_ChangeListeners.remove(cl);
        if (m_ChangeListeners.size() == 0) {
            m_ChangeListeners = null;
        }
    }

    public void notifyChanged(String name) {
        if (m_ChangeListeners != null) {
            // Notifies each registered listener in the set's iteration order, which is
            // unspecified; with none registered the set is null and nothing happens.
            for (ChangeListener cl : m_ChangeListeners) {
                cl.beanChanged(this, name);
            }
        }
    }

    /**
     * Always yields a plain MapFile. The dirty flag, both listener collections and the file object
     * are not copied, so the copy starts clean and unwatched.
     */
    public MapFile deepCopy() {
        MapFile copy = new MapFile();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(MapFile copy) {
        copy.m_BackgroundColor = this.m_BackgroundColor;
        copy.m_ForegroundColor = this.m_ForegroundColor;
        copy.m_LineColor = this.m_LineColor;
        copy.m_ColoringAlgorithm = this.m_ColoringAlgorithm;
        copy.m_StartAtZero = this.m_StartAtZero;
        copy.m_MapKey = this.m_MapKey;
        copy.m_DSKey = this.m_DSKey;
        copy.m_ToolTip = this.m_ToolTip;
        copy.m_DataSource = this.m_DataSource;
        // If this map's child is null, the copy keeps its constructor value: a fresh legend, title
        // or security, or null metadata and map source.
        if (this.m_Legend != null) {
            copy.m_Legend = this.m_Legend.deepCopy();
        }
        if (this.m_Title != null) {
            copy.m_Title = this.m_Title.deepCopy();
        }
        if (this.m_Metadata != null) {
            copy.m_Metadata = this.m_Metadata.deepCopy();
        }
        if (this.m_Security != null) {
            copy.m_Security = this.m_Security.deepCopy();
        }
        if (this.m_MapSource != null) {
            copy.m_MapSource = this.m_MapSource.deepCopy();
        }
        // Fresh lists replace the constructor's, and each layer and parameter is deep-copied in
        // order, so edits to the copy's elements do not reach this map.
        copy.m_Layer = new ArrayList();
        for (Layer e : this.m_Layer) {
            copy.addLayer(e.deepCopy());
        }
        copy.m_Parameter = new ArrayList();
        for (Parameter e : this.m_Parameter) {
            copy.addParameter(e.deepCopy());
        }
    }

}

/*
 * Editor view for a single map file in the repository. The constructor loads a MapFile and listens
 * to the repository file, the MapFile's dirty state and its bean changes. It builds a toolbar of
 * three colour pickers and a data-key combo above an InteractivePlotPanel. Colour edits write
 * colour names into the MapFile, mark it dirty and repaint. A combo selection flows through
 * dataKeyChanged into MapFile.setDSKey and then to the plot panel. Saving and closing go through
 * MapFileLoader, and whether editing is allowed comes from a licence check.
 */
package com.alvator.map.panel;

import com.alvator.arch.Elixir;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.UINavigatorPath;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.icons.FileIcons;
import com.alvator.map.I18N;
import com.alvator.map.model.MapFile;
import com.alvator.map.model.MapSource;
import com.alvator.map.sax.MapFileLoader;
import com.alvator.repository.ERFileObject;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeAdapter;
import com.alvator.repository.FileChangeListener;
import com.alvator.repository.FileDeletedEvent;
import com.alvator.repository.FileRenameEvent;
import com.alvator.sax.ChangeListener;
import com.alvator.sax.ChangeNotifier;
import com.alvator.ui.ColorViewPanel;
import com.alvator.ui.StandardColor;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.v2.repository.FileObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MapPanel implements IPanelView, IDirtyState.Listener, ChangeListener
{
    //{{CONSTRUCTOR
    //========================================================================//
    // Constructor                                                            //
    //========================================================================//
    public MapPanel(FileObject fo) throws IOException
    {
        // Any FileObject that is not an ERFileObject fails here with a ClassCastException.
        m_File = (ERFileObject) fo;
        m_File.addFileChangeListener(m_FCL);
        m_MapFile = MapFileLoader.readMap(m_File);
        m_MapFile.addDirtyListener(this);
        m_MapFile.addChangeListener(this);
        // A snapshot of the map key plus the source config. setCurrent compares against it to
        // notice changes made while this view was not current.
        m_MapInfo = getMapInfo();

        m_Panel = new JPanel(new BorderLayout());
        // This must run after m_MapFile is set, because it reads the stored colours. It also
        // creates m_DataKeyCombo, which later steps use.
        m_ToolBar = buildToolBar();
        m_Panel.add(m_ToolBar, BorderLayout.NORTH);

        // Created after the toolbar: refreshing its view calls setDataKeys on this panel, and that
        // needs m_DataKeyCombo to exist.
        m_PlotPanel = new InteractivePlotPanel(this, m_MapFile);
        m_Panel.add(m_PlotPanel, BorderLayout.CENTER);

        // The string names the target method, so renaming dataKeyChanged, or the update* methods
        // named in buildToolBar, must be mirrored in these strings.
        m_DataKeyCombo.addItemListener(new CodeBlock(this,"dataKeyChanged"));

        m_PlotPanel.refresh();

        // The combo's tooltip shows the data source path; beanChanged keeps it current.
        String ds = m_MapFile.getDataSource();
        m_DataKeyCombo.setToolTipText(ds);
    }
    //}}

    @Override
    public void dirtyStateChanged(IDirtyState dirtyState) 
    {
        // Any dirty-state change asks the global view model to refresh, so it can redraw whatever
        // reflects unsaved state.
        IViewModel model = Elixir.get(IViewModel.class);
        model.refreshView();
    }

    //{{ChangeListener
    //========================================================================//
    // ChangeListener                                                         //
    //========================================================================//
    public void beanChanged(ChangeNotifier bean, String name) 
    {
        // The property name is not checked, so every bean change resets the tooltip.
        String ds = m_MapFile.getDataSource();
        m_DataKeyCombo.setToolTipText(ds);
    }
    
    //}}

    
    //{{IPanelView
    //========================================================================//
    // IPanelView                                                             //
    //========================================================================//
    @Override
    public boolean canSave() 
    {
        // Without an edit licence this is false even when the MapFile has unsaved changes.
        return isDirty();
    }
    @Override
    public boolean canSaveAs() 
    {
        return isEditable();
    }

    @Override
    public void dispose() 
    {
        // Unregisters the same FCL instance that was added, so no further file events reach a
        // disposed view.
        m_File.removeFileChangeListener(m_FCL);
        MapFileLoader.close(m_File);
    }

    @Override
    public JComponent getComponent() 
    {
        return m_Panel;
    }

    @Override
    public FileObject getFileObject() 
    {
        return m_File;
    }

    @Override
    public Icon getIcon() 
    {
        return FileIcons.MAP_FILE;
    }

    @Override
    public String getName() 
    {
        return m_File.getPath();
    }

    @Override
    public void save() throws IOException 
    {
        MapFileLoader.writeMapFile(m_MapFile, m_File);
    }

    @Override
    public void saveAs(FileObject fo) throws IOException 
    {
        // The listener and loader handle move from the old file to the new one before writing.
        // Later delete and rename events then refer to the new file, while the in-memory MapFile
        // is kept.
        m_File.removeFileChangeListener(m_FCL);
        MapFileLoader.close(m_File);
        m_File = (ERFileObject)fo;
        m_File.addFileChangeListener(m_FCL);
        MapFileLoader.writeMapFile(m_MapFile, m_File);
    }

    @Override
    public void showUINavigator(UINavigatorPath path) 
    {
        // Do Nothing
    }
    //}}

    //{{Misc
    //========================================================================//
    // Misc                                                                   //
    //========================================================================//
    public boolean isDirty()
    {
        return isEditable() && m_MapFile.isDirty();
    }

    public void setDataKeys(List<String> dataKeys)
    {
        // A fresh model replaces all old entries each time, and a null list leaves the combo
        // empty.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (dataKeys != null)
        {
            for (String key : dataKeys)
                model.addElement(key);
        }
        m_DataKeyCombo.setModel(model);
        // The first key is a fallback. An uneditable JComboBox keeps the current selection when
        // the stored key is not in the list, but null would clear it.
        if (dataKeys != null && dataKeys.size() > 0)
            m_DataKeyCombo.setSelectedItem(dataKeys.get(0));
        // A stored key overrides the fallback when it is in the list. For example, with keys [Pop,
        // Area], a stored "Area" selects Area. With an empty list the selection stays null, so the
        // call below would clear a stored key and mark the file dirty.
        if (m_MapFile.getDSKey() != null)
            m_DataKeyCombo.setSelectedItem(m_MapFile.getDSKey());
        // Called directly so the MapFile is synced even if no item event fired. This is harmless
        // when one did, because dataKeyChanged returns early if the key is unchanged.
        dataKeyChanged();
    }

    @Override
    public void setCurrent(boolean isCurrent) 
    {
        // Only becoming current triggers a check, and the costly refresh runs only if the map key
        // or source config differs from the snapshot.
        if (isCurrent)
        {
            String currentMapInfo = getMapInfo();
            if (!equal(currentMapInfo, m_MapInfo))
            {
                m_MapInfo = currentMapInfo;
                m_PlotPanel.refresh();
            }
        }
    }

    public void updateFillMap()
    {
        m_PlotPanel.buildFillMap();
        m_PlotPanel.repaint();
    }

    private String getMapInfo()
    {
        StringBuilder sb = new StringBuilder();
        // StringBuilder writes "null" for a null key, so the result is never null.
        sb.append(m_MapFile.getMapKey());
        MapSource src = m_MapFile.getMapSource();
        if (src != null)
            sb.append(src.getConfig());
        return sb.toString();
    }
    
    private boolean equal(String first, String second)
    {
        // Null-safe equality: two nulls count as equal, and a null compared with a non-null string
        // does not.
        if (first == null)
            return second == null;
        return first.equals(second);
    }
    //}}

    //{{Properties
    //========================================================================//
    // Properties                                                             //
    //========================================================================//
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        m_Listeners.add(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        m_Listeners.remove(pcl);
    }

    protected void firePropertyChanged(String name, Object oldValue, Object newValue)
    {
        Iterator<PropertyChangeListener> it = m_Listeners.iterator();
        // The event object is built only when at least one listener is registered.
        if (it.hasNext())
        {
            PropertyChangeEvent ev = new PropertyChangeEvent(this, name, oldValue, newValue);
            while (it.hasNext())
                it.next().propertyChange(ev);
        }
    }

    static boolean isEditable()
    {
        // Static, so every map panel shares the same licence answer for the "Map" feature.
        return LicenceUtil.isEditable("Map");
    }
    //}}

    //{{TOOLBAR
    //========================================================================//
    // Tool Bar                                                               //
    //========================================================================//
    protected JToolBar buildToolBar()
    {
        JToolBar toolbar = SwingFactory.newToolBar();
        toolbar.setMargin(new Insets(2, 5, 3, 0));

        toolbar.add(SwingFactory.newLabel("bg"));
        // The MapFile stores colours as names: lookup turns a name into a colour here, and the
        // update methods turn the picker's colour back into a name.
        m_Background.setColor(StandardColor.lookup(m_MapFile.getBackgroundColor()));
        m_Background.addChangeListener(new CodeBlock(this, "updateBackground"));
        toolbar.add(m_Background);
        toolbar.addSeparator();

        toolbar.add(SwingFactory.newLabel("fg"));
        m_Foreground.setColor(StandardColor.lookup(m_MapFile.getForegroundColor()));
        m_Foreground.addChangeListener(new CodeBlock(this, "updateForeground"));
        toolbar.add(m_Foreground);
        toolbar.addSeparator();

        toolbar.add(SwingFactory.newLabel("line"));
        m_Line.setColor(StandardColor.lookup(m_MapFile.getLineColor()));
        m_Line.addChangeListener(new CodeBlock(this, "updateLine"));
        toolbar.add(m_Line);
        toolbar.addSeparator();

        toolbar.add(SwingFactory.newLabel("data-key-label"));
        m_DataKeyCombo = SwingFactory.newComboBox("data-key");
        // The combo is kept at least 120 pixels wide even when its list is empty or short.
        ensureWidth(m_DataKeyCombo, 120);
        toolbar.add(m_DataKeyCombo);

        // Toolbar text is filled in from the map I18N bundle, using keys under the
        // MapPanel.ToolBar. prefix.
        I18N.MAP_MAP.injectComponents("MapPanel.ToolBar.", toolbar);

        return toolbar;
    }

    public void updateBackground()
    {
        // Comparing names means picking the colour already stored does nothing: no repaint and no
        // dirty mark.
        String bg = StandardColor.getColorName(m_Background.getColor());
        if (!bg.equals(m_MapFile.getBackgroundColor()))
        {
            m_MapFile.setBackgroundColor(bg);
            m_PlotPanel.repaint();
            m_MapFile.setDirty(true);
        }
    }

    public void updateForeground()
    {
        String fg = StandardColor.getColorName(m_Foreground.getColor());
        if (!fg.equals(m_MapFile.getForegroundColor()))
        {
            m_MapFile.setForegroundColor(fg);
            m_PlotPanel.repaint();
            m_MapFile.setDirty(true);
        }
    }

    public void updateLine()
    {
        String line = StandardColor.getColorName(m_Line.getColor());
        if (!line.equals(m_MapFile.getLineColor()))
        {
            m_MapFile.setLineColor(line);
            m_PlotPanel.repaint();
            m_MapFile.setDirty(true);
        }
    }

    public void dataKeyChanged()
    {
        // The model holds only Strings from setDataKeys, so the cast holds; the selection may be
        // null when the list is empty.
        String dsKey = (String)m_DataKeyCombo.getSelectedItem();
        // This guard stops repeated calls with the same key, such as the item event plus the
        // explicit call in setDataKeys, from re-marking the file dirty or rebuilding the fill map
        // twice.
        if (!equal(dsKey, m_MapFile.getDSKey()))
        {
            m_MapFile.setDSKey(dsKey);
            m_MapFile.setDirty(true);
            m_PlotPanel.dsKeyChanged();
        }
    }
    
    private static ColorViewPanel buildColorViewPanel()
    {
        ColorViewPanel cvp = new ColorViewPanel();
        Dimension sz = cvp.getPreferredSize();
        // The same 80-pixel width is used for the preferred and maximum size, so the toolbar
        // cannot stretch the swatch.
        sz.width = 80;
        cvp.setPreferredSize(sz);
        cvp.setMaximumSize(sz);
        return cvp;
    }
    
    private static void ensureWidth(JComponent c, int width)
    {
        // Widths only grow: a preferred width of 90 becomes 120, while 150 stays 150. Heights are
        // left as they are.
        Dimension msz = c.getMinimumSize();
        msz.width = Math.max(msz.width, width);
        c.setMinimumSize(msz);

        Dimension psz = c.getPreferredSize();
        psz.width = Math.max(psz.width, width);
        c.setPreferredSize(psz);
    }
    //}}

    //{{Data Members
    //========================================================================//
    // Data Members                                                           //
    //========================================================================//
    private       ERFileObject              m_File;
    private final MapFile                   m_MapFile;
    private final JPanel                    m_Panel;
    private final InteractivePlotPanel      m_PlotPanel;
    private final JToolBar                  m_ToolBar;
    /**
     * Field initializers run before the constructor body, so these pickers already exist when
     * buildToolBar configures and adds them.
     */
    private final ColorViewPanel            m_Background    = buildColorViewPanel();
    private final ColorViewPanel            m_Foreground    = buildColorViewPanel();
    private final ColorViewPanel            m_Line          = buildColorViewPanel();
    /**
     * Not final because buildToolBar assigns it, not the constructor directly.
     */
    private       JComboBox                 m_DataKeyCombo;
    private List<PropertyChangeListener>    m_Listeners = new ArrayList<>();
    /**
     * One instance is reused for add and remove, so dispose and saveAs can unregister exactly what
     * was registered.
     */
    private FileChangeListener              m_FCL = new FCL();
    private String                          m_MapInfo;
    //}}

    private class FCL extends FileChangeAdapter
    {
        //{{File Change Listener
        //====================================================================//
        // File Change Listener                                               //
        //====================================================================//
        public void fileDeleted(FileDeletedEvent ev)
        {
            IViewModel model = Elixir.get(IViewModel.class);
            // Deleting the underlying file closes this view through the global view model.
            model.removeView(MapPanel.this);
        }
        public void fileAttributeChanged(FileAttributeEvent ev)
        {
            firePropertyChanged(ev.getName(), ev.getOldValue(), ev.getNewValue());
        }
        public void fileRenamed(FileRenameEvent ev)
        {
            // A rename is reported to property listeners as a "Filename" change from the old path
            // to the new one.
            firePropertyChanged("Filename", ev.getOldPath(), ev.getNewPath());
        }
        //}}
    }
}

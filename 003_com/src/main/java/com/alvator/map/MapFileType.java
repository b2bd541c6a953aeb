/*
 * Defines the "Map" repository file type: its MIME type, its drag-and-drop flavour, and the
 * actions and view that the repository offers for map files. MapOptions gates each of these. The
 * add and properties actions exist only when the feature is both licensed and editable, and the
 * popup actions are always built but are disabled without a licence. createView reports an error
 * instead of returning a panel when the feature is unlicensed or the file cannot be read. AddMap
 * and OpenMapProperties both open a MapWizard in the main frame, and the properties action also
 * refreshes an open MapPanel once the wizard finishes.
 */
package com.alvator.map;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirAction;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.repository.BasicRepositoryActions;
import com.alvator.arch.repository.FileType;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.icons.FileIcons;
import com.alvator.map.panel.MapPanel;
import com.alvator.map.wizard.MapWizard;
import com.alvator.v2.repository.FileObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class MapFileType
    extends FileType
    {
    public MapFileType ()
        {
        super ("Map", "map", FileIcons.MAP_FILE, MAP_FLAVOR);
        }
    public String getMimeType ()
        {
        return MIME_TYPE;
        }
    public Action getAddAction (FileObject parent)
        {
        // A null return means no add action is offered for this parent.
        if (MapOptions.isLicensed () && MapOptions.isEditable ())
            return new AddMap (parent);
        return null;
        }
    public Action getPropertiesAction (FileObject fo)
        {
        if (MapOptions.isLicensed () && MapOptions.isEditable ())
            return new OpenMapProperties (fo);
        return null;
        }
    public Action[] getPopupActions (FileObject fo)
        {
        ElixirAction[] ret;
        // Open-file is always present; the properties action is added only when the feature is
        // editable.
        if (MapOptions.isEditable ())
            ret = new ElixirAction[] {(ElixirAction)BasicRepositoryActions.getOpenFile (fo),
                                      new OpenMapProperties (fo)};
        else
            ret = new ElixirAction[] {(ElixirAction)BasicRepositoryActions.getOpenFile (fo)};
        boolean licensed = MapOptions.isLicensed ();
        // Without a licence the actions still appear in the popup, but they are disabled.
        for (int i = 0; i < ret.length; i++)
            ret[i].setEnabled (licensed);
        return ret;
        }
    public IPanelView createView (FileObject fo)
        {
        // With no licence, or when the panel throws IOException, an error is shown and null is
        // returned, so the caller gets no view.
        if (MapOptions.isLicensed ())
            {
            try
                {
                return new MapPanel (fo);
                }
            catch (IOException ex)
                {
                Elixir.error (I18NUtil.getString (Bundle.ARCH,
                                                  "Error.CANT_READ_FILE_X", fo.getName ()),
                                                  ex);
                }
            }
        else
            Elixir.error (I18N.MAP.getString ("Map.License.Error"));
        return null;
        }
//  Constants
    public static final String MIME_TYPE = "text/x-map";
    /**
     * This flavour's MIME string differs from MIME_TYPE; it is the flavour passed to the
     * superclass constructor.
     */
    public static final DataFlavor MAP_FLAVOR =
        new DataFlavor ("application/x-repository-map", null);
//  Member Variables
    protected static final Logger m_Log = Logger.getLogger (MapFileType.class);
//  Inner Classes
    protected static class AddMap
        extends MapAction
        {
        public AddMap (FileObject fo)
            {
            super ("Repository.AddMap");
            m_FileObject = fo;
            }
        public void actionPerformed (ActionEvent ev)
            {
            m_Log.info ("add map " + m_FileObject.getPath ());

            ElixirFrame f = Elixir.get (ElixirFrame.class);
            try
                {
                // An IOException from building the wizard or showing it is reported with the
                // file's path.
                f.showWizard (new MapWizard (m_FileObject));
                }
            catch (IOException ex)
                {
                Elixir.error (I18NUtil.getString (Bundle.ARCH, "Error.CANT_READ_FILE_X",
                              m_FileObject.getPath ()), ex);
                }
            }
        private FileObject m_FileObject;
        }
    protected static class OpenMapProperties
        extends MapAction
        {
        public OpenMapProperties (FileObject fo)
            {
            super ("Repository.OpenMapProperties");
            m_FileObject = fo;
            }
        public void actionPerformed (ActionEvent ev)
            {
            m_Log.info ("open properties " + m_FileObject.getPath ());

            ElixirFrame f = Elixir.get (ElixirFrame.class);
            try
                {
                MapWizard wiz = new MapWizard (m_FileObject);
                f.showWizard (wiz);
                // isFinished is checked only after showWizard returns, and the open panel is
                // refreshed only when the wizard reports that it finished.
                if (wiz.isFinished ())
                    {
                    IViewModel vm = Elixir.get (IViewModel.class);
                    IPanelView pv =  vm.getCurrentView ();
                    // The views are compared by reference, so only a current view holding this
                    // exact FileObject instance is refreshed; another object for the same path
                    // does not match.
                    if (pv != null && pv.getFileObject () == m_FileObject)
                        {
                        // The view for a map FileObject is cast to MapPanel, which is the type
                        // createView builds.
                        MapPanel panel = (MapPanel)pv;
                        // The panel's fill map is rebuilt, and then setCurrent(true) is called on
                        // it.
                        panel.updateFillMap ();
                        panel.setCurrent (true);
                        }
                    }
                }
            catch (IOException ex)
                {
                Elixir.error (I18NUtil.getString (Bundle.ARCH, "Error.CANT_READ_FILE_X",
                              m_FileObject.getPath()), ex);
                }
            }
        private FileObject m_FileObject;
        }
    }

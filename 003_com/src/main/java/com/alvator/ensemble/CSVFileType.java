/*
 * Repository file type for .csv files. It supplies the MIME type, icon and the actions offered on
 * such files, and provides no add, properties or view support (those return null). The default and
 * popup actions depend on a MIME entry found through Elixir's IMIMEManager; without one there is
 * no default action and the popup is empty. DefineDataSource builds a text data source over the
 * CSV, infers its schema, saves it as a sibling .ds file with an unused name, and opens that file.
 */
package com.alvator.ensemble;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.IRepositoryActions;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.datasource.text.SeparatedTextDataDefinition;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ensemble.images.Icons;
import com.alvator.i18n.Bundle;
import com.alvator.icons.FileIcons;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.log4j.Logger;

public class CSVFileType extends FileType
{
    public static final String MIME_TYPE  = "text/csv";
    public static final String EXT = "csv";

    public CSVFileType()
    {
        super("CSV", EXT, Icons.DATASOURCE, RepositoryExplorer.FILE_FLAVOR);
    }

    public String getMimeType()
    {
        return MIME_TYPE;
    }

    public Action getAddAction(FileObject fo)
    {
        return null;
    }

    public Action getPropertiesAction(FileObject fo)
    {
        return null;
    }

    public Action getDefaultAction(FileObject fo)
    {
        IMIMEManager mime = Elixir.get(IMIMEManager.class);

        // The lookup uses the extension string rather than the file's own name, so the result is
        // the same for every CSV file.
        MIMEEntry me = mime.getEntryForFilename(EXT);

        if(me == null)
            return null;

        IRepositoryActions repoActions = Elixir.get(IRepositoryActions.class);

        return repoActions.getOpenExternalAction(fo, me);
    }

    public Action[] getPopupActions(FileObject fo)
    {
        IMIMEManager mime = Elixir.get(IMIMEManager.class);

        MIMEEntry me = mime.getEntryForFilename(EXT);

        Action[] ret;

        if(me != null) {
            IRepositoryActions repoActions = Elixir.get(IRepositoryActions.class);

            // The data-source action is offered only when the options allow editing.
            if(EnsembleOptions.isEditable())
                ret = new Action[] { repoActions.getOpenExternalAction(fo, me), new DefineDataSource(fo) };
            else
                ret = new Action[] { repoActions.getOpenExternalAction(fo, me) };
            boolean licensed = EnsembleOptions.isLicensed();
            for(int i = 0; i < ret.length; i++) {
                // Every returned action shares the licence flag. Without a licence the entries
                // still appear but are disabled.
                ret[i].setEnabled(licensed);
            }
        }
        else
            ret = new Action[0];

        // An empty array rather than null when no MIME entry is registered.
        return ret;
    }

    public IPanelView createView(FileObject fo)
    {
        return null;
    }

    public Icon getRenderableIcon()
    {
        return FileIcons.getIcon(EXT);
    }
    
    protected static final Logger m_Log = Logger.getLogger(CSVFileType.class);

    protected static class DefineDataSource extends EnsembleAction
    {
        public DefineDataSource(FileObject fo)
        {
            super("Repository.DefineCSVDataSource");
            m_FileObject = fo;
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_Log.info("define datasource " + m_FileObject.getPath());

            TextDataSource ds = new TextDataSource();

            ds.setEncoding("UTF-8");

            ds.setFirstLineHeader(true);

            ds.setTextDataDefinition(new SeparatedTextDataDefinition());

            // The "repository:" prefix plus the file's path points the data source at the CSV
            // inside the repository.
            ds.setURL("repository:" + m_FileObject.getPath());

            try {
                // Inferring the schema reads the file. DataException from here is reported as an
                // inference error below.
                DataSchema schema = ds.inferSchema(new DefaultPushContext());
                ds.setSchema(schema);

                FileObject parent = m_FileObject.getParent();

                String name = FileUtil.getNameWithoutExtension(m_FileObject.getName());

                FileObject child = getNewChild(parent, name);

                // The name is re-derived because getNewChild may have added a numeric suffix, for
                // example "sales2".
                name = FileUtil.getNameWithoutExtension(child.getName());

                ds.setName(name);

                // Saving or creating the file can throw IOException, which is reported as a save
                // error.
                DSUtil.save(child, ds);

                IViewModel vm = Elixir.get(IViewModel.class);
                vm.openFile(child);
            }
            catch(DataException ex) {
                Elixir.error(I18N.ENSEMBLE.getString("Error.CANT_INFER_SCHEMA"), ex);
            }
            catch(IOException ex) {
                Elixir.error(Bundle.ARCH.getString("Error.SAVING_CHANGES"), ex);
            }
        }

        /**
         * Tries name.ds, then name2.ds, name3.ds and so on, stopping at the first absent name. For
         * example, with sales.ds and sales2.ds present it creates sales3.ds.
         */
        private static FileObject getNewChild(FileObject parent, String name) throws IOException
        {
            int idx = 2;

            String test = name + ".ds";

            for(;;) {
                FileObject fo = parent.getChild(test);

                if(fo == null)
                    break;

                test = name + idx + ".ds";
                idx++;
            }

            return parent.createData(test);
        }

        private FileObject m_FileObject;
    }
}

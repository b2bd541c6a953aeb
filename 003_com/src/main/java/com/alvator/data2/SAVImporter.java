/*
 * Imports a ".sav" file into the repository as a folder of ".ds" files, after init registers this
 * importer with ImportWizard. importFile loads the file with DSMDataSourceManager and creates a
 * uniquely named folder under the parent. migrate then saves each data source as pretty-printed
 * XML in its own file. A load or folder-creation failure is reported through Elixir.error and
 * returns null. A failure for one data source is reported and skipped, and the rest continue.
 */
package com.alvator.data2;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.ImportWizard;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.i18n.I18NUtil;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public class SAVImporter implements ImportWizard.Importer {

    public static void init() {
        ImportWizard.registerImporter(new SAVImporter());
    }

    public FileObject importFile(File in, FileObject parent) {
        DSMDataSourceManager dsm = null;
        try {
            dsm = new DSMDataSourceManager(in);
        } catch(DataException ex) {
            Elixir.error(com.alvator.ensemble.I18N.ENSEMBLE.getString("SAVImporter.CANT_LOAD"), ex);
            return null;
        }
        
        String folderName = in.getName();
        // "report.sav" gives "report"; because only idx > 0 strips, a name starting with its only
        // dot keeps the whole name.
        int idx = folderName.lastIndexOf(".");
        if(idx > 0) {
            folderName = folderName.substring(0, idx);
        }
        
        FileObject folder = null;
        try {
            folderName = ensureUnique(parent, folderName);
            folder = parent.createFolder(folderName);
        } catch(IOException ex) {
            Elixir.error(com.alvator.ensemble.I18N.ENSEMBLE.getString("SAVImporter.CANT_CREATE_FOLDER"), ex);
            return null;
        }
        
        // The folder is returned even when some data sources fail to migrate.
        Iterator<String> it = dsm.getDataSourceNames().iterator();
        while(it.hasNext()) {
            migrate(dsm, folder, it.next());
        }
        
        return folder;
    }

    private void migrate(DSMDataSourceManager dsm, FileObject folder, String dsname) {
        try {
            // A null data source, or a null result from saving it, is reported as a migration
            // error without creating a file.
            IDataSource ids = dsm.getDataSource(dsm, dsname);

            // save ds
            Element root = null;
            if(ids != null) {
                root = DataSourceDefinition.save(ids);
            }

            if(root != null) {
                Document doc = new Document(root);
                // For example, a data source "a/b" becomes "a_b.ds", then "a_b(1).ds" if that name
                // is already taken.
                String childName = dsname + ".ds";
                childName = ensureSafe(childName);
                childName = ensureUnique(folder, childName);
                FileObject child = folder.createData(childName);
                // The lock is held for the whole write; finally closes the stream and then
                // releases the lock even if output throws, and the outer catch reports that
                // exception.
                FileLock lock = child.lock();
                OutputStream os = null;
                try {
                    os = child.getOutputStream(lock);
                    XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
                    out.output(doc, os);
                } finally {
                    if(os != null) {
                        os.close();
                    }
                    lock.releaseLock();
                }
            } else {
                Elixir.error(I18NUtil.getString(com.alvator.ensemble.I18N.ENSEMBLE, "SAVImporter.CANT_MIGRATE", dsname));
            }
        } catch(Exception ex) {
            String msg = I18NUtil.getString(com.alvator.ensemble.I18N.ENSEMBLE, "SAVImporter.CANT_MIGRATE", dsname);
            Elixir.error(msg, ex);
        }
    }

    public boolean canImport(File f) {
        // The extension check is case-sensitive, so "DATA.SAV" is not offered.
        return f.getName().endsWith(".sav");
    }

    public String getImporterName() {
        return com.alvator.ensemble.I18N.ENSEMBLE.getString("ER4.SAVImporter");
    }

    public String getFileDescription(File f) {
        return com.alvator.ensemble.I18N.ENSEMBLE.getString("ER4.SAVFile");
    }
    
    /**
     * Returns the name unchanged if it is free; otherwise it tries numbers 1, 2, 3 and so on until
     * getChild finds no child, for example "x.ds" taken gives "x(1).ds", then "x(2).ds".
     */
    private String ensureUnique(FileObject parent, String name) {
        FileObject child = parent.getChild(name);
        if(child == null) {
            return name;
        }
        
        int no = 1;
        String newName = buildName(name, no);
        while(parent.getChild(newName) != null) {
            no++;
            newName = buildName(name, no);
        }
        return newName;
    }
    
    private String ensureSafe(String name) {
        String buff = name;
        buff = buff.replace(':', '_');
        buff = buff.replace(';', '_');
        buff = buff.replace('/', '_');
        buff = buff.replace('\\', '_');
        return buff;
    }
    
    /**
     * Inserts the number before the last dot, for example "sales.v2.ds" with 2 gives
     * "sales.v2(2).ds"; a name without a dot gets it appended, as in "report(2)".
     */
    private String buildName(String name, int no) {
        int idx = name.lastIndexOf(".");
        if(idx < 0) {
            return name + "(" + no + ")";
        }
        return name.substring(0,idx) + "(" + no + ")" + name.substring(idx);
    }
}

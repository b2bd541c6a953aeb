/*
 * Lists files as records, either from the local file system or from the application repository,
 * with a fixed nine-column schema plus one string column per configured user property. In pushTo,
 * the root is substituted from the push context, and a "repository:" prefix selects the repository
 * walk; otherwise the root is a local path with an optional "file:" prefix. Two recursive process
 * methods emit one record per file, descending below the root only when recursion is set. They
 * stop as soon as the listener refuses a record. An optional strip prefix is cut from the
 * Directory and Path columns.
 */
package com.alvator.data2.datasource.filesystem;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.repository.IPersistent;
import com.alvator.repository.IPersistentAttribute;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileSystemDataSource extends FileBasedDataSource {
    
    public void setName(String name) {
        m_Name = name;
    }

    @Override
    public String getName() {
        return m_Name;       
    }
    
    public void setRoot(String root) {
        m_Root = root;
    }

    public void setStripPrefix(String prefix) {
        m_StripPrefix = prefix;
    }

    public String getRoot() {
        return m_Root;
    }

    public String getStripPrefix() {
        return m_StripPrefix;
    }

    public void setRecurse(boolean b) {
        m_Recurse = b;
    }

    public boolean isRecurse() {
        return m_Recurse;
    }

    public void setDescription(String desc) {
        m_Description = desc;
    }

    @Override
    public String getDescription() {
        return m_Description;
    }
    
    public void addUserProperty(String name) {
        m_UserProperties.add(name);
    }
    
    public void setUserProperties(List<String> list) {
        // Replaces the whole list; duplicate and empty names are kept as given.
        m_UserProperties.clear();
        m_UserProperties.addAll(list);
    }

    public List<String> getUserProperties() {
        // Callers get a read-only view, so changes must go through addUserProperty or
        // setUserProperties.
        return Collections.unmodifiableList(m_UserProperties);
    }
    
    @Override
    public String getType() {
        return "FileSystem";
    }

    @Override
    public DataSchema getSchema() {
        // Without user properties the shared nine-column schema is returned; otherwise a new
        // schema is built that also has one STRING column per user property.
        if (m_UserProperties.size() == 0) {
            return SCHEMA;
        } else {
            SchemaBuilder sb = new SchemaBuilder(SCHEMA);
            for (String s : m_UserProperties) {
                sb.add(s, DataType.STRING, new DataAttributes());
            }
            return sb.getSchema();
        }
    }

    @Override
    public List<Parameter> getParameters() {
        // Root and strip prefix are the only settings whose parameters are resolved in pushTo.
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(m_Root);
        map.extractParameters(m_StripPrefix);
        return map.getParameters();
    }
    
    @Override
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        String root = cxt.substitute(m_Root);
        DataSchema schema = getSchema();
        
        if (root.startsWith("repository:")) {
            // 11 is the length of "repository:", leaving the repository path.
            String path = root.substring(11);
            Repository r = Elixir.get(Repository.class);

            dl.startData(this);
            try {
                FileObject fo = r.getFile(path);
                // A missing repository path still produces startData and endData, with no records
                // between them.
                if (fo != null) {
                    String testPrefix = null;
                    if (StringUtil.notEmpty(m_StripPrefix)) {
                        testPrefix = cxt.substitute(m_StripPrefix);
                        // The prefix is compared with repository paths, so its scheme prefix is
                        // removed as well.
                        if (testPrefix.startsWith("repository:")) {
                            testPrefix = testPrefix.substring(11);
                        }
                    }
                    process(fo, dl, schema, testPrefix, true);
                }
            } finally {
                dl.endData(this);
            }
            
        } else {
            try {
                if (root.startsWith("file:")) {
                    root = root.substring(5);
                }
                // The root is canonicalised, so children listed beneath it carry canonical parent
                // paths.
                File rootFile = new File(root).getCanonicalFile();
                String testPrefix = null;
                if (StringUtil.notEmpty(m_StripPrefix)) {
                    testPrefix = cxt.substitute(m_StripPrefix);
                    if (testPrefix.startsWith("file:")) {
                        testPrefix = testPrefix.substring(5);
                    }
                    // The prefix is canonicalised the same way so it can match those paths; an
                    // IOException from either call is wrapped in a DataException.
                    testPrefix = new File(testPrefix).getCanonicalPath();
                }
                dl.startData(this);
                process(rootFile, dl, schema, testPrefix, true);
                dl.endData(this);
            } catch (IOException ex) {
                throw new DataException("Error: " + ex, ex);
            }

        }
    }

    /**
     * Returns false once the listener refuses a record, which makes every enclosing call break out
     * of its loop too. Directories below the root are entered only when recursing, and a root that
     * is a plain file is emitted as a single record.
     */
    protected boolean process(File f, DataListener dl, DataSchema schema, String prefix, boolean isRoot) throws DataException {
        boolean continueOk = true;
        if (f.isDirectory()) {
            if (isRoot || m_Recurse) {
                File[] children = f.listFiles();
                // listFiles returns null on an I/O error, which is treated here as an empty
                // directory.
                if (children == null) {
                    children = new File[0];
                }
                for (int i = 0 ; i < children.length ; i++) {
                    if (!process(children[i], dl, schema, prefix, false)) {
                        continueOk = false;
                        break;
                    }
                }
            }
        } else {
            // The array is sized by the full schema, so user property columns stay null for local
            // files.
            Object[] data = new Object[schema.getColumnCount()];
            String name = f.getName();
            // Splits at the last dot: "a.tar.gz" gives name "a.tar" and extension "gz", "README"
            // gives extension "", and ".profile" gives an empty name.
            int idx = name.lastIndexOf(".");
            data[0] = (idx >= 0) ? name.substring(0, idx) : name;
            data[1] = (idx >= 0) ? name.substring(idx + 1) : "";
            String parent = f.getParent();
            // With prefix "/data", parent "/data/logs" becomes "/logs"; a parent not starting with
            // the prefix is kept whole.
            if ((prefix != null) && (parent.startsWith(prefix))) {
                parent = parent.substring(prefix.length());
            }
            data[2] = parent;
            // Size and modified time in milliseconds are stored as longs, then the same time as a
            // Date for the TIMESTAMP column.
            data[3] = new Long(f.length());
            data[4] = new Long(f.lastModified());
            data[5] = new Date(f.lastModified());
            String path = f.getPath();
            if ((prefix != null) && (path.startsWith(prefix))) {
                path = path.substring(prefix.length());
            }
            data[6] = path;
            data[7] = FileUtil.asURL(f);
            data[8] = "";
            if (!dl.processRecord(new DataRecord(schema, data))) {
                continueOk = false;
            }
        }
        return continueOk;
    }

    /**
     * Walks repository objects with the same recursion rule, stop rule and column layout as the
     * local walk.
     */
    protected boolean process(FileObject fo, DataListener dl, DataSchema schema, String prefix, boolean isRoot) throws DataException {
        boolean continueOk = true;
        if (fo.isFolder()) {
            if (isRoot || m_Recurse) {
                FileObject[] children = fo.getChildren();
                for (int i = 0 ; i < children.length ; i++) {
                    if (!process(children[i], dl, schema, prefix, false)) {
                        continueOk = false;
                        break;
                    }
                }
            }
        } else {
            Object[] data = new Object[schema.getColumnCount()];
            String name = fo.getName();
            int idx = name.lastIndexOf(".");
            data[0] = (idx >= 0) ? name.substring(0, idx) : name;
            data[1] = (idx >= 0) ? name.substring(idx + 1) : "";
            FileObject parent = fo.getParent();
            // The Directory column stays null when the object has no parent.
            if (parent != null) {
                String parentPath = parent.getPath();
                if ((prefix != null) && (parentPath.startsWith(prefix))) {
                    parentPath = parentPath.substring(prefix.length());
                }
                data[2] = parentPath;
            }
            // Size comes from the object's File-Length attribute as stored, not from a length
            // call.
            data[3] = fo.getAttribute("File-Length");
            data[4] = new Long(fo.lastModified());
            data[5] = new Date(fo.lastModified());
            String path = fo.getPath();
            if ((prefix != null) && (path.startsWith(prefix))) {
                path = path.substring(prefix.length());
            }
            data[6] = path;
            // The URL column keeps the full repository path, unaffected by the strip prefix.
            data[7] = "repository:" + fo.getPath();
            data[8] = fo.getTags();
            // User property columns are filled only for persistent objects, by matching each
            // configured name to a schema column and to a stored attribute of the same name; a
            // missing attribute leaves the column null.
            if (fo instanceof IPersistent) {
                IPersistent ip = (IPersistent) fo;
                try {
                    Map<String, IPersistentAttribute> attributes = ip.getPersistentAttributeMap();
                    for (String up : m_UserProperties) {
                        int col = schema.getColumnIndex(up);
                        if (col >= 0) {
                            IPersistentAttribute opa = attributes.get(up);
                            if (opa != null) {
                                data[col] = opa.getStringValue();
                            }
                        }
                    }
                } catch (IOException e) {
                    // user properties are left empty when attributes can't be read
                }
            }
            if (!dl.processRecord(new DataRecord(schema, data))) {
                continueOk = false;
            }
        }
        return continueOk;
    }

    
    protected String m_Name;
    protected String m_Root;
    protected String m_Description;
    protected String m_StripPrefix;
    protected boolean m_Recurse;
    protected final List<String> m_UserProperties = new ArrayList<>();
    
    /**
     * Order must match the data indexes 0 to 8 written in both process methods and the TYPES
     * entries below.
     */
    private static final String[] COLS = {
        "Name",
        "Extension",
        "Directory",
        "Size",
        "LastModified",
        "LastModifiedDate",
        "Path",
        "URL",
        "Keywords"
    };
    private static final DataType TYPES[] = {
        DataType.STRING,
        DataType.STRING,
        DataType.STRING,
        DataType.LONG,
        DataType.LONG,
        DataType.TIMESTAMP,
        DataType.STRING,
        DataType.STRING,
        DataType.STRING
    };

    private static final DataSchema SCHEMA = new DataSchema(true, COLS, TYPES);

}

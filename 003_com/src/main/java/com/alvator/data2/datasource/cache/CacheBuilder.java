/*
 * Writes a parent data source's push to a cache file and passes the same events on to a downstream
 * listener. The constructor starts the parent's push with this object as the listener, so the
 * builder's startData, startGroup, processRecord, endGroup and endData methods receive the
 * parent's data. Each event appends a frame to the file: an 'M' char, a code char, an int payload
 * length and then the payload. Writing and forwarding are independent of each other. An I/O error
 * drops the file output but forwarding continues, and a listener that asks to stop gets no more
 * records while the file still receives every record. The file starts with the version bytes 3 and
 * 0, which is the layout that CacheReader2 reads with a length after each frame code.
 */
package com.alvator.data2.datasource.cache;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CacheBuilder implements IDataSource, DataListener2 {
    public CacheBuilder(CachedDataSource source,
                        File file,
                        PushContext cxt,
                        DataListener dl)
    throws DataException {
        m_File = file;
        m_Log.info("Building cache " + m_File.getAbsolutePath());
        m_Source = source;
        m_Listener = dl;
        // m_Source and m_Listener are assigned before this call because the listener callbacks use
        // them. Any DataException from the parent's push leaves the constructor.
        m_Source.getParent().pushTo(cxt, this);
    }

    /**
     * A request for IDataSource returns this builder itself. Any other adapter request is
     * delegated to the cached source.
     */
    public <T> T getAdapter(Class<T> cls) {
        if(cls == IDataSource.class) {
            return cls.cast(this);
        }
        return m_Source.getAdapter(cls);
    }

    public String getName() {
        return m_Source.getName();
    }

    public String getDescription() {
        return m_Source.getDescription();
    }

    public String getType() {
        return m_Source.getType();
    }

    public List<Parameter> getParameters() {
        return m_Source.getParameters();
    }

    /**
     * This is null until startData has run, because the schema comes from the source that pushes
     * the data and not from m_Source.
     */
    public DataSchema getSchema() {
        return m_Schema;
    }

    public void pushTo(PushContext cxt, DataListener dl)
    throws DataException {
        // A builder only receives data and cannot be asked to push, so this always throws.
        throw new IllegalStateException("CacheBuilder.pushTo");
    }

    /**
     * Writes the header: two version bytes, the schema frame, then a 'B' frame with an empty
     * payload. If the file cannot be opened, m_Output stays null and later events are only
     * forwarded to the listener. startData is not forwarded: CachedDataSource sends it first.
     */
    public void startData(IDataSource src)
    throws DataException {
        // The count is reset so that getRecordCount reports only the records of this push.
        m_RecordCount = 0;
        m_Schema = src.getSchema();
        // Column types are copied once per push, so processRecord can encode column i with
        // m_Types[i] without asking the schema for each value.
        m_Types = new DataType[m_Schema.getColumnCount()];
        for(int i = 0; i < m_Types.length; i++) {
            m_Types[i] = m_Schema.getColumnType(i);
        }

        try {
            FileOutputStream fos = new FileOutputStream(m_File);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            m_Output = new DataOutputStream(bos);
            writeVersion(m_Output);
            writeSchema(m_Schema);
            m_Output.writeChar('M');
            m_Output.writeChar('B');
            m_Output.writeInt(0);
        } catch(IOException ex) {
            m_Log.error("Cannot initialize cache " + ex);
            if(m_Output != null) {
                closeOutput();
            }
        }
    }

    public void startGroup(DataGroup group)
    throws DataException {
        if(m_Output != null) {
            try {
                int level = group.getLevel();
                String name = group.getName();

                // The group frame's payload is an int level followed by the writeUTF name. For
                // example, level 1 with the name "ab" gives 4 + 2 + 2 = 8 payload bytes, so the
                // whole frame takes 2 + 2 + 4 + 8 = 16 bytes.
                m_Output.writeChar('M');
                m_Output.writeChar('S');
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dbos = new DataOutputStream(baos);
                dbos.writeInt(level);
                dbos.writeUTF(name);
                m_Output.writeInt(baos.size());
                m_Output.write(baos.toByteArray());
            } catch(IOException ex) {
                m_Log.error("Error writing startGroup: " + ex, ex);
                closeOutput();
            }
        }
        // After the listener has stopped, later group starts are neither forwarded nor remembered.
        // m_SentGroups therefore holds only starts the listener actually saw, and endGroup can
        // still close those.
        if(!m_ListenerStopped) {
            if(m_Listener != null) {
                m_Listener.startGroup(group);
            }
            m_SentGroups.add(group);
        }
    }

    public boolean processRecord(DataRecord record)
    throws DataException {
        // The count includes records received after the file was closed or the listener stopped.
        m_RecordCount++;
        if(m_Output != null) {
            try {
                m_Output.writeChar('M');
                m_Output.writeChar('R');
                // The record is encoded in memory first so that its byte length can be written
                // ahead of it. A reader can then pass over a record by that length.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Object[] data = record.getData();
                for(int i = 0; i < data.length; i++) {
                    write(baos, data[i], m_Types[i]);
                }
                m_Output.writeInt(baos.size());
                m_Output.write(baos.toByteArray());
            } catch(IOException ex) {
                m_Log.error("Error writing record: " + ex, ex);
                closeOutput();
            }
        }
        // Once the listener returns false it is never called for records again. The builder itself
        // still returns true, so the parent keeps pushing and the cache file gets the full data
        // set.
        if(m_Listener != null && !m_ListenerStopped) {
            m_ListenerStopped = !m_Listener.processRecord(record);
        }
        return true;
    }

    public void endGroup(DataGroup group)
    throws DataException {
        if(m_Output != null) {
            int level = group.getLevel();
            String name = group.getName();
            try {
                m_Output.writeChar('M');
                m_Output.writeChar('E');
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dbos = new DataOutputStream(baos);
                dbos.writeInt(level);
                dbos.writeUTF(name);
                m_Output.writeInt(baos.size());
                m_Output.write(baos.toByteArray());
            } catch(IOException ex) {
                m_Log.error("Error writing startGroup: " + ex, ex);
                closeOutput();
            }
        }
        // The end is forwarded if the listener is still active or if it saw the matching start.
        // For example, a group started before the listener stopped still gets its end, while a
        // group started afterwards does not.
        if(!m_ListenerStopped || m_SentGroups.contains(group)) {
            if(m_Listener != null) {
                m_Listener.endGroup(group);
            }
            m_SentGroups.remove(group);
        }
    }

    public void endData(IDataSource src)
    throws DataException {
        if(m_Output != null) {
            try {
                // The 'X' frame has an empty payload and marks the end of the data. On success the
                // stream is closed here.
                m_Output.writeChar('M');
                m_Output.writeChar('X');
                m_Output.writeInt(0);
                m_Output.close();
            } catch(IOException ex) {
                m_Log.error("Error closing cache file " + ex, ex);
                closeOutput();
            }
        }
        // The listener always receives endData, with this builder as the source, even after it
        // stopped taking records or the file failed.
        if(m_Listener != null) {
            m_Listener.endData(this);
        }
    }

    public int getRecordCount() {
        return m_RecordCount;
    }

    /**
     * m_Output is set to null even when close fails, so every later event skips the file and only
     * forwards.
     */
    private void closeOutput() {
        try {
            m_Output.close();
        } catch(IOException ex) {
            m_Log.error("Error closing cache file " + ex, ex);
        }
        m_Output = null;
    }

    /**
     * Each value is written as a tag char followed by its data. 'N' marks null and has nothing
     * after it. 'D' is followed by the typed encoding: writeUTF for strings, one byte for
     * booleans, eight bytes for longs and doubles, and the schema's formatted text for any other
     * type.
     */
    protected void write(OutputStream out, Object value, DataType type)
    throws IOException {
        DataOutputStream dbos = new DataOutputStream(out);
        if(value == null) {
            dbos.writeChar('N');
            return;
        }
        dbos.writeChar('D');

        try {
            switch(type.getTypeId()) {
            case DataType.STRING_ID: {
                    dbos.writeUTF((String)value);
                    break;
                    }
            case DataType.BOOLEAN_ID: {
                    dbos.writeBoolean(((Boolean)value).equals(Boolean.TRUE));
                    break;
                    }
            case DataType.LONG_ID: {
                    // Any Number is accepted here, so an Integer 5 in a LONG column is stored as
                    // the long 5.
                    dbos.writeLong(((Number)value).longValue());
                    break;
                    }
            case DataType.DOUBLE_ID: {
                    dbos.writeDouble(((Number)value).doubleValue());
                    break;
                    }
            default:  {
                dbos.writeUTF(m_Schema.format(type, value));
            }
            }
        } catch(ClassCastException ex) {
            // 'D' has already been written, so a value of the wrong class still receives a default
            // for its column type (empty string, false, 0 or 0.0). This keeps one encoded value
            // per column. For example, a String in a LONG column is logged and stored as 0.
            m_Log.error("Can't convert a " + value.getClass().getName() + " to " + type.getTypeName());
            switch(type.getTypeId()) {
            case DataType.STRING_ID: {
                    dbos.writeUTF("");
                    break;
                    }
            case DataType.BOOLEAN_ID: {
                    dbos.writeBoolean(false);
                    break;
                    }
            case DataType.LONG_ID: {
                    dbos.writeLong(0l);
                    break;
                    }
            case DataType.DOUBLE_ID: {
                    dbos.writeDouble(0.0);
                    break;
                    }
            default:  {
                dbos.writeUTF("");
            }
            }
        }
    }

    protected void writeVersion(DataOutputStream dos)
    throws IOException {
        // These are major version 3 and minor version 0. CacheReader2 uses the major version to
        // know that an int follows every frame code.
        dos.writeByte(3);
        dos.writeByte(0);
    }

    protected void writeSchema(DataSchema schema)
    throws IOException {
        m_Output.writeChar('M');
        m_Output.writeChar('A');
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dbos = new DataOutputStream(baos);
        // The payload order is the case flag, the three format strings and the column count, then
        // for each column its type id byte, its name and its attributes.
        dbos.writeBoolean(m_Schema.isCaseSensitive());
        dbos.writeUTF(schema.getDateFormat());
        dbos.writeUTF(schema.getTimeFormat());
        dbos.writeUTF(schema.getTimestampFormat());
        int columnCount = schema.getColumnCount();
        dbos.writeInt(columnCount);
        for(int i = 0; i < columnCount; i++) {
            dbos.writeByte((byte)schema.getColumnType(i).getTypeId());
            dbos.writeUTF(schema.getColumnName(i));

            // Column attributes, stored as mementos
            DataAttributes attrs = schema.getAttributes(i);
            List<DataAttribute> das = attrs.getAttributes();
            // The attribute count comes first, then one memento string for each attribute, which
            // the reader turns back into attribute objects.
            dbos.writeInt(das.size());
            for(DataAttribute da: das) {
                dbos.writeUTF(da.getMemento());
            }
        }
        m_Output.writeInt(baos.size());
        m_Output.write(baos.toByteArray());
    }

    private CachedDataSource m_Source;
    private File m_File;
    private DataSchema m_Schema;
    private DataOutputStream m_Output;
    private DataListener m_Listener;
    /**
     * This is set once the listener returns false from processRecord and is never cleared.
     */
    private boolean m_ListenerStopped;
    /**
     * These are the groups whose start was forwarded and whose end has not yet been forwarded.
     */
    private Set<DataGroup> m_SentGroups = new HashSet<DataGroup>();
    private DataType[] m_Types;
    private int m_RecordCount;

    private static final Logger m_Log = Logger.getLogger(CacheBuilder.class);
}

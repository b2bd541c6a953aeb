/*
 * Replays a cache file through a read-only memory mapping of the whole file. The constructor maps
 * the file, checks the version and decodes the schema, so getSchema works before any push. pushTo
 * then decodes the remaining frames from the buffer's current position and drives the listener,
 * and close releases the mapping and the file. Version 3 files carry an int after every frame
 * code, which pushTo and readSchema skip, while versions 1 and 2 do not; version 1 schemas also
 * have no column attributes. The buffer position and the skip state are fields, so pushTo
 * continues from wherever the buffer was left.
 */
package com.alvator.data2.datasource.cache;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.log4j.Logger;

public class CacheReader2 {
    /**
     * Looks up a public method named cleaner on the buffer's runtime class by reflection, calls
     * it, and calls clean on the object it returns. Any failure is printed and swallowed, so close
     * goes on to close the channel and the file.
     */
    public static void clean(final Object buffer) {
        try {
            AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        try {
                            Method getCleanerMethod = buffer.getClass().getMethod("cleaner");
                            getCleanerMethod.setAccessible(true);
                            Object cleaner = getCleanerMethod.invoke(buffer);
                            Method clean = cleaner.getClass().getMethod("clean");
                            clean.invoke(cleaner);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    
    public CacheReader2(CachedDataSource source,
                        File file)
    throws DataException, IOException {
        m_File = file;
        m_Log.info("CacheReader pushing from " + m_File.getAbsolutePath());
        m_RAFile = new RandomAccessFile(m_File, "r");
        // If the mapping, the version check or the schema read fails, close releases whatever was
        // opened before the exception leaves the constructor.
        boolean opened = false;
        try {
            m_FileChannel = m_RAFile.getChannel();
            // The whole file is mapped from offset 0, so its size sets the buffer's limit, and any
            // read past that limit throws BufferUnderflowException.
            m_ByteBuffer = m_FileChannel.map(FileChannel.MapMode.READ_ONLY, 0, m_FileChannel.size());
            readVersion();
            m_Schema = readSchema(m_ByteBuffer);
            opened = true;
        } finally {
            if(!opened) {
                try {
                    close();
                } catch(IOException ignored) {
                    // The original exception is the one reported.
                }
            }
        }
        m_Source = source;
    }

    public void pushTo(PushContext cxt, DataListener dl)
    throws DataException, IOException {
        int schemaCount = m_Schema.getColumnCount();
        // Column types are looked up once, so readData is given the type for each column index.
        DataType[] types = new DataType[schemaCount];
        for(int i = 0; i < types.length; i++) {
            types[i] = m_Schema.getColumnType(i);
        }

        try {
            while(true) {
                char marker = m_ByteBuffer.getChar();
                char code = m_ByteBuffer.getChar();
                if(marker != 'M') {
                    throw new IOException("Sync exception got marker: " + marker);
                }
                // Version 3 (CacheBuilder) puts a payload length after every code; 'R' reads its own.
                if(m_MajorVersion > 2 && code != 'R') {
                    m_ByteBuffer.getInt();
                }
                switch(code) {
                case 'E': {
                        // The level counter is lowered before the skip check, so it follows
                        // nesting even for ends that are dropped.
                        m_GroupLevel--;
                        int level = m_ByteBuffer.getInt();
                        String name = UTF8.read(m_ByteBuffer);
                        // Ends whose starts were skipped are dropped, and ends of groups the
                        // listener saw are forwarded.
                        if(m_SkipRecords && m_SkippedStartGroups != 0) {
                            m_SkippedStartGroups--;
                            continue;
                        }
                        DataGroup group = new DataGroup(level, name);
                        dl.endGroup(group);
                        continue;
                        }
                case 'R': {
                        // In CacheBuilder's files this int is the frame's payload length, which
                        // equals the bytes of the tagged values. Adding it to the position
                        // therefore passes over a skipped record exactly.
                        int len = m_ByteBuffer.getInt();
                        if(m_SkipRecords) {
                            m_ByteBuffer.position(m_ByteBuffer.position() + len);
                            continue;
                        }
                        // A new array is created for each record, so records handed to the
                        // listener never share an array.
                        Object[] data = new Object[schemaCount];
                        for(int i = 0; i < schemaCount; i++) {
                            char id = m_ByteBuffer.getChar();
                            if(id == 'N') {
                                data[i] = null;
                            } else if(id == 'D') {
                                data[i] = readData(types[i]);
                            } else {
                                throw new IOException("Unknown data identifier: " + id);
                            }
                        }

                        // This is called once per decoded record, before the listener sees the
                        // record.
                        cxt.throb();
                        if(dl.processRecord(new DataRecord(m_Schema, data)) == false) {
                            m_SkipRecords = true;
                            // At the top level no group end is still owed, so the push stops here.
                            // Inside groups, reading goes on so that the remaining ends can be
                            // forwarded.
                            if(m_GroupLevel == 0) {
                                dl.endData(m_Source);
                                return;
                            }
                        }
                        continue;
                        }
                case 'S': {
                        m_GroupLevel++;
                        int level = m_ByteBuffer.getInt();
                        String name = UTF8.read(m_ByteBuffer);
                        if(m_SkipRecords) {
                            m_SkippedStartGroups++;
                            continue;
                        }
                        DataGroup group = new DataGroup(level, name);
                        dl.startGroup(group);
                        continue;
                        }
                case 'B': {
                        // The 'B' frame produces no listener call, and this reader never sends
                        // startData.
                        continue;
                        }
                case 'X': {
                        dl.endData(m_Source);
                        return;
                        }
                default:  {
                        throw new IOException("Unknown identifier: " + code);
                    }
                }
            }
        } catch(BufferUnderflowException ex) {
            // Any read past the mapped end, such as from a truncated file, is reported as a
            // DataException.
            throw new DataException("Cache BufferUnderflowException: the cache is corrupt.");
        }
    }
               
    public void close()
    throws IOException {
        // The fields are set to null after the first call, so repeated calls do nothing.
        if(m_RAFile != null) {
            // The mapping is cleaned before the channel and the file are closed.
            clean(m_ByteBuffer);
            m_FileChannel.close();
            m_RAFile.close();
            m_ByteBuffer = null;
            m_FileChannel = null;
            m_RAFile = null;
        }
    }
    
    public DataSchema getSchema() {
        return m_Schema;
    }
    
    protected Object readData(DataType t)
    throws DataException, IOException {
        switch(t.getTypeId()) {      
        case DataType.STRING_ID: {
                return UTF8.read(m_ByteBuffer);
                }
        case DataType.BOOLEAN_ID: {
                // The value is one byte, with nonzero meaning true, which matches what
                // DataOutputStream.writeBoolean writes.
                return (m_ByteBuffer.get() != 0) ? Boolean.TRUE : Boolean.FALSE;
                }
        case DataType.LONG_ID: {
                return new Long(m_ByteBuffer.getLong());
                }
        case DataType.DOUBLE_ID: {
                return new Double(m_ByteBuffer.getDouble());
                }
        default: {
                return m_Schema.parse(t, UTF8.read(m_ByteBuffer));
                }
        }
    }

    protected void readVersion()
    throws IOException {
        // The major version is read as a signed byte and kept so that pushTo and readSchema can
        // choose the frame layout.
        m_MajorVersion = m_ByteBuffer.get();
        byte min = m_ByteBuffer.get();
        // Only major versions 1 to 3 are accepted. The minor byte is read only for the message.
        if(m_MajorVersion < 1 || m_MajorVersion > 3) {
            throw new IOException("Invalid cache version: " + m_MajorVersion + ":" + min);
        }
    }

    protected DataSchema readSchema(MappedByteBuffer bb)
    throws IOException {
        char marker = bb.getChar();
        if(marker != 'M') {
            throw new IOException("Invalid schema marker: " + marker);
        }
        if(m_MajorVersion > 2) {
            // Version 3: the schema frame's code 'A' and its payload length.
            bb.getChar();
            bb.getInt();
        }
        // For a version 3 file from CacheBuilder, this flag and the fields after it are the 'A'
        // payload, in the order writeSchema writes them.
        boolean isCaseSensitive = (bb.get() != 0);
        SchemaBuilder sb = new SchemaBuilder(isCaseSensitive);
        String dateFormat = UTF8.read(bb);
        String timeFormat = UTF8.read(bb);
        String timestampFormat = UTF8.read(bb);
        int colCount = bb.getInt();
        for(int i = 0; i < colCount; i++) {
            // The type id was written as a single byte and is read back signed into an int before
            // the lookup.
            int typeId = bb.get();
            DataType type = DataType.getInstance(typeId);
            String name = UTF8.read(bb);
            DataAttributes das = new DataAttributes();
            if(m_MajorVersion > 1) {
                // V2 stuff; v1 doesn't know attributes
                int attrCount = bb.getInt();
                if(attrCount > 0) {
                    for(int j = 0; j < attrCount; j++) {
                        String attr = UTF8.read(bb);
                        DataAttribute da = DataAttribute.newDataAttribute(attr);
                        // Attributes that newDataAttribute cannot rebuild come back as null and
                        // are left out, so a column can end up with fewer attributes than its
                        // stored count.
                        if(da != null) {
                            das.addAttribute(da);
                        }
                    }
                }
            }
            sb.add(name, type, das);
        }
        // The date, time and timestamp formats are set on the built schema after all columns have
        // been added.
        DataSchema schema = sb.getSchema();
        schema.setDateFormat(dateFormat);
        schema.setTimeFormat(timeFormat);
        schema.setTimestampFormat(timestampFormat);        
        return schema;
    }
    
    private CachedDataSource m_Source;
    private File m_File;
    private DataSchema m_Schema;
    private boolean m_SkipRecords;
    private int m_SkippedStartGroups;
    private int m_GroupLevel;
    private RandomAccessFile m_RAFile;
    private FileChannel m_FileChannel;
    private MappedByteBuffer m_ByteBuffer;
    private byte m_MajorVersion;

    private static final Logger m_Log = Logger.getLogger(CacheReader2.class);
}

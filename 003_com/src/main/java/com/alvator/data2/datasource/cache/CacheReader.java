/*
 * Replays a cache file to a listener by reading frames with a DataInputStream, all inside the
 * constructor, so creating the object performs the whole push. Each frame starts with an 'M'
 * marker and a code char. 'B' and 'X' bracket the data, 'S' and 'E' carry a group's level and
 * name, and 'R' carries an int length followed by one tagged value for each schema column.
 * readData decodes those values using the cached source's schema. When the listener rejects a
 * record, later records are skipped while group ends are still kept balanced.
 */
package com.alvator.data2.datasource.cache;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CacheReader {
    public CacheReader(CachedDataSource source,
                       File file,
                       DataListener dl)
    throws DataException, IOException {
        m_File = file;
        m_Log.info("CacheReader pushing from " + m_File.getAbsolutePath());
        m_Source = source;
        m_Schema = m_Source.getSchema();
        // One array and one DataRecord are built once, and the array is refilled for each 'R'
        // frame.
        Object[] data = new Object[m_Schema.getColumnCount()];
        DataRecord record = new DataRecord(m_Schema, data);
        DataType[] types = new DataType[data.length];
        for(int i = 0; i < types.length; i++) {
            types[i] = m_Schema.getColumnType(i);
        }

        DataInputStream dis = new DataInputStream(new FileInputStream(m_File));

        try {
        while(true) {
            char marker = dis.readChar();
            char code = dis.readChar();
            if(marker != 'M') {
                throw new IOException("Sync exception got marker: " + marker);
            }
            switch(code) {
            case 'E': {
                    // The level counter is lowered before the skip check, so it tracks nesting
                    // even for ends that are not forwarded.
                    m_GroupLevel--;
                    int level = dis.readInt();
                    String name = dis.readUTF();
                    // Ends whose starts were skipped are swallowed, and once that count is back to
                    // 0, ends of groups the listener saw are forwarded. For example, the listener
                    // stops inside one group and then an inner group's S and E follow: the S
                    // raises the count to 1, its E lowers it to 0, and the outer E goes to the
                    // listener.
                    if(m_SkipRecords && m_SkippedStartGroups != 0) {
                        m_SkippedStartGroups--;
                        continue;
                    }
                    DataGroup group = new DataGroup(level, name);
                    dl.endGroup(group);
                    continue;
                    }
            case 'R': {
                    int len = dis.readInt();
                    if(m_SkipRecords) {
                        // The length prefix lets a skipped record be passed over without decoding
                        // its values.
                        dis.skipBytes(len);
                        continue;
                    }
                    for(int i = 0; i < data.length; i++) {
                        char id = dis.readChar();
                        if(id == 'N') {
                            data[i] = null;
                        } else if(id == 'D') {
                            data[i] = readData(dis, types[i]);
                        } else {
                            throw new IOException("Unknown data identifier: " + id);
                        }
                    }
                    if(dl.processRecord(record) == false) {
                        m_SkipRecords = true;
                        // At the top level no group end is still owed, so the push ends at once
                        // with endData. Inside groups, reading continues so that the remaining
                        // ends can be forwarded.
                        if(m_GroupLevel == 0) {
                            dl.endData(m_Source);
                            dis.close();
                            return;
                        }
                    }
                    continue;
                    }
            case 'S': {
                    m_GroupLevel++;
                    int level = dis.readInt();
                    String name = dis.readUTF();
                    if(m_SkipRecords) {
                        m_SkippedStartGroups++;
                        continue;
                    }
                    DataGroup group = new DataGroup(level, name);
                    dl.startGroup(group);
                    continue;
                    }
            case 'B': {
                    dl.startData(m_Source);
                    continue;
                    }
            case 'X': {
                    dl.endData(m_Source);
                    dis.close();
                    return;
                    }
            default:  {
                    throw new IOException("Unknown identifier: " + code);
                    }
            }
        }
        } finally {
            // This covers the exception paths, such as a sync error, an unknown code, or the
            // EOFException that readChar throws at the end of the file.
            dis.close();
        }
    }

    protected Object readData(DataInputStream dis, DataType t)
    throws DataException, IOException {
        // This mirrors CacheBuilder.write for each type id; other types are parsed back from text
        // by the schema.
        switch(t.getTypeId()) {
        case DataType.STRING_ID: {
                return dis.readUTF();
                }
        case DataType.BOOLEAN_ID: {
                return dis.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
                }
        case DataType.LONG_ID: {
                return new Long(dis.readLong());
                }
        case DataType.DOUBLE_ID: {
                return new Double(dis.readDouble());
                }
        default: {
                return m_Schema.parse(t, dis.readUTF());
                }
        }
    }

    private CachedDataSource m_Source;
    private File m_File;
    private DataSchema m_Schema;
    private boolean m_SkipRecords;
    private int m_SkippedStartGroups;
    private int m_GroupLevel;

    private static final Logger m_Log = Logger.getLogger(CacheReader.class);
}

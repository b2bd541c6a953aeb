/*
 * A data source that replays a parent source once for each row of a parameters source. pushTo
 * builds the parameters source into a table and copies each row's columns into the push context as
 * formatted string parameters. It then pushes the parent with those parameters set, wrapping the
 * caller's listener in DL so the caller sees one startData/endData pair for the whole run. With no
 * parameters source it hands the push straight to the parent. The schema is the parent's, because
 * the rows emitted are the parent's rows.
 */
package com.alvator.data2.datasource.parameters;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;

public class ParameterSupplier extends AbstractDataSource {

    private String m_Name, m_Description;
    private IDataSource m_Parent;
    private IDataSource m_Parameters;
    private boolean m_Iterate;

    public ParameterSupplier() {
        super();
    }

    public void setName(String name) {
        m_Name = name;
    }

    public void setDescription(String desc) {
        m_Description = desc;
    }

    public void setParentDataSource(IDataSource src) {
        m_Parent = src;
    }

    public void setParametersDataSource(IDataSource src) {
        m_Parameters = src;
    }

    public IDataSource getParentDataSource() {
        return(m_Parent);
    }

    public IDataSource getParametersDataSource() {
        return(m_Parameters);
    }

    public void setIterate(boolean iterate) {
        m_Iterate = iterate;
    }

    public boolean isIterate() {
        return(m_Iterate);
    }

    public String getName() {
        return(m_Name);
    }

    public String getDescription() {
        return(m_Description);
    }

    public String getType() {
        return("ParameterSupplier");
    }

    public DataSchema getSchema() {
        if (m_Parent != null) {
            return(m_Parent.getSchema());
        } else {
            return(null);
        }
    }

    /**
     * Example: a parameters table with 3 rows and iterate on pushes the parent 3 times, once per
     * row. With iterate off, only the first row is used. Either way, the loop stops early if the
     * listener rejects a record.
     */
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        if (m_Parameters != null) {
            DL internalDL = new DL(dl);
            // The parameters source is built with the same context that is later used to push the
            // parent.
            DataTable table = DataTable.build(cxt, m_Parameters);
            DataSchema schema = table.getSchema();
            int count = schema.getColumnCount();
            dl.startData(this);
            DataRecord[] recs = table.getRecords();
            for (int i = 0; i < recs.length; i++) {
                Object[] data = recs[i].getData();
                // Parameters can only be set on a DefaultPushContext; with any other context the
                // loop pushes nothing from the parent, so dl gets only startData and endData.
                if (cxt instanceof DefaultPushContext) {
                    DefaultPushContext dcxt = (DefaultPushContext) cxt;
                    for (int j = 0; j < count; j++) {
                        String col = schema.getColumnName(j);
                        // Each value is turned into a string using its column's type, and data[j]
                        // expects every record to hold at least count values.
                        String value = schema.format(schema.getColumnType(j), data[j]);
                        // Columns become parameters under their column names, and nothing here
                        // clears them after the loop ends.
                        dcxt.setParameter(col, value);
                    }
                    m_Parent.pushTo(cxt, internalDL);
                    // Set when the downstream listener returned false from processRecord, which
                    // stops further rows from being pushed.
                    if (internalDL.isBreak()) {
                        break;
                    }
                    if (!m_Iterate) {
                        break;
                    }
                }
            }
            dl.endData(this);
        } else {
            // m_Parent is dereferenced on both paths, so a parent must always be set before
            // pushing.
            m_Parent.pushTo(cxt, dl);
        }
    }

    /**
     * Wraps the caller's listener for the repeated parent pushes: group and record events pass
     * through, while the parent's own start and end events are dropped. It also remembers whether
     * the caller asked to stop. A new DL is made for each pushTo call, so the break flag never
     * carries over between calls.
     */
    private class DL implements DataListener2 {

        private DataListener m_DataListener;
        private boolean m_Break;

        public DL(DataListener dl) {
            m_DataListener = dl;
        }

        /**
         * Left empty so that each parent push does not open a new data run on the caller's
         * listener.
         */
        public void startData(IDataSource source) throws DataException {
        }

        public void startGroup(DataGroup group) throws DataException {
            m_DataListener.startGroup(group);
        }

        public boolean processRecord(DataRecord record) throws DataException {
            boolean ret = m_DataListener.processRecord(record);
            // The flag stays set once raised, even if later records are accepted.
            if (!ret) {
                m_Break = true;
            }
            return(ret);
        }

        public void endGroup(DataGroup group) throws DataException {
            m_DataListener.endGroup(group);
        }

        public void endData(IDataSource source) throws DataException {
        }

        /**
         * Only IDataSource is answered, with the enclosing supplier; any other class gives null.
         */
        public <T> T getAdapter(Class<T> cls) {
            if (cls == IDataSource.class) {
                return(cls.cast(ParameterSupplier.this));
            }
            return(null);
        }

        public boolean isBreak() {
            return(m_Break);
        }

    }

}

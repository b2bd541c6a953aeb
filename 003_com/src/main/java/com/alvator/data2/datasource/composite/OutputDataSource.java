/*
 * Merges the records of several parent sources under one combined schema, and takes the start,
 * group and end events of the stream from an InputDataSource. On a push, each parent is pushed in
 * the order it was added, through RecordDL, which remaps every record into the union of the
 * parents' schemas and forwards only records. Then the input's pushThrough runs through
 * StructureDL, which forwards only start and end events and reports this source as their origin.
 * Push-through on the input is switched on for the push and switched off in a finally block.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OutputDataSource extends AbstractDataSource {
    public OutputDataSource(String name, InputDataSource in) {
	super();
	m_Name = name;
	m_Input = in;
    }

    //IDataSource
    public String getName() {
	return m_Name;
    }
    public String getDescription() {
	return m_Description;
    }
    public String getType() {
	return "Output";
    }
    public DataSchema getSchema() {
	//include all columns here
	SchemaBuilder sb = new SchemaBuilder(true);
	// Schemas are unioned in parent order, and a new builder is used on each call, so the combined
	// column set always reflects the current parents.
	for (Iterator<IDataSource> it = m_Parents.iterator();
	     it.hasNext();
	     ) {
	    IDataSource p = it.next();
	    sb.union(p.getSchema());
	}
	return sb.getSchema();
    }
    //end of IDataSource

    public void addParent(IDataSource parent) {
	assert parent != null;
	m_Parents.add(parent);
    }
    public InputDataSource getInput() {
	return m_Input;
    }
    public Iterator<IDataSource> getParents() {
	return m_Parents.iterator();
    }

    //IDataSource
    public void pushTo(PushContext cxt, DataListener dl)
	throws DataException
    { 
	m_Input.enablePushThrough(true);
	try {
	    // One RecordDL is shared by all parents, so the combined schema it caches on its first
	    // record is computed once per push.
	    RecordDL record = new RecordDL(dl);
	    for (IDataSource parent : m_Parents) {
		parent.pushTo(cxt, record);
	    }
	    // Every parent push has finished before this call, so any start, group or end events that
	    // StructureDL forwards reach the listener after all parent records.
	    m_Input.pushThrough(cxt, new StructureDL(dl));
	} finally {
	    m_Input.enablePushThrough(false);
	}
    }

    private class RecordDL implements DataListener2 {
	public RecordDL(DataListener dl) {
	    m_DL = dl;
	}

	//DataListener2
	public <T> T getAdapter(Class<T> cls) {
	    if (cls == IDataSource.class) {
		return cls.cast(OutputDataSource.this);
	    }
	    return null;
	}
	public void startData(IDataSource src)
	    throws DataException
	{
	    //discard
	}
	public void startGroup(DataGroup group)
	    throws DataException
	{
	    //discard
	}
	public boolean processRecord(DataRecord record)
	    throws DataException
	{
	    if (m_Schema == null) {
		//combined schema of all parents, fetched on first record
		m_Schema = OutputDataSource.this.getSchema();
	    }
	    // Each incoming column is placed by name at its index in the combined schema, and combined
	    // columns the record lacks stay null. For example, with combined columns a, b, c and a
	    // record with columns c, a holding 3 and 1, the output is 1, null, 3.
	    Object[] outData = new Object[m_Schema.getColumnCount()];
	    DataRecord out = new DataRecord(m_Schema, outData);
	    DataSchema inSchema = record.getSchema();
	    Object[] inData = record.getData();
	    int count = inData.length;
	    for (int i = 0; i < count; i++) {
		outData[m_Schema.getColumnIndex(inSchema.getColumnName(i))] =
		    inData[i];
	    }
	    // The listener's answer goes back to the pushing parent unchanged, so a false from
	    // downstream reaches that parent.
	    return m_DL.processRecord(out);
	}
	public void endGroup(DataGroup group)
	    throws DataException
	{
	    //discard
	}
	public void endData(IDataSource src)
	    throws DataException
	{
	    //discard
	}
	////end of DataListener2

	private DataListener m_DL;
	private DataSchema m_Schema;
    }
    private class StructureDL implements DataListener2 {
	public StructureDL(DataListener dl) {
	    m_DL = dl;
	}

	//DataListener2
	public <T> T getAdapter(Class<T> cls) {
	    if (cls == IDataSource.class) {
		return cls.cast(OutputDataSource.this);
	    }
	    return null;
	}
	public void startData(IDataSource src)
	    throws DataException
	{
	    // The origin is replaced by this source, so downstream sees the OutputDataSource, not the
	    // input, as the start and end of the data.
	    m_DL.startData(OutputDataSource.this);
	}
	public void startGroup(DataGroup group)
	    throws DataException
	{
	    m_DL.startGroup(group);
	}
	public boolean processRecord(DataRecord record)
	    throws DataException
	{
	    //discard and continue
	    return true;
	}
	public void endGroup(DataGroup group)
	    throws DataException
	{
	    m_DL.endGroup(group);
	}
	public void endData(IDataSource src)
	    throws DataException
	{
	    m_DL.endData(OutputDataSource.this);
	}
	////end of DataListener2

	private DataListener m_DL;
    }

    private String m_Name;
    private String m_Description;
    private InputDataSource m_Input;
    /**
     * The order of addition is both the push order and the schema-union order. Null parents are
     * refused only by an assertion.
     */
    private List<IDataSource> m_Parents = new ArrayList<IDataSource>();
}

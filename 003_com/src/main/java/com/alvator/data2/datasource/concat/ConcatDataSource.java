/*
 * Concatenates several sources into one stream whose schema is the union or the intersection of
 * their schemas. A push runs inside the ConcatListener constructor. It starts the last source, and
 * each source's startData recursively starts the one before it, so records come out in list order,
 * with each source wrapped in a level-one group named after it. Records are reshaped to the
 * combined schema by adjustRecord.
 */
package com.alvator.data2.datasource.concat;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConcatDataSource extends AbstractDataSource {

    public static final String TYPE_UNION = "Union";
    public static final String TYPE_INTERSECTION = "Intersection";

    public ConcatDataSource() {
	super();
	m_ConcatType = TYPE_UNION;
    }

    //IDataSource
    public void setName(String name) {
	m_Name = name;
    }
    public String getName() {
	return m_Name;
    }
    public void setDescription(String desc) {
	m_Description = desc;
    }
    public String getDescription() {
	return m_Description;
    }
    public String getType() {
	return "Concat";
    }
    public void setConcatType(String type) {
	m_ConcatType = type;
    }
    public String getConcatType() {
	return m_ConcatType;
    }
    public DataSchema getSchema() {
	if (m_Schema == null) {
	    //build schema for all datasources
	    buildSchema();
	}
	return m_Schema;
    }
    public void addDataSource(IDataSource src) {
	assert ! m_PushStarted
	    : "can't add datasource after push started";
	assert src != null;

	m_Sources.add(src);
	//recalc schema on next getSchema() call
	m_Schema = null;
    }
    public List<IDataSource> getDataSources() {
	return Collections.unmodifiableList(m_Sources);
    }
    public void pushTo(PushContext cxt, DataListener dl)
	throws DataException
    {
	m_PushStarted = true;
	new ConcatListener(cxt, dl);
    }

    protected void buildSchema() {
	// Starts from the first source's schema and folds in each later one. Any concat type other
	// than Intersection, including null, unions. With no sources, the cached schema is left as it
	// is.
	if (m_Sources.size() > 0) {
	    DataSchema schema;
	    IDataSource src;
            Iterator<IDataSource> it = m_Sources.iterator();
	    src = it.next();
	    schema = src.getSchema();
	    SchemaBuilder sb = new SchemaBuilder(schema);
	    while (it.hasNext()) {
		src = it.next();
		schema = src.getSchema();
		if (TYPE_INTERSECTION.equals(m_ConcatType)) {
		    sb.intersect(schema);
		} else {
		    sb.union(schema);
		}
	    }
	    m_Schema = sb.getSchema();
	}
    }
    protected DataRecord adjustRecord(DataRecord record)
	throws DataException
    {
	assert record != null : "record is null";
	assert m_Schema != null : "m_Schema is null";
	DataSchema schema = record.getSchema();
	// A record already in the combined schema passes through as is. Otherwise each combined column
	// is taken by name: it is copied when the types match, narrowed when they differ, and null
	// when the record lacks it. For example, combined columns x and y with a record holding only y
	// give null, then y's value.
	if (schema.equals(m_Schema)) {
	    return record;
	}
	int count = m_Schema.getColumnCount();
	Object[] data = new Object[count];
	for (int i = 0; i < count; i++) {
	    String name = m_Schema.getColumnName(i);
	    int idx = schema.getColumnIndex(name);
	    if (idx >= 0) {
		DataType type = m_Schema.getColumnType(i);
		Object value = record.getData(idx);
		DataType valueType = schema.getColumnType(idx);
		if (valueType == type) {
		    data[i] = value;
		} else {
		    data[i] = m_Schema.narrow(type, value);
		}
	    } else {
		data[i] = null;
	    }
	}
	return new DataRecord(m_Schema, data);
    }
    //////////begin private

    List<IDataSource> m_Sources = new ArrayList<IDataSource>();
    private String m_Name;
    private String m_Description;
    private String m_ConcatType;
    private DataSchema m_Schema;
    private boolean m_PushStarted;

    private class ConcatListener implements DataListener2 {
	public ConcatListener(PushContext cxt, DataListener listener)
	    throws DataException
	{
	    m_PushContext = cxt;
	    m_Listener = listener;

	    // At least one source must be added before a push, since the last index is read first and
	    // the chain begins from the end of the list.
	    m_SourceIdx = m_Sources.size() - 1;
	    IDataSource src = m_Sources.get(m_SourceIdx);
	    src.pushTo(m_PushContext, this);
	    //this is always the top-level datasource so emit endData
	    m_Listener.endData(ConcatDataSource.this);
	}

	//DataListener2
	public <T> T getAdapter(Class<T> cls) {
	    if (cls == IDataSource.class) {
		return cls.cast(ConcatDataSource.this);
	    }
	    return null;
	}
	public void startData(IDataSource src)
	    throws DataException
	{
	    IDataSource src2;

	    // Take sources A, B, C. C's startData pushes B, and B's startData pushes A. A's startData,
	    // at index zero, emits the single startData, then A's group and records follow. As each
	    // push returns, B's and then C's startData go on to open their groups, so the output order
	    // is A, B, C.
	    if (m_SourceIdx > 0) {
		//we are still combining
		m_SourceIdx--;
		src2 = m_Sources.get(m_SourceIdx);
		src2.pushTo(m_PushContext, this);
	    } else {
		//rebuild schema just in case it wasn't done before
		buildSchema();
		//first IDataSource in the list
		m_Listener.startData(ConcatDataSource.this);
	    }
	    if (m_Schema == null && m_SourceIdx == 0) {
		//schema still missing - rebuild it before emitting the group
		buildSchema();
	    }

	    String name = src.getName();
	    if (name == null)
		name = "";
	    // A single field is enough because each source's group is closed and cleared in endData
	    // before the enclosing startData opens the next group.
	    m_Group = new DataGroup(1, name);
	    m_Listener.startGroup(m_Group);
	    assert m_Schema != null : "m_Schema is null";
	}
	public void startGroup(DataGroup group)
	    throws DataException
	{
	    // Forwarded one level deeper, so a source's own groups nest inside the per-source group,
	    // for example level 1 becomes level 2 with the same name.
	    DataGroup group2 = new ConcatDataGroup(group);
	    m_Listener.startGroup(group2);
	}
	public boolean processRecord(DataRecord record)
	    throws DataException
	{
	    DataRecord adjusted = adjustRecord(record);
	    return m_Listener.processRecord(adjusted);
	}
	public void endGroup(DataGroup group)
	    throws DataException
	{
	    DataGroup group2 = new ConcatDataGroup(group);
	    m_Listener.endGroup(group2);
	}
	public void endData(IDataSource src)
	    throws DataException
	{
	    // A source's endData only closes its group. The downstream endData is sent once, by the
	    // constructor, after the whole chain returns.
	    m_Listener.endGroup(m_Group);
	    m_Group = null;
	    //we only call endData one time above - when concatenation
	    //is finished
	}
	////end of DataListener2////////

	private final PushContext m_PushContext;
	private final DataListener m_Listener;
	private DataGroup m_Group;
	private int m_SourceIdx;
    }

    //ConcatDataGroup ////////////////////
    public static class ConcatDataGroup extends DataGroup {
	public ConcatDataGroup(DataGroup g) {
	    super(g.getLevel() + 1, g.getName());
	    m_Original = g;
	}

	public DataGroup getOriginalGroup() {
	    return m_Original;
	}

	private final DataGroup m_Original;
    }
}

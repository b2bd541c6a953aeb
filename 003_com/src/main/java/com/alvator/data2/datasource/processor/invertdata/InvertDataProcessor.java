/*
 * Transposes a data set: each record of the parent source becomes an output column, named by that
 * record's formatted value in the chosen invert column. Each selected field becomes an output row
 * that holds that field's value from every record, optionally led by a string column carrying the
 * field's name. The processor node holds the invert column, the name column and the field list,
 * and loadFrom and saveTo move them and an optional schema through XML. pushTo rebuilds the schema
 * from live data before streaming rows, while inferSchema runs the same column building on a
 * wizard's input to preview the schema. getMatchingType widens the selected fields' types to one
 * cell type for every value column.
 */
package com.alvator.data2.datasource.processor.invertdata;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IAdaptable;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeScope;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import org.jdom2.Element;
import com.alvator.js.JavaScriptEngine;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class InvertDataProcessor extends BasicProcessor
{

    /**
     * Only two adapter types are answered: the processor itself for IAdaptable and the owning
     * source for IDataSource; any other class gives null.
     */
    public <T> T getAdapter(Class<T> cls) {
        if(cls == IAdaptable.class){
            return cls.cast(this);
        }
        if(cls == IDataSource.class){
            return cls.cast(m_Owner);
        }
        return null;
    }

    public void setProcessorNode(ProcessorNode node) {
        // The cast means callers must pass an InvertDataNode; the node's schema becomes this
        // processor's schema until pushTo replaces it.
        m_Node = (InvertDataNode)node;
        m_Schema = m_Node.getSchema();
    }

    public ProcessorNode getProcessorNode() {
        return m_Node;
    }

    public String getName() {
        return "Invert Data";
    }

    public String getType() {
        return "InvertData";
    }

    public String getDescription() {
        return null;
    }

    public DataSchema getSchema() {
        return m_Schema;
    }

    public void loadFrom(Element proc) throws IOException {
        // Attributes
        String type = proc.getAttributeValue("type");
        // Rejects elements written for another processor type, so a mismatched definition fails
        // before anything is read into the node.
        if(!getType().equals(type)){
            throw new IOException("Type " + getType() +
                    " expected. Got " + type);
        }

        // Invert Data
        Element id = proc.getChild("invert-data", Data2Constants.NS_DATASOURCE);
        String invColumn = id.getAttributeValue("invert-column");
        String fieldName = id.getAttributeValue("field-name");
        List<String> fs = new ArrayList<>();
        Iterator<Element> it =
                id.getChildren("field", Data2Constants.NS_DATASOURCE).iterator();
        while(it.hasNext()){
            Element e = it.next();
            String name = e.getAttributeValue("name");
            // Blank or missing field names are dropped, so the stored field list can be shorter
            // than the number of field elements.
            if(StringUtil.notEmpty(name)){
                fs.add(name);
            }
        }
        String[] ss = new String[fs.size()];
        fs.toArray(ss);
        m_Node = new InvertDataNode(invColumn, fieldName, ss);

        // Schema.
        m_Schema = readSchema(id);
        m_Node.setSchema(m_Schema);
    }

    public void saveTo(Element proc) {
        // Attributes
        proc.setAttribute("type", getType());

        // Invert Data
        Element id = new Element("invert-data", Data2Constants.NS_DATASOURCE);
        // Without a node only an empty invert-data element, plus any schema, is written.
        if(m_Node != null){
            id.setAttribute("invert-column", attr(m_Node.getInvertColumn()));
            id.setAttribute("field-name", attr(m_Node.getFieldName()));
            String[] fs = m_Node.getFields();
            for(int i = 0; i < fs.length; ++i){
                Element f = new Element("field", Data2Constants.NS_DATASOURCE);
                f.setAttribute("name", attr(fs[i]));
                id.addContent(f);
            }
        }

        // Schema.
        if(m_Schema != null){
            writeSchema(id, m_Schema);
        }

        proc.addContent(id);
    }

    /**
     * Maps null to the empty string because attribute values must be strings, so a later load
     * reads back an empty string rather than null.
     */
    private String attr(String s) {
        if(s == null){
            return "";
        }
        return s;
    }

    private DataSchema readSchema(Element id){
        Element schema =
                id.getChild("schema", Data2Constants.NS_DATASOURCE);
        if(schema != null){
            return DataSourceDefinition.loadSchema(schema);
        }
        return null;
    }

    private void writeSchema(Element id, DataSchema schema){
        DataSourceDefinition.saveSchema(schema, id);
    }

    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        if(m_Node != null){
            // Pulls the whole parent output into memory, because every input record must be seen
            // before the output schema, one column per record, is known.
            DataTable table = DataTable.build(cxt, m_Parent, m_Owner);
            DataSchema schema = table.getSchema();
            // A negative index means the invert column is not in the input, and that case falls
            // through to the empty output below.
            int colIdx = schema.getColumnIndex(m_Node.getInvertColumn());
            if(colIdx >= 0){
                DataType colType = schema.getColumnType(colIdx);
                String fieldName = m_Node.getFieldName();
                String[] fs = m_Node.getFields();
                int[] idx = new int[fs.length];
                DataType[] types = new DataType[fs.length];
                for(int i = 0; i < fs.length; ++i){
                    idx[i] = schema.getColumnIndex(fs[i]);
                    // A field missing from the input keeps a null type, which makes
                    // getMatchingType fall back to STRING and leaves that field's cells null.
                    if(idx[i] >= 0){
                        types[i] = schema.getColumnType(idx[i]);
                    }
                }
                DataType matchingType = getMatchingType(types);
                SchemaBuilder sb = new SchemaBuilder(true);
                int offset = 0;
                // offset is 1 when a name column leads each row, shifting value columns right by
                // one; with name column Field and two records, the columns are Field followed by
                // the two record names.
                if(StringUtil.notEmpty(fieldName)){
                    sb.add(fieldName, DataType.STRING, new DataAttributes());
                    ++offset;
                }
                DataRecord[] recs = table.getRecords();
                for(int i = 0; i < recs.length; ++i){
                    // Column names come from formatting each record's invert-column value with
                    // that column's type, so two records whose values format alike collide.
                    String colName = schema.format(colType, recs[i].getData(colIdx));
                    // Any collision, including one with the name column, aborts the push, whereas
                    // invertSchema only reports duplicates.
                    if(sb.contains(colName)){
                        throw new DataException("InvertData: Duplicate column name: " +
                                colName + " in " + m_Node.getInvertColumn());
                    }
                    sb.add(colName, matchingType, new DataAttributes());
                }
                // The schema is rebuilt on every push and replaces whatever was loaded or
                // inferred, so records built below use the live column set.
                m_Schema = sb.getSchema();

                dl.startData(this);
                // Example: records (Month=Jan, Sales=5, Cost=2) and (Month=Feb, Sales=7, Cost=3),
                // with fields Sales and Cost and name column Field, give rows (Sales, 5, 7) and
                // (Cost, 2, 3) under the columns Field, Jan, Feb.
                for(int i = 0; i < fs.length; ++i){
                    Object[] data = new Object[m_Schema.getColumnCount()];
                    if(offset > 0){
                        data[0] = fs[i];
                    }
                    // j indexes input records; the column count is offset plus the record count,
                    // so j covers exactly every record.
                    for(int j = 0; j + offset < data.length; ++j){
                        if(idx[i] >= 0){
                            data[j + offset] = recs[j].getData(idx[i]);
                        }
                    }
                    DataRecord out = new DataRecord(m_Schema, data);
                    boolean cont = dl.processRecord(out);
                    // A listener returning false stops further rows, but endData is still sent.
                    if(!cont){
                        break;
                    }
                }
                dl.endData(this);
                return;
            }
            // A missing invert column gives an empty data set, still framed by startData and endData.
            dl.startData(this);
            dl.endData(this);
        } else {
            // Without a node there is nothing to invert, yet the listener still receives an empty
            // startData and endData pair.
            dl.startData(this);
            dl.endData(this);
        }
    }

    /**
     * Previews the output schema for the wizard by pushing the wizard's input source once. It
     * returns cancel when the user abandons the parameter prompt, and the inverted schema on
     * success. It returns null when the current view is not a data source panel, the input source
     * is not found, or the push fails.
     */
    protected static DataSchema inferSchema(
            ProcessorWizard wiz, InvertDataNode node, DataSchema cancel){
        // Obtain the datasource.
        ElixirFrame f = Elixir.get(ElixirFrame.class);
        IViewModel em = Elixir.get(IViewModel.class);
        IPanelView view = em.getCurrentView();
        if(view instanceof DSPanel){
            DSPanel ds = (DSPanel)em.getCurrentView();
            IDataSource src = ds.getDataSource(wiz.getInput());
            if(src != null){
                // Obtain parameters.
                Map<String, String> values = null;
                List<Parameter> params = src.getParameters();
                // Parameters are asked for only when the source declares some; otherwise the push
                // context runs without parameter values.
                if(params.size() > 0){
                    ParameterUI ui = new ParameterUI(params, null);
                    f.showWizard(ui);
                    if(!ui.isFinished()){
                        return cancel;
                    }
                    values = new HashMap<>();
                    ui.populateProperties(values);
                }

                // Create the push context.
                DefaultPushContext cxt = new DefaultPushContext();
                if(values != null){
                    cxt.setParameters(values);
                }

                // Push to table.
                JavaScriptEngine engine = null;
                try{
                    // Composite script if present.
                    CompositeDataSource csrc = (CompositeDataSource)ds.getDataSource();
                    engine = JavaScriptEngine.getInstance();
                    // The composite's scope is pushed before its script runs so that script
                    // definitions are in scope while the table is built; a failing script is
                    // reported, but the push still goes ahead.
                    engine.pushScope(new CompositeScope(csrc));
                    String script = csrc.getJavaScript();
                    if(StringUtil.notEmpty(script)){
                        try{
                            engine.execute("Composite Script", script);
                        }catch(Throwable t){
                            Elixir.error(I18N.ENSEMBLE.
                                    getString("CachePage.COMPOSITE_SCRIPT_ERROR"), t);
                        }
                    }
                    DataTable table = DataTable.build(cxt, src);
                    // InvertData
                    return invertSchema(table, node);
                }catch(DataException ex){
                    Elixir.error(I18N.ENSEMBLE.getString("Error.CANT_INFER_SCHEMA"), ex);
                } finally {
                    // Once the engine was obtained, the scope is popped and the instance disposed
                    // on every exit, including the successful return.
                    if(engine != null){
                        engine.popScope();
                        JavaScriptEngine.disposeInstance();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the same column layout as pushTo, but produces no data rows.
     */
    private static DataSchema invertSchema(DataTable table, InvertDataNode node){
        String col = node.getInvertColumn();
        String fieldName = node.getFieldName();
        String[] fs = node.getFields();
        SchemaBuilder sb = new SchemaBuilder(true);
        if(StringUtil.notEmpty(fieldName)){
            sb.add(fieldName, DataType.STRING, new DataAttributes());
        }
        // With no fields selected, only the optional name column is produced.
        if(fs.length > 0){
            DataSchema schema = table.getSchema();
            int colIdx = schema.getColumnIndex(col);
            if(colIdx >= 0){
                DataType colType = schema.getColumnType(colIdx);
                DataType[] types = new DataType[fs.length];
                for(int i = 0; i < fs.length; ++i){
                    int idx = schema.getColumnIndex(fs[i]);
                    if(idx >= 0){
                        types[i] = schema.getColumnType(idx);
                    }
                }
                DataType matchingType = getMatchingType(types);
                DataRecord[] recs = table.getRecords();
                Set<String> errors = new TreeSet<>();
                for(int i = 0; i < recs.length; ++i){
                    String colName = schema.format(colType, recs[i].getData(colIdx));
                    // Duplicates are skipped and gathered in a sorted set, so the preview still
                    // yields a schema and one message lists each clashing name once,
                    // alphabetically.
                    if(sb.contains(colName)){
                        errors.add(colName);
                    } else {
                        sb.add(colName, matchingType, new DataAttributes());
                    }
                }
                if(errors.size() > 0){
                    StringBuffer sbuf = new StringBuffer("Duplicate columns found: ");
                    Iterator<String> it = errors.iterator();
                    while(it.hasNext()){
                        sbuf.append(it.next());
                        if(it.hasNext()){
                            sbuf.append(", ");
                        }
                    }
                    Elixir.userError(sbuf.toString());
                }
            }
        }
        return sb.getSchema();
    }

    /**
     * Tries the rules in order: all identical, then all numeric, then all date-like, else STRING;
     * LONG with DOUBLE gives DOUBLE, DATE with TIMESTAMP gives TIMESTAMP, and LONG with STRING
     * gives STRING.
     */
    private static DataType getMatchingType(DataType[] types){
        DataType ret = allSame(types);
        if(ret != null){
            return ret;
        }
        ret = allNumeric(types);
        if(ret != null){
            return ret;
        }
        ret = allDate(types);
        if(ret != null){
            return ret;
        }
        return DataType.STRING;
    }

    private static DataType allSame(DataType[] types){
        // An empty array does not count as all the same; allNumeric then returns LONG for it.
        if(types.length == 0){
            return null;
        }
        DataType first = types[0];
        // A null type, meaning a field absent from the input, rules out a shared type.
        if(first == null){
            return null;
        }
        for(int i = 1; i < types.length; ++i){
            if(types[i] == null){
                return null;
            }
            if(first.getTypeId() != types[i].getTypeId()){
                return null;
            }
        }
        return first;
    }

    private static DataType allNumeric(DataType[] types){
        boolean isFloat = false;
        boolean isDecimal = false;
        for(int i = 0; i < types.length; ++i){
            if(types[i] == null){
                return null;
            }
            if(!types[i].isNumeric()){
                return null;
            }
            int id = types[i].getTypeId();
            if(id == DataType.DOUBLE_ID){
                isFloat = true;
            } else if(id == DataType.DECIMAL_ID){
                isDecimal = true;
            }
        }
        // DECIMAL takes precedence over DOUBLE, and with neither present the result is LONG.
        if(isDecimal){
            return DataType.DECIMAL;
        }
        if(isFloat){
            return DataType.DOUBLE;
        }
        return DataType.LONG;
    }

    private static DataType allDate(DataType[] types){
        for(int i = 0; i < types.length; ++i){
            if(types[i] == null){
                return null;
            }
            int id = types[i].getTypeId();
            if(id != DataType.DATE_ID && id != DataType.TIME_ID &&
                    id != DataType.TIMESTAMP_ID){
                return null;
            }
        }
        // Any mix of dates, times and timestamps widens to TIMESTAMP.
        return DataType.TIMESTAMP;
    }

    /**
     * Holds the invert column, the name column and the field list; null until setProcessorNode or
     * loadFrom runs.
     */
    private InvertDataNode m_Node;
    private DataSchema m_Schema;
}

/*
 * Turns a stored model description of a Java-object data source into an ObjectDataSource with a
 * schema and a generated script. SchemaManager reads each column child for its field name, return
 * type and access method, building the schema and, in the same order, one data[i] assignment line
 * per column. load then wraps those lines in a pushTo function that enumerates a provider's
 * getData result and sends one record per element to the listener.
 */
package com.alvator.data2.datasource.object;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.legacy.sav.IModel;

import java.util.Properties;

public class ObjectDataSourceLoader
{
	/**
	 * NAME and DATASCHEMA are model keys; VARNAME_DATA and VARNAME_OBJCLASS are the script
	 * variables that SchemaManager's assignment lines and the loop in load must both use.
	 */
	public static final String
		NAME        = "Name",
		DATASCHEMA  = "Dataschema",
		OBJECTCLASS = "Object Class",
		VARNAME_DATA = "data",
		VARNAME_OBJCLASS = "dataObj";

	protected static class SchemaManager
	{
		public SchemaManager() {}

		public String getDataJS()
		{ return m_SchemaDataJS.toString(); }

		public DataSchema loadSchema(IModel model)
		{
			int len = model.getModelCount();
			String[] cols = new String[len];
			DataType[] types = new DataType[len];
			for (int i = 0; i < len; i++)
			{
				IModel column = model.getModel(i);
				cols[i] = column.getPropertyValue("Field Name");
				types[i] = DataType.getInstance(column.getPropertyValue("Return Type"));
				addDataCallJS(i, column.getPropertyValue("Access Method"));  
			}
				 
			DataSchema schema = new DataSchema(true, cols, types);
			schema.setTimestampFormat("MM/dd/yy HH:mm:ss");

			return schema;
		}

		/**
		 * For idx 2 and getPrice this appends data[2] = dataObj.getPrice(); lines accumulate
		 * across calls, so one manager serves a single schema.
		 */
		private void addDataCallJS(int idx, String functionCall)
		{
			m_SchemaDataJS.append(VARNAME_DATA).append("[").append(idx).append("] = ");
			m_SchemaDataJS.append(VARNAME_OBJCLASS).append(".").append(functionCall).append("();");
			m_SchemaDataJS.append("\n");
		}

		private StringBuffer m_SchemaDataJS = new StringBuffer();
	}
	
	public static final String DATA_PROVIDER_PROP = "elixir.report.ds.dataprovider.classname";
	
	public static IDataSource load(IModel model, Properties props) throws DataException
	{ 
		StringBuffer dsJavaScript = new StringBuffer();
		String name = model.getPropertyValue(NAME);
		IModel schemaModel = model.getModel(DATASCHEMA);
		
		SchemaManager sm = new SchemaManager();
		ObjectDataSource src = new ObjectDataSource(name, sm.loadSchema(schemaModel));
		
		dsJavaScript.append("function pushTo(cxt,dl) { \n");
		// For a source named Sales the script holds the placeholder
		// ${Sales.elixir.report.ds.dataprovider.classname}, which ObjectDataSource.pushTo resolves
		// through cxt.substitute before running the script. The named provider needs a no-argument
		// constructor and a getData result with hasMoreElements and nextElement.
		String dataProviderPropName = new StringBuilder().append(name).append(".").append(DATA_PROVIDER_PROP).toString();	
		dsJavaScript.append("var dataProvider = java.lang.Class.forName(\"${").append(dataProviderPropName).append("}\").newInstance();\n");
		dsJavaScript.append("var en = ").append("dataProvider.getData();\n");

		dsJavaScript.append("dl.startData(this);\n");
		dsJavaScript.append("while (en.hasMoreElements()) {\n")
					.append("rec = this.newRecordInstance();\n")
					.append(VARNAME_DATA).append(" = rec.getData();\n");
		dsJavaScript.append(VARNAME_OBJCLASS).append(" = en.nextElement();\n");
		dsJavaScript.append(sm.getDataJS());
		dsJavaScript.append("dl.processRecord(rec);\n");
		dsJavaScript.append("}\n");
		dsJavaScript.append("dl.endData(this);\n");
		dsJavaScript.append("}\n");	 
		
		src.setJavaScript(dsJavaScript.toString());
		return src;
	}
}

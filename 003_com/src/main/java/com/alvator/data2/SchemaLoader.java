/*
 * Builds a DataSchema from a legacy IModel whose child models each describe one column through
 * property values. When every date column with a String parameter uses the same pattern, that
 * pattern becomes the schema's timestamp format. Otherwise those date columns are typed STRING and
 * a DateParserDerivative is recorded for each. createDerivativeDataSource later attaches those
 * derivatives to a DerivedDataSource around the parent. loadSchema must therefore run first, and
 * derivatives accumulate across repeated calls.
 */
package com.alvator.data2;

import com.alvator.data2.datasource.derivative.DateParserDerivative;
import com.alvator.data2.datasource.derivative.Derivative;
import com.alvator.data2.datasource.derivative.DerivedDataSource;
import com.alvator.legacy.sav.IModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SchemaLoader {
    public SchemaLoader() {
    }
    
    public DataSchema loadSchema(IModel model) {
		String format = getDateFormat(model);
		
		int len = model.getModelCount();
		String[] cols = new String[len];
		DataType[] types = new DataType[len];
		
        for(int i=0; i < len; i++) {
        	IModel column = model.getModel(i);			
	    	cols[i] = column.getPropertyValue("Field Name");
	    	// When a shared format exists, date columns keep the type named by their Return Type
	    	// property.
	    	if (format == null && column.getPropertyValue("Access Method").equals("getDateAt")) {
	    		DateParserDerivative dateParserDerivative = createDateDerivative(cols[i], column);
	    		if (dateParserDerivative != null) {
	    			m_ColumnDerivatives.add(dateParserDerivative);
	    		}
	    		// Typed STRING even when no derivative is created, because the column's values are
	    		// not parsed as dates here.
	    		types[i] = DataType.STRING; // data object will be string derivative
	    	} else {
		    	types[i] = DataType.getInstance(column.getPropertyValue("Return Type"));
	    	}	    	
		}
        
        DataSchema schema = new DataSchema(true, cols, types);
        // This fallback pattern applies whenever the date columns do not agree on a single
        // pattern.
        schema.setTimestampFormat((format == null) ? "MM/dd/yy HH:mm:ss" : format);
        
        return schema;
    }
    
    public boolean hasDerivatives() {
    	return !m_ColumnDerivatives.isEmpty();
    }
    
    public IDataSource createDerivativeDataSource(IDataSource parent) {
    	// The derived source keeps the parent's name and receives every recorded derivative in
    	// load order.
    	DerivedDataSource dsrc = new DerivedDataSource(parent.getName(), parent);
    	Iterator dIter = m_ColumnDerivatives.iterator();
    	while (dIter.hasNext()) {
    		dsrc.addDerivative((Derivative) dIter.next());
    	}
    	return dsrc;
    }
    
	/**
	 * The parse pattern is read from the last child model; only a "java.lang.String" parameter
	 * type yields a derivative, and any other type returns null.
	 */
	private static DateParserDerivative createDateDerivative(String colName, IModel dateModel) {
		// The Parameter Type will be the last model in the list
		IModel paramModel = dateModel.getModel((dateModel.getModelCount() - 1));
		m_Log.debug("paramModel: " + paramModel);
		String type = paramModel.getPropertyValue("Parameter Type");		
		if (type.equals("java.lang.String")) {
			return new DateParserDerivative(colName, paramModel.getPropertyValue("Parameter Value"));
		}
		return null;
	}
	
	/**
	 * Returns the single pattern shared by all String-parameter date columns. Two such columns
	 * with the same pattern give that pattern, while differing patterns or no such column give
	 * null. Date columns with other parameter types are ignored.
	 */
	private String getDateFormat(IModel model) {
		String ret = null;
		
		int len = model.getModelCount();
        for(int i=0; i < len; i++) {
        	IModel column = model.getModel(i);
	    	if (column.getPropertyValue("Access Method").equals("getDateAt")) {
	    		// The Parameter Type will be the last model in the list
	    		IModel paramModel = column.getModel((column.getModelCount() - 1));
	    		String type = paramModel.getPropertyValue("Parameter Type");
	    		if (type.equals("java.lang.String")) {
	    			String value = paramModel.getPropertyValue("Parameter Value");
	    			if (ret == null) {
	    				ret = value;
	    			} else {
	    				if (!ret.equals(value)) {
	    					return null; // Must guarantee all the same if it is to be used globally for this schema
	    				}
	    			}
	    		}
	    	}
        }
        return ret;
	}	
	
    protected List<DateParserDerivative> m_ColumnDerivatives = new ArrayList<DateParserDerivative>();
    private static Logger m_Log = Logger.getLogger(SchemaLoader.class);
}

/*
 * Builds a FilteredDataSource over the single input on a filter node's "filter" port. Each filter
 * row of the node becomes a Filter, which may be negated, and is placed in one of three AND groups
 * chosen by its set id. The non-empty groups are joined under one OR filter. A non-empty
 * Filter_JavaScript property is added as a separate filter after that OR group, and the result is
 * registered under the node's id.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.filter.AndFilter;
import com.alvator.data2.datasource.filter.EqualsFilter;
import com.alvator.data2.datasource.filter.Filter;
import com.alvator.data2.datasource.filter.FilteredDataSource;
import com.alvator.data2.datasource.filter.InDataSetFilter;
import com.alvator.data2.datasource.filter.InRangeFilter;
import com.alvator.data2.datasource.filter.JavaScriptFilter;
import com.alvator.data2.datasource.filter.LessThanFilter;
import com.alvator.data2.datasource.filter.MoreThanFilter;
import com.alvator.data2.datasource.filter.NotWrapper;
import com.alvator.data2.datasource.filter.NullFilter;
import com.alvator.data2.datasource.filter.OrFilter;
import com.alvator.data2.datasource.filter.RegExpFilter;
import com.alvator.data2.datasource.filter.When;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.FilterGO;
import com.alvator.ensemble.canvas.FilterNode;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.util.StringUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class FilterBuilder {

	public void build(BuildContext cxt, InOutGO dontUseThis) {

        FilterGO go = (FilterGO) dontUseThis;
        
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("filter"));
        // Any flow count other than one leaves the node unbuilt.
        if (gos.size() != 1) {
            return;
        }
        
        DataFlowGO in = gos.get(0);
        InOutGO from = (InOutGO) in.getStartGO();
        cxt.addGO(from);
        String filter = cxt.getNodeId(from);
        DataSchema schema = in.getSchema();

        if ((filter != null) && (schema != null)) {
        	        	
        	String name = cxt.getNodeId(go);
            FilteredDataSource fds = new FilteredDataSource(name, cxt.getDataSource(filter));
            
            OrFilter or = new OrFilter();
            // There is one slot per set id, so a row's set id must be 0, 1 or 2.
            AndFilter[] ands = new AndFilter[3];
            
            int count = go.getFilterCount();
            for (int i = 0; i < count; i++) {
				FilterNode node = go.getFilter(i);
				
				int setId = node.getSetId();
				When when = node.getWhen();
				// A condition name with a "Not " prefix is built from the remainder and then
				// wrapped, so a name such as "Not Equals" is looked up as "Equals" and its filter
				// goes under a NotWrapper.
				boolean notWrapper = when.getName().startsWith("Not ");
				if (notWrapper) {
				    when = When.getInstance(when.getName().substring(4));
				}
				
				Filter f = buildFilter(go, node, when);

				// Rows whose condition is NONE, is not matched, or fails to build give null and
				// are skipped.
				if (f != null) {
				    
				    if (notWrapper) {
				        f = new NotWrapper(f);
				    }
				    
					if (ands[setId] == null) {
						ands[setId] = new AndFilter();
					}
					ands[setId].addFilter(f);
				}
				
			}
			
        	// Groups are added to the OR in set id order.
        	for (int i = 0; i < ands.length; i++) {
				if (ands[i] != null) {
					or.addFilter(ands[i]);
				}
			}
			// The OR filter is added only when at least one AND group holds a filter.
			if (or.getFilters().hasNext()) {
				fds.addFilter(or);
			}
			
			String js = go.getUserProperty("Filter_JavaScript");
			if (StringUtil.notEmpty(js)) {
			    fds.addFilter(new JavaScriptFilter(js));
			}

			cxt.addDataSource(go, name, fds);
            
        }
		
	}
	
	/**
	 * Maps the condition to its filter over the row's field name and value; SCRIPT uses the value
	 * as the script text, and NULL ignores the value. Any exception while building is logged with
	 * the node's text, and null is returned.
	 */
	private static Filter buildFilter(FilterGO go, FilterNode node, When when) {

    	Filter f = null;
    	
	    try {
    		
    		if (!when.equals(When.NONE)) {
    			
    			if (when.equals(When.EQUALS)) {
    				f = new EqualsFilter(node.getName(), node.getValue());
    			} else if (when.equals(When.LESS_THAN)) {
    				f = new LessThanFilter(node.getName(), node.getValue());
    			} else if (when.equals(When.MORE_THAN)) {
    				f = new MoreThanFilter(node.getName(), node.getValue());
    			} else if (when.equals(When.IN_DATASET)) {
    				f = new InDataSetFilter(node.getName(), node.getValue());
    			} else if (when.equals(When.IN_RANGE)) {
					f = new InRangeFilter(node.getName(), node.getValue());
				} else if (when.equals(When.NULL)) {
    				f = new NullFilter(node.getName());
    			} else if (when.equals(When.MATCHES)) {
    			    String regexp = node.getValue();
    				f = new RegExpFilter(node.getName(), regexp);
    			} else if (when.equals(When.SCRIPT)) {
    			    String script = node.getValue();
    				f = new JavaScriptFilter(script);
    			}
    		}
    	} catch (Exception ex) {
		    m_Log.error("Data error while processing Filter " + go.getText(), ex);
    	}
	    
	    return f;

    }
	
	private static final Logger m_Log = Logger.getLogger(FilterBuilder.class);
	
}

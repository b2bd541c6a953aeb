/*
 * Builds one ConcatDataSource, named by the node's id, fed by the data source behind every flow
 * into the "all" input in the order the flows are listed, with its concat type taken from
 * Concat_Type. With no incoming flows the concat source is still registered, holding no inputs.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.concat.ConcatDataSource;
import com.alvator.ensemble.canvas.ConcatGO;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;

import java.util.Iterator;
import java.util.List;

public class ConcatBuilder {

	public void build(BuildContext cxt, InOutGO dontUseThis) {

        ConcatGO go = (ConcatGO) dontUseThis;
        ConcatDataSource cds = new ConcatDataSource();
        cds.setName(cxt.getNodeId(go));
        cds.setConcatType(go.getUserProperty("Concat_Type"));
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("all"));
        for (Iterator<DataFlowGO> it = gos.iterator(); it.hasNext();) {
        	DataFlowGO in = it.next();
        	InOutGO from = (InOutGO) in.getStartGO();
        	cxt.addGO(from);
        	IDataSource src = cxt.getDataSource(from);
        	cds.addDataSource(src);
        }
        cxt.addDataSource(go, cds.getName(), cds);
					    
	}
	
}

/*
 * Builds a SubFlowDataSource for a sub-flow node whose "in" connector has exactly one incoming
 * flow with a schema. The upstream source becomes its parent, and the data source of the nested
 * diagram's output node becomes its output. The result is recorded under the node's id.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.composite.SubFlowDataSource;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.sub.OutputGO;
import com.alvator.ensemble.canvas.sub.SubGO;

import java.util.List;

public class SubFlowBuilder {

    public void build(BuildContext cxt, InOutGO dontUseThis) {

        SubGO go = (SubGO)dontUseThis;
        String parent = null;
        DataSchema schema = null;
        
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("in"));

        if (gos.size() == 1) {
            
            DataFlowGO in = gos.get(0);
            InOutGO from = (InOutGO)in.getStartGO();
            cxt.addGO(from);
            
            parent = cxt.getNodeId(from);
            schema = in.getSchema();
        }

        if (parent != null && schema != null) {

            String name = cxt.getNodeId(go);

            SubFlowDataSource ds = new SubFlowDataSource();
            ds.setName(name);
            ds.setParent(cxt.getDataSource(parent));
            
            OutputGO output = go.getSubDiagram().getOutput();
            // The output node is registered before its data source is read, in the same order used
            // for upstream nodes.
            cxt.addGO(output);
            ds.setOutput(cxt.getDataSource(output));            

            cxt.addDataSource(go, name, ds);
        }
    }
}

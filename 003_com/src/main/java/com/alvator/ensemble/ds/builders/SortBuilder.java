/*
 * Builds a GroupDataSource2 over the single upstream source feeding a sort node's "data"
 * connector, provided that flow has a schema. Each sort entry adds its group definition, then the
 * node's extract value is set, and the source is recorded under the node's id.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.grouping.GroupDataSource2;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.SortGO;
import com.alvator.ensemble.canvas.SortNode;

import java.util.List;

public class SortBuilder {

    public void build(BuildContext cxt, InOutGO dontUseThis) {

        SortGO go = (SortGO)dontUseThis;
        String parent = null;
        DataSchema schema = null;
        
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("data"));

        if (gos.size() == 1) {
            
            DataFlowGO in = gos.get(0);
            InOutGO from = (InOutGO)in.getStartGO();
            cxt.addGO(from);
            
            parent = cxt.getNodeId(from);
            schema = in.getSchema();
        }

        if (parent != null && schema != null) {

            String name = cxt.getNodeId(go);

            GroupDataSource2 gds = 
                new GroupDataSource2(name, cxt.getDataSource(parent));

            int count = go.getSortCount();
            // Definitions are added in index order 0 to count-1; with no sort entries the source
            // gets no grouping.
            for (int i = 0; i < count; i++) {
                
                SortNode node = go.getSort(i);
                gds.group(node.getGroupDefinition());
            }
            gds.setExtract(go.getExtractValue());
            
            cxt.addDataSource(go, name, gds);
        }
    }
}

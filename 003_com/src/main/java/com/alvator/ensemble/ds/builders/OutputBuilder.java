/*
 * Turns an output node of a sub-diagram into an OutputDataSource. The diagram's input node is
 * registered first, and its data source wraps the new output. Then every flow into the node's
 * "out" connector is followed to its upstream node. That node is registered and, when the context
 * holds a data source for it, added as a parent. The finished source is recorded under the node's
 * id.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.composite.InputDataSource;
import com.alvator.data2.datasource.composite.OutputDataSource;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.sub.InputGO;
import com.alvator.ensemble.canvas.sub.OutputGO;
import com.alvator.ensemble.canvas.sub.SubCompositeDiagram;

import java.util.Iterator;
import java.util.List;

public class OutputBuilder {

    public void build(BuildContext cxt, InOutGO dontUseThis) {

        OutputGO go = (OutputGO)dontUseThis;
        SubCompositeDiagram diagram = (SubCompositeDiagram)go.getDiagram();
        InputGO input = diagram.getInput();
        cxt.addGO(input);
        
        String name = cxt.getNodeId(go);
        // The cast expects the context to hold an InputDataSource for the input node registered
        // just above.
        InputDataSource inds = (InputDataSource)cxt.getDataSource(input);
        OutputDataSource ds = new OutputDataSource(name, inds);

        SchemaBuilder sb = new SchemaBuilder(true);
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("out"));
        Iterator<DataFlowGO> it = gos.iterator();        
        while (it.hasNext()) {
            
            DataFlowGO in = it.next();
            InOutGO from = (InOutGO)in.getStartGO();
            cxt.addGO(from);
            
            DataSchema inSchema = in.getSchema();
            if (inSchema != null) {

                sb.union(inSchema);
            }
            
            IDataSource parent = cxt.getDataSource(from);
            // Upstream nodes that have no data source in the context are left out of the parents.
            if (parent != null) {

                ds.addParent(parent);
            }
        }
        
        cxt.addDataSource(go, name, ds);

    }

}

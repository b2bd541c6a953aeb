/*
 * Builds a ProcessorDataSource for a processor node whose "data" connector has exactly one
 * incoming flow carrying a schema. The upstream node is registered, and its id is the key for
 * finding the parent source. The processor is created from the registry by the node's processor
 * type and handed the node's settings before being wrapped.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.IProcessor;
import com.alvator.data2.datasource.processor.ProcessorDataSource;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.data2.datasource.processor.ProcessorRegistry;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.ProcessorGO;

import java.util.List;

public class ProcessorBuilder {

    public void build(BuildContext cxt, InOutGO dontUseThis) {

        ProcessorGO go = (ProcessorGO)dontUseThis;
        String parent = null;
        DataSchema schema = null;
        
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn("data"));
        if (gos.size() == 1) {
            
            DataFlowGO in = gos.get(0);
            InOutGO from = (InOutGO)in.getStartGO();
            schema = in.getSchema();
            cxt.addGO(from);
            parent = cxt.getNodeId(from);
        }

        // Zero or several incoming flows, or a flow without a schema, build and record nothing.
        if (parent != null && schema != null) {

            String name = cxt.getNodeId(go);
            ProcessorDataSource pds = new ProcessorDataSource(name);

            ProcessorNode pn = go.getProcessorNode();
            IProcessor p = ProcessorRegistry.newProcessor(pn.getProcessorType());
            p.setProcessorNode(pn);
            
            pds.setProcessor(p);
            pds.setParent(cxt.getDataSource(parent));
            
            cxt.addDataSource(go, name, pds);
        }
    }
}

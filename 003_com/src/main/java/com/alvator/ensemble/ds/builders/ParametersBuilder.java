/*
 * Builds a ParameterSupplier for a parameters node, fed by a single flow into its "data" connector
 * and optionally by a single flow into its "params" connector. getIn maps each connector to its
 * one upstream node and registers that node with the context. Nothing is recorded when the data
 * node is missing or has no schema.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.parameters.ParameterSupplier;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.ParametersGO;

import java.util.List;

public class ParametersBuilder {

    public void build(BuildContext cxt, InOutGO dontUseThis) {

        ParametersGO go = (ParametersGO)dontUseThis;
        DataSchema schema = null;
        
        InOutGO parent = getIn(cxt, go, "data");
        InOutGO params = getIn(cxt, go, "params");

        if (parent != null) {
            
            schema = parent.getSchema();           
        }        

        if (parent != null && schema != null) {

            ParameterSupplier ps = new ParameterSupplier();

            String name = cxt.getNodeId(go);
            ps.setName(name);
            ps.setParentDataSource(cxt.getDataSource(parent));
            if (params != null) {

                ps.setParametersDataSource(cxt.getDataSource(params));
            }
            
            // Iteration is on only for the exact, case-sensitive value "Yes"; an absent property
            // compares as false.
            ps.setIterate("Yes".equals(go.getUserProperty(
                    "Parameter_Iterate")));
            
            cxt.addDataSource(go, name, ps);
        }
    }

    /**
     * Returns null when the connector has zero or several incoming flows.
     */
    protected InOutGO getIn(BuildContext cxt, ParametersGO go, String name) {
        
        InOutGO ret = null;
        DataFlowGO in;        
        
        List<DataFlowGO> gos = go.getFlowGOs(go.getIn(name));
        if (gos.size() == 1) {
            
            in = gos.get(0);
            ret = (InOutGO)in.getStartGO();
            cxt.addGO(ret);
        }
        
        return ret;
    }
}

/*
 * Builds the InputDataSource for an input node inside a sub-composite diagram, reading from the
 * node that feeds that diagram's SubGO. Each outgoing flow adds a test, its Input_Test property,
 * keyed by the id of the node the flow leads to. When the SubGO has no feeding node, nothing is
 * registered.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.datasource.composite.InputDataSource;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.sub.InputGO;
import com.alvator.ensemble.canvas.sub.SubCompositeDiagram;
import com.alvator.ensemble.canvas.sub.SubGO;

public class InputBuilder {
	
    public void build(BuildContext cxt, final InOutGO dontUseThis) {
		
		InputGO go = (InputGO) dontUseThis;
        SubCompositeDiagram diagram = (SubCompositeDiagram) go.getDiagram();
		String name = cxt.getNodeId(go);
		SubGO subGO = diagram.getSubGO();
		
		InOutGO in = subGO.getIn();
		if (in != null) {
			
            cxt.addGO(in);
            
			InputDataSource ds = new InputDataSource(name, cxt.getDataSource(in));
			DataFlowGO[] out = go.getOutFlows();
			for (int i = 0; i < out.length; i++) {
				InOutGO stopGO = (InOutGO) out[i].getStopGO();
				String n = cxt.getNodeId(stopGO);
				String test = out[i].getUserProperty("Input_Test");
				ds.addTest(n, test);
			}
			cxt.addDataSource(go, name, ds);

		}
		
	}
	
}

/*
 * Builds a derived data source over the single input on a derivative node's "base" port and adds
 * one JavaScriptDerivative that carries every derived column and the node's pre-processing script.
 * When Derivative_Discard names any fields, the derived source is wrapped in a DiscardDataSource
 * that drops them. The second build variant does the same and also saves each source definition it
 * creates as an XML element under the given root.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.derivative.DerivedDataSource;
import com.alvator.data2.datasource.derivative.JavaScriptDerivative;
import com.alvator.data2.datasource.discard.DiscardDataSource;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.DerivativeGO;
import com.alvator.ensemble.canvas.DerivedNode;
import com.alvator.ensemble.canvas.GOUtil;
import com.alvator.ensemble.canvas.InOutGO;
import org.jdom2.Element;

import java.util.List;
import java.util.Set;

public class DerivativeBuilder {
	
	public void build(BuildContext cxt, InOutGO dontUseThis) {

	    DerivativeGO go = (DerivativeGO) dontUseThis;
	        
        String base = null;
        DataSchema schema = null;
		List<DataFlowGO> gos = go.getFlowGOs(go.getIn("base"));
		if (gos.size() == 1) {
			DataFlowGO in = gos.get(0);
			InOutGO from = (InOutGO) in.getStartGO();
			cxt.addGO(from);
			base = cxt.getNodeId(from);
			schema = in.getSchema();
		}
		
        // Both the upstream id and the flow's schema are needed; a missing base flow leaves them
        // null, and nothing is built.
        if ((base != null) && (schema != null)) {
        	
        	Set<String> discardSet = GOUtil.getDiscardSet(go, "Derivative_Discard");
        	
        	String name = cxt.getNodeId(go);
        	// The derived source is renamed so the discard wrapper can take the node's own id: for
        	// node id n5 the derived source is n5_discard and the wrapper is n5.
        	if (discardSet.size() > 0) {
        		name = name + "_discard";
        	}
        	
        	DerivedDataSource dds = new DerivedDataSource(name, cxt.getDataSource(base));
        	int count = go.getDerivativeCount();
        	
        	JavaScriptDerivative jsd = new JavaScriptDerivative();
        	for (int i = 0; i < count; i++) {
				DerivedNode node = go.getDerivative(i);
				jsd.addColumn(node.getName(), node.getType(), node.getValue());
			}
			jsd.setPreProcessing(go.getUserProperty("Derivative_JavaScript"));
			dds.addDerivative(jsd);
        	
        	IDataSource src = dds;
        	
        	// Restores the node's id, which names whatever source is registered: the wrapper when
        	// one is made, otherwise the derived source itself.
        	name = cxt.getNodeId(go);
        	
        	if (discardSet.size() > 0) {
        		
	        	DiscardDataSource discard = new DiscardDataSource(name, src);
	        	discard.setDiscardSet(discardSet);
	        	src = discard;
	        	
        	}
            
        	cxt.addDataSource(go, name, src);
        	
        }
        	
	}
	
	/**
	 * Follows the same steps as the other build, and also saves definitions into root in the order
	 * the sources are made.
	 */
	public void build(Element root, BuildContext cxt, InOutGO dontUseThis) {

	    DerivativeGO go = (DerivativeGO) dontUseThis;
	        
        String base = null;
        DataSchema schema = null;
		List<DataFlowGO> gos = go.getFlowGOs(go.getIn("base"));
		if (gos.size() == 1) {
			DataFlowGO in = gos.get(0);
			InOutGO from = (InOutGO) in.getStartGO();
			cxt.addGO(from);
			base = cxt.getNodeId(from);
			schema = in.getSchema();
		}
		
        if ((base != null) && (schema != null)) {
        	
        	Set<String> discardSet = GOUtil.getDiscardSet(go, "Derivative_Discard");
        	
        	String name = cxt.getNodeId(go);
        	if (discardSet.size() > 0) {
        		name = name + "_discard";
        	}
        	
        	DerivedDataSource dds = new DerivedDataSource(name, cxt.getDataSource(base));
        	int count = go.getDerivativeCount();
        	
        	JavaScriptDerivative jsd = new JavaScriptDerivative();
        	for (int i = 0; i < count; i++) {
				DerivedNode node = go.getDerivative(i);
				jsd.addColumn(node.getName(), node.getType(), node.getValue());
			}
			jsd.setPreProcessing(go.getUserProperty("Derivative_JavaScript"));
			dds.addDerivative(jsd);
        	
			// Saved before any wrapping, so root receives the derived source first and the discard
			// wrapper after it.
			Element dsOut = DataSourceDefinition.save(dds);
			root.addContent(dsOut);
        	
        	IDataSource src = dds;
        	
        	name = cxt.getNodeId(go);
        	
        	if (discardSet.size() > 0) {
        		
	        	DiscardDataSource discard = new DiscardDataSource(name, src);
	        	discard.setDiscardSet(discardSet);
	        	src = discard;
	        	
        	}
            
        	cxt.addDataSource(go, name, src);
        	// The wrapper is saved only when one was made; otherwise the derived source is already
        	// in root.
        	if (src != dds) {
        		dsOut = DataSourceDefinition.save(src);
				root.addContent(dsOut);
        	}
        	
        }
        	
	}
	
}

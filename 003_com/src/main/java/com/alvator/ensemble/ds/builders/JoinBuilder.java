/*
 * Builds a derived data source that joins the input on a join node's "primary" port with the input
 * on its "secondary" port, adding either a cross-join or a keyed join derivative. The primary
 * side's prefix and discarded fields are set on the derived source itself, and the secondary
 * side's on the derivative. The result is registered under the node's id.
 */
package com.alvator.ensemble.ds.builders;

import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.derivative.CrossJoinDerivative;
import com.alvator.data2.datasource.derivative.DerivedDataSource;
import com.alvator.data2.datasource.derivative.JoinDerivative;
import com.alvator.data2.datasource.derivative.Prefix;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.GOUtil;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.JoinGO;
import com.alvator.ensemble.canvas.JoinNode;
import com.alvator.util.StringUtil;

import java.util.List;

public class JoinBuilder {
	
	public void build(BuildContext cxt, InOutGO dontUseThis) {

	    JoinGO go = (JoinGO) dontUseThis;
	        
        String primary = null;
        DataSchema primarySchema = null;
		List<DataFlowGO> primaryGos = go.getFlowGOs(go.getIn("primary"));
		
		// Each port needs exactly one flow; otherwise the method returns before anything is built.
		if (primaryGos.size() != 1) {
			return;
		}
		
		DataFlowGO primaryIn = primaryGos.get(0);
		InOutGO primaryFrom = (InOutGO) primaryIn.getStartGO();
		cxt.addGO(primaryFrom);
		primary = cxt.getNodeId(primaryFrom);
		primarySchema = primaryIn.getSchema();
		
		String secondary = null;
        DataSchema secondarySchema = null;
		List<DataFlowGO> secondaryGos = go.getFlowGOs(go.getIn("secondary"));
		
		if (secondaryGos.size() != 1) {
			return;
		}
		
		DataFlowGO secondaryIn = secondaryGos.get(0);
		InOutGO secondaryFrom = (InOutGO) secondaryIn.getStartGO();
		cxt.addGO(secondaryFrom);
		secondary = cxt.getNodeId(secondaryFrom);
		secondarySchema = secondaryIn.getSchema();
		
		if ((primary != null) && (secondary != null)
		&&  (primarySchema != null) && (secondarySchema != null)) {
			
        	String name = cxt.getNodeId(go);
        	DerivedDataSource dds = new DerivedDataSource(name, cxt.getDataSource(primary));
        	
        	String primaryPrefix = go.getUserProperty("Join_PrimaryPrefix");
			if (StringUtil.notEmpty(primaryPrefix)) {
            	// An empty or missing primary prefix leaves the derived source without one.
            	dds.setPrefix(Prefix.getInstance(primaryPrefix));
			}
        	dds.setDiscardSet(GOUtil.getDiscardSet(go, "Join_PrimaryDiscard"));
			
			IDataSource tableSrc = cxt.getDataSource(secondary);
			
			if (go.isCrossedJoin()) {
				buildCrossedJoin(go, dds, tableSrc);
			} else {
				buildJoin(go, dds, tableSrc);
			}
			
			cxt.addDataSource(go, name, dds);
			
		}
			
	}

	/**
	 * The secondary prefix is trimmed and applied only when non-empty, and it is passed as a plain
	 * string rather than through Prefix.getInstance.
	 */
	private void buildCrossedJoin(JoinGO go, DerivedDataSource dds, IDataSource tableSrc) {
		
        CrossJoinDerivative cjd = new CrossJoinDerivative(tableSrc);
        
    	String secondaryPrefix = go.getUserProperty("Join_SecondaryPrefix");
    	if (StringUtil.notEmpty(secondaryPrefix)) {
        	cjd.setPrefix(secondaryPrefix.trim());
		}
    	
        cjd.setDiscardSet(GOUtil.getDiscardSet(go, "Join_SecondaryDiscard"));
        
    	dds.addDerivative(cjd);
    	
	}

	/**
	 * With no join rows no derivative is added, so the registered source carries only the primary
	 * data with its prefix and discards.
	 */
	private void buildJoin(JoinGO go, DerivedDataSource dds, IDataSource tableSrc) {
		
        int	count = go.getJoinCount();
        if (count > 0) {
        	
	        JoinDerivative jd = new JoinDerivative(tableSrc);

        	String secondaryPrefix = go.getUserProperty("Join_SecondaryPrefix");
			// Only a null prefix is skipped here, so an empty string still reaches
			// Prefix.getInstance.
			if (secondaryPrefix != null) {
				jd.setPrefix(Prefix.getInstance(secondaryPrefix));
			}
        	jd.setDiscardSet(GOUtil.getDiscardSet(go, "Join_SecondaryDiscard"));

        	// Both actions are passed on as the raw Join_ZeroSecondary and Join_MultipleSecondary
        	// strings, without being parsed here.
        	jd.setZeroAction(go.getUserProperty("Join_ZeroSecondary"));
        	jd.setMultipleAction(go.getUserProperty("Join_MultipleSecondary"));
        	
        	// Each join row adds the pair of its primary and secondary values, in row order.
        	for (int i = 0; i < count; i++) {
				JoinNode node = go.getJoin(i);
				jd.addJoin(node.getPrimary(), node.getSecondary());
			}
        	
        	dds.addDerivative(jd);
			
		}
        
	}
	
}

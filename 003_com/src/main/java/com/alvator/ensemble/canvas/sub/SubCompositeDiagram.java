/*
 * A diagram nested inside a SubGO node that finds its owner through incoming Owns relationships
 * and its InputGO and OutputGO through outgoing ones. The schema read from the OutputGO is what
 * the owning SubGO reports as its own schema. Node ids and node lookups are routed through the
 * parent diagram that holds the SubGO.
 */
package com.alvator.ensemble.canvas.sub;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.canvas.CompositeDiagram;

public class SubCompositeDiagram extends CompositeDiagram {

public SubCompositeDiagram() {
}

public
SubCompositeDiagram(
	CompositeDataSource ds, 
	String fileName, 
	SubEnsemblePolicy policy) {
	super(ds, fileName, policy);
}

/**
 * Returns the schema feeding the owning SubGO, or null while no owner is linked.
 */
public DataSchema getInputSchema() {
	SubGO go = getSubGO();
	if (go != null) {
		return go.getInputSchema();
	}
	return null;
}

public DataSchema getOutputSchema() {
	OutputGO go = getOutput();
	if (go != null) {
		return go.getSchema();
	}
	return null;
}

public SubGO getSubGO() {
	RelCol rc = getInRelCol(RelType.Owns);
	for (Node n : rc.getTargetElements()) {
		if (n instanceof SubGO) {
			return (SubGO)n;
		}
	}
	return null;
}

// Node ids are prefixed with the id of the owning SubGO in the parent diagram
@Override
public String getNodeId(Node n) {
	// For example, if the parent gives the SubGO the id "4" and the base id of n is "2", the
	// result is "4.2"; a deeper nesting level adds its own prefix through its parent.
	SubGO go = getSubGO();
	Diagram parent = go.getDiagram();
	String id = parent.getNodeId(go);
	return id + "." + super.getNodeId(n);

}

@Override
public Node getNode(String id) {
	// The id is passed unchanged to the parent diagram, so lookups expect the full prefixed id.
	SubGO go = getSubGO();
	Diagram parent = go.getDiagram();
	return parent.getNode(id);
}

public InputGO getInput() {
	RelCol rc = getOutRelCol(RelType.Owns);
	for (Node n : rc.getTargetElements()) {
		if (n instanceof InputGO) {
			return (InputGO)n;
		}
	}
	return null;
}

public OutputGO getOutput() {
	RelCol rc = getOutRelCol(RelType.Owns);
	for (Node n : rc.getTargetElements()) {
		if (n instanceof OutputGO) {
			return (OutputGO)n;
		}
	}
	return null;
}

}

/*
 * Supplies the toolbox for editing a nested sub-flow diagram: a selection tool, a flow connector
 * and the shapes that can be placed. SubFlow is among those shapes, so sub-flows can nest. The
 * array is built on the first request and cached in m_Choices, so later calls return the same
 * array.
 */
package com.alvator.ensemble.canvas.sub;

import com.alvator.awt.BitmapIcon;
import com.alvator.canvas.diagram.ConnectorTool;
import com.alvator.canvas.diagram.SelectionTool;
import com.alvator.canvas.toolbox.IChoice;
import com.alvator.ensemble.EnsembleOptions;
import com.alvator.ensemble.canvas.ConcatGO;
import com.alvator.ensemble.canvas.DataDropGO;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.DataSourceGO;
import com.alvator.ensemble.canvas.DerivativeGO;
import com.alvator.ensemble.canvas.EnsemblePolicy;
import com.alvator.ensemble.canvas.FilterGO;
import com.alvator.ensemble.canvas.JoinGO;
import com.alvator.ensemble.canvas.NoteGO;
import com.alvator.ensemble.canvas.ParametersGO;
import com.alvator.ensemble.canvas.ProcessorGO;
import com.alvator.ensemble.canvas.SortGO;

import java.util.ArrayList;
import java.util.List;

public class SubEnsemblePolicy extends EnsemblePolicy {

@Override
public IChoice[] getToolboxChoices() {
	if (m_Choices == null) {
		// The option is read only once, when the array is first built, so for the life of this
		// policy the DataDrop choice stays either present or absent.
		boolean allowDataStores = EnsembleOptions.allowDataStores();
		// Every shape choice below is created with isPoint false.
		boolean isPoint = false;

		List<IChoice> choices = new ArrayList<IChoice>();
		choices.add(newToolChoice(
			"Selection", new BitmapIcon(16, 16, ARROW), new SelectionTool()));
		choices.add(newToolChoice(
			"Flow", DataFlowGO.getIcon(), new ConnectorTool(this)));
		choices.add(newShapeChoice(
			"DataSource", DataSourceGO.getIcon(), DataSourceGO.class, isPoint));
		choices.add(newShapeChoice(
			"Join", JoinGO.getIcon(), JoinGO.class, isPoint));
		choices.add(newShapeChoice(
			"Sort", SortGO.getIcon(), SortGO.class, isPoint));
		choices.add(newShapeChoice(
			"Derivative", DerivativeGO.getIcon(), 
			DerivativeGO.class, isPoint));
		choices.add(newShapeChoice(
			"Filter", FilterGO.getIcon(), FilterGO.class, isPoint));
		choices.add(newShapeChoice(
			"Concat", ConcatGO.getIcon(), ConcatGO.class, isPoint));
		choices.add(newShapeChoice(
			"SubFlow", SubGO.getIcon(), SubGO.class, isPoint));
		choices.add(newShapeChoice(
			"Parameters", ParametersGO.getIcon(), ParametersGO.class, isPoint));
		choices.add(newShapeChoice(
			"Processor", ProcessorGO.getIcon(), ProcessorGO.class, isPoint));
		if (allowDataStores) {
			choices.add(newShapeChoice(
				"DataDrop", DataDropGO.getIcon(),DataDropGO.class, isPoint));
		}
		choices.add(newShapeChoice(
			"Note", NoteGO.getIcon(), NoteGO.class, isPoint));
		// The cached array has 13 entries when data stores are allowed and 12 when they are not.
		m_Choices = new IChoice[choices.size()];
		choices.toArray(m_Choices);
	}
	return m_Choices;
}

/**
 * Null until getToolboxChoices first runs, and never reset here.
 */
private IChoice[] m_Choices;

}

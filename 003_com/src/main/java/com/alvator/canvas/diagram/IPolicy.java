/*
 * Declares per-diagram rules: which node class may parent which GO class, which connector GOs may
 * join a source and target class, and a diagram's background icon, size, grid and toolbox choices.
 */
package com.alvator.canvas.diagram;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.toolbox.IChoice;

import java.awt.Dimension;

import javax.swing.Icon;

public interface IPolicy {
  public boolean isValidParent(Class<? extends Node> parentClass, Class<? extends GO> childClass);

  public GO[] getConnectors(Class<? extends GO> sourceClass, Class<? extends GO> targetClass);

  public Icon getBackgroundIcon(Diagram d);

  public Dimension getDiagramSize(Diagram d);

  public Dimension getGridSize(Diagram d);

  public IChoice[] getToolboxChoices();

}

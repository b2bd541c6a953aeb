package com.alvator.ensemble.canvas;

import com.alvator.canvas.corego.Diagram;

import java.awt.Component;

/**
 * A panel showing one flow diagram: the top level one or a sub-flow's.
 */
public interface ICanvasPanel {
   public Diagram getDiagram();

   public void cut();

   public void copy();

   public void paste();

   public Component getComponent();
}

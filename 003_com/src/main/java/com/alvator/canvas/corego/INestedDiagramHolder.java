package com.alvator.canvas.corego;

/**
 * A shape that holds a diagram of its own.
 */
public interface INestedDiagramHolder
{
    public Diagram getNestedDiagram();
}

package com.alvator.canvas.graph;

/**
 * A node that owns other nodes through its Owns relationships.
 */
public class ContainerNode extends Node
{
}

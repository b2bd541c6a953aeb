package com.alvator.data2.datasource.processor;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;

/**
 * The settings of a processor as a graph node, stored with the composite diagram. The class name
 * is stored in files.
 */
public abstract class ProcessorNode extends Node
{
   public abstract String getProcessorType();

   /**
    * The schema the processor gives for the input schema.
    */
   public abstract DataSchema getSchema(DataSchema in);

   public void buildParameters(ArgumentMap map)
   {
   }
}

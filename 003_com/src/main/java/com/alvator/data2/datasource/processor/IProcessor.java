package com.alvator.data2.datasource.processor;

import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import org.jdom2.Element;

import java.io.IOException;

/**
 * One step of a processor data source: it reads its settings from the processor element and
 * passes the parent's records on, changed, to the listener.
 */
public interface IProcessor extends IDataSource
{
   String getType();

   void loadFrom(Element proc) throws IOException;

   void saveTo(Element proc);

   void setOwner(ProcessorDataSource owner);

   ProcessorDataSource getOwner();

   void setParent(IDataSource parent);

   IDataSource getParent();

   DataSchema getInputSchema();

   void setProcessorNode(ProcessorNode node);

   ProcessorNode getProcessorNode();
}

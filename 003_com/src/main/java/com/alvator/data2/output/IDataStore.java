package com.alvator.data2.output;

import com.alvator.data2.DataListener2;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.List;

/**
 * A DataListener that writes the records it is pushed to some target.
 */
public interface IDataStore extends DataListener2
{
   public String getName();

   public void setName(String name);

   public void setContext(PushContext cxt);

   public List<Parameter> getParameters();
}

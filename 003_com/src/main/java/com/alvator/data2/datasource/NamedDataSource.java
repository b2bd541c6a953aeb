package com.alvator.data2.datasource;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

/**
 * A data source that is only a name (and maybe a schema): it stands for data held elsewhere, such
 * as the rows of a table on screen, and pushes nothing itself.
 */
public class NamedDataSource extends AbstractDataSource
{
   public NamedDataSource(String name, DataSchema schema)
   {
      m_Name = name;
      m_Schema = schema;
   }

   public String getName()
   {
      return m_Name;
   }

   public String getDescription()
   {
      return null;
   }

   public String getType()
   {
      return "Named";
   }

   public DataSchema getSchema()
   {
      return m_Schema;
   }

   public void pushTo(PushContext cxt, DataListener dl)
   {
   }

   private final String m_Name;
   private final DataSchema m_Schema;
}
